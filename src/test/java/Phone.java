/*
 * Runs RecordingMain in the headless phone for the tests, sends key and pointer presses to the
 * current display, polls conditions, and reads private fields by reflection. Callers use start
 * first, because key and pointer go through MIDletBridge's current MIDlet.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts RecordingMain in MicroEmulator's headless phone and works its keys.
final class Phone {

    static RecordingMain start() throws Exception {
        // The recordings are static, so they are cleared for each new run.
        RecordingMain.states.clear();
        RecordingMain.frames = 0;
        Headless.main(new String[] {"--appclassloader", "system", "RecordingMain"});
        // More than two frames show that the game loop is already running before any key is sent.
        waitUntil(() -> RecordingMain.frames > 2);
        return (RecordingMain)GameMidlet.getInstance();
    }

    static void key(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    static void pointer(int x, int y) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms for up to 5000 ms, then checks once more so that a condition still
        // false fails the test.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    static Object field(Object owner, String name) throws Exception {
        // A Class owner means a static field, so it is read with a null instance.
        Class<?> type = owner instanceof Class ? (Class<?>)owner : owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                // Moves up to the superclass until a class declares the field.
                type = type.getSuperclass();
            }
        }
    }
}
