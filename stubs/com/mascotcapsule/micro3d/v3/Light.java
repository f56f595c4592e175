/*
 * Plain stand-in for MascotCapsule Micro3D v3's Light, which no registry serves: only named as the
 * type of Effect3D's light.
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
}
