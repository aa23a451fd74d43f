import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws various objects on the screen.
 */
public final class BoardRenderer extends Context {

	public static final int MENUROW_BRICK = 1;
	public static final int MENUROW_STEEL = 2;
	public static final int MENUROW_FOREST = 3;
	public static final int MENUROW_WATER = 4;
	public static final int MENUROW_ENEMY_SLOT = 5;
	public static final int MENUROW_BASE = 6;
	public static final int MENUROW_PLAYER = 7;
	public static final int MENU_ITEM_COUNT = 8;

	/**
	 * Field initializers read super.game, so the images must already be loaded when a renderer is
	 * built.
	 */
	private Image brickImage = super.game.resources.getImage("b");

	private Image steelImage = super.game.resources.getImage("s");

	private Image forestImage = super.game.resources.getImage("f");

	private Image waterImage = super.game.resources.getImage("w");

	private Image baseImage = super.game.resources.getImage("x");
	public Image buffer;
	public int topMargin;
	public int hudMargin;
	public int hudTop;

	private Image playerImage = super.game.resources.getImage("h1");
	private Image enemyImage = super.game.resources.getImage("tank10");

	private Image[] digitImages = new Image[10];

	public Image victoryImage = super.game.resources.getImage("vic");

	private Image[] starImages = new Image[2];

	public int boardLeft;
	public int boardTop;
	public int cellWidth;
	public int cellHeight;

	public BoardRenderer() {
		// Scratch image sized to the steel sprite, where each 2x2 steel block is composed before
		// drawing.
		buffer = Image.createImage(steelImage.getWidth(), steelImage.getHeight());
		for (int i = 0; i < 10; i++) {
			digitImages[i] = super.game.resources.getImage("md" + i);
		}
		this.starImages[0] = super.game.resources.getImage("star0");
		this.starImages[1] = super.game.resources.getImage("star1");
	}

	/**
	 * Draws lives in the HUD bar. Lives are displayed as stars.
	 *
	 * Lives are drawn at the center of the screen width.
	 *
	 * @param g
	 *            Graphics to draw into.
	 */
	public final void drawLives(Graphics g) {
		// Always draws three stars. Filled stars mark i < lives, so 2 lives show two filled and
		// one empty, and more than 3 lives still show three. Reads renderer.hudTop, so layout()
		// must run first.
		Image star = this.starImages[0];
		int w = star.getWidth() + 1;

		// Center the stars.
		int x = (super.game.screenWidth - w * 3) / 2;
		int y = super.game.renderer.hudTop + (Game.HUD_HEIGHT - star.getHeight()) / 2;
		for (int i = 0; i < 3; i++) {
			Image image = this.starImages[1];
			if (super.game.lives <= i) {
				image = this.starImages[0];
			}
			g.drawImage(image, x + (image.getWidth() + 1) * i, y, Graphics.TOP | Graphics.LEFT);
			// Next star is spaced 1 pixel away from the previous.
		}
	}

