import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The UI element every screen, dialog and ad page is made of: a title over a column of items
 * (entries, labels, choices with options, two-line items) with a selection and scrolling.
 */
public class Widget {

    // Columns of an item row
    private static final int ID = 0;

    // 0 entry, 1 label, 2 choice, 3 two-line item, 4 number
    private static final int KIND = 1;

    // The command the item reports when it is chosen (-1 none)
    private static final int TYPE = 2;

    // 1 greys the item out
    private static final int STATE = 3;

    // The option a choice shows
    private static final int VALUE = 4;

    public int x;

    public int y;

    public int width;

    public int height;

    // Items shown; the rows may hold more
    public int itemCount;

    // 1 text box, 4 and 5 dialogs, else a list
    private int type;

    // Bit 1 fills the background, bit 2 draws a border (the title style likewise)
    private int style;

    // 1 centres the items
    private int align;

    // Pixels between items
    private int spacing;

    // 4 scrolls the text with UP and DOWN instead of moving the selection
    private int mode;

    private String title;

    private Image titleImage;

    private int titleStyle;

    private BitmapFont titleFont;

    private BitmapFont itemFont;

    private BitmapFont selectedFont;

    private int[][] items;

    // Per item: its text, then the second line or the options
    private String[][] texts;

    // Per item: visible and hidden times in turn, for blinking
    private int[][] timings;

    private int selected;

    private int scroll;

    private int time;

    private int[] result;

    public final void init(int type, int count, int style) {
        this.type = type;

        this.style = style;

        // count is only the starting capacity, and add grows the rows past it.
        items = new int[count][];

        texts = new String[count][];

        timings = new int[count][];

        itemCount = 0;

        title = null;

        titleImage = null;

        titleFont = GameBase.titleFont;

        itemFont = GameBase.menuFont;

        selectedFont = GameBase.menuFont;

        // No items exist yet, so this leaves nothing selected (-1).
        reset();
    }

    public final int getType() {
        return type;
    }

    public final void setTitle(String text, Image image, int titleStyle) {
        title = text;

        titleImage = image;

        this.titleStyle = titleStyle;
    }

