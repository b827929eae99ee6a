/*
 * Shows a level's results as two rows, score and best score, under the title, with a row of five
 * stars and a record line below them. update counts the shown score up toward score, and paint
 * rebuilds the values from it on every frame.
 */
import javax.microedition.lcdui.Graphics;

/** Results screen 52: level, score (counting up), best score, stars and a new record. */
public final class LevelView extends GameView {

    static int rating, bestScore, score, levelNumber;

    static boolean newRecord;

    // The score shown while it counts up
    private int shown;

    public LevelView(BitmapFont menuFont, BitmapFont textFont, BitmapFont titleFont, Progress progress) {
        super(textFont, titleFont);

        margin = 12;
    }

    public final void clearResults() {
        shown = 0;
    }

    public final void refresh() {
        super.refresh();

        title = Device.getText(128) + " " + (levelNumber + 1);
    }

    public final void rebuild() {
        labels = new String[] {
            Device.getText(140), Device.getText(141)
        };
    }

    // About a second to count up
    public final int update(int dt) {
        // Each frame adds score*dt/1024 plus one, capped at score; the plus one keeps it moving
        // when the product is under 1024. For example, score 2048 at dt 40 adds 81 a frame, so it
        // is reached in about 26 frames, near a second.
        shown = Math.min(score, shown + (score * dt >> 10) + 1);

        return exit;
    }

    public final void paint(Graphics g) {
        // The values are made here rather than in rebuild because shown changes from frame to
        // frame.
        values = new String[] {
            "" + shown, "" + bestScore
        };

        super.paint(g);

        int x = Device.screenWidth() / 2 - 32;

        // bottom is the y that super.paint left below its last row.
        int y = bottom + 8;

        // Five stars 16 pixels apart, centred on the screen, each made of two opposed triangles;
        // the first rating of them are gold.
        for (int i = 0; i < 5; i++, x += 16) {
            g.setColor(i < rating ? 0xFFD700 : 0x506050);

            g.fillTriangle(x, y - 7, x - 6, y + 4, x + 6, y + 4);

            g.fillTriangle(x, y + 7, x - 6, y - 4, x + 6, y - 4);
        }

        // The record line waits until the count has reached the final score.
        if (newRecord && shown == score) {
            g.setColor(0xFFFF00);

            textFont.draw(g, Device.getText(142), Device.screenWidth() / 2, y + 12, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
