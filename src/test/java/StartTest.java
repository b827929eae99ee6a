import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The first start of the MIDlet: logo, intro, language list, and the choice kept for the next.
 */
public class StartTest {

    @Test
    public void startGoesFromLogoAndIntroToLanguagesAndKeepsTheChoice() throws Exception {
        Phone.start();

        Phone.waitFor(40);

        Phone.waitFor(39);

        Phone.waitFor(8);

        // DOWN moves to the second language, index 1, which the menu text and the saved settings
        // byte are checked against.
        Phone.press(Phone.DOWN, Phone.FIRE);

        Phone.waitFor(0);

        assertEquals("Spielen", Device.getText(5));

        assertEquals(1, Device.loadRecord("settings")[0]);

        // The next start reads the choice and passes the language list by
        GameScene next = new GameScene(Phone.canvas, GameBase.menuFont, GameBase.textFont, GameBase.titleFont);

        assertFalse(next.queryFlag(58));
    }
}
