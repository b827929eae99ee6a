import javax.microedition.lcdui.Graphics;

/** Draws the run with primitives: sky, platforms, objects, the finish flag, the ball and the HUD. */
public final class RenderState {

    // fullRedraw: the camera jumps to the ball instead of gliding; active: the run is live (HUD)
    static boolean fullRedraw, active;

    private int camera;

    public final void render(Graphics g) {
        int w = Device.screenWidth();

        int h = Device.screenHeight();

        int[] lv = LevelData.levels[Engine.player.levelIndex];

        int bx = Engine.player.x >> 10;

        int by = Engine.player.y >> 10;

        if (fullRedraw) {
            camera = bx - w / 3;

            fullRedraw = false;
        }

        camera += (bx - w / 3 - camera) / 4;

        int cx = camera;

        // Screen y of the first platform's top; lower when the ball flies high
        int cy = Math.max(h * 3 / 5, 30 - by);

        g.setColor(0x9AD8F0);

        g.fillRect(0, 0, w, h);

        int i = 6;

        for (; i < 6 + lv[1] * 3; i += 3) {
            g.setColor(0x7A5230);

            g.fillRect(lv[i] - cx, cy + lv[i + 2], lv[i + 1] - lv[i], h);

            g.setColor(0x3CA03C);

            g.fillRect(lv[i] - cx, cy + lv[i + 2], lv[i + 1] - lv[i], 4);
        }

        // Finish flag on the last platform
        int x = lv[0] - cx;

        int y = cy + lv[i - 1];

        g.setColor(0x000000);

        g.drawLine(x, y, x, y - 28);

        g.setColor(0xFF0000);

        g.fillTriangle(x, y - 28, x + 14, y - 23, x, y - 18);

        for (int k = 0; i < lv.length; i += 3, k++) {
            x = lv[i + 1] - cx;

            y = cy + lv[i + 2];

            if (lv[i] == 1) {
                g.setColor(0x606060);

                g.fillTriangle(x - 6, y + 6, x + 6, y + 6, x, y - 5);
            } else if (lv[i] == 2) {
                g.setColor(0xE03070);

                g.fillArc(x - 8, y, 16, 12, 0, 180);
            } else if (!Engine.taken[k]) {
                g.setColor(0xFFD700);

                g.fillArc(x - 4, y - 4, 8, 8, 0, 360);
            }
        }

        // The ball with a white wedge that turns as it rolls
        x = bx - cx;

        y = by + cy;

        g.setColor(0xD02020);

        g.fillArc(x - 6, y - 6, 12, 12, 0, 360);

        g.setColor(0xFFFFFF);

        g.fillArc(x - 6, y - 6, 12, 12, 360 - bx * 10 % 360, 45);

        if (active) {
            BitmapFont f = GameBase.textFont;

            g.setColor(0x000000);

            f.draw(g, Device.getText(140) + " " + Engine.getScore(), 4, 2, Graphics.TOP | Graphics.LEFT);

            // Timed mode shows the time left
            int s = (Menu.mode == 1 ? lv[3] - Engine.playTime : Engine.playTime) / 1000;

            f.draw(g, Device.getText(154) + " " + s, w - 4, 2, Graphics.TOP | Graphics.RIGHT);

            if (DebugKeys.selected >= 0) {
                f.draw(g, "t" + DebugKeys.selected + "=" + Stats.tuning[DebugKeys.selected], 4, 4 + f.getHeight(), Graphics.TOP | Graphics.LEFT);
            }

            if (Engine.state == 1) {
                GameBase.titleFont.draw(g, Device.getText(155), w / 2, h / 3, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
}
