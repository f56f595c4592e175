/*
 * Tests drive the game MIDlet in MicroEmulator's headless phone, and each one begins on the link
 * prompt that the setup opens from the game view. They press keys or tap the screen, then poll the
 * MIDlet's private screen field and MenuController's static scene fields through Phone until the
 * expected state shows. They cover declining by soft key and by tap, accepting, which passes a
 * link to the platform and ends the MIDlet, and a refused platform request, which shows a failure
 * scene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.Message;

// Job 4: the link prompt, opened from the game view by a soft key, as the start runs it.
public class MenuControllerTest {

    /**
     * Values of the MIDlet's private screen field that the tests wait for.
     */
    private static final int GAME = 1;
    private static final int PROMPT = 2;

    private RecordingMain main;

    @Before
    public void openThePrompt() throws Exception {
        main = Phone.start();
        // Each wait confirms that the previous key took effect before the next key is sent.
        Phone.key(-5);
        Phone.waitUntil(() -> screen() == GAME);
        Phone.key(GameData.SOFT_RIGHT);
        Phone.waitUntil(() -> screen() == PROMPT);
    }

    @After
    public void endTheMidlet() throws Exception {
        // The accept test has already ended the MIDlet, so it is destroyed only while it is still
        // current.
        if (MIDletBridge.getCurrentMIDlet() == main) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
    }

    private int screen() throws Exception {
        // Phone.field walks up from RecordingMain to the class that declares screen.
        return (Integer)Phone.field(main, "screen");
    }

    @Test
    public void noByKeyOrPointerGoesBackToTheGame() throws Exception {
        Phone.key(GameData.SOFT_RIGHT);
        Phone.waitUntil(() -> screen() == GAME);
        Phone.key(GameData.SOFT_LEFT);
        Phone.waitUntil(() -> screen() == PROMPT);
        // A tap two pixels in from the bottom-right corner declines just as SOFT_RIGHT does.
        Phone.pointer(GameData.getScreenWidth() - 2, GameData.getScreenHeight() - 2);
        Phone.waitUntil(() -> screen() == GAME);
        assertSame(main, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void yesHandsTheLinkToThePhoneAndEndsTheMidlet() throws Exception {
        // The list is synchronized so that the test thread can read it while the listener adds to
        // it.
        List<String> messages = Collections.synchronizedList(new ArrayList<String>());
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        Phone.key(GameData.SOFT_LEFT);
        // Waits first for the MIDlet to be replaced, then for the platform's message that carries
        // the URL.
        Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != main);
        Phone.waitUntil(() -> !messages.isEmpty());
        assertTrue(messages.get(0), messages.get(0).endsWith(
                " URL: http://localhost:8080/link?src=game&aid=YOUR_APP_ID&clk=0&car=0&lng=en"));
        assertTrue(RecordingMain.states.contains(3));
    }

    @Test
    public void aRefusedLinkShowsTheFailureSceneWhoseAnswerGoesBack() throws Exception {
        MicroEmulator phone = MIDletBridge.getMicroEmulator();
        // The proxy forwards every call to the real emulator except platformRequest, which throws
        // SecurityException.
        MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        throw new SecurityException("refused");
                    }
                    return method.invoke(phone, args);
                }));
        try {
            Phone.key(GameData.SOFT_LEFT);
            Phone.waitUntil(() -> Phone.field(MenuController.class, "sceneIndex").equals(1));
            // The pause leaves time for any later screen change before the check that the prompt
            // is still shown.
            Thread.sleep(100);
            assertEquals(PROMPT, screen());
            // The shown scene is no longer the first entry of the scenes array.
            assertNotSame(Phone.field(MenuController.class, "currentScene"),
                    ((Object[])Phone.field(MenuController.class, "scenes"))[0]);
            Phone.key(GameData.SOFT_LEFT);
            Phone.waitUntil(() -> screen() == GAME);
            assertEquals(0, Phone.field(MenuController.class, "sceneIndex"));
        } finally {
            // Restoring in finally keeps the real emulator for later tests, even when an assertion
            // fails.
            MIDletBridge.setMicroEmulator(phone);
        }
    }
}
