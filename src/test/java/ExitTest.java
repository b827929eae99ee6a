import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit on the main menu ends the MIDlet.
 */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.toMenu();

        // From the entry the menu starts on, UP reaches Exit.
        Phone.press(Phone.UP, Phone.FIRE);

        // The emulator forgets the MIDlet once it has ended
        for (int i = 0; i < 40 && MIDletBridge.getMIDletContext(Launcher.instance) != null; i++) {
            Thread.sleep(50);
        }

        // The flag is set even when the wait above ran out.
        assertTrue(Launcher.instance.quitRequested);

        assertNull(MIDletBridge.getMIDletContext(Launcher.instance));
    }
}
