/**
 * The upgrade panel of the main menu. The JAD property RR-Upgrade (its price) offers the upgrade;
 * the panel asks the purchase service and keeps its answer: 4 paid, 2 not.
 */
public final class MenuPanel {

    boolean enabled = Device.getAppProperty("RR-Upgrade") != null;

    // Set from the choice of Yes until the service has answered
    boolean busy;

    // The offer with Yes and No, while it is open
    Widget view;

    private int answer = 2;

    // The menu text of the offer, null when there is none
    final String getTitle() {
        return request(0) ? Device.getText(225) : null;
    }

    // Whether the panel is offered at the point of the game
    final boolean request(int point) {
        return enabled && answer != 4;
    }

    final void start() {
        view = new Widget();

        view.init(4, 3, 3);

        view.setLayout(1, 4);

        view.addItem(0, 1, Device.formatText(Device.getText(226), new String[] { Device.getAppProperty("RR-Upgrade") }), null, -1);

        view.addItem(1, 0, Device.getText(25), null, 1);

        view.addItem(2, 0, Device.getText(26), null, 2);

        int w = view.getPreferredWidth(Device.screenWidth());

        int h = view.getPreferredHeight(w, Device.screenHeight() - Device.commandBarHeight());

        view.setBounds((Device.screenWidth() - w) >> 1, (Device.screenHeight() - Device.commandBarHeight() - h) >> 1, w, h);
    }

    // 0 while the view is open, then the service's answer
    final int update(int deltaTime) {
        if (view != null) {
            int[] chosen = view.update(deltaTime);

            if (busy) {
                answer = UpgradeService.purchase() ? 4 : 2;

                busy = false;

                view = null;
            } else if (chosen != null && chosen[1] == 1) {
                busy = true;
            } else if (chosen != null) {
                view = null;
            }

            if (view != null) {
                return 0;
            }
        }

        return answer;
    }
}
