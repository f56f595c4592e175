import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The game's MIDlet as MicroEmulator runs it, noting each state that it is sent and its frames.
public class RecordingMain extends Main {
    static final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
    static volatile int frames;

    public void setState(int state) {
        states.add(state);
        super.setState(state);
    }

    public void update(int frameTime) {
        frames++;
        super.update(frameTime);
    }
}
