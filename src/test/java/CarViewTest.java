import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

// Jobs 6 to 9: the views of the CarView that the start builds, drawn with the MIDlet paused so
// that its frames leave the shared 3D state alone.
public class CarViewTest {

    private static CarView view;
    private Image image;
    private Graphics g;

    @BeforeClass
    public static void startAndPause() throws Exception {
        view = (CarView)Phone.field(Phone.start(), "carView");
        MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(100);
    }

    @AfterClass
    public static void endTheMidlet() throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
    }

    @Before
    public void startTheGame() throws Exception {
        DCTable3D.viewMode = 0;
        DCTable3D.car = new PlayerCar(300000, 800000);
        DCTable3D.actor = new PositionedObject(300000, 1000000);
        DCTable3D.target = new PositionedObject(300000, 400000);
        DCTable3D.counters = new int[27];
        DCTable3D.flags = new boolean[2];
        DCTable3D.smokeX = 0;
        view.setView(0, 0);
        image = Image.createImage(GameData.getScreenWidth(), GameData.getScreenHeight());
        g = image.getGraphics();
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    // the colours drawn within the square of the given half size about (x, y)
    private boolean drawnNear(int x, int y, int half, int color) {
        for (int i = x - half; i <= x + half; i++) {
            for (int j = y - half; j <= y + half; j++) {
                if (pixel(i, j) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    private int[] screenPoint(float x, float y, float z) {
        float[] v = {x, y, z, 1.0F};
        Renderer3D.project(v);
        int width = GameData.getScreenWidth();
        int height = GameData.getScreenHeight();
        return new int[] {(int)(width * v[0] / v[3]) + width >> 1, (int)(-height * v[1] / v[3]) + height >> 1};
    }

    private int state() throws Exception {
        return (Integer)Phone.field(view, "stateMode");
    }

    @Test
    public void theShowcaseDrawsTheCarAtTheCentre() throws Exception {
        view.invalidateView();
        view.renderView(g, 0);
        assertTrue(drawnNear(GameData.getScreenWidth() / 2, GameData.getScreenHeight() / 2, 6, 0xffffff));
    }

    @Test
    public void theGameViewDrawsTheStageAndTheTargetAtItsScreenPoint() throws Exception {
        view.tick(40);
        view.paint(g);
        assertEquals(0xffffff, pixel(view.screenX, view.screenY));
        int[] stage = screenPoint(97.5F, 137.5F, 0.0F);
        assertTrue(drawnNear(stage[0], stage[1], 3, 0x00c000));
        // the car's marker lies under the car on the ground
        int[] marker = screenPoint(97.5F, 200.0F, 3.0F);
        assertTrue(drawnNear(marker[0], marker[1], 2, 0xffffff));
    }

    @Test
    public void tickWalksTheStatesThatTheGameSets() throws Exception {
        view.tick(40);
        assertEquals(5, state());
        DCTable3D.car.steady = true;
        view.tick(40);
        assertEquals(4, state());
        // the speed bands, from twice the power: below 900, up to 1400, above
        DCTable3D.actor.moving = true;
        int[] powers = {449, 450, 700, 701};
        int[] bands = {0, 1, 1, 2};
        for (int i = 0; i < powers.length; i++) {
            DCTable3D.car.power = powers[i];
            view.tick(40);
            assertEquals(bands[i], state());
            view.tick(2400);
        }
        // airborne, the band comes from the actor's speed instead
        DCTable3D.car.launched = true;
        DCTable3D.car.grounded = false;
        DCTable3D.actor.speed = 1600;
        view.tick(40);
        assertEquals(2, state());
        view.tick(2400);
        DCTable3D.actor.flipped = true;
        view.tick(40);
        assertEquals(3, state());
        view.tick(400);
        DCTable3D.actor.moving = false;
        DCTable3D.counters[18] = 1;
        view.tick(40);
        assertEquals(6, state());
        DCTable3D.actor.flipped = false;
        view.setView(0, 0);
        DCTable3D.flags[1] = true;
        view.tick(40);
        assertEquals(7, state());
    }

    @Test
    public void theTargetsPoseFollowsTheGame() throws Exception {
        CameraController camera = (CameraController)Phone.field(view, "camera");
        DCTable3D.car.x += 50000;
        view.tick(125);
        assertEquals(1, camera.mode);
        assertEquals(0.5F, camera.balance, 0.001F);
        DCTable3D.target.moving = true;
        view.tick(500);
        assertEquals(0, camera.mode);
        view.tick(500);
        assertEquals(1.0F, camera.phase, 0.001F);
        DCTable3D.target.moving = false;
        DCTable3D.car.launched = true;
        DCTable3D.car.grounded = false;
        view.tick(300);
        assertEquals(2, camera.mode);
        assertEquals(0.5F, camera.progress, 0.001F);
    }

    @Test
    public void viewMode1SweepsTheCamera() throws Exception {
        DCTable3D.viewMode = 1;
        DCTable3D.counters[26] = -1500;
        view.tick(40);
        int start = view.targetX;
        DCTable3D.counters[26] = 0;
        view.tick(40);
        assertNotEquals(start, view.targetX);
    }

    @Test
    public void aSparkShowsForItsTimeThenGoes() throws Exception {
        view.triggerEffect(200000, 600000);
        view.tick(40);
        view.paint(g);
        int[] spark = screenPoint(65.0F, 150.0F, 20.0F);
        assertTrue(drawnNear(spark[0], spark[1], 1, 0xffffff));
        view.tick(300);
        view.paint(g);
        assertFalse(drawnNear(spark[0], spark[1], 1, 0xffffff));
    }

    @Test
    public void advanceRipplesTheStageStrip() throws Exception {
        Object stage = Phone.field(view, "stage");
        int[] vertices = (int[])Phone.field(stage, "vertices");
        view.advance(true, 100 / 0.000325F);
        boolean moved = false;
        for (int step = 0; step < 20; step++) {
            view.tick(40);
            moved |= vertices[22] != 0;
        }
        assertTrue(moved);
        view.tick(3000);
        assertEquals(0, vertices[22]);
    }

    @Test
    public void theAnimationKeysAreReadLittleEndian() throws Exception {
        Method load = CarView.class.getDeclaredMethod("loadPoseKeys", int.class);
        load.setAccessible(true);
        float[] keys = (float[])load.invoke(null, 65608);
        assertEquals(29 * 7, keys.length);
        // key 1: z 16 / 16, then w first
        assertEquals(1.0F, keys[7 + 2], 0.0001F);
        assertTrue(keys[7 + 3] > 0.99F);
    }
}
