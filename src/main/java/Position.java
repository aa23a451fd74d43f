/**
 * Tracks a board object's cell, its pixel offset within the cell, its timers and a one-axis
 * movement step, and picks that step. spawnAt resets all of this. chooseDirection picks a random
 * step, and chooseTowards steers toward a target cell, falling back to a random pick. Both leave
 * at most one of speedX and speedY nonzero.
 */
public class Position extends Context {

    public int x;
    public int y;
    /** Pixel offset from the cell, while moving between two cells. */
    public int shiftX;
    public int shiftY;
    public int cooldown;

    public int timer;
    public int speedX;
    public int speedY;
    public boolean alive = false;

    public int health;

    /**
     * Resets offset, cooldown, timer and direction, and marks the object alive.
     */
    public void spawnAt(int x, int y) {
        this.x = x;
        this.y = y;
        this.shiftX = 0;
        this.shiftY = 0;
        this.cooldown = 0;
        this.timer = 0;
        this.speedX = Game.DIR_NONE;
        this.speedY = Game.DIR_NONE;
        this.alive = true;
    }

    /**
     * The bounds are the ranges given to game.random.nextInt for each axis, and a vertical value
     * is drawn only when the horizontal one comes out as DIR_NONE.
     */
    public final void chooseDirection(int minH, int maxH, int minV, int maxV) {
        this.speedX = Game.DIR_NONE;
        this.speedY = Game.DIR_NONE;
        this.speedX = super.game.random.nextInt(minH, maxH);

        // Set vertical direction, if horizontal direction is none.
        if (this.speedX == Game.DIR_NONE) {
            this.speedY = super.game.random.nextInt(minV, maxV);
        }
    }

    /**
     * Tries the farther axis first, then vertical, then horizontal, each only if its bounds allow
     * that sign. From (5,5) to (10,6): dx 5 > dy 1, so with maxH > 0 the step is DIR_RIGHT.
     */
    public final void chooseTowards(int x, int y, int minH, int maxH, int minV, int maxV) {

        int dx = x - this.x;
        if (dx < 0) {
            dx = -dx;
        }
        int dy = y - this.y;
        if (dy < 0) {
            dy = -dy;
        }

        // Close to the target on both axes.
        if (dx < 2 && dy < 2) {

            this.chooseDirection(minH, maxH, minV, maxV);
            return;
        }

        if (dx > dy) {

            if (x < this.x) {
                if (minH < 0) {
                    this.speedX = Game.DIR_LEFT;
                    this.speedY = Game.DIR_NONE;
                    return;
                }

            } else if (maxH > 0) {
                this.speedX = Game.DIR_RIGHT;
                this.speedY = Game.DIR_NONE;
                return;

            }
        }

        // When y equals this.y, the else branch still steps down if maxV allows it.
        if (y < this.y) {
            if (minV < 0) {
                this.speedX = Game.DIR_NONE;
                this.speedY = Game.DIR_UP;
                return;
            }
        } else if (maxV > 0) {
            this.speedX = Game.DIR_NONE;
            this.speedY = Game.DIR_DOWN;
            return;
        }

        if (x < this.x) {
            if (minH < 0) {
                this.speedX = Game.DIR_LEFT;
                this.speedY = Game.DIR_NONE;
                return;
            }
        } else if (maxH > 0) {
            this.speedX = Game.DIR_RIGHT;
            this.speedY = Game.DIR_NONE;
            return;
        }

        // No permitted step leads toward the target, so it falls back to a random pick within the
        // bounds.
        this.chooseDirection(minH, maxH, minV, maxV);
    }
}
