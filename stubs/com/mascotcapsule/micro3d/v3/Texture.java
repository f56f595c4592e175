/*
 * Plain stand-in for MascotCapsule Micro3D v3's Texture, which no registry serves: the stand-in
 * Graphics3D draws outlines only, so the image data is not kept.
 */
package com.mascotcapsule.micro3d.v3;

public class Texture {
    public Texture(byte[] data, boolean isForModel) {
    }
}
