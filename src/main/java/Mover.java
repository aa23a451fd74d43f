/**
 * Places itself at a source Position's cell and shift, then takes a unit speed on one axis from
 * direction 0 to 3 and moves its shift along it. reset arms an inactive mover with six frames and
 * zeroes its speed. Each tick while it is active counts frames down, stopping at zero.
 */
public final class Mover extends Position {
    public int frames = 0;
    public boolean active = false;
    public boolean backwards = false;
    public int stepCount = 0;
    public boolean finished = false;

    public final void start(Position source, boolean backward, int direction, int steps, int framesPerStep) {
        spawnAt(source.x, source.y);
        active = false;
        finished = false;
        backwards = backward;
        shiftX = source.shiftX;
        shiftY = source.shiftY;
        speedX = 0;
        speedY = 0;
        if (direction == 0) speedY = 1;
        else if (direction == 1) speedY = -1;
        else if (direction == 2) speedX = -1;
        else if (direction == 3) speedX = 1;
        shiftX += steps * speedX;
        shiftY += framesPerStep * speedY;
    }

    public final void tick() {
        if (!active) return;
        if (frames == 0) return;
        frames--;
    }

    public final void reset() {
        if (active) return;
        frames = 6;
        active = true;
        speedX = 0;
        speedY = 0;
    }
}
