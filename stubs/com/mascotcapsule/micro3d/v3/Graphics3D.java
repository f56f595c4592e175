/*
 * Plain stand-in for MascotCapsule Micro3D v3's Graphics3D, the renderer, which no registry serves
 * and which is not rebuilt here. It draws at once on the bound Graphics: a figure as a small filled
 * square where the layout puts the figure's origin, a primitive as the outline of its projected
 * polygon. Camera space has x right, y up and z the depth ahead; a point at depth z lands at
 * centre + (x, -y) * centerY / (tan(angle / 2) * z), the projection that Renderer3D.project uses.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private Graphics target;

    public void bind(Graphics g) {
        target = g;
    }

    public void release(Graphics g) {
        target = null;
    }

    /** Drawing is immediate, so nothing waits for a flush. */
    public void flush() {
    }

    public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
        int[] point = new int[2];
        if (project(layout, 0, 0, 0, point)) {
            target.setColor(0xffffff);
            target.fillRect(x + point[0] - 2, y + point[1] - 2, 5, 5);
        }
    }

    /** Each primitive takes an equal share of vertexCoords; the other arrays are not drawn. */
    public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
            int command, int numPrimitives, int[] vertexCoords, int[] normals, int[] textureCoords,
            int[] colors) {
        int sides = vertexCoords.length / 3 / numPrimitives;
        int[] points = new int[sides * 2];
        int[] point = new int[2];
        target.setColor(0x00c000);
        for (int p = 0; p < numPrimitives; p++) {
            boolean visible = true;
            for (int v = 0; v < sides; v++) {
                int i = (p * sides + v) * 3;
                visible &= project(layout, vertexCoords[i], vertexCoords[i + 1], vertexCoords[i + 2], point);
                points[v * 2] = x + point[0];
                points[v * 2 + 1] = y + point[1];
            }
            for (int v = 0; visible && v < sides; v++) {
                int w = (v + 1) % sides;
                target.drawLine(points[v * 2], points[v * 2 + 1], points[w * 2], points[w * 2 + 1]);
            }
        }
    }

    /** Puts the screen point of the model point into point; false where it is not ahead of near. */
    private static boolean project(FigureLayout layout, int mx, int my, int mz, int[] point) {
        AffineTrans t = layout.trans;
        double x = (t.m00 * mx + t.m01 * my + t.m02 * mz) / 4096.0 + t.m03;
        double y = (t.m10 * mx + t.m11 * my + t.m12 * mz) / 4096.0 + t.m13;
        double z = (t.m20 * mx + t.m21 * my + t.m22 * mz) / 4096.0 + t.m23;
        if (z <= layout.near) {
            return false;
        }
        double scale = layout.centerY / Math.tan(layout.angle * Math.PI / 4096) / z;
        point[0] = layout.centerX + (int)(x * scale);
        point[1] = layout.centerY - (int)(y * scale);
        return true;
    }
}
