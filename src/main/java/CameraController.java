/*
 * Poses the target figure that CarView.drawTarget draws. While the target moves, mode 0 walks phase
 * through 0..3, a unit each 250 ms; while the car flies (launched and off the ground), any other
 * mode plays keys firstFrame .. firstFrame + frameCount - 1 once as progress runs 0..1 over 600 ms;
 * otherwise mode 1 leans balance (-1..1) toward the car's side of the target, a unit each 250 ms at
 * most.
 */
public final class CameraController {
    public boolean mirrored;
    public int mode;
    public float balance;
    public float phase;
    public float progress;
    public int frameCount = 4;
    public int firstFrame = 12;

    public CameraController(boolean mirrored) {
        this.mirrored = mirrored;
        reset();
    }

    public void update(PositionedObject target, int dt) {
        PlayerCar car = DCTable3D.car;
        if (target.moving) {
            mode = 0;
            progress = 0.0F;
            phase += dt / 250F;
            if (phase >= 3.0F) {
                phase -= 3.0F;
            }
        } else if (car.launched && !car.grounded) {
            mode = 2;
            progress += dt / 600F;
        } else {
            mode = 1;
            progress = 0.0F;
            // a car 100000 units or more to the side leans the target fully
            float lean = (car.x - target.x) / 100000F;
            balance = CarView.approach(balance, dt / 250F, Math.max(-1.0F, Math.min(1.0F, lean)));
        }
    }

    public void reset() {
        mode = 1;
        balance = 0.0F;
        phase = 0.0F;
        progress = 0.0F;
    }
}
