/*
 * Holds a 26×26 grid of integer cell codes and moves it to and from packedData, a table of levels
 * read from the /l.bin resource in which each level is an 85-int block of 3-bit cell codes.
 * initField clears the grid and slots and then decodes one block. generateLevel instead fills the
 * grid with random mirrored rectangles. saveLevel encodes the grid back into its block and records
 * the block index in loadedBlocks, which SaveManager persists. After decoding, finishLevel
 * registers up to six slots at the top-left corners of CELL_SLOT blocks, records the corner of a
 * 52 block in exitX/exitY and sets the three piece counts that tryUsePiece and Slot.consume draw
 * from.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class Board extends Context {
    /**
     * Ints per level block: 676 cells at eight 4-bit cells per int come to 84.5 ints, rounded up
     * to 85.
     */
    public static final int BOARD_SIZE = 85;
    private static final int BOARDS_MAX = 100;
	
    /**
     * Indexed grid[x][y] and sized to Context.CELL_CNT in both directions.
     */
    public int grid[][] = new int[26][26];
    public Slot slots[] = new Slot[6];
    public int exitX = 1;
    public int exitY = 1;
    /**
     * Remaining pieces of types 0, 1 and 2, set by finishLevel and decremented by Slot.consume.
     */
    public int pieceCounts[] = new int[3];
    public int currentSlot = 0;
	public int selectedIndex = 0;
	
    /**
     * Every level block back to back, BOARD_SIZE ints each; stays null if loadData fails before
     * allocating it.
     */
    public int packedData[]; 
    /**
     * Wrapped indices of blocks written by saveLevel; only the first loadedCount entries are
     * valid, and SaveManager writes exactly those blocks out.
     */
    public int loadedBlocks[] = new int[BOARDS_MAX]; 
    public int loadedCount = 0; 

    /**
     * packedData is loaded before the slots are built; the six Slot objects are created once and
     * reused, with only their used flag reset for each level.
     */
    public Board() {
        resetLoaded();
        loadData();

        for (int i = 0; i < 6; i++)
            slots[i] = new Slot(this);
    }

    public final void chooseSlot() {
        // addSlot fills slots from index 0 upward, so the filled slots are the first
        // countFilledSlots entries and these bounds stay within them.
        currentSlot = game.random.nextInt(0, countFilledSlots() - 1);
    }

    public final int tryUsePiece() {
		// pick selects the pick-th type that still has stock: for counts {0, 3, 2} and pick 1, the
		// loop skips type 0, counts type 1 as 0 and type 2 as 1, and stops with pickIndex 2.
		int pick = game.random.nextInt(0, countNonEmptyTypes());
		// Acts as a match counter first and then holds the chosen type; it stays -1 when every
		// count is zero, and consume rejects -1.
		int pickIndex = -1;
		
		for (int i=0; i<3; i++)
		{
			if (pieceCounts[i]>0)
				if (pick == ++pickIndex)
				{
					pickIndex = i;
					break;
				}
		}
			
        // consume fails on an unused slot or a bad type; selectedIndex then keeps its old value
        // and -1 is returned.
        if (!slots[currentSlot].consume(pickIndex))
			return -1;
				
		selectedIndex = pickIndex;
        return currentSlot;
    }

	public final int getPieceCount(int index) {
		// Out-of-range types read as zero rather than throwing.
		if (index<0) return 0;
		if (index>=3) return 0;
		
		return pieceCounts[index];
	}

	public final int totalPieces() {
		int sum=0;
		for (int i=0; i<3; i++)
			sum += pieceCounts[i];
		
		return sum;
	}

    private int countNonEmptyTypes() {
		int nonEmptyCount = 0;
        for (int i = 0; i < 3; i++)
            if (pieceCounts[i] > 0)
                nonEmptyCount++;

        return nonEmptyCount;
    }

    private int countFilledSlots() {
		int filledCount = 0;
		for (int i=0; i<6; i++)
			if (slots[i].used)
				filledCount++;

        return filledCount;
    }

    /**
     * Takes the first unused slot; because slots fill in order, a match on the same (x, y) before
     * that point means the position is already registered. With all six slots used, the position
     * is dropped.
     */
    private void addSlot(int x, int y) {
        for (int i = 0; i < 6; i++) {
            Slot s = slots[i];
            if (!s.used) {
                s.used = true;
                s.x = x;
                s.y = y;
                return;
            } else if (s.x == x && s.y == y)
                return;
        }
    }

    public final void initField(int board) {
		Game.log("initField(" + board + ")");
	
		// Grid is zeroed and every slot released before decoding, so nothing from the previous
		// level survives.
		for (int y = 0; y < Context.CELL_CNT; y++)
			for (int x = 0; x < Context.CELL_CNT; x++)
				grid[x][y] = 0;

		for (int i=0; i<6; i++)
			slots[i].used = false;
			
		loadLevel(board);
    }

    /**
     * Writes outside the grid are dropped, which lets fillArea and setSymmetric pass rectangles
     * that hang over the edge.
     */
    private void setCell(int x, int y, int v) {
        if (x < 0 || x >= Context.CELL_CNT)
			return;
			
		if (y < 0 || y >= Context.CELL_CNT)
			return;

		// cells holding 51 are never overwritten
		if (grid[x][y] == 51)
			return;

        grid[x][y] = v;
    }

	public final void fillArea(int x, int y, int w, int h, int v) {
		for (int j = y; j < y + h; j++)
            for (int i = x; i < x + w; i++)
                setCell(i, j, v);
	}
	
    public final int getCell(int x, int y) {
        // Out-of-range reads return -1, which matches none of the codes this class writes, so
        // neighbour checks at the border see a non-matching cell.
        if (x < 0 || x > Context.CELL_MAX)
			return -1;
			
		if (y < 0 || y > Context.CELL_MAX)
			return -1;

        return grid[x][y];
    }

    /**
     * Mirrors the write across both centre lines: on the 26-cell grid, (3, 5) also sets (22, 5),
     * (3, 20) and (22, 20).
     */
    private void setSymmetric(int x, int y, int v) {
        setCell(x, y, v);
        setCell((Context.CELL_CNT - 1) - x, y, v);
        setCell(x, (Context.CELL_CNT - 1) - y, v);
        setCell((Context.CELL_CNT - 1) - x, (Context.CELL_CNT - 1) - y, v);
    }

    private void fillSymmetricArea(int x, int y, int w, int h, int v) {
        for (int j = y; j < y + h; j++)
            for (int i = x; i < x + w; i++)
                setSymmetric(i, j, v);
    }

    public final void generateLevel() {
        for (int y = 0; y < Context.CELL_CNT; y++)
            for (int x = 0; x < Context.CELL_CNT; x++)
                grid[x][y] = CELL_EMPTY;

		// Layers random symmetric rectangles of codes 1, 2, 4 and 3 in turn; later layers
		// overwrite earlier ones.
		int boxCount = game.random.nextInt(20, 40);
        for (int i = 0; i < boxCount; i++) {
            fillSymmetricArea(
                    game.random.nextInt(0, 25),
                    game.random.nextInt(0, 25), 
					game.random.nextInt(1, 2 + 1),
                    game.random.nextInt(1, 2 + 1),
                    1);
        }

        boxCount = game.random.nextInt(0, 15);
        for (int i = 0; i < boxCount; i++) {
            fillSymmetricArea(
                    game.random.nextInt(0, 25),
                    game.random.nextInt(0, 25),
					game.random.nextInt(1, 1 + 1),
                    game.random.nextInt(1, 1 + 1),
                    2);
        }
			
        boxCount = game.random.nextInt(0, 5);
        for (int i = 0; i < boxCount; i++) {
            fillSymmetricArea(
                    game.random.nextInt(0, 25),
                    game.random.nextInt(0, 25), 
					game.random.nextInt(1, 1 + 1),
                    game.random.nextInt(1, 1 + 1),
                    4);
        }
		
        boxCount = game.random.nextInt(0, 5);
		for (int i = 0; i < boxCount; i++) {
            fillSymmetricArea(
                    game.random.nextInt(0, 25),
                    game.random.nextInt(0, 25), 
					game.random.nextInt(2, 2 + 1),
                    game.random.nextInt(2, 2 + 1),
                    3);
			}
		
		{
			// Slot blocks are mirrored left-right only: the 2-wide blocks at x = yA and x =
			// CELL_MAX - yA - 1 cover mirrored columns, so yA 3 gives columns 3–4 and 21–22.
			int yA = game.random.nextInt(0, 11);
			int yB = game.random.nextInt(0, 2);
			fillArea(yA, yB, 2, 2, CELL_SLOT);
			fillArea(Context.CELL_MAX-yA-1, yB, 2, 2, CELL_SLOT);
			
			yA = game.random.nextInt(0, 2);
			yB = game.random.nextInt(3, 9);
			fillArea(yA, yB, 2, 2, CELL_SLOT);
			fillArea(Context.CELL_MAX-yA-1, yB, 2, 2, CELL_SLOT);
			
			yB = game.random.nextInt(1, 6);
			// The 51 block is drawn first, and setCell never writes over 51, so where the two
			// would overlap the 52 block leaves the 51 cells in place.
			fillArea(12, Context.CELL_MAX-yB, 2, 2, 51);
			fillArea(15-6*game.random.nextInt(0, 1), Context.CELL_MAX-yB, 2, 2, 52);
		}
	}
	
    private void finishLevel(int ammo, int rocket, int maxLives) {
        // enumerate slots
		exitX = 8;
		exitY = 24;
		
        for (int y = 0; y < Context.CELL_CNT; y++)
            for (int x = 0; x < Context.CELL_CNT; x++) {
                // A cell starts a block only if its left and upper neighbours differ from it;
                // getCell's -1 at the border counts as different, so row 0 and column 0 can start
                // blocks.
                if (grid[x][y] == CELL_SLOT &&
									getCell(x - 1, y) != CELL_SLOT && 
									getCell(x, y - 1) != CELL_SLOT) {
                    addSlot(x, y);
				}

                if (grid[x][y] == 52 &&
									getCell(x - 1, y) != 52 && 
									getCell(x, y - 1) != 52) {
					// With several 52 blocks, the last corner in row-major order wins.
					exitX = x;
					exitY = y;
				}
            }

        // No CELL_SLOT block was found, so a one-cell slot is forced at the origin and every level
        // ends with at least one used slot.
        if (!slots[0].used) {
            grid[0][0] = CELL_SLOT; // must have one
            addSlot(0, 0);
        }
        
        pieceCounts[0] = ammo;
        pieceCounts[1] = rocket;
        pieceCounts[2] = maxLives;
    }

	public final void clearMarkers() {
        // Erases the CELL_SLOT and 52 markers that finishLevel scans for; every other code stays.
        for (int y = 0; y < Context.CELL_CNT; y++)
            for (int x = 0; x < Context.CELL_CNT; x++)
				if (grid[x][y]==CELL_SLOT || grid[x][y]==52)
					grid[x][y] = CELL_EMPTY;
	}

	private int wrapIndex(int index) {
        // Maps any index onto an existing block: negatives become 0, and indices past the end step
        // back by total - 1. With 10 blocks, 12 becomes 3 and 10 becomes 1, so only index 0 or
        // below reaches block 0.
        int total = packedData.length / BOARD_SIZE;
        if (index < 0) index = 0;
        while (index >= total) index -= Math.max(total - 1, 1);
        return index;
    }

    public final int blockOffset(int index) {
        return wrapIndex(index) * BOARD_SIZE;
    }

    private void loadLevel(int index) {
        int cell = 0;
		int offset = blockOffset(index);

        for (int y = 0; y < Context.CELL_CNT; y++)
			for (int x=0; x<Context.CELL_CNT; x++) {
                // each cell is a 3-bit code in a 4-bit nibble, eight per int
                int raw = packedData[offset] >> (7 - cell) * 4;
                // For the first cell the shift is 28, so the arithmetic shift can carry the sign
                // bit down; the mask keeps only the three code bits.
                raw = raw & 0x7;
                grid[x][y] = CELL_EMPTY;

                // Decoding table whose exact inverse is in saveLevel; code 0 leaves the cell
                // empty.
                switch (raw) {
					case 2:
						grid[x][y] = 51;
						break;

					case 1:
						grid[x][y] = 4;
						break;
						
					case 7:
						grid[x][y] = 3;
						break;

					case 4:
						grid[x][y] = 2;
						break;

					case 5:
						grid[x][y] = 52;
						break;

					case 6:
						grid[x][y] = CELL_SLOT;
						break;

					case 3:
						grid[x][y] = 1;
						break;
                }

				// After eight cells the next int begins, so a level's 676 cells end halfway
				// through its 85th int.
				cell = (cell + 1) & 7;
				if (cell == 0)
                    offset++;
            }

       	// Counts grow with the block index and are capped: index 4 gives 0, 4 and 9, and index 30
       	// gives 6, 10 and 10.
       	int ammoCount = index / 5;
		if (ammoCount > 15) ammoCount = 15;

		int rocketCount = 2 + index / 2;
		if (rocketCount > 10) rocketCount = 10;
		
		int livesCount = 5 + index;
		if (livesCount > 10) livesCount = 10;
			
		// On stage 0 the computed ammoCount is replaced by 3.
		if (game.stage==0) 
		{
			ammoCount = 3;
		}
		
		finishLevel(livesCount, rocketCount, ammoCount);
    }
	
    public final void saveLevel(int index) {
        int cell = 0;
		int offset = blockOffset(index);
        // Recording the block makes SaveManager persist this edited copy.
        markLoaded(index);

        for (int y = 0; y < Context.CELL_CNT; y++)
			for (int x=0; x<Context.CELL_CNT; x++) {
				// Codes with no case, CELL_EMPTY among them, are stored as 0.
				int v = 0;
                int cv = grid[x][y];
				
                switch (cv) {
                    case 51:
                        v = 2;
                        break;

                    case 4:
                        v = 1;
                        break;
						
                    case 3:
                        v = 7;
						break;
						
                    case 52:
                        v = 5;
						break;
						
                    case 2:
                        v = 4;
                        break;
						
                    case CELL_SLOT:
                        v = 6;
                        break;
						
                    case 1:
                        v = 3;
                        break;
                }

				v = v << (7-cell)*4;
                // The mask clears this cell's three code bits and bit 31 and leaves the other
                // cells intact; because those bits are then zero, adding v sets them.
                int mask = (0x7 << (7-cell)*4) ^ 0x7FFFFFFF;
                
                packedData[offset] = (packedData[offset] & mask) + v;
                cell = (cell + 1) & 0x7;
                if (cell == 0)
                    offset++;
            }
	}

	
	private void loadData() {
        // Any exception is swallowed: a failure before allocation keeps the old packedData, and
        // one during the loop leaves the rest of the new array zero.
        try {
            // The resource holds a big-endian int count followed by that many ints.
            InputStream is = getClass().getResourceAsStream("/l.bin");
            DataInputStream dis = new DataInputStream(is);
			int count = dis.readInt();
			packedData = new int[count];
				
			for (int i=0; i<count; i++)  
					packedData[i] = dis.readInt();

            dis.close();
        } catch (Exception e1) {
        }
    }

    public final void reloadData() {
		// Replaces every in-memory edit made by saveLevel with the resource contents before
		// game.start runs.
		loadData();
		game.start();
	}
	
    private void resetLoaded() {
        loadedCount = 0;
    }

    /**
     * Duplicates are ignored; when all 100 entries are taken, the last entry is overwritten
     * instead of the list growing.
     */
    private void markLoaded(int index) {
		index = wrapIndex(index);

        for (int i = 0; i < loadedCount; i++)
            if (loadedBlocks[i] == index)
                return;

        if (loadedCount < BOARDS_MAX)
            loadedCount++;
        loadedBlocks[loadedCount - 1] = index;
    }

    /**
     * Removes an entry by moving the final entry into the freed position, so order is not kept;
     * the index is wrapped the same way markLoaded stored it.
     */
    public final void unmarkLoaded(int index) {
        index = wrapIndex(index);
		
        for (int i = 0; i < loadedCount; i++) {
            if (loadedBlocks[i] != index)
                continue;
			
            loadedCount--;
			
            if (loadedCount > 0)
                loadedBlocks[i] = loadedBlocks[loadedCount];
			
            break;
        }
    }
}
