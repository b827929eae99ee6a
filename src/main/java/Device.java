/*
 * Holds the phone-facing state as statics and reads it back for the rest of the game. setLocale
 * fills a table of texts keyed by integer id from a per-language resource, and getText, formatText
 * and the softkey and header labels read from it. Application properties come through
 * Launcher.instance, each record store keeps its bytes in record 1, and resources are read whole
 * into memory. setSoftkeys, clearSoftkeys, prepareScreen and resetScreen only store state;
 * paintBars draws it each time GameBase.paint calls it, after the screen's own content.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The phone layer: screen size, texts, application properties, records, resources, softkeys,
 * key codes and vibration.
 */
public final class Device {

    // Screen size, set by the canvas
    static int width;

    static int height;

    // Keys of getProperty and the JAD properties they name
    private static final int[] propertyKeys = {
        2, 5, 7, 16, 23, 25
    };

    /**
     * Paired by index with propertyKeys, so both arrays must keep the same length and order; key
     * 23, for example, names "RR-Link".
     */
    private static final String[] propertyNames = {
        "RR-Carrier", "RR-Links", "RR-Device-Language", "RR-Cheats", "RR-Link", "RR-Own-Link"
    };

    private static String[][] languages;

    private static int language;

    private static Hashtable texts = new Hashtable();

    // Text ids of the left and right softkey label (null when cleared)
    private static int[] softkeys;

    /**
     * Index of the softkey label drawn in red; -1 matches neither label.
     */
    private static int highlight = -1;

    // Header over the ad pages (height 0 when there is none)
    private static int headerHeight;

    private static int headerText;

    private static Image headerIcon;

    private static int headerColor;

    /**
     * vibrate tests only for a positive level, so every positive level vibrates for the same
     * duration and 0 turns vibration off.
     */
    private static int vibration = 3;

    private static MenuPanel panel;

    public static int screenWidth() {
        return width;
    }

    public static int screenHeight() {
        return height;
    }

    public static int commandBarHeight() {
        // Reads GameBase.menuFont, so GameBase.initFonts must have run before this is called.
        return GameBase.menuFont.getHeight() + 4;
    }

    public static String getText(int id) {
        String text = (String) texts.get(new Integer(id));

        // A missing id gives an empty string, so callers can draw or measure the result without a
        // null test.
        return text == null ? "" : text;
    }

    public static String formatText(String text, String[] args) {
        // Every "{i}" is replaced with args[i]; for example "{0} of {1}" with {"3", "5"} becomes
        // "3 of 5".
        for (int i = 0; i < args.length; i++) {
            String key = "{" + i + "}";

            int at;

            while ((at = text.indexOf(key)) != -1) {
                text = text.substring(0, at) + args[i] + text.substring(at + key.length());
            }
        }

        return text;
    }

    // The {name, locale} pairs of the languages resource, one language a line
    public static String[][] getLanguages() {
        if (languages == null) {
            String[] lines = split(new String(read("/languages")), '\n');

            languages = new String[lines.length][];

            for (int i = 0; i < lines.length; i++) {
                // The locale is the last word, so a language name may itself contain spaces.
                int space = lines[i].lastIndexOf(' ');

                languages[i] = new String[] { lines[i].substring(0, space), lines[i].substring(space + 1) };
            }
        }

        return languages;
    }

    public static int getLanguageIndex() {
        return language;
    }

    // Loads the texts of the language whose code starts the locale; the first language otherwise
    public static void setLocale(String locale) {
        String[][] all = getLanguages();

        language = 0;

        // The loop has no break, so the last language whose code starts the locale wins; a null
        // locale keeps language 0.
        for (int i = 0; locale != null && i < all.length; i++) {
            if (locale.startsWith(all[i][1])) {
                language = i;
            }
        }

        // Cleared before reading, so when decoding fails the table stays empty and every getText
        // returns "".
        texts.clear();

        String[] lines;

        try {
            lines = split(new String(read("/" + all[language][1]), "UTF-8"), '\n');
        } catch (IOException ioe) {
            return;
        }

        for (int i = 0; i < lines.length; i++) {
            int equals = lines[i].indexOf('=');

            // split has already trimmed the lines and dropped empty ones, so charAt(0) always has
            // a character; lines starting with "#" are skipped, and equals > 0 requires a
            // non-empty key.
            if (lines[i].charAt(0) != '#' && equals > 0) {
                StringBuffer text = new StringBuffer(lines[i].substring(equals + 1));

                // Each two-character escape \n becomes a real line break, which BitmapFont.wrap
                // then splits on.
                for (int at = 0; (at = text.toString().indexOf("\\n", at)) != -1; ) {
                    text.delete(at, at + 2).insert(at, '\n');
                }

                texts.put(Integer.valueOf(lines[i].substring(0, equals).trim()), text.toString());
            }
        }
    }

    public static String getAppProperty(String name) {
        return Launcher.instance.getAppProperty(name);
    }

    // The JAD property that the key names; null when it is missing or empty
    public static String getProperty(int key) {
        for (int i = 0; i < propertyKeys.length; i++) {
            if (propertyKeys[i] == key) {
                String value = getAppProperty(propertyNames[i]);

                // An empty value counts as missing, so callers only need to test for null; a key
                // not in propertyKeys also gives null.
                return value == null || value.length() == 0 ? null : value;
            }
        }

        return null;
    }

    // The link of property 23 as it is shown: without its protocol
    public static String getLinkText() {
        // Property 23 must be set, because indexOf is called on the value without a null test.
        String link = getProperty(23);

        int at = link.indexOf("://");

        return at == -1 ? link : link.substring(at + 3);
    }

