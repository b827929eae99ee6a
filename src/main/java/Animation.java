import javax.microedition.lcdui.Graphics;

/**
 * Plays the frames of an AnimationData once, or round and round.
 */
public final class Animation {

    private AnimationData data;

    private boolean loop;

    private int frame;

    private int time;

    public Animation(AnimationData data, boolean loop) {
        this.data = data;

        this.loop = loop;
    }

    public final void update(int deltaTime) {
        time += deltaTime;

        // Several frames can pass in one update. The loop ends once a non-looping animation has
        // run past its last frame.
        while (!isFinished() && time >= data.times[frame]) {
            time -= data.times[frame];

            // Without loop, frame stays at the length, which isFinished reports.
            if (++frame == data.times.length && loop) {
                frame = 0;
            }
        }
    }

    public final boolean isFinished() {
        return frame >= data.times.length;
    }

    // Draws the frame centred on x, y
    public final void paint(Graphics g, int x, int y) {
        if (!isFinished()) {
            Device.drawImage(g, data.images[frame], x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
