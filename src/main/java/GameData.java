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

    /*
     * Fixed tables of small integers, read by row and column elsewhere, and four label arrays
     * filled from the texts. final fixes only each table reference, so a write to any element
     * changes it for every reader. The label arrays stay null until initLabels runs, and each call
     * replaces all four with new arrays.
     */
    public static final int[][] unitStats = {{85, 100, 80, 80},
                                             {60,  70, 50, 60},
                                             {70,  80, 70, 70},
                                             {80,  60, 60, 100},
                                             {50, 100, 70, 50},
                                             {80,  60, 100, 90},
                                             {100, 50, 80, 80}};

    public static final int[][] skillTable = {{40, 60, 30}, {50, 80, 50}, {60, 50, 80}, {30, 90, 40}, {50, 40, 90}, {90, 30, 80}};

    /**
     * Every column rises or stays level from the first row to the last; the fourth, for example,
     * runs from -49 up to 10.
     */
    public static final int[][] offsetTable = {
                                               {-20,  0, -10, -49,  10},
                                               {-10,  5,   0, -30,  30},
                                               {  0, 10,  10, -10,  50},
                                               {  0, 15,  15,   0,  70},
                                               { 10, 20,  20,   5,  90},
                                               { 10, 30,  25,  10,  95}};

    /**
     * The first six entries of a row are values, with any -1 placed after them. The seventh equals
     * how many of the six are not -1: row {5, 1, 6, 3, -1, -1, 4} holds four values, so a reader
     * can loop up to the seventh entry without testing for -1.
     */
    public static final int[][] formationTable = {
                                                  {1, 2, 3, -1, -1, -1, 3},
                                                  {2, 3, 4, -1, -1, -1, 3},
                                                  {5, 1, 6,  3, -1, -1, 4},
                                                  {2, 4, 5,  6, -1, -1, 4},
                                                  {2, 3, 4,  5,  6, -1, 5},
                                                  {4, 2, 3,  6,  5, -1, 5}};

    /**
     * The first column is 100 in every row.
     */
    public static final int[][] levelTable = {
                                              {100, 100, 65, 60,  90},
                                              {100, 90,  70, 70,  85},
                                              {100, 80,  80, 80,  85},
                                              {100, 70, 100, 60,  75},
                                              {100, 60,  65, 70, 100},
                                              {100, 50,  90, 90,  90}};

    public static final int[][] costTable = {{80, 30, 30}, {50, 50, 50}, {40, 80, 60}, {20, 40, 90}, {90, 50, 30}, {30, 90, 60}};

    public static String[] menuLabels;
    public static String[] helpLabels;
    public static String[] optionLabels;
    public static String[] titleLabels;

    /**
     * Each array keeps the string-index order, so menuLabels[0] is string 42 and titleLabels takes
     * indices 36 to 41. The arrays hold the strings returned when this runs, so they change only
     * when it runs again.
     */
    public static void initLabels() {
        menuLabels = new String[] {
            GameData.getString(42), GameData.getString(43), GameData.getString(44),
            GameData.getString(45), GameData.getString(46), GameData.getString(47)};
        helpLabels = new String[] {
            GameData.getString(48), GameData.getString(49), GameData.getString(50),
            GameData.getString(51), GameData.getString(52), GameData.getString(53), GameData.getString(54)};
        optionLabels = new String[] {
            GameData.getString(55), GameData.getString(56), GameData.getString(57),
            GameData.getString(58), GameData.getString(59), GameData.getString(60)};
        titleLabels = new String[] {
            GameData.getString(36), GameData.getString(37), GameData.getString(38),
            GameData.getString(39), GameData.getString(40), GameData.getString(41)};
    }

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
