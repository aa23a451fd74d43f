public final class EnemyTank extends Position {

    public int difficulty = 0;

    public int hitCount = 0;

    public int speed = 1;

    public boolean alive = false;
    public boolean moving = false;
    public boolean shooting = false;


    public static final int DELAY_BASE = 100;
    public static final int PROBABILITY_NORMAL = 0;
    public static final int PROBABILITY_MILD = 1;

    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
        // Clears the movement and shooting flags after the base reset.
        this.moving = false;
        this.shooting = false;
    }

    /**
     * For example, a mild tank at stage 50 on a 176 px screen gets 3 shots. Any screen under 160
     * px forces 1, and above 350 px one more is added.
     */
    public final int getShotCount() {

        int s = 1;
        if (this.difficulty == PROBABILITY_MILD) {
            s++;
        }
        if (this.game.stage >= 50) {
            s++;
        }

        if (this.game.screenWidth < 160) {
            s = 1;
        }
        if (this.game.screenWidth > 350) {
            s++;
        }
        return s;
    }

    public final int getReloadDelay() {

        int d = DELAY_BASE;

        if (this.difficulty != PROBABILITY_NORMAL) {
            // A mild tank waits 250 instead of the base 100.
            d = 250 * this.difficulty;
        }
        return d;
    }
}
