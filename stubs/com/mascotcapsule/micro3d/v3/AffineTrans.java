/*
 * Stand-in for MascotCapsule Micro3D v3's AffineTrans, which no registry serves: a 3x4 transform in
 * fixed point, where 4096 stands for 1.0 in the 3x3 part, the translation column holds plain
 * integers and angles run 4096 to a turn. Only the members that this project calls.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public void setIdentity() {
        m00 = 4096; m01 = 0; m02 = 0; m03 = 0;
        m10 = 0; m11 = 4096; m12 = 0; m13 = 0;
        m20 = 0; m21 = 0; m22 = 4096; m23 = 0;
    }

    /** this = this x a */
    public void mul(AffineTrans a) {
        mul(this, a);
    }

    /** this = a x b; either may be this, as every product is taken before any is stored */
    public void mul(AffineTrans a, AffineTrans b) {
        int r00 = a.m00 * b.m00 + a.m01 * b.m10 + a.m02 * b.m20 >> 12;
        int r01 = a.m00 * b.m01 + a.m01 * b.m11 + a.m02 * b.m21 >> 12;
        int r02 = a.m00 * b.m02 + a.m01 * b.m12 + a.m02 * b.m22 >> 12;
        int r03 = (a.m00 * b.m03 + a.m01 * b.m13 + a.m02 * b.m23 >> 12) + a.m03;
        int r10 = a.m10 * b.m00 + a.m11 * b.m10 + a.m12 * b.m20 >> 12;
        int r11 = a.m10 * b.m01 + a.m11 * b.m11 + a.m12 * b.m21 >> 12;
        int r12 = a.m10 * b.m02 + a.m11 * b.m12 + a.m12 * b.m22 >> 12;
        int r13 = (a.m10 * b.m03 + a.m11 * b.m13 + a.m12 * b.m23 >> 12) + a.m13;
        int r20 = a.m20 * b.m00 + a.m21 * b.m10 + a.m22 * b.m20 >> 12;
        int r21 = a.m20 * b.m01 + a.m21 * b.m11 + a.m22 * b.m21 >> 12;
        int r22 = a.m20 * b.m02 + a.m21 * b.m12 + a.m22 * b.m22 >> 12;
        int r23 = (a.m20 * b.m03 + a.m21 * b.m13 + a.m22 * b.m23 >> 12) + a.m23;
        m00 = r00; m01 = r01; m02 = r02; m03 = r03;
        m10 = r10; m11 = r11; m12 = r12; m13 = r13;
        m20 = r20; m21 = r21; m22 = r22; m23 = r23;
    }

    /** Sets the 3x3 part to a rotation about x; the translation stays. */
    public void rotationX(int angle) {
        Vector3D axis = new Vector3D();
        axis.set(4096, 0, 0);
        setRotation(axis, angle);
    }

    /** Sets the 3x3 part to a rotation about the unit axis (length 4096); the translation stays. */
    public void setRotation(Vector3D axis, int angle) {
        double radians = angle * Math.PI * 2 / 4096;
        double c = Math.cos(radians);
        double s = Math.sin(radians);
        double t = 1 - c;
        double x = axis.x / 4096.0;
        double y = axis.y / 4096.0;
        double z = axis.z / 4096.0;
        m00 = fixed(t * x * x + c);
        m01 = fixed(t * x * y - s * z);
        m02 = fixed(t * x * z + s * y);
        m10 = fixed(t * x * y + s * z);
        m11 = fixed(t * y * y + c);
        m12 = fixed(t * y * z - s * x);
        m20 = fixed(t * x * z - s * y);
        m21 = fixed(t * y * z + s * x);
        m22 = fixed(t * z * z + c);
    }

    private static int fixed(double value) {
        return (int)Math.floor(value * 4096 + 0.5);
    }
}