    public final void setLayout(int align, int spacing) {
        this.align = align;

        this.spacing = spacing;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    // A null font keeps the one set
    public final void setFonts(BitmapFont title, BitmapFont item, BitmapFont selectedItem) {
        titleFont = title == null ? titleFont : title;

        itemFont = item == null ? itemFont : item;

        selectedFont = selectedItem == null ? selectedFont : selectedItem;
    }

    public final void addItem(int id, int kind, String text, Image[] images, int command) {
        add(id, kind, new String[] { text }, command);
    }

    public final void addChoice(int id, String text, Image[] marker, String[] choices, Image[] accents, int command) {
        String[] row = new String[choices.length + 1];

        row[0] = text;

        System.arraycopy(choices, 0, row, 1, choices.length);

        add(id, 2, row, command);
    }

    public final void addTextLine(int id, int command, String firstLine, String secondLine, Image[] icons, int year, int imageIdx) {
        add(id, 3, new String[] { firstLine, secondLine }, command);
    }

    private void add(int id, int kind, String[] text, int command) {
        if (itemCount == items.length) {
            // The +1 lets an empty widget grow too: capacity 0 becomes 1, then 3, then 7.
            int[][] rows = new int[itemCount * 2 + 1][];

            String[][] rowTexts = new String[rows.length][];

            int[][] rowTimings = new int[rows.length][];

            System.arraycopy(items, 0, rows, 0, itemCount);
            System.arraycopy(texts, 0, rowTexts, 0, itemCount);
            System.arraycopy(timings, 0, rowTimings, 0, itemCount);

            items = rows;

            texts = rowTexts;

            timings = rowTimings;
        }

        // A new item starts with state 0 (not greyed) and option 0.
        items[itemCount] = new int[] { id, kind, command, 0, 0 };

        texts[itemCount++] = text;

        // This re-applies the selection so that the first selectable item is picked once there is
        // one.
        setSelectedIndex(selected);
    }

    /**
     * The item keeps its state, option and timings.
     */
    public final void setItem(int index, int kind, String text, int type) {
        items[index][KIND] = kind;

        items[index][TYPE] = type;

        texts[index] = new String[] { text };
    }

    public final int getItemType(int index) {
        return items[index][TYPE];
    }

    public final String getItemText(int index) {
        return texts[index][0];
    }

    public final void setItemState(int index, int state) {
        items[index][STATE] = state;
    }

    public final int getItemValue(int index) {
        return items[index][VALUE];
    }

    public final void setSwitchState(int index, int value) {
        items[index][VALUE] = value;
    }

    public final void setItemTimings(int id, int[] times) {
        // The id must exist. indexOf gives -1 otherwise, and that throws here.
        timings[indexOf(id)] = times;
    }

    // The index of the item with the id, -1 when there is none
    public final int indexOf(int id) {
        // With duplicate ids, the first item wins.
        for (int i = 0; i < itemCount; i++) {
            if (items[i][ID] == id) {
                return i;
            }
        }

        return -1;
    }

    public final int getSelectedIndex() {
        return selected;
    }

    // Selects the item, or the first one that can be selected
    public final void setSelectedIndex(int index) {
        // Labels (kind 1) can never be selected. When every item is a label, the selection becomes
        // -1.
        if (index < 0 || index >= itemCount || items[index][KIND] == 1) {
            for (index = 0; index < itemCount && items[index][KIND] == 1; index++) {
            }
        }

        selected = index < itemCount ? index : -1;

        reveal();
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;

        this.y = y;

        setSize(width, height);
    }

    public final void setSize(int width, int height) {
        this.width = width;

        this.height = height;

        reveal();
    }

    public final int getPreferredWidth(int maxWidth) {
        int widest = title != null ? titleFont.stringWidth(title) : 0;

        for (int i = 0; i < itemCount; i++) {
            for (int j = 0; j < texts[i].length; j++) {
                widest = Math.max(widest, itemFont.stringWidth(texts[i][j]));
            }
        }

        return Math.min(maxWidth, widest + 16);
    }

    public final int getPreferredHeight(int width, int maxHeight) {
        // The 8 is 4 pixels above the items and 4 below, the same margins paint and reveal use.
        int total = titleHeight() + 8;

        for (int i = 0; i < itemCount; i++) {
            total += itemHeight(i, width);
        }

        return Math.min(maxHeight, total);
    }

    private int titleHeight() {
        if (titleImage != null) {
            return titleImage.getHeight() + 4;
        }

        return title == null ? 0 : titleFont.getHeight() + 6;
    }

    private int itemHeight(int index, int width) {
        int kind = items[index][KIND];

        if (kind == 1) {
            // Labels wrap at width - 8, the same width paint wraps them at, so heights and drawing
            // agree.
            return itemFont.wrap(texts[index][0], width - 8).length * itemFont.getHeight() + spacing;
        }

        // The two extra pixels cover the one-pixel offset that text is drawn at.
        return itemFont.getHeight() + (kind == 3 ? GameBase.textFont.getHeight() : 0) + spacing + 2;
    }

    // Scrolls so that the selected item can be seen
    private void reveal() {
        // A widget with no height yet has no view to scroll.
        if (selected < 0 || height == 0) {
            return;
        }

        int top = 0;

        for (int i = 0; i < selected; i++) {
            top += itemHeight(i, width);
        }

        int view = height - titleHeight() - 8;

        // This moves the scroll only as far as needed. With top 100, item height 20 and view 80,
        // scroll ends between 40 and 100.
        scroll = Math.max(Math.min(scroll, top), top + itemHeight(selected, width) - view);
    }

    public final int[] update(int deltaTime) {
        time += deltaTime;

        // A result is handed out once. Later calls return null until another key sets one.
        int[] chosen = result;

        result = null;

        return chosen;
    }

    public final void reset() {
        scroll = 0;

        time = 0;

        result = null;

        setSelectedIndex(-1);
    }

    public final void dispose() {
        title = null;

        titleImage = null;

        items = null;

        texts = null;

        timings = null;

        itemCount = 0;
    }

    /**
     * direction: 0 press, 1 release, 2 repeat, 3 softkey press. The right softkey reports
     * {-1, -1}; FIRE or the left softkey reports the selected item and its command.
     */
    public final void handleKey(int keyCode, int direction) {
        if (direction == 3) {
            // Softkey index 1 is the right softkey.
            result = Device.getSoftkeyIndex(keyCode) == 1 ? new int[] { -1, -1 } : choose(0);

            return;
        }

        int action = Device.getGameAction(keyCode);

        // Releases change nothing; only presses and repeats move or choose.
        if (direction == 1) {
            return;
        }

        if (action == 50 || action == 56) {
            int step = action == 50 ? -1 : 1;

            if (mode == 4) {
                // When the text fits, content is negative and the clamp below keeps scroll at 0.
                int content = getPreferredHeight(width, Integer.MAX_VALUE) - height;

                scroll = Math.max(0, Math.min(content, scroll + step * itemFont.getHeight()));
            } else if (selected >= 0) {
                int i = selected;

                // Move to the next item that can be selected, round the ends
                do {
                    // Adding itemCount keeps the index non-negative at item 0 going up. The loop
                    // ends because a selection exists only when some item is not a label.
                    i = (i + step + itemCount) % itemCount;
                } while (items[i][KIND] == 1);

                selected = i;

                reveal();
            }
        } else if (action == 52 || action == 54) {
            // LEFT and RIGHT act on repeats as well, while FIRE acts only on the first press.
            result = choose(action == 52 ? -1 : 1);
        } else if (action == 53 && direction == 0) {
            result = choose(0);
        }
    }

    // A choice moves to its previous (-1) or next option (0 and 1: FIRE turns it round), LEFT and
    // RIGHT change a number by one
    private int[] choose(int step) {
        // LEFT and RIGHT report nothing on items that are neither choices nor numbers.
        if (selected < 0 || (step != 0 && items[selected][KIND] != 2 && items[selected][KIND] != 4)) {
            return null;
        }

        int[] item = items[selected];

        if (item[KIND] == 4 && step != 0) {
            // A number item's text must parse as an int. The value has no bound.
            texts[selected][0] = String.valueOf(Integer.parseInt(texts[selected][0]) + step);

            return null;
        }

        if (item[KIND] == 2) {
            int count = texts[selected].length - 1;

            // A choice needs at least one option, or this divides by zero. With 3 options at 0, a
            // step of -1 gives (0 - 1 + 3) % 3 = 2.
            item[VALUE] = (item[VALUE] + (step == 0 ? 1 : step) + count) % count;
        }

        // The result is the item index and its command. The right softkey's result is {-1, -1}
        // instead.
        return new int[] { selected, item[TYPE] };
    }

    public final void paint(Graphics g) {
        paint(g, 0, 0);
    }

    public void paint(Graphics g, int dx, int dy) {
        int left = x + dx;

        int top = y + dy;

        g.setClip(left, top, width, height);

        drawFrame(g, style, left, top, width, height);

        int middle = left + (width >> 1);

        if (titleImage != null) {
            // An image title gets no frame of its own.
            Device.drawImage(g, titleImage, middle, top + 2, Graphics.TOP | Graphics.HCENTER);
        } else if (title != null) {
            drawFrame(g, titleStyle, left, top, width, titleHeight());

            g.setColor(0x203060);
            titleFont.draw(g, title, middle, top + 3, Graphics.TOP | Graphics.HCENTER);
        }

        top += titleHeight() + 4;

        int view = height - titleHeight() - 8;

        // This intersects with the clip set above, so scrolled items never draw over the title.
        g.clipRect(left, top, width, view);

        // Title and margins are left out so that content compares with view.
        int content = getPreferredHeight(width, Integer.MAX_VALUE) - titleHeight() - 8;

        // Short lists stand in the middle
        int itemY = top - scroll + (content < view ? (view - content) >> 1 : 0);

        int itemX = align == 1 ? middle : left + 4;

        int anchor = Graphics.TOP | (align == 1 ? Graphics.HCENTER : Graphics.LEFT);

        for (int i = 0; i < itemCount; i++) {
            int h = itemHeight(i, width);

            BitmapFont font = i == selected ? selectedFont : itemFont;

            if (i == selected) {
                g.setColor(0xFFD040);
                // The highlight leaves out the spacing below the item.
                g.fillRect(left + 2, itemY, width - 4, h - spacing);
            }

            g.setColor(items[i][STATE] == 1 ? 0x808080 : 0x000000);

            String[] text = texts[i];

            if (visible(i)) {
                if (items[i][KIND] == 1) {
                    String[] lines = font.wrap(text[0], width - 8);

                    for (int j = 0; j < lines.length; j++) {
                        font.draw(g, lines[j], itemX, itemY + j * font.getHeight(), anchor);
                    }
                } else if (items[i][KIND] == 2) {
                    // Options start at text[1], so VALUE 0 shows the first option.
                    font.draw(g, text[0] + ": " + text[1 + items[i][VALUE]], itemX, itemY + 1, anchor);
                } else if (items[i][KIND] == 4) {
                    font.draw(g, items[i][ID] + ": " + text[0], itemX, itemY + 1, anchor);
                } else {
                    font.draw(g, text[0], itemX, itemY + 1, anchor);

                    if (items[i][KIND] == 3) {
                        GameBase.textFont.draw(g, text[1], itemX, itemY + 1 + font.getHeight(), anchor);
                    }
                }
            }

            itemY += h;
        }
    }

    // A blinking item is hidden in every second of its times
    private boolean visible(int index) {
        int[] times = timings[index];

        if (times == null) {
            return true;
        }

        int total = 0;

        for (int i = 0; i < times.length; i++) {
            total += times[i];
        }

        // A blinking item needs times that sum above zero, or this divides by zero.
        int at = time % total;

        int phase = 0;

        while (at >= times[phase]) {
            at -= times[phase++];
        }

        // Even phases show the item. With {500, 250} at time 600, phase 1 hides it.
        return phase % 2 == 0;
    }

    private static void drawFrame(Graphics g, int style, int x, int y, int w, int h) {
        if ((style & 1) != 0) {
            g.setColor(0xE8F0F8);
            g.fillRect(x, y, w, h);
        }

        if ((style & 2) != 0) {
            g.setColor(0x305080);
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    // Fills the area top to bottom from one colour to the other, in bands of the given height
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int from, int to, int band) {
        for (int i = 0; i < h; i += band) {
            int color = 0;

            // Mix each of the three colour channels
            for (int shift = 0; shift < 24; shift += 8) {
                int a = (from >> shift) & 0xFF;

                int b = (to >> shift) & 0xFF;

                // Integer mixing never fully reaches the target colour. A channel going from 0 to
                // 255 at i 50 of h 100 gives 127.
                color |= (a + (b - a) * i / h) << shift;
            }

            g.setColor(color);
            // The last band is cut short so it stays inside h.
            g.fillRect(x, y + i, w, Math.min(band, h - i));
        }
    }
}
