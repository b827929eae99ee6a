/** Statistics screen 54: the totals of the career profile. */
public final class MenuView extends GameView {

    private Progress progress;

    public MenuView(BitmapFont menuFont, BitmapFont textFont, BitmapFont titleFont, Progress progress) {
        super(textFont, titleFont);

        this.progress = progress;
    }

    public final void rebuild() {
        Progress p = progress;

        int cleared = 0;

        for (int i = 0; i < p.worldCount; i++) {
            for (int j = 0; j < p.levelsPerWorld; j++) {
                if (p.levelCleared[i][j]) {
                    cleared++;
                }
            }
        }

        int s = p.totalPlayTime / 1000;

        title = Device.getText(143);

        // Labels are the texts 144..152; distance in metres of 10 pixels
        values = new String[] {
            s / 60 + (s % 60 < 10 ? ":0" : ":") + s % 60, cleared + "/" + p.worldCount * p.levelsPerWorld,
            "" + p.totalJumps, "" + p.totalBounces, "" + p.totalPickups, "" + p.totalFalls, "" + p.totalHits,
            p.totalDistance / 10 + " m", "" + p.totalRetries
        };

        labels = new String[9];

        for (int i = 0; i < 9; i++) {
            labels[i] = Device.getText(144 + i);
        }
    }

    // After a progress reset the list starts at the first figure again
    public final void resetProgress() {
        top = 0;
    }
}
