import javax.microedition.lcdui.Image;

/**
 * The "more games" pages: one page a link, each with its image, texts and a button that opens
 * the link, and the two pages shown when a link cannot be opened or has none.
 */
public final class AdPages {

    // The command a page reports when its button is chosen
    static final int confirmCode = 1;

    // Time the pages have been shown, for the arrows
    static int elapsed;

    /**
     * Filled by setup; links[n] is the link that pages[n] opens.
     */
    static String[] links = new String[0];

    static int[][] layout;

    static Widget[] pages;

    static int pageCount;

    // The page to show and the page shown: -1 the confirm page, -2 the no-link page
    static int page;

    static int shownPage;

    // The page the no-link page returns to
    static int previousPage;

    static Widget current;

    static Widget confirmPage;

    static Widget noLinkPage;

    // The link chosen last
    static String link;

    static Image arrowLeft;

    static Image arrowRight;

    /**
     * Builds a page for each link that is not null or "none", the page i from entry i of the
     * layout (round again when there are more links), below a header of height top.
     */
    static void setup(int[] titles, int[] buttons, int[] images, int[] texts, String[] pageLinks, int top, int margin) {
        int count = 0;

        for (int i = 0; i < pageLinks.length; i++) {
            // The value "none" marks a slot with no link, so it gets no page, as does null.
            if (pageLinks[i] != null && !pageLinks[i].equals("none")) {
                count++;
            }
        }

        links = new String[count];

        pages = new Widget[count];

        pageCount = count;

        arrowLeft = Device.loadImage(65571);

        arrowRight = Device.loadImage(65572);

        // With more than one page, the arrows stand left and right of them
        int side = count > 1 ? arrowRight.getWidth() + 5 : 0;

        int w = Device.screenWidth() - 2 * margin;

        int h = Device.screenHeight() - top - Device.commandBarHeight() - 2 * margin;

        for (int i = 0, n = 0; i < pageLinks.length; i++) {
            if (pageLinks[i] != null && !pageLinks[i].equals("none")) {
                // Layout entries repeat: with 3 entries, link 4 uses entry 1 (4 % 3). titles must
                // not be empty, and buttons, images and texts must be at least as long.
                int entry = i % titles.length;

                links[n] = pageLinks[i];

                // n counts only kept links, so pages and links stay aligned while i also counts
                // skipped slots. The width leaves room for an arrow on each side.
                pages[n++] = page(Device.loadImage(images[entry]), new int[] { titles[entry], texts[entry] }, buttons[entry], margin, top + margin, w - 2 * side, h);
            }
        }

        confirmPage = page(null, new int[] { 223 }, 32, margin, top + margin, w, h);

        noLinkPage = page(null, new int[] { 224 }, 32, margin, top + margin, w, h);

        elapsed = 0;
    }

    private static Widget page(Image image, int[] texts, int button, int x, int y, int w, int h) {
        Widget page = new Widget();

        // One item for each text, plus one for the button.
        page.init(0, texts.length + 1, 3);

        page.setTitle(null, image, 0);

        page.setLayout(1, 4);

        for (int i = 0; i < texts.length; i++) {
            page.addItem(i, 1, Device.getText(texts[i]), null, -1);
        }

        // The button is always the last item and reports confirmCode.
        page.addItem(texts.length, 0, Device.getText(button), null, confirmCode);

        page.setBounds(x, y, w, h);

        return page;
    }
}
