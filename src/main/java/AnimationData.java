import javax.microedition.lcdui.Image;

/**
 * The frames of an animation: an image and a time in milliseconds each.
 */
public final class AnimationData {

    final Image[] images;

    final int[] times;

    private AnimationData(int[] imageIds, int[] times, boolean withImages) {
        images = new Image[imageIds.length];

        this.times = times;

        // Without withImages every image stays null, and Device.drawImage skips nulls.
        for (int i = 0; i < imageIds.length && withImages; i++) {
            // A negative id is a frame with no image.
            images[i] = imageIds[i] < 0 ? null : Device.loadImage(imageIds[i]);
        }
    }

    // The resource holds a line a frame: image id and time
    static AnimationData load(int id, boolean withImages) {
        // split drops blank lines, so they add no frame.
        String[] lines = Device.split(new String(Device.loadResource(id)), '\n');

        int[] imageIds = new int[lines.length];

        int[] times = new int[lines.length];

        for (int i = 0; i < lines.length; i++) {
            String[] frame = Device.split(lines[i], ' ');

            // A line needs both numbers, or this throws.
            imageIds[i] = Integer.parseInt(frame[0]);

            times[i] = Integer.parseInt(frame[1]);
        }

        return new AnimationData(imageIds, times, withImages);
    }

    // Frames of 100 ms each
    static AnimationData loadFrames(int[] imageIds, boolean withImages) {
        int[] times = new int[imageIds.length];

        for (int i = 0; i < times.length; i++) {
            times[i] = 100;
        }

        return new AnimationData(imageIds, times, withImages);
    }
}
