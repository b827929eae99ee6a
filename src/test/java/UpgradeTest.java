import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The upgrade panel of the main menu, with the offer of phone.jad and the purchase stand-in.
 */
public class UpgradeTest {

    @BeforeClass
    public static void withOffer() {
        // Must run before the first Phone.start of this JVM, which alone reads withJad.
        Phone.withJad = true;
    }

    // Chooses the offer on the main menu, then Yes (0) or No (1) on the panel
    private static void answerOffer(int downs) throws Exception {
        Phone.toMenu();

        Widget menu = Phone.screen();

        // The offer item with id 0 must be on the menu before it is chosen.
        assertEquals(Device.getText(225), menu.getItemText(menu.indexOf(0)));

        Phone.choose(0);

        Phone.waitFor(46);

        for (int i = 0; i < downs; i++) {
            Phone.press(Phone.DOWN);
        }

        Phone.press(Phone.FIRE);

        Phone.waitFor(0);
    }

    // The version line of the About screen
    private static String version() throws Exception {
        Phone.choose(15);

        Phone.waitFor(3);

        return Phone.screen().getItemText(0);
    }

    @Test
    public void unpaidOrDeclinedOfferLeavesTheGameAsItWas() throws Exception {
        answerOffer(0);

        // Text 30 is the version line when not upgraded; text 27, below, is the one after a paid
        // upgrade.
        assertEquals(Device.getText(30), version());

        answerOffer(1);

        assertEquals(Device.getText(30), version());
    }

    @Test
    public void aPaidUpgradeMakesItPremium() throws Exception {
        UpgradeService.setPaid(true);

        answerOffer(0);

        assertEquals(Device.getText(27), version());

        UpgradeService.setPaid(false);
    }
}
