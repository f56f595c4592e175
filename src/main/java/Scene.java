/*
 * One screen of a prompt: a header (text and image), a body text wrapped to the screen's width and
 * up to two soft keys, labelled with the texts of their ids in the bottom corners. The user answers
 * with the phone's left or right soft key or a pointer press on a label; update then returns
 * {position, id} of that key until the scene is opened again.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scene {

    private String headerText;
    private Image headerImage;
    private String bodyText;
    // the key ids at positions 0 (left) and 1 (right); -1 where there is none
    private int[] softKeys = {-1, -1};
    private int[] answer;

    public void setHeader(int unused1, int unused2, String text, Image image, int unused3, int unused4) {
        headerText = text;
        headerImage = image;
    }

    public void setBody(int unused1, int unused2, String text, Image image, int unused3) {
        bodyText = text;
    }

    public void addSoftKey(int id, int position) {
        softKeys[position] = id;
    }

    // A key still pending from before, such as the one that answered the last scene, is dropped.
    public void open() {
        answer = null;
        GameData.clearKey();
    }

    public int[] update(int elapsed) {
        int key = GameData.getKey();
        if (key == GameData.SOFT_LEFT) {
            choose(0);
        } else if (key == GameData.SOFT_RIGHT) {
            choose(1);
        }
        return answer;
    }

    public void paint(Graphics g, int x, int y) {
        int width = GameData.getScreenWidth();
        int height = GameData.getScreenHeight();
        Font font = Font.getDefaultFont();
        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(x, y, width, height);
        g.setColor(0xffffff);
        int top = y;
        if (headerImage != null) {
            g.drawImage(headerImage, x + width / 2, top, Graphics.TOP | Graphics.HCENTER);
            top += headerImage.getHeight();
        }
        g.drawString(headerText, x + width / 2, top, Graphics.TOP | Graphics.HCENTER);
        top += font.getHeight() * 3 / 2;
        // Words are added to a line while it fits the width.
        String line = "";
        int start = 0;
        while (start < bodyText.length()) {
            int end = bodyText.indexOf(' ', start);
            if (end < 0) {
                end = bodyText.length();
            }
            String word = bodyText.substring(start, end);
            String longer = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.stringWidth(longer) > width) {
                g.drawString(line, x, top, Graphics.TOP | Graphics.LEFT);
                top += font.getHeight();
                longer = word;
            }
            line = longer;
            start = end + 1;
        }
        g.drawString(line, x, top, Graphics.TOP | Graphics.LEFT);
        if (softKeys[0] >= 0) {
            g.drawString(GameData.getString(softKeys[0]), x, y + height, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (softKeys[1] >= 0) {
            g.drawString(GameData.getString(softKeys[1]), x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public void handlePointer(int x, int y) {
        Font font = Font.getDefaultFont();
        int width = GameData.getScreenWidth();
        if (y < GameData.getScreenHeight() - font.getHeight()) {
            return;
        }
        if (softKeys[0] >= 0 && x < font.stringWidth(GameData.getString(softKeys[0]))) {
            choose(0);
        } else if (softKeys[1] >= 0 && x >= width - font.stringWidth(GameData.getString(softKeys[1]))) {
            choose(1);
        }
    }

    // The first answer stands; a key with no id at that position is no answer.
    private void choose(int position) {
        if (answer == null && softKeys[position] >= 0) {
            answer = new int[] {position, softKeys[position]};
        }
    }

}
