import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The widget of a screen, drawn over its background image.
 */
public final class Window extends Widget {

    // The window custom screens are entered with; null until one is needed
    static Window[] cached;

    Image backgroundImage;

    static void clearCache() {
        cached = null;
    }

    public final void paint(Graphics g, int dx, int dy) {
        // The clip is widened to the whole screen so the background can reach past the widget.
        // super.paint narrows it again.
        g.setClip(0, 0, Device.screenWidth(), Device.screenHeight());

        Device.drawImage(g, backgroundImage, x + dx + (width >> 1), y + dy + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);

        super.paint(g, dx, dy);
    }
}
