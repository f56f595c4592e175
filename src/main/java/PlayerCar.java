/*
 * The car in world units (CarView scales x by 0.000325, y and z by 0.00025): its position, whether
 * it rides with the target (attached), has been launched, is on the ground or steady, its power,
 * its trail and the mark it leaves (markX 0 for none).
 */
public final class PlayerCar {
    public int x;
    public int y;
    public int z;
    public boolean attached;
    public boolean launched;
    public boolean grounded = true;
    public int power;
    public boolean steady;
    public int trailCount;
    public int trailTime;
    public int markX;
    public int markY;

    public PlayerCar(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
