import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Jobs 1, 2, 3 and 5: the MIDlet's lifecycle as MicroEmulator drives it, and the labels.
public class GameMidletTest {

    @Test
    public void startSetsUpOnceThenRunsFrames() throws Exception {
        Phone.start();
        int frames = RecordingMain.frames;
        Phone.waitUntil(() -> RecordingMain.frames > frames + 10);
        assertEquals(Arrays.asList(2), RecordingMain.states);
        MIDletBridge.getMIDletAccess().destroyApp(true);
    }

    @Test
    public void pauseStopsTheFramesAndStartResumesThem() throws Exception {
        Phone.start();
        MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(100);
        int paused = RecordingMain.frames;
        Thread.sleep(200);
        assertEquals(paused, RecordingMain.frames);
        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitUntil(() -> RecordingMain.frames > paused + 5);
        assertEquals(Arrays.asList(2, 0, 1), RecordingMain.states);
        MIDletBridge.getMIDletAccess().destroyApp(true);
    }

    @Test
    public void thePhonesExitSendsState3AndStopsTheFrames() throws Exception {
        Phone.start();
        MIDletBridge.getMIDletAccess().destroyApp(true);
        Thread.sleep(100);
        int frames = RecordingMain.frames;
        Thread.sleep(200);
        assertEquals(frames, RecordingMain.frames);
        assertEquals(Arrays.asList(2, 3), RecordingMain.states);
    }

    @Test
    public void theLabelsTakeTheirTextsInOrder() throws Exception {
        Phone.start();
        assertEquals("Menu 1", GameData.menuLabels[0]);
        assertEquals(GameData.getString(47), GameData.menuLabels[5]);
        assertArrayEquals(new String[] {"Help 1", "Help 2", "Help 3", "Help 4", "Help 5", "Help 6", "Help 7"},
                GameData.helpLabels);
        assertEquals(GameData.getString(55), GameData.optionLabels[0]);
        assertEquals("Title 6", GameData.titleLabels[5]);
        assertTrue(GameData.titleLabels.length == 6 && GameData.optionLabels.length == 6);
        MIDletBridge.getMIDletAccess().destroyApp(true);
    }
}
