/*
 * The game state that CarView reads each frame, written by the game's code. From the start the car
 * stands on the ground in front of the actor, the target stands across the stage, nothing moves,
 * and no smoke shows.
 */
public final class DCTable3D {
    // 1 sweeps the camera by counters[26]; any other value follows the car
    public static int viewMode;
    public static PlayerCar car = new PlayerCar(300000, 800000);
    public static PositionedObject actor = new PositionedObject(300000, 1000000);
    public static PositionedObject target = new PositionedObject(300000, 400000);
    // CarView reads 18 (above 0: a special state) and 26 (the camera sweep)
    public static int[] counters = new int[27];
    // CarView reads 1: which special state
    public static boolean[] flags = new boolean[2];
    // the smoke's x in world units; 0 for none
    public static int smokeX;

    public static boolean isSmokeVisible() {
        return smokeX != 0;
    }
}
