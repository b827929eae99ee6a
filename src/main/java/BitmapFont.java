import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font for the game's texts. The glyph images are missing art, so it draws with the system font
 * it wraps.
 */
public final class BitmapFont {

    private Font font;

    // Extra pixels between lines
    private int spacing;

    // Colour of the text; -1 keeps the colour of the Graphics
    private int color;

    // Lines of wrapped texts, by text and width
    private Hashtable lines = new Hashtable();

    public BitmapFont(Image glyphs, Image outline, Font font, int spacing, int color) throws IOException {
        this.font = font;

        this.spacing = spacing;

        this.color = color;
    }

    public final int getHeight() {
        return font.getHeight() + spacing;
    }

    public final int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public final void draw(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);

        if (color != -1) {
            g.setColor(color);
        }

        g.drawString(text, x, y, anchor);
    }

    // Breaks the text into lines no wider than width, at spaces and line breaks
    public final String[] wrap(String text, int width) {
        // For example, width 120 and "Go" give the key "120:Go".
        String key = width + ":" + text;

        // The cache grows with each distinct text and width until invalidate.
        String[] result = (String[]) lines.get(key);

        if (result == null) {
            Vector found = new Vector();

            int start = 0;

            while (start < text.length()) {
                int end = text.indexOf('\n', start);

                if (end == -1) {
                    end = text.length();
                }

                // Go back a word at a time while the line is too wide
                for (int space; font.substringWidth(text, start, end - start) > width
                        && (space = text.lastIndexOf(' ', end - 1)) > start; ) {
                    end = space;
                }

                found.addElement(text.substring(start, end));

                // Skips the space or break that ended the line, so the next line does not start
                // with it. An empty text gives no lines.
                start = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
            }

            result = new String[found.size()];

            found.copyInto(result);

            lines.put(key, result);
        }

        return result;
    }

    // Drops the wrapped lines kept so far
    public final void invalidate() {
        // Otherwise entries are kept for the life of the font.
        lines.clear();
    }
}