	public final void drawNumber(Graphics g, int n, int x, int y) {
		// Shows only two digits. Negative values clamp to 0, 7 shows "07" and 123 shows "23".
		if (n < 0) {
			n = 0;
		}
		int decade = n / 10;
		int hi = decade % 10;
		int lo = n % 10;
		// Draw the two digits 13 pixels apart.
		g.drawImage(digitImages[hi], x + 0, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(digitImages[lo], x + 13, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Calculates layout of game board and other parts of the game view.
	 *
	 * Tile size is adjusted relative to the screen size.
	 */
	public final void layout() {
		// Tile size.
		this.cellWidth = super.game.screenWidth / 13;
		if (this.cellWidth % 2 != 0) {
			this.cellWidth = (this.cellWidth + 1) / 2;
		} else {
			this.cellWidth /= 2;
		}
		this.cellHeight = super.game.screenHeight / 13;
		if (this.cellHeight % 2 != 0) {
			this.cellHeight = (this.cellHeight + 1) / 2;
		} else {
			this.cellHeight /= 2;
		}

		if (super.game.screenWidth == 176 && super.game.screenHeight >= 156) {
			this.cellWidth = 6;
			this.cellHeight = 6;
		}
		// Keep the size of a tile square.
		if (this.cellWidth < this.cellHeight) {
			this.cellHeight = this.cellWidth;
		} else {
			this.cellWidth = this.cellHeight;
		}
		// Draw board at the center of width and height.
		this.boardLeft = (super.game.screenWidth - 26 * this.cellWidth) / 2;
		this.boardTop = (super.game.screenHeight - 26 * this.cellHeight) / 2;
		// Reserve space for the HUD.
		this.topMargin = (super.game.screenHeight - this.cellHeight * 26) / 2;
		this.hudMargin = (this.topMargin - Game.HUD_HEIGHT) / 2;
		this.hudTop = super.game.screenHeight - Game.HUD_HEIGHT - this.hudMargin;
	}

	/**
	 * Renders the enemy spawn slots and the player start.
	 *
	 * @param g
	 *            Graphics to draw into.
	 */
	public final void drawBoard(Graphics g) {

		// First pass colours every tank and base cell. A colour of 0 means no fill, so black
		// cannot be used here.
		for (int y = 0; y < 26; y++) {
			for (int x = 0; x < 26; x++) {

				int color = 0;

				// Enemy spawn slot.
				switch (super.game.board.grid[x][y]) {
				case 50:
					color = 0xffff;
					break;

				// Player start.
				case 52:
					color = 0xffff00;
					break;
				}
				if (color != 0) {
					g.setColor(color);
					g.fillRect(this.boardLeft + x * this.cellWidth, this.boardTop + y * this.cellHeight, this.cellWidth, this.cellHeight);
				}
			}
		}

		// A sprite is drawn only where neither the left nor the upper neighbour is a tank or base
		// cell, so one sprite covers a whole 2x2 tank or base.
		for (int y = 0; y < 26; y++) {
			for (int x = 0; x < 26; x++) {

				// Draw only at the top-left cell of a tank or base.
				if (super.game.board.getCell(x - 1, y) != Game.TILE_ENEMY_SLOT && super.game.board.getCell(x, y - 1) != Game.TILE_ENEMY_SLOT && super.game.board.getCell(x - 1, y) != Game.TILE_PLAYER && super.game.board.getCell(x, y - 1) != Game.TILE_PLAYER) {

					switch (super.game.board.grid[x][y]) {
					case 50:
						g.drawImage(enemyImage, this.boardLeft + x * this.cellWidth, this.boardTop + y * this.cellHeight, Graphics.TOP | Graphics.LEFT);
						break;

					case 52:
						g.drawImage(playerImage, this.boardLeft + x * this.cellWidth, this.boardTop + y * this.cellHeight, Graphics.TOP | Graphics.LEFT);
						break;
					}
				}
			}
		}
	}

	/**
	 * Tiles the background, then paints the margins around the 26x26 board grey. Only the board
	 * area keeps the tiled image.
	 */
	private void drawBackground(Graphics g) {
		super.game.tileImage(g, super.game.background);

		g.setColor(0x666666);
		if (this.boardLeft > 0) {
			g.fillRect(0, 0, this.boardLeft, super.game.screenHeight);
		}
		if (this.boardTop > 0) {
			g.fillRect(0, 0, super.game.screenWidth, this.boardTop);
		}
		int spaceLeft = this.boardLeft + 26 * this.cellWidth;
		if (spaceLeft < super.game.screenWidth) {
			g.fillRect(spaceLeft, 0, super.game.screenWidth - spaceLeft, super.game.screenHeight);
		}
		int spaceTop = this.boardTop + 26 * this.cellHeight;
		if (spaceTop < super.game.screenHeight) {
			g.fillRect(0, spaceTop, super.game.screenWidth, super.game.screenHeight - spaceTop);
		}
	}

	/**
	 * Fills the cell at the given grid position with the floor colour.
	 *
	 * @param g
	 *            Graphics to draw into.
	 */
	private void fillCell(Graphics g, int x, int y) {
		// Coordinates have no board offset, because this draws into the scratch buffer.
		g.setColor(0x2b2a13);
		g.fillRect(x * this.cellWidth, y * this.cellHeight, this.cellWidth, this.cellHeight);
	}

	public final void drawTerrain(Graphics g) {

		this.drawBackground(g);

		Graphics tmpG;

		for (int y = 0; y < 26; y++) {

			for (int x = 0; x < 26; x++) {

				// Top/left cell?
				if (y % 2 != 0 || x % 2 != 0) {
					// Next.
					continue;
				}

				if (super.game.board.grid[x][y] != Game.TILE_STEEL && super.game.board.grid[x + 1][y] != Game.TILE_STEEL && super.game.board.grid[x][y + 1] != Game.TILE_STEEL && super.game.board.grid[x + 1][y + 1] != Game.TILE_STEEL) {
					// Next cell.
					continue;
				}

				// Draw the steel block, blanking the cells that are not steel.
				tmpG = this.buffer.getGraphics();
				tmpG.drawImage(steelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				if (super.game.board.grid[x][y] != Game.TILE_STEEL) {
					fillCell(tmpG, 0, 0);
				}
				if (super.game.board.grid[x + 1][y] != Game.TILE_STEEL) {
					fillCell(tmpG, 1, 0);
				}
				if (super.game.board.grid[x][y + 1] != Game.TILE_STEEL) {
					fillCell(tmpG, 0, 1);
				}
				if (super.game.board.grid[x + 1][y + 1] != Game.TILE_STEEL) {
					fillCell(tmpG, 1, 1);
				}

				g.drawImage(this.buffer, this.boardLeft + x * this.cellWidth, this.boardTop + y * this.cellHeight, Graphics.TOP | Graphics.LEFT);
			}
		}

		// Runs after the steel pass, so these tiles paint over quarters that were blanked to
		// floor.
		for (int y = 0; y < 26; y++) {

			for (int x = 0; x < 26; x++) {

				if (super.game.board.grid[x][y] == Game.TILE_BRICK) {
					g.drawImage(this.brickImage, this.boardLeft + x * this.cellWidth, this.boardTop + y * this.cellHeight, Graphics.TOP | Graphics.LEFT);
				}

				if (super.game.board.grid[x][y] == Game.TILE_WATER) {
					g.drawImage(this.waterImage, this.boardLeft + x * this.cellWidth, this.boardTop + y * this.cellHeight, Graphics.TOP | Graphics.LEFT);
				}

				if (super.game.board.grid[x][y] == Game.TILE_BASE) {

					// The base sprite is drawn only where there is no base to the left or above, so
					// one image covers its run of cells.
					boolean draw = true;
					if (x > 0 && super.game.board.grid[x - 1][y] == Game.TILE_BASE) {
						draw = false;
					}
					if (y > 0 && super.game.board.grid[x][y - 1] == Game.TILE_BASE) {
						draw = false;
					}
					if (draw) {
						g.drawImage(this.baseImage, this.boardLeft + x * this.cellWidth, this.boardTop + y * this.cellHeight, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
	}

	/**
	 * Draws forest tiles.
	 * @param g
	 *            Graphics to draw into.
	 */
	public final void drawForest(Graphics g) {
		for (int y = 0; y < 26; y++) {
			for (int x = 0; x < 26; x++) {

				if (super.game.board.grid[x][y] == Game.TILE_FOREST) {
					g.drawImage(this.forestImage, this.boardLeft + x * this.cellWidth, this.boardTop + y * this.cellHeight, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * Draws selection
	 *
	 * @param g
	 *            Graphics to draw into.
	 */
	public final void drawCursor(Graphics g, int col, int row, int ticks) {
		// The outline sits one pixel outside the cell. It is red on even ticks and white on odd
		// ticks.
		int x = this.boardLeft + col * this.cellWidth;
		int y = this.boardTop + row * this.cellHeight;
		g.setColor(0xffffff);
		if (ticks % 2 == 0) {
			g.setColor(0xff0000);
		}
		g.drawRect(x - 1, y - 1, this.cellWidth + 2, this.cellHeight + 2);
	}

	/**
	 * Repeats a one-cell tile over a 2x2 cell area. Steel, base and tank sprites are drawn
	 * once instead because they already span two cells.
	 */
	private void drawImageQuad(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(image, x + this.cellWidth, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(image, x, y + this.cellHeight, Graphics.TOP | Graphics.LEFT);
		g.drawImage(image, x + this.cellWidth, y + this.cellHeight, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws editor menu.
	 *
	 * @param g
	 *            Graphics to draw into.
	 * @param active
	 *            Index of the active menu item.
	 */
	public final void drawMenu(Graphics g, int active, int ticks) {

		// Vertical center of the Y axis
		int h = this.cellHeight * 2 + 7 * 2;
		int top = (super.game.screenHeight - h) / 2;
		g.setColor(0xffffff);
		g.fillRect(0, top, super.game.screenWidth, h);

		g.setColor(0xcccccc);
		g.fillRect(0, top + 1, super.game.screenWidth, h - 2);

		top += 7;

		for (int i = 0; i < MENU_ITEM_COUNT; i++) {

			// From left side.
			int left = super.game.screenWidth * (1 + i * 2) / 16 - this.cellWidth;

			// Draw selection
			g.setColor(0);

			// Tank and base items use their board colours as background.
			if (i == MENUROW_ENEMY_SLOT) {
				g.setColor(0xffff);
			}
			if (i == MENUROW_PLAYER) {
				g.setColor(0xffff00);
			}
			// Clear area before drawing
			g.fillRect(left, top, this.cellWidth * 2, this.cellHeight * 2);
			// Draw tiles
			if (i == BoardRenderer.MENUROW_BRICK) {
				drawImageQuad(g, brickImage, left, top);
			}

			if (i == BoardRenderer.MENUROW_STEEL) {
				g.drawImage(steelImage, left, top, Graphics.TOP | Graphics.LEFT);
			}

			if (i == BoardRenderer.MENUROW_FOREST) {
				drawImageQuad(g, forestImage, left, top);
			}

			if (i == BoardRenderer.MENUROW_WATER) {
				drawImageQuad(g, waterImage, left, top);
			}

			if (i == BoardRenderer.MENUROW_BASE) {
				g.drawImage(baseImage, left, top, Graphics.TOP | Graphics.LEFT);
			}
			if (i == BoardRenderer.MENUROW_ENEMY_SLOT) {
				g.drawImage(enemyImage, left, top, Graphics.TOP | Graphics.LEFT);
			}

			if (i == MENUROW_PLAYER) {
				g.drawImage(playerImage, left, top, Graphics.TOP | Graphics.LEFT);
			}
			if (i == active) {

				g.setColor(0xffffff);
				// Blinking red.
				if (ticks % 2 == 0) {
					g.setColor(0xff0000);
				}
				g.drawRect(left - 1, top - 1, this.cellWidth * 2, this.cellHeight * 2);

			}
		}
	}

}
