import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen-flow framework. Screens are the nodes of the flow table (resource 131072, one node a
 * line, the first one is where the game starts); the game's callbacks fill and drive them.
 *
 * A node: id, kind (c custom, w widget), view group, condition flag, then the skip, next, alt and
 * back targets ("-" for none). A widget node goes on with its type, style, title text, title style,
 * align, spacing and mode, and after each ";" an item: id, kind (0 entry, 1 label, 2 choice, 3 two
 * lines, 4 number), text, command, target, then the
 * second line of a two-line item or the option texts of a choice. A target is a node id, "/N" after
 * it runs command N first, a closing "!" marks the transition confirm. Items without a row of their
 * own (the languages) go to next.
 */
public abstract class GameBase {

    static int profile;

    static Progress[] progress = new Progress[2];

    static int screenId = -1;

    // Id of the item chosen last on this screen (-1 none)
    static int selectedItem = -1;

    static BitmapFont menuFont;

    static BitmapFont textFont;

    static BitmapFont titleFont;

    // The frame being painted, and the copy of it that dialogs are drawn over
    private static Image frame;

    private static Image background;

    private Hashtable flow = new Hashtable();

    private int first;

    /**
     * -1 until the first node is shown.
     */
    private int node = -1;

    private String[] fields;

    private Window window;

    private int group = -1;

    // The state of the view group being loaded, 4 once it is loaded
    private int loading = 4;

    // The node being entered, the node passed last and whether the transition is confirm
    private int target;

    private int cid;

    private boolean confirm;

    protected GameBase() {
        // Lines starting with '#' are skipped.
        String[] lines = Device.split(new String(Device.loadResource(131072)), '\n');

        // Read from the end, so that first ends on the first node
        for (int i = lines.length - 1; i >= 0; i--) {
            if (lines[i].charAt(0) != '#') {
                // Field 0 of a line is the node id. Row 0 of the stored line holds the node
                // fields, and the rows after it the items.
                first = Integer.parseInt(Device.split(lines[i], ' ')[0]);

                // For a duplicate id, the earlier line in the file is stored last, so it wins.
                flow.put(new Integer(first), Device.split(lines[i], ';'));
            }
        }
    }

    static void initFonts(BitmapFont menu, BitmapFont text, BitmapFont title) {
        menuFont = menu;

        textFont = text;

        titleFont = title;
    }

    // Keeps a copy of the last frame; dialogs are drawn over it
    static void captureBackground() {
        if (frame != null) {
            // createImage(Image) makes an immutable copy, so later painting of frame does not
            // change it.
            background = Image.createImage(frame);
        }
    }

    private String[] parts(int id) {
        return (String[]) flow.get(new Integer(id));
    }

    private static int number(String field) {
        // "-" reads as -1.
        return field.equals("-") ? -1 : Integer.parseInt(field);
    }

    // The number a target starts with: its node, without command and confirm mark
    private static int nodeOf(String target) {
        int end = 0;

        while (end < target.length() && Character.isDigit(target.charAt(end))) {
            end++;
        }

        // "12/3!" gives 12; "/3" gives -1.
        return end == 0 ? -1 : Integer.parseInt(target.substring(0, end));
    }

    final void start() {
        enter(first, false);
    }

    private void follow(String target) {
        // The command runs before the node is entered, so onScript still sees the old screen.
        int slash = target.indexOf('/');

        if (slash != -1) {
            // For "12/3!", command 3 runs.
            onScript(nodeOf(target.substring(slash + 1)));
        }

        if (nodeOf(target) != -1) {
            enter(nodeOf(target), target.endsWith("!"));
        }
    }

