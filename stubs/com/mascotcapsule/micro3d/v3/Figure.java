/*
 * Plain stand-in for MascotCapsule Micro3D v3's Figure, which no registry serves: the stand-in
 * Graphics3D draws a figure as a square at its origin, so no mesh or posture is kept.
 */
package com.mascotcapsule.micro3d.v3;

public class Figure {
    public Figure(byte[] data) {
    }

    public void setPosture(ActionTable actionTable, int action, int frame) {
    }
}
