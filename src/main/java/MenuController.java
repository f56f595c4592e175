/*
 * Runs a two-screen prompt held in static fields and driven by repeated update calls. The first
 * call builds both Scene objects. Any call that finds the selected scene not yet current only
 * opens it; later calls pass elapsed time to that scene. On scene 0 an answer of 5 in state[1]
 * returns 2, and any other answer hands platformUrl to the platform and destroys the MIDlet,
 * returning 1. If that throws, scene 1 opens next and any answer there returns 2.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuController {

    private static Scene currentScene;
    private static Scene[] scenes;
    private static String platformUrl;
    private static String appUrl;
    private static int sceneIndex = 0;

    public static int update(int elapsed) {
        int result = 0;
        if (scenes == null) {
            // Built from GameData config entries 5 and 2 and the language, once each time the
            // prompt starts.
            platformUrl = new StringBuffer()
                    .append(GameData.getConfig(5))
                    .append("&aid=")
                    .append("YOUR_APP_ID")
                    .append("&clk=0&car=")
                    .append(GameData.getConfig(2))
                    .append("&lng=")
                    .append(GameData.getLanguage())
                    .toString();

            if (appUrl == null) {
                appUrl = GameData.getString(175);
            }

            scenes = new Scene[2];

            scenes[0] = new Scene();
            scenes[0].setHeader(1, 1, GameData.getHeaderText(), GameData.getHeaderImage(), 0, -1);
            scenes[0].setBody(0, 2, appUrl, null, 0);
            scenes[0].addSoftKey(1, 0);
            scenes[0].addSoftKey(5, 1);

            scenes[1] = new Scene();
            scenes[1].setHeader(1, 1, GameData.getHeaderText(), GameData.getHeaderImage(), 0, -1);
            scenes[1].setBody(0, 2, GameData.getString(176), null, 0);
            scenes[1].addSoftKey(1, 0);
        }

        // After a failure, sceneIndex points at scene 1 while currentScene is still scene 0. The
        // next call therefore takes the else branch and opens scene 1 before any update reaches
        // it.
        if (currentScene != null && currentScene == scenes[sceneIndex]) {
            int[] state;
            if ((state = currentScene.update(elapsed)) != null) {
                if (sceneIndex == 0) {
                    if (state[1] == 5) {
                        result = 2;
                    } else {
                        try {
                            GameMidlet.getInstance().platformRequest(platformUrl);
                            GameMidlet.getInstance().destroyApp(false);
                            result = 1;
                        } catch (Exception e) {
                            // show the failure scene next
                            sceneIndex = 1;
                        }
                    }
                } else {
                    result = 2;
                }
            }
        } else {
            currentScene = scenes[sceneIndex];
            currentScene.open();
        }

        // Any nonzero result ends the prompt and puts every static field back to null or 0, so the
        // next update call rebuilds the scenes from current GameData values.
        if (result != 0) {
            sceneIndex = 0;
            GameData.clearDialog();
            currentScene = null;
            scenes = null;
            platformUrl = null;
            appUrl = null;
        }

        return result;
    }

    public static void paint(Graphics g) {
        if (currentScene != null) {
            currentScene.paint(g, 0, 0);
        }
    }

    public static void handlePointer(int x, int y) {
        if (currentScene != null) {
            currentScene.handlePointer(x, y);
        }
    }

}
