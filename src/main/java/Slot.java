/**
 * A board position (x, y); consume decrements the board's count for type 0–2 only while the slot
 * is used and that count is positive.
 */
public final class Slot extends Context {
    public int x, y;
    public boolean used = false;
    public Board board;

	public static int limit = 60;
	
    public Slot(Board b) {
        board = b;
    }

    public final boolean consume(int index) {
        if (!used || index < 0 || index > 2)
            return false;

        if (board.pieceCounts[index] > 0) {
            board.pieceCounts[index]--;
            return true;
        }

        return false;
    }
}
