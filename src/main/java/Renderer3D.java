/*
 * Holds the 3D state that CarView, Node3D, StageRenderer and HudSprite draw through: one
 * Graphics3D, one FigureLayout whose centre and perspective follow the viewport, the view transform
 * that lookAt builds, the texture atlas and the nodes of each loaded world. Camera space has x to
 * the right, y up and z the depth ahead of the eye.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class Renderer3D {

    private static final Graphics3D graphics3D = new Graphics3D();
    private static final FigureLayout layout = new FigureLayout();
    private static final AffineTrans viewTrans = new AffineTrans();
    // world id to a table of node id to Node3D
    private static final Hashtable worlds = new Hashtable();
    private static Texture texture;
    private static int viewX;
    private static int width;
    private static int height;
    private static float fieldOfView;
    private static int clearColor;

    static {
        viewTrans.setIdentity();
    }

    public static void setViewport(int x, int viewWidth, int viewHeight) {
        viewX = x;
        width = viewWidth;
        height = viewHeight;
        layout.setCenter(x + viewWidth / 2, viewHeight / 2);
    }

    public static void setFieldOfView(float degrees) {
        fieldOfView = degrees;
        layout.setPerspective(1, 32767, (int)(degrees * 4096F / 360F));
    }

    public static void setClearColor(int color) {
        clearColor = color;
    }

    public static void bindTarget(Graphics g) {
        graphics3D.bind(g);
        g.setColor(clearColor);
        g.fillRect(viewX, 0, width, height);
    }

    public static void releaseTarget(Graphics g) {
        graphics3D.release(g);
    }

    public static void flush() {
        graphics3D.flush();
    }

    // The eye looks along the direction (which need not be of unit length), with up as near to
    // the given up as that allows.
    public static void lookAt(float eyeX, float eyeY, float eyeZ, float dirX, float dirY, float dirZ,
            float upX, float upY, float upZ) {
        float scale = 1F / (float)Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        float forwardX = dirX * scale;
        float forwardY = dirY * scale;
        float forwardZ = dirZ * scale;
        // right = forward x up, then the true up = right x forward
        float rightX = forwardY * upZ - forwardZ * upY;
        float rightY = forwardZ * upX - forwardX * upZ;
        float rightZ = forwardX * upY - forwardY * upX;
        scale = 1F / (float)Math.sqrt(rightX * rightX + rightY * rightY + rightZ * rightZ);
        rightX *= scale;
        rightY *= scale;
        rightZ *= scale;
        float trueUpX = rightY * forwardZ - rightZ * forwardY;
        float trueUpY = rightZ * forwardX - rightX * forwardZ;
        float trueUpZ = rightX * forwardY - rightY * forwardX;
        viewTrans.m00 = (int)(rightX * 4096F);
        viewTrans.m01 = (int)(rightY * 4096F);
        viewTrans.m02 = (int)(rightZ * 4096F);
        viewTrans.m03 = (int)-(rightX * eyeX + rightY * eyeY + rightZ * eyeZ);
        viewTrans.m10 = (int)(trueUpX * 4096F);
        viewTrans.m11 = (int)(trueUpY * 4096F);
        viewTrans.m12 = (int)(trueUpZ * 4096F);
        viewTrans.m13 = (int)-(trueUpX * eyeX + trueUpY * eyeY + trueUpZ * eyeZ);
        viewTrans.m20 = (int)(forwardX * 4096F);
        viewTrans.m21 = (int)(forwardY * 4096F);
        viewTrans.m22 = (int)(forwardZ * 4096F);
        viewTrans.m23 = (int)-(forwardX * eyeX + forwardY * eyeY + forwardZ * eyeZ);
    }

    // Turns the world point (x, y, z, w) into clip coordinates in place: x and y are scaled so
    // that -1..1 spans the viewport, and w is the depth, as Graphics3D projects.
    public static void project(float[] v) {
        float x = (viewTrans.m00 * v[0] + viewTrans.m01 * v[1] + viewTrans.m02 * v[2]) / 4096F + viewTrans.m03 * v[3];
        float y = (viewTrans.m10 * v[0] + viewTrans.m11 * v[1] + viewTrans.m12 * v[2]) / 4096F + viewTrans.m13 * v[3];
        float z = (viewTrans.m20 * v[0] + viewTrans.m21 * v[1] + viewTrans.m22 * v[2]) / 4096F + viewTrans.m23 * v[3];
        float focal = 1F / (float)Math.tan(fieldOfView * Math.PI / 360);
        v[0] = x * focal * height / width;
        v[1] = y * focal;
        v[2] = z;
        v[3] = z;
    }

    public static AffineTrans getViewTrans() {
        return viewTrans;
    }

    public static FigureLayout getLayout() {
        return layout;
    }

    public static Graphics3D getGraphics3D() {
        return graphics3D;
    }

    // There is one texture atlas; it is read on first use.
    public static Texture getTexture(int id) {
        if (texture == null) {
            texture = new Texture(GameData.readBytes(GameData.openResource(id)), true);
        }
        return texture;
    }

    // A world resource lists its node ids, one a line. Each node gets a figure of its own; no
    // figure data ships, so each is a blank placeholder.
    public static void loadWorld(int id) {
        Integer worldId = new Integer(id);
        if (worlds.get(worldId) != null) {
            return;
        }
        Hashtable nodes = new Hashtable();
        String[] lines = GameData.readLines(GameData.openResource(id));
        for (int i = 0; i < lines.length; i++) {
            nodes.put(Integer.valueOf(lines[i].trim()), new Node3D(new Figure(new byte[0])));
        }
        worlds.put(worldId, nodes);
    }

    // The node with that id in that loaded world, or null. Every caller passes false for the last
    // argument, which changes nothing here.
    public static Node3D findNode(int node, int world, boolean unused) {
        Hashtable nodes = (Hashtable)worlds.get(new Integer(world));
        return nodes == null ? null : (Node3D)nodes.get(new Integer(node));
    }

}
