/**
 * STAND-IN for the outside purchase service behind the upgrade panel (MenuPanel): the real one is
 * a billing service that cannot be had here. It answers every purchase as unpaid; only a test's
 * own call of setPaid makes it answer paid.
 */
final class UpgradeService {

    private static boolean paid;

    // For tests only
    static void setPaid(boolean value) {
        paid = value;
    }

    // Asks for the upgrade; true when it is paid
    static boolean purchase() {
        return paid;
    }
}
