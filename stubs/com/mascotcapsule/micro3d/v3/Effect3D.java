/*
 * Plain stand-in for MascotCapsule Micro3D v3's Effect3D, which no registry serves: the stand-in
 * Graphics3D draws no lighting, shading or transparency, so the settings are not kept.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    public Effect3D() {
    }

    public Effect3D(Light light, int shading, boolean isEnableTrans, Texture texture) {
    }
}
