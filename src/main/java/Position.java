public class Position extends Context {

    public int posX;
    public int posY;
    public int cooldown;

    public int timer;
    public int dirX;
    public int dirY;
    public boolean active = false;

    public int health;

    /**
     * Resets cooldown, timer and direction, and marks the object active.
     */
    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.cooldown = 0;
        this.timer = 0;
        this.dirX = Game.DIR_NONE;
        this.dirY = Game.DIR_NONE;
        this.active = true;
    }

    public final void pickDirection(int minH, int maxH, int minV, int maxV) {
        this.dirX = Game.DIR_NONE;
        this.dirY = Game.DIR_NONE;
        // Vertical is rolled only when horizontal comes out none, so the result is never diagonal.
        // Both can still end up none.
        this.dirX = super.game.dice.roll(minH, maxH);

        // Set vertical direction, if horizontal direction is none.
        if (this.dirX == Game.DIR_NONE) {
            this.dirY = super.game.dice.roll(minV, maxV);
        }
    }

    /**
     * Returns a single-axis direction toward (x, y). A negative min allows left or up, and a
     * positive max allows right or down. Within 1 on both axes, or when no allowed direction
     * helps, the direction is picked at random.
     */
    public final void steerTowards(int x, int y, int minH, int maxH, int minV, int maxV) {

        int dx = x - this.posX;
        if (dx < 0) {
            dx = -dx;
        }
        int dy = y - this.posY;
        if (dy < 0) {
            dy = -dy;
        }

        // Close to the target on both axes.
        if (dx < 2 && dy < 2) {

            this.pickDirection(minH, maxH, minV, maxV);
            return;
        }

        // The longer axis is preferred. For example, from (10, 10) toward (2, 5), dx 8 beats dy 5,
        // so the tank goes left if minH < 0.
        if (dx > dy) {

            if (x < this.posX) {
                if (minH < 0) {
                    this.dirX = Game.DIR_LEFT;
                    this.dirY = Game.DIR_NONE;
                    return;
                }

            } else if (maxH > 0) {
                this.dirX = Game.DIR_RIGHT;
                this.dirY = Game.DIR_NONE;
                return;

            }
        }

        // Also reached on a tie, so vertical is tried before horizontal when dx == dy.
        if (y < this.posY) {
            if (minV < 0) {
                this.dirX = Game.DIR_NONE;
                this.dirY = Game.DIR_UP;
                return;
            }
        } else if (maxV > 0) {
            this.dirX = Game.DIR_NONE;
            this.dirY = Game.DIR_DOWN;
            return;
        }

        if (x < this.posX) {
            if (minH < 0) {
                this.dirX = Game.DIR_LEFT;
                this.dirY = Game.DIR_NONE;
                return;
            }
        } else if (maxH > 0) {
            this.dirX = Game.DIR_RIGHT;
            this.dirY = Game.DIR_NONE;
            return;
        }

        this.pickDirection(minH, maxH, minV, maxV);
    }
}
