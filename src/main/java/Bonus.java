/**
 * Public state for one bonus: position, visibility, kind and timer, all starting at zero or false.
 */
public final class Bonus extends Context {
    public int x = 0;
    public int y = 0;
    public boolean visible = false;
    public int type = 0;
    public int timer = 0;
}
