/*
 * A figure of the game in world units (CarView scales x by 0.000325 and y by 0.00025): where it
 * stands, which way it faces, whether and how fast it moves, and which set of pose keys it takes.
 */
public final class PositionedObject {
    public int x;
    public int y;
    public boolean flipped;
    public boolean moving;
    public int speed;
    public boolean altPose;

    public PositionedObject(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
