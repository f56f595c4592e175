/*
 * Stand-in for MascotCapsule Micro3D v3's FigureLayout, which no registry serves: the transform
 * from model to camera space, the screen centre and the perspective that Graphics3D draws with.
 * Only the members that this project calls.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    AffineTrans trans;
    int centerX, centerY;
    int near, far;
    /** the vertical field of view, 4096 to a turn */
    int angle;

    public void setAffineTrans(AffineTrans trans) {
        this.trans = trans;
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public void setPerspective(int near, int far, int angle) {
        this.near = near;
        this.far = far;
        this.angle = angle;
    }
}