    public static byte[] loadRecord(String name) {
        try {
            // Passing false means the store is not created; a missing store throws a
            // RecordStoreException, and the method returns null.
            RecordStore store = RecordStore.openRecordStore(name, false);

            byte[] data = store.getRecord(1);

            store.closeRecordStore();

            return data;
        } catch (RecordStoreException rse) {
            return null;
        }
    }

    public static void saveRecord(String name, byte[] data, int flags) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);

            // A new store's first record gets id 1, so the first save adds it and later saves
            // overwrite record 1; failures are ignored.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (RecordStoreException rse) {
        }
    }

    // Reads /id.png; null when it is missing
    public static Image loadImage(int id) {
        try {
            // Id 65571, for example, reads "/65571.png"; drawImage skips the null that a missing
            // image gives.
            return Image.createImage("/" + id + ".png");
        } catch (IOException ioe) {
            return null;
        }
    }

    public static byte[] loadResource(int id) {
        return read("/" + id);
    }

    private static byte[] read(String name) {
        // The resource must exist. A read error ends the copy and returns the bytes read up to
        // that point.
        InputStream in = Device.class.getResourceAsStream(name);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }

            in.close();
        } catch (IOException ioe) {
        }

        return out.toByteArray();
    }

    // Splits text into its non-empty trimmed lines or fields
    static String[] split(String text, char separator) {
        int count = 0;

        // n separators give at most n + 1 pieces, so this bound always fits.
        String[] parts = new String[text.length() + 1];

        // Running while start <= length also takes the piece after the last separator; trim strips
        // a trailing carriage return too, and empty pieces are dropped, so "a  b" split on ' '
        // gives {"a", "b"}.
        for (int start = 0, end; start <= text.length(); start = end + 1) {
            if ((end = text.indexOf(separator, start)) == -1) {
                end = text.length();
            }

            String part = text.substring(start, end).trim();

            if (part.length() > 0) {
                parts[count++] = part;
            }
        }

        String[] result = new String[count];

        System.arraycopy(parts, 0, result, 0, count);

        return result;
    }

    // A softkey set is a resource holding the text ids of the left and right label
    public static void setSoftkeys(int set, int highlighted) {
        String[] ids = split(new String(loadResource(set)), ' ');

        // The first two ids are the left and right labels and are indexed 0 and 1, as in
        // getSoftkeyIndex.
        softkeys = new int[] { Integer.parseInt(ids[0]), Integer.parseInt(ids[1]) };

        highlight = highlighted;
    }

    public static void clearSoftkeys() {
        softkeys = null;
    }

    public static int getSoftkeyIndex(int keyCode) {
        // Code -6 gives 0 and code -7 gives 1, the indexes of the softkeys array; any other key
        // gives -1.
        if (keyCode == -6) {
            return 0;
        }

        if (keyCode == -7) {
            return 1;
        }

        return -1;
    }

    // Keypad codes: arrows and select read as the keys 2, 8, 4, 6 and 5
    public static int getGameAction(int keyCode) {
        // Maps -1, -2, -3, -4 and -5 to Canvas.KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6 and
        // KEY_NUM5, so callers only handle keypad constants; any other code passes through
        // unchanged.
        switch (keyCode) {
            case -1:
                return 50;
            case -2:
                return 56;
            case -3:
                return 52;
            case -4:
                return 54;
            case -5:
                return 53;
            default:
                return keyCode;
        }
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }

    public static void setVibrationLevel(int level) {
        vibration = level;
    }

    public static int getVibrationLevel() {
        return vibration;
    }

    public static void vibrate(int duration) {
        if (vibration > 0) {
            // The duration is in milliseconds; Engine uses 300 for a fall and 100 for a hit.
            Display.getDisplay(Launcher.instance).vibrate(duration);
        }
    }

    public static MenuPanel getPanel() {
        // Created on first use, and the same panel is returned to every later caller.
        if (panel == null) {
            panel = new MenuPanel();
        }

        return panel;
    }

    // Shows a header bar of the given height, text and colour over the screens until resetScreen
    public static void prepareScreen(int height, int textId, Image icon, int color) {
        headerHeight = height;

        headerText = textId;

        headerIcon = icon;

        headerColor = color;
    }

    public static void resetScreen() {
        // Height 0 alone turns the header off in paintBars; the text id and colour stay as they
        // were.
        headerHeight = 0;

        headerIcon = null;
    }

    // Draws the header, if any, and the softkey labels in the command bar
    static void paintBars(Graphics g) {
        BitmapFont font = GameBase.menuFont;

        // Resets the clip to the whole screen, so the bars are drawn whatever clip the screen
        // painting left.
        g.setClip(0, 0, width, height);

        if (headerHeight > 0) {
            g.setColor(headerColor);
            g.fillRect(0, 0, width, headerHeight);

            drawImage(g, headerIcon, 2, headerHeight >> 1, Graphics.LEFT | Graphics.VCENTER);

            g.setColor(0xFFFFFF);
            // Centres the text vertically in the header; with a header of 24 and a font height of
            // 14 it is drawn at y = 5.
            font.draw(g, getText(headerText), width >> 1, (headerHeight - font.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
        }

        if (softkeys != null) {
            for (int i = 0; i < 2; i++) {
                // After clearSoftkeys no labels are drawn. The left label is anchored at x = 2 and
                // the right at width - 2, both with their bottom 2 pixels above the screen's edge.
                g.setColor(i == highlight ? 0xC00000 : 0x000000);
                font.draw(g, getText(softkeys[i]), i == 0 ? 2 : width - 2, height - 2, Graphics.BOTTOM | (i == 0 ? Graphics.LEFT : Graphics.RIGHT));
            }
        }
    }
}
