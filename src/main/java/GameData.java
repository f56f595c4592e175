/*
 * Holds what the whole game shares: the MIDlet, the Canvas that shows it, the texts of the current
 * language, the settings, the prompt's header and the last key pressed. loadResources fills it on
 * the first frame, and refresh draws each frame on the Canvas. Resources named by a number are
 * read through openResource.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData {

    // the key codes of the phone's left and right soft keys
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    // The language codes of the texts table's rows; the first is taken when the phone's locale
    // matches none.
    private static final String[] LANGUAGES = {"en"};
    private static final int HEADER_TEXT = 0;

    private static GameMidlet midlet;
    private static boolean active;
    private static Screen screen;
    private static int language;
    private static String[] texts;
    private static String[] settings;
    private static Image headerImage;
    private static int keyCode;
    private static int gameAction;

    public static void setMidlet(GameMidlet gameMidlet) {
        midlet = gameMidlet;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static void loadResources() throws IOException {
        String locale = System.getProperty("microedition.locale");
        language = 0;
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (locale != null && locale.startsWith(LANGUAGES[i])) {
                language = i;
            }
        }
        texts = midlet.getStrings()[language];
        settings = readLines(GameData.class.getResourceAsStream("/settings.txt"));
        headerImage = Image.createImage("/header.png");
        screen = new Screen();
        Display.getDisplay(midlet).setCurrent(screen);
    }

    // Paints the frame now; from the display's event thread, where the frames run, this does not
    // wait for another thread.
    public static void refresh() {
        if (active) {
            screen.repaint();
            screen.serviceRepaints();
        }
    }

    // This game has no sound, so nothing plays and there is nothing to stop.
    public static void stopPlayback() {
    }

    // Nothing here runs on its own while paused: GameMidlet stops the frames itself.
    public static void suspend() {
    }

    // The game is ending: no frame is drawn after this. There is no sound to release.
    public static void shutdown() {
        active = false;
    }

    public static String getConfig(int id) {
        return settings[id];
    }

    public static String getLanguage() {
        return LANGUAGES[language];
    }

    public static String getString(int id) {
        return texts[id];
    }

    public static String getHeaderText() {
        return getString(HEADER_TEXT);
    }

    public static Image getHeaderImage() {
        return headerImage;
    }

    // The prompt has ended: the key that answered it must not reach the game.
    public static void clearDialog() {
        clearKey();
    }

    public static int getKey() {
        return keyCode;
    }

    public static int getGameAction() {
        return gameAction;
    }

    public static void clearKey() {
        keyCode = 0;
        gameAction = 0;
    }

    public static int getScreenWidth() {
        return screen.getWidth();
    }

    public static int getScreenHeight() {
        return screen.getHeight();
    }

    public static DataInputStream openResource(int id) {
        return new DataInputStream(GameData.class.getResourceAsStream("/" + id));
    }

    // A resource that cannot be read fails the frame that wanted it, as a RuntimeException.
    public static byte[] readBytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return out.toByteArray();
    }

    // the UTF-8 text's lines, without their line ends
    public static String[] readLines(InputStream in) {
        String text;
        try {
            text = new String(readBytes(in), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        Vector lines = new Vector();
        int start = 0;
        for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
            lines.addElement(text.substring(start, end));
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // Shows the game full screen, so the soft keys reach keyPressed as plain keys.
    private static final class Screen extends Canvas {

        Screen() {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g) {
            midlet.paint(g);
        }

        protected void keyPressed(int code) {
            keyCode = code;
            gameAction = getGameAction(code);
        }

        protected void pointerPressed(int x, int y) {
            midlet.handlePointer(x, y);
        }
    }

}
