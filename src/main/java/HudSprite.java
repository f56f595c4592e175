/*
 * A square cut from the texture atlas that always faces the camera. resetTransform and translate
 * place it as they place a Node3D, and render draws it as one textured quad, size units across,
 * through the layout and Graphics3D that Renderer3D shares.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class HudSprite {
    // holds the placement only; it has no figure to draw
    private Node3D node = new Node3D(null);
    private AffineTrans tempTrans = new AffineTrans();
    private Effect3D effect = new Effect3D();
    private int[] vertices;
    private int[] texCoords;

    public HudSprite(int size, int u, int v, int width, int height) {
        int half = size / 2;
        vertices = new int[] {-half, -half, 0, half, -half, 0, half, half, 0, -half, half, 0};
        texCoords = new int[] {u, v + height, u + width, v + height, u + width, v, u, v};
    }

    public final void resetTransform() {
        node.resetTransform();
    }

    public final void translate(float x, float y, float z) {
        node.translate(x, y, z);
    }

    public final void render() {
        // Keeping only the translation of view x transform turns the quad to face the camera.
        tempTrans.mul(Renderer3D.getViewTrans(), node.transform);
        tempTrans.m00 = 4096;
        tempTrans.m01 = 0;
        tempTrans.m02 = 0;
        tempTrans.m10 = 0;
        tempTrans.m11 = 4096;
        tempTrans.m12 = 0;
        tempTrans.m20 = 0;
        tempTrans.m21 = 0;
        tempTrans.m22 = 4096;
        FigureLayout layout = Renderer3D.getLayout();
        layout.setAffineTrans(tempTrans);
        // the textured-quad command that StageRenderer draws with, its texture coordinates passed
        // in the other per-vertex slots as StageRenderer does
        Renderer3D.getGraphics3D().renderPrimitives(Renderer3D.getTexture(0), 0, 0, layout, effect, 67121160, 1, vertices, texCoords, texCoords, texCoords);
    }
}
