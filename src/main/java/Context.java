/**
 * Gives subclasses the shared Game instance plus the grid size and cell code constants.
 */
public class Context {
    public Game game = Game.getInstance();

	public static final int CELL_CNT = 26;
	public static final int CELL_MAX = CELL_CNT - 1;

    public static final int CELL_EMPTY    = 0;
    public static final int CELL_SLOT     = 50;
}
