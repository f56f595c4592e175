/*
 * Stand-in for MascotCapsule Micro3D v3's Vector3D, which no registry serves: an integer vector
 * whose unit length is 4096. Only the members that this project calls.
 */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
    public int x, y, z;

    public Vector3D() {
    }

    public void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Scales the vector to length 4096; a zero vector stays zero. */
    public void unit() {
        double length = Math.sqrt((double)x * x + (double)y * y + (double)z * z);
        if (length == 0) {
            return;
        }
        set((int)Math.floor(x * 4096 / length + 0.5), (int)Math.floor(y * 4096 / length + 0.5),
                (int)Math.floor(z * 4096 / length + 0.5));
    }
}
