import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The more-games pages and the link of the main menu, with the links of phone.jad.
 */
public class AdsTest {

    @BeforeClass
    public static void withLinks() {
        // Every test here needs the links and properties of phone.jad.
        Phone.withJad = true;
    }

    // The pages take keys from their first frame on
    private static void pagesShown(int screen) throws Exception {
        Phone.waitFor(screen);

        // This waits at most about a second (20 × 50 ms) for the pages to exist.
        for (int i = 0; i < 20 && AdPages.current == null; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void theLinkEntryOpensThePagesOfTheParsedLinks() throws Exception {
        Phone.toMenu();

        Widget menu = Phone.screen();

        assertEquals("Visit example.com/rollrush", menu.getItemText(menu.indexOf(10)));

        Phone.choose(10);

        pagesShown(43);

        // Empty segments and nolink stay without link, none and the own link go, parameters are
        // added where they are missing, an application property replaces its slot as it is
        assertArrayEquals(new String[] {
            "http://a.example/one&aid=1111&clk=0&car=test&lng=en", "nolink", "nolink",
            "http://b.example/two?lng=fr&aid=7&clk=0&car=test", "http://c.example/five"
        }, AdPages.links);

        Phone.press(Phone.RIGHT_SOFT);

        Phone.waitFor(0);
    }

    @Test
    public void pagesTurnOpenLinksAndShowTheNoLinkPage() throws Exception {
        Phone.toMenu();

        // More games has id 1 until it is visited, and id 7 after that.
        Phone.choose(Phone.screen().indexOf(1) != -1 ? 1 : 7);

        pagesShown(42);

        Phone.press(Phone.RIGHT);

        Thread.sleep(300);

        assertEquals(1, AdPages.shownPage);

        Phone.press(Phone.FIRE);

        Thread.sleep(300);

        // Page 1 has no link, so FIRE shows the no-link page (-2), and FIRE again goes back to
        // page 1.
        assertEquals(-2, AdPages.shownPage);

        Phone.press(Phone.FIRE);

        Thread.sleep(300);

        assertEquals(1, AdPages.shownPage);

        // Two LEFTs from page 1 wrap round to the last page, 4.
        Phone.press(Phone.LEFT, Phone.LEFT);

        Thread.sleep(300);

        assertEquals(4, AdPages.shownPage);

        Phone.press(Phone.FIRE);

        Phone.waitFor(0);

        assertEquals("http://c.example/five", AdPages.link);
    }

    @Test
    public void moreGamesBlinksUntilVisited() throws Exception {
        Phone.toMenu();

        if (Phone.screen().indexOf(1) != -1) {
            int[] frame = Phone.frame();

            boolean blinked = false;

            // The entry blinks, so within about 1.2 seconds two frames should differ.
            for (int i = 0; i < 8 && !blinked; i++) {
                Thread.sleep(150);

                blinked = !Arrays.equals(frame, Phone.frame());
            }

            assertTrue(blinked);

            Phone.choose(1);

            pagesShown(42);

            Phone.press(Phone.RIGHT_SOFT);

            Phone.waitFor(0);
        }

        assertEquals(-1, Phone.screen().indexOf(1));

        assertTrue(Phone.screen().indexOf(7) != -1);

        // The next start reads the visit from the settings
        assertEquals(1, Device.loadRecord("settings")[3]);
    }
}