    private void enter(int id, boolean confirmed) {
        // The node left, or the last node skipped over.
        int passed = node;

        String[] f = Device.split(parts(id)[0], ' ');

        // A node whose condition is false passes on to its skip target
        while (!f[3].equals("-") && !queryFlag(number(f[3]))) {
            passed = id;

            id = number(f[4]);

            f = Device.split(parts(id)[0], ' ');
        }

        // Kept because show may run frames later, once the group is loaded.
        target = id;

        cid = passed;

        confirm = confirmed;

        // A new view group unloads the old one and loads over four updates before show. The same
        // group shows at once.
        if (number(f[2]) != group) {
            if (group != -1) {
                unloadViews(group, 0);
            }

            group = number(f[2]);

            // update loads a state a frame, then shows the node
            loading = 0;
        } else {
            show();
        }
    }

    private void show() {
        String[] rows = parts(target);

        String[] f = Device.split(rows[0], ' ');

        Window w;

        if (f[1].equals("c")) {
            // All custom nodes share one Window, made once.
            if (Window.cached == null) {
                Window.cached = new Window[] { new Window() };
            }

            w = Window.cached[0];
        } else {
            w = new Window();

            // f[8] is the type, and f[9] the style; each row after the first is an item.
            initWindow(target, w, number(f[8]), rows.length - 1, number(f[9]));

            setWindowTitle(w, f[10].equals("-") ? null : Device.getText(number(f[10])), null, number(f[11]));

            setWindowLayout(w, number(f[12]), number(f[13]));

            setWindowMode(w, number(f[14]));

            for (int i = 1; i < rows.length; i++) {
                String[] item = Device.split(rows[i], ' ');

                int id = number(item[0]);

                int kind = number(item[1]);

                // Items whose target node is disabled are left out, so window indexes can differ
                // from row order.
                if (nodeOf(item[4]) != -1 && !isOptionEnabled(nodeOf(item[4]))) {
                    continue;
                }

                // A number item shows the tuning value of its id
                String text = kind == 4 ? String.valueOf(Stats.tuning[id]) : getText(target, number(item[2]), id);

                if (kind == 2) {
                    // Option texts follow the first five fields.
                    String[] options = new String[item.length - 5];

                    for (int j = 0; j < options.length; j++) {
                        options[j] = Device.getText(number(item[5 + j]));
                    }

                    addChoice(target, w, id, text, null, options, null, number(item[3]));
                } else if (kind == 3) {
                    checkItem(target, id);

                    addTextLine(w, id, number(item[3]), text, getText(target, number(item[5]), id), null, 0, 0);
                } else {
                    addText(target, w, id, kind, text, null, number(item[3]));
                }
            }

            applyItemState(target, w, 1);

            applyItemState(target, w, 2);

            centerEntry(w);

            // Focus is found by item id, not by row.
            w.setSelectedIndex(w.indexOf(getFocusedItem(target)));
        }

        // The confirm is handled before enterScreen.
        if (confirm) {
            onConfirm(target, 1);
        }

        // A capture is for the screen entered with it; other dialogs stay over the last frame
        background = null;

        enterScreen(cid, target, w);

        // The window left behind is only ever drawn again as a dialog's background, which the
        // captured frame shows
        if (window != null && window != w && fields[1].equals("w")) {
            window.dispose();
        }

        // node, fields and window change only now, so the dispose above sees the old ones.
        node = target;

        fields = f;

        window = w;
    }

    // The target of the item at the index of the window
    private String itemTarget(int index) {
        String[] rows = parts(node);

        for (int i = 1; i < rows.length; i++) {
            String[] item = Device.split(rows[i], ' ');

            // Matching by id, since left-out items make rows and window indexes differ.
            // selectedItem is set before any script runs.
            if (window.indexOf(number(item[0])) == index) {
                selectedItem = number(item[0]);

                return item[4];
            }
        }

        // When no item matches, the next target is used.
        return fields[5];
    }

