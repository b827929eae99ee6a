/*
 * Drives the main menu, options, help, about and pausing of the real MIDlet through simulated
 * keys, without phone.jad's properties. Each test starts on the main menu and checks the screen
 * ids it reaches, item values, the saved settings and drawn frames.
 */
import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Main menu, options, help and about, and pausing, through the real MIDlet.
 */
public class FrameworkTest {

    @Test
    public void menuMovesChoosesAndGoesBack() throws Exception {
        Phone.toMenu();

        Widget menu = Phone.screen();

        // Without the JAD's properties: no upgrade, more games or link entry
        assertEquals(7, menu.itemCount);

        // The menu starts on item id 3, and one DOWN lands on id 6.
        assertEquals(menu.indexOf(3), menu.getSelectedIndex());

        Phone.press(Phone.DOWN);

        assertEquals(menu.indexOf(6), menu.getSelectedIndex());

        Phone.press(Phone.FIRE);

        // The right softkey reports {-1, -1}, which leads back to the main menu (screen 0).
        Phone.waitFor(4);

        Phone.press(Phone.RIGHT_SOFT);

        Phone.waitFor(0);

        Phone.press(Phone.LEFT_SOFT);

        Phone.waitFor(13);

        Phone.press(Phone.RIGHT_SOFT);

        Phone.waitFor(0);
    }

    @Test
    public void optionsSwitchVibrationAndLanguage() throws Exception {
        Phone.toMenu();

        Phone.choose(6);

        Phone.waitFor(4);

        // Vibration starts on option 1. FIRE steps a choice forward round its options, so with two
        // options (1 + 1 + 2) % 2 gives 0; RIGHT then steps to 1.
        assertEquals(1, Phone.screen().getItemValue(0));

        Phone.press(Phone.FIRE);

        assertEquals(0, Device.getVibrationLevel());

        Phone.press(Phone.RIGHT);

        assertTrue(Device.getVibrationLevel() > 0);

        Phone.press(Phone.DOWN, Phone.FIRE);

        Phone.waitFor(9);

        // Choosing the second language returns to options, changes text 7 and stores 1 in byte 0
        // of the settings.
        Phone.press(Phone.DOWN, Phone.FIRE);

        Phone.waitFor(4);

        assertEquals("Optionen", Device.getText(7));

        assertEquals(1, Device.loadRecord("settings")[0]);
    }

    @Test
    public void theCheatSequenceDoesNothingWithoutItsProperty() throws Exception {
        Phone.toMenu();

        Phone.press('3', '2', '6', '4', '3', '7');

        assertFalse(GameScene.cheatEntered);

        assertEquals(null, Phone.field("bonusDialog"));
    }

    @Test
    public void languageEntryIsHiddenWithOneLanguage() throws Exception {
        Phone.toMenu();

        // The private static language table is swapped by reflection for a table with one entry.
        // It is restored at the end so that later tests see both languages.
        Field languages = Device.class.getDeclaredField("languages");

        languages.setAccessible(true);

        Object both = languages.get(null);

        languages.set(null, new String[][] { { "English", "en" } });

        Phone.choose(6);

        Phone.waitFor(4);

        assertEquals(-1, Phone.screen().indexOf(4));

        languages.set(null, both);
    }

    @Test
    public void helpScrollsAndAboutListsItsLines() throws Exception {
        Phone.toMenu();

        Phone.choose(13);

        Phone.waitFor(29);

        // Frames are compared pixel by pixel. DOWN must change the picture, and UP must give back
        // exactly the first frame.
        int[] top = Phone.frame();

        Phone.press(Phone.DOWN);

        assertFalse(Arrays.equals(top, Phone.frame()));

        Phone.press(Phone.UP);

        assertArrayEquals(top, Phone.frame());

        Phone.press(Phone.RIGHT_SOFT);

        Phone.waitFor(0);

        Phone.choose(15);

        Phone.waitFor(3);

        assertEquals(3, Phone.screen().itemCount);

        assertEquals("RollRush 1.0", Phone.screen().getItemText(0));
    }

    @Test
    public void hidingPausesAndShowingResumes() throws Exception {
        Phone.toMenu();

        // The canvas callbacks are called directly. Choosing options afterwards shows that keys
        // still work after the resume.
        Phone.canvas.hideNotify();

        assertTrue(Phone.canvas.suspended);

        Phone.canvas.showNotify();

        assertFalse(Phone.canvas.suspended);

        Phone.choose(6);

        Phone.waitFor(4);
    }
}
