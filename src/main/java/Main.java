/*
 * The game's MIDlet. The first frame fills the labels and builds and loads the CarView; the
 * showcase then turns car 0 until the fire key opens the game view. In the game view a soft key
 * opens the link prompt, which MenuController runs until it answers: 2 goes back to the game view,
 * 1 means the MIDlet is ending.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Main extends GameMidlet {

    private static final int SHOWCASE = 0;
    private static final int GAME = 1;
    private static final int PROMPT = 2;

    private CarView carView;
    private int screen = SHOWCASE;

    public void paint(Graphics g) {
        if (screen == SHOWCASE) {
            carView.renderView(g, 0);
        } else if (screen == GAME) {
            carView.paint(g);
        } else {
            MenuController.paint(g);
        }
    }

    public void update(int frameTime) {
        int key = GameData.getKey();
        if (screen == SHOWCASE) {
            if (GameData.getGameAction() == Canvas.FIRE) {
                GameData.clearKey();
                carView.setView(0, 0);
                screen = GAME;
            }
        } else if (screen == GAME) {
            carView.tick(frameTime);
            if (key == GameData.SOFT_LEFT || key == GameData.SOFT_RIGHT) {
                GameData.clearKey();
                screen = PROMPT;
            }
        }
        // The prompt's first update opens its scene, so it runs in the frame that shows it.
        if (screen == PROMPT && MenuController.update(frameTime) == 2) {
            screen = GAME;
        }
    }

    public void handlePointer(int x, int y) {
        if (screen == PROMPT) {
            MenuController.handlePointer(x, y);
        }
    }

    public void setState(int state) {
        // Pause (0), resume (1) and exit (3) need nothing here: GameMidlet stops and restarts the
        // frames itself.
        if (state == 2) {
            GameData.initLabels();
            carView = new CarView();
            carView.loadResources();
            carView.initNodes();
            // The view cache starts at 0, which would leave view 0's nodes unbound.
            carView.invalidateView();
        }
    }

    public String[][] getStrings() {
        return new String[][] {GameData.readLines(getClass().getResourceAsStream("/texts.txt"))};
    }

}
