import javax.microedition.lcdui.Graphics;

/** A screen of rows, label left and value right, under a title in a panel; UP/DOWN scroll it. */
public abstract class GameView {

    BitmapFont textFont, titleFont;

    String title;

    String[] labels, values;

    // Panel margin, first row shown, what update returns (-2 after FIRE or a softkey), y below the rows
    int margin, top, exit, bottom;

    GameView(BitmapFont textFont, BitmapFont titleFont) {
        this.textFont = textFont;

        this.titleFont = titleFont;
    }

    // Builds title, labels and values from the data
    public abstract void rebuild();

    public void load(int state) {
        if (state == 0) {
            rebuild();
        }
    }

    public void refresh() {
        top = exit = 0;

        rebuild();
    }

    public int update(int dt) {
        return exit;
    }

    public void paint(Graphics g) {
        int w = Device.screenWidth() - 2 * margin;

        int h = Device.screenHeight() - Device.commandBarHeight() - 2 * margin;

        int lh = textFont.getHeight() + 4;

        int y = margin + titleFont.getHeight() + 8;

        top = Math.max(0, Math.min(top, labels.length - (margin + h - y) / lh));

        // The panel goes on under the command bar, which the framework draws over it
        g.setColor(0x134800);

        g.fillRect(margin, margin, w, Device.screenHeight() - 2 * margin);

        g.setColor(0xA2E00);

        g.drawRect(margin, margin, w - 1, Device.screenHeight() - 2 * margin - 1);

        g.setColor(0xFFFFFF);

        titleFont.draw(g, title, margin + w / 2, margin + 4, Graphics.TOP | Graphics.HCENTER);

        for (int i = top; i < labels.length && y + lh <= margin + h; i++) {
            textFont.draw(g, labels[i], margin + 6, y, Graphics.TOP | Graphics.LEFT);

            textFont.draw(g, values[i], margin + w - 6, y, Graphics.TOP | Graphics.RIGHT);

            y += lh;
        }

        bottom = y;
    }

    public void handleKey(int keyCode, int direction) {
        int action = Device.getGameAction(keyCode);

        if (direction == 3 || direction == 0 && action == 53) {
            exit = -2;
        } else if (direction != 1) {
            top += action == 56 ? 1 : action == 50 ? -1 : 0;
        }
    }

    public void release() {
        labels = values = null;
    }
}