    // One frame of the flow
    final void update(int deltaTime) {
        if (loading < 4) {
            // States 0 to 3 load one a frame; the node shows on the frame loading reaches 4.
            onLoadView(group, loading++);

            if (loading == 4) {
                show();
            }

            return;
        }

        // -2 follows next, -3 follows alt, a positive result enters that node, and anything else
        // leaves input to the window.
        int result = handleKey(node, deltaTime);

        if (result == -2) {
            follow(fields[5]);
        } else if (result == -3) {
            follow(fields[6]);
        } else if (result > 0) {
            enter(result, false);
        } else if (fields[1].equals("w")) {
            int[] chosen = window.update(deltaTime);

            // A negative index means back.
            if (chosen != null && chosen[0] < 0) {
                follow(fields[7]);
            } else if (chosen != null) {
                // The target is read before onScript, so the script can read selectedItem.
                String next = itemTarget(chosen[0]);

                if (chosen[1] != -1) {
                    onScript(chosen[1]);
                }

                follow(next);
            }
        }
    }

    // direction: 0 press, 1 release, 2 repeat, 3 softkey press
    final void keyEvent(int keyCode, int direction) {
        // Ignored while loading, as fields and window may still belong to the node left, or be
        // null before the first show.
        if (loading < 4) {
            return;
        }

        if (fields[1].equals("w")) {
            // The left softkey of a text box goes back
            if (direction == 3 && Device.getSoftkeyIndex(keyCode) == 0 && isSoftkey(0, window.getType())) {
                follow(fields[7]);

                return;
            }

            window.handleKey(keyCode, direction);
        }

        onInput(node, keyCode, direction);
    }

    final void paint(Graphics screen) {
        if (frame == null) {
            // One offscreen frame, made at the first paint with the screen size at that time.
            frame = Image.createImage(Device.screenWidth(), Device.screenHeight());
        }

        Graphics g = frame.getGraphics();

        if (loading < 4) {
            if (isInteractive(target)) {
                // Loading 0 to 3 shows 0, 25, 50 and 75 percent.
                paintProgress(g, loading * 25);
            }
        } else if (fields[1].equals("c")) {
            paintScreen(node, g);
        } else {
            // Types 4 and above are dialogs, drawn over the captured frame.
            if (window.getType() >= 4 && background != null) {
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            paintOverlay(node, g, window);
        }

        // The bars are drawn last, over everything.
        Device.paintBars(g);

        screen.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onFocusChanged(boolean visible);

    public abstract int handleKey(int screen, int deltaTime);

    public abstract void onInput(int screen, int keyCode, int direction);

    public abstract void paintScreen(int screen, Graphics gc);

    public abstract void paintOverlay(int screen, Graphics gc, Window window);

    public abstract void paintProgress(Graphics g, int percentage);

    public abstract void enterScreen(int passed, int screen, Widget window);

    public abstract boolean queryFlag(int flag);

    public abstract void onScript(int action);

    public abstract void onConfirm(int screen, int choice);

    public abstract void onLoadView(int screen, int state);

    public abstract void unloadViews(int view, int state);

    public abstract boolean isInteractive(int screen);

    public abstract int getFramePeriod(int screen);

    public abstract String getText(int screen, int textId, int itemId);

    public abstract void initWindow(int screen, Widget window, int type, int itemCount, int style);

    public abstract void setWindowTitle(Widget window, String title, Image titleImage, int style);

    public abstract void setWindowLayout(Widget window, int align, int spacing);

    public abstract void setWindowMode(Widget window, int mode);

    public abstract void addText(int screen, Widget window, int itemId, int itemType, String text, Image[] images, int action);

    public abstract void addChoice(int screen, Widget window, int itemId, String text, Image[] marker, String[] options, Image[] accents, int action);

    public abstract void checkItem(int screen, int itemId);

    public abstract void addTextLine(Widget window, int itemId, int action, String firstLine, String secondLine, Image[] icons, int year, int imageIdx);

    public abstract void applyItemState(int screen, Widget window, int pass);

    public abstract boolean isOptionEnabled(int option);

    public abstract boolean isSoftkey(int softkey, int widgetType);

    public abstract int getFocusedItem(int screen);

    public abstract void centerEntry(Widget window);
}
