public final class EnemyTank extends Position {

    public int tankType = 0;

    public int hitsLeft = 0;

    public int speed = 1;
    /** Sprite and firing direction: 0 down, 1 up, 2 left, 3 right. */
    public int direction = 0;
    public boolean hasBonus = false;

    public boolean chasesPlayer = false;
    public boolean mirrorsPlayer = false;


    public static final int DELAY_BASE = 100;
    public static final int PROBABILITY_NORMAL = 0;
    public static final int PROBABILITY_MILD = 1;

    public final void spawnAt(int x, int y) {
        super.spawnAt(x, y);
        // Clears the chase and mirror flags after the base reset.
        this.chasesPlayer = false;
        this.mirrorsPlayer = false;
    }

    /**
     * Speed multiplier. For example, a mild tank at stage 50 on a 176 px screen gets 3. Any screen
     * under 160 px forces 1, and above 350 px one more is added.
     */
    public final int speedFactor() {

        int s = 1;
        if (this.tankType == PROBABILITY_MILD) {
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

    public final int scoreValue() {

        int d = DELAY_BASE;

        if (this.tankType != PROBABILITY_NORMAL) {
            // A mild tank is worth 250 instead of the base 100.
            d = 250 * this.tankType;
        }
        return d;
    }
}
