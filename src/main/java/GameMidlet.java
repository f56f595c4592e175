/*
 * Drives a game frame loop from the MIDlet lifecycle. run does one frame, then queues itself again
 * with callSerially, so frames run one at a time on the display's event thread until the game
 * pauses or exits; startApp restarts the chain. Flags shared between the lifecycle callbacks and
 * run carry each transition. Subclasses receive setState(2) after first setup, 1 on resume, 0 on
 * pause and 3 on exit, plus update with a smoothed frame time.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GameMidlet extends MIDlet implements Runnable {

    private boolean initialized;
    public boolean exitRequested;
    private boolean destroyRequested;
    private boolean paused;
    private boolean resumeRequested;
    private static GameMidlet instance;
    private long lastTime;
    private int frameIndex;
    private int[] frameTimes;
    private int frameTimeSum;
    private static Thread gameThread;

    public GameMidlet() {
        instance = this;
        GameData.setMidlet(this);
        GameData.setActive(true);
    }

    public static GameMidlet getInstance() {
        return instance;
    }

    public abstract void paint(Graphics g);

    public abstract void update(int frameTime);

    public abstract void handlePointer(int x, int y);

    public abstract void setState(int state);

    public abstract String[][] getStrings();

    public final void run() {
        try {
            if (!initialized) {
                // The array must exist before resetTiming fills it. initialized is set last, so if
                // loading throws, the next frame tries setup again.
                frameTimes = new int[8];
                resetTiming();
                GameData.loadResources();
                setState(2);
                initialized = true;
            } else if (resumeRequested) {
                // startApp set resumeRequested and reset lastTime, so the first delta after a
                // pause measures only the time since resuming.
                setState(1);
                paused = false;
                resumeRequested = false;
                GameData.refresh();
            }

            if (!paused && !exitRequested) {
                update(getSmoothedFrameTime());
                GameData.refresh();
            }

            // destroyApp(false), as called from inside update, leaves destroyRequested false, so
            // this block finishes the exit in the same frame. An unconditional destroyApp has
            // already sent setState(3), so it skips this.
            if (exitRequested && !destroyRequested) {
                GameData.stopPlayback();
                GameData.shutdown();
                setState(3);
                notifyDestroyed();
            }

            Thread.yield();
        } catch (Exception e) {
            // The frame ends early, but the finally block still queues the next one unless the
            // game is exiting or paused, so one failing frame does not stop the loop.
        } finally {
            // schedule the next frame on the UI thread
            if (!exitRequested && !paused) {
                Display.getDisplay(this).callSerially(this);
            }
        }
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        GameData.stopPlayback();
        GameData.shutdown();
        if (unconditional) {
            setState(3);
        }
        destroyRequested = unconditional;

        exitRequested = true;
        try {
            if (gameThread != null) {
                gameThread.join();
                gameThread = null;
            }
        } catch (Exception e) {
        }
    }

    public final void pauseApp() {
        if (!paused) {
            GameData.suspend();
            GameData.stopPlayback();
            setState(0);
            paused = true;
        }
    }

    public final void startApp() throws MIDletStateChangeException {
        if (initialized) {
            lastTime = System.currentTimeMillis();
            resumeRequested = true;
        }
        Display.getDisplay(this).callSerially(this);
    }

    public final void resetTiming() {
        lastTime = System.currentTimeMillis();
        frameIndex = 0;
        for (int i = 0; i < 8; i++) {
            frameTimes[i] = 40;
        }
        frameTimeSum = 40 * 8;
    }

    // average of the last 8 frame times, each capped at 500 ms
    public final int getSmoothedFrameTime() {
        // Keeps a ring of 8 slots and a running sum. Starting from eight 40 ms entries (sum 320),
        // a 900 ms gap is capped to 500, giving 320 - 40 + 500 = 780 and a result of 780 >> 3 =
        // 97.
        long currentTime = System.currentTimeMillis();
        int delta = (int)(currentTime - lastTime);
        lastTime = currentTime;
        if (delta > 500) {
            delta = 500;
        }
        frameTimeSum -= frameTimes[frameIndex];
        frameTimeSum += delta;
        frameTimes[frameIndex] = delta;
        frameIndex = (frameIndex + 1) & 0x7;
        return frameTimeSum >> 3;
    }

    public final int getLastFrameTime() {
        // frameIndex already points past the newest slot, so the previous slot is read, wrapping 0
        // to 7.
        int idx = frameIndex - 1;
        if (idx < 0) {
            idx = 7;
        }
        return frameTimes[idx];
    }

}
