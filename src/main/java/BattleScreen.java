/*
 * Runs one battle level of a tank game on a 26×26 cell field. The screen is scaled to the field,
 * and fixed pools of enemy tanks, shells, bonuses and explosions are kept; these are advanced in
 * tick() and drawn in render(). Each tick runs in a fixed order: timers, a rebuild of the
 * occupancy grid, enemy movement and spawning, player movement, bonus pickup, shell flight and
 * collisions, the victory check and the edge sweep. Key and pointer handlers only set direction
 * fields or fire, so movement takes effect on the next tick. Shells change the level's grid
 * directly and repaint destroyed tiles into the shared background image. Lives, armor, score and
 * rockets live on the game object, so they carry over between levels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends Screen
{

	/**
	 * Pixels a shell moves per tick; fastSpeed is used instead for player shells once armor is at
	 * least 1. Both are lowered on screens narrower than 160 pixels.
	 */
	private int slowSpeed = 4;
	private int fastSpeed = 6;
	/**
	 * Pixel origin of cell (0,0), chosen so the 26-cell field is centred on the screen.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Side of one square cell in pixels; a tank covers 2×2 cells, so its pixel size is twice this.
	 */
	private int cellWidth;
	private int cellHeight;
	/**
	 * Pixel offsets added to tanks and tiles when drawing; drawShells resets them to 0.
	 */
	private int shakeX;
	private int shakeY;
	private Board level;
	private Image background;
	/**
	 * Indexed [x][y]; 1 marks a cell covered by some tank's 2×2 footprint. canMove refuses to
	 * enter marked cells.
	 */
	private int[][] occupancy = new int[26][26];
	private Image[][] tankImages = new Image[3][4];
	private Image[] bonusImages = new Image[7];
	private Image[] playerImages = new Image[4];
	private Image[] explosionImages = new Image[3];
	private Image[] trackImages = new Image[2];
	/**
	 * Fixed-size pools: entries are reused by flipping their alive or visible flags, never
	 * reallocated, so a full pool silently drops new items.
	 */
	private EnemyTank[] enemies = new EnemyTank[10];
	/**
	 * Shared by player and enemy shells; resolveShellHit and countPlayerShells treat a shell with
	 * backwards set as the player's.
	 */
	private Mover[] shells = new Mover[12];
	private Bonus[] bonuses = new Bonus[5];
	private Position[] explosions = new Position[30];
	private PlayerTank player = new PlayerTank();
	private int horizontalInput;
	private int verticalInput;
	/**
	 * True when the horizontal axis was pressed most recently; it decides which axis is steered
	 * last, and so which one wins, in movePlayer.
	 */
	public boolean horizontalFirst = false;
	/**
	 * Image index of the player's heading: 0 down, 1 up, 2 left, 3 right, the same mapping
	 * aimEnemy uses for enemy.direction.
	 */
	private int facing;
	private boolean shieldActive = true;
	/**
	 * Ticks of invulnerability left while shieldActive; the HUD bar treats 300 as full.
	 */
	private int shieldTimer = 75;
	/**
	 * While above zero, updateEnemies only counts it down, so enemies neither move nor fire.
	 */
	private int freezeTimer = 0;
	private int fortifyTimer = 0;
	/**
	 * Pixel point where the final blast explosions are scattered, set by setBaseSpot or
	 * respawnPlayer.
	 */
	public int baseX;
	public int baseY;
	/**
	 * Counts down to the next enemy spawn; it waits at 20 until spawning is allowed, and
	 * drawSpawnCursor shows the chosen slot below 20.
	 */
	public int spawnCountdown = 50;
	/**
	 * 0 while the game goes on; once set to 1 it grows by one each tick, and updateBaseBlast
	 * leaves the screen at 100.
	 */
	private int baseDestroyedTimer = 0;
	private int introTimer = 0;
	/**
	 * Set to 80 when the level is cleared; the victory image shows while it is between 1 and 59,
	 * and reaching 1 advances the level.
	 */
	private int bannerTimer = 0;
	public boolean paused = false;
	public boolean autoFire = false;
	/**
	 * Ticks until the next edge sweep; spawnRow, spawnTick and spawnSide describe the sweep once
	 * it runs.
	 */
	public int startDelay = 0;
	public int spawnRow;
	public int spawnTick;
	public int spawnSide;

	public BattleScreen()
	{
		this.level = super.game.board;
		// Half of one thirteenth of the screen, rounded up, because the field is 26 cells across.
		// For example, 240×320 gives 240/13 = 18 → 9 and 320/13 = 24 → 12; the smaller value, 9,
		// is then used for both, so offsetX = (240 − 234) / 2 = 3 and offsetY = (320 − 234) / 2 =
		// 43.
		this.cellWidth = super.game.screenWidth / 13;
		if (this.cellWidth % 2 != 0)
		{
			this.cellWidth = (this.cellWidth + 1) / 2;
		}
		else
		{
			this.cellWidth /= 2;
		}
		this.cellHeight = super.game.screenHeight / 13;
		if (this.cellHeight % 2 != 0)
		{
			this.cellHeight = (this.cellHeight + 1) / 2;
		}
		else
		{
			this.cellHeight /= 2;
		}
		// On 176-wide screens at least 156 tall, the computed size (176/13 = 13 → 7) is overridden
		// with 6.
		if (super.game.screenWidth == 176 && super.game.screenHeight >= 156)
		{
			this.cellWidth = 6;
			this.cellHeight = 6;
		}
		// Cells are kept square by taking the smaller side, so the 26-cell field fits both
		// dimensions.
		if (this.cellWidth < this.cellHeight)
		{
			this.cellHeight = this.cellWidth;
		}
		else
		{
			this.cellWidth = this.cellHeight;
		}
		this.offsetX = (super.game.screenWidth - 26 * this.cellWidth) / 2;
		this.offsetY = (super.game.screenHeight - 26 * this.cellHeight) / 2;
		for (int i = 0; i < 10; i++)
		{
			this.enemies[i] = new EnemyTank();
		}
		for (int j = 0; j < 12; j++)
		{
			this.shells[j] = new Mover();
		}
		for (int k = 0; k < 5; k++)
		{
			this.bonuses[k] = new Bonus();
		}
		for (int l = 0; l < 30; l++)
		{
			this.explosions[l] = new Position();
		}
		this.shakeX = 0;
		this.shakeY = 0;
		this.trackImages[0] = super.game.resources.getImage("plnr");
		this.trackImages[1] = super.game.resources.getImage("plnl");
		for (int dir = 0; dir < 4; dir++)
		{
			this.playerImages[dir] = super.game.resources.getImage("h" + dir);
		}
		for (int type = 0; type < 3; type++)
		{
			for (int dir = 0; dir < 4; dir++)
			{
				this.tankImages[type][dir] = super.game.resources.getImage("tank" + type + dir);
			}
		}
		for (int frame = 0; frame < 3; frame++)
		{
			this.explosionImages[frame] = super.game.resources.getImage("ex" + frame);
		}
		for (int kind = 0; kind < 7; kind++)
		{
			this.bonusImages[kind] = super.game.resources.getImage("bns" + kind);
		}
		// The background image is shared with the game; terrain is painted into it once per level,
		// and destroyed tiles are patched into it later.
		this.background = super.game.buffer;
		if (super.game.screenWidth < 160)
		{
			this.slowSpeed = 3;
			this.fastSpeed = 4;
		}
	}

	public final void resetState()
	{
		// Resets the base state first and then rebuilds the level, so the new level starts from a
		// clean base.
		super.resetState();
		this.resetLevel();
	}

	private void resetLevel()
	{
		// Rebuilds the grid for the current level and paints its terrain into the background
		// before anything is placed on it.
		this.level.initField(super.game.currentLevel);
		this.level.clearMarkers();
		super.game.renderer.layout();
		super.game.renderer.drawTerrain(this.background.getGraphics());
		this.player.spawnAt(this.level.exitX, this.level.exitY);
		this.horizontalInput = 0;
		this.verticalInput = 0;
		this.baseDestroyedTimer = 0;
		this.facing = 1;
		this.paused = false;
		this.startDelay = 500;
		// Negative lives mean the previous game ended, so a new game starts: 2 lives, score 0, and
		// 2 armor only when stage is 0.
		if (super.game.lives < 0)
		{
			super.game.lives = 2;
			super.game.score = 0;
			super.game.armor = 0;
			if (super.game.stage == 0)
			{
				super.game.armor = 2;
			}
		}
		if (super.game.score > super.game.highScore)
		{
			super.game.highScore = super.game.score;
			super.game.stop();
		}
		this.shieldActive = true;
		this.shieldTimer = 75;
		this.freezeTimer = 0;
		this.fortifyTimer = 0;
		this.autoFire = false;
		this.introTimer = 30;
		this.bannerTimer = 0;
		// Every pool entry is cleared, so nothing from the previous level survives into this one.
		for (int i = 0; i < 10; i++)
		{
			this.enemies[i].alive = false;
		}
		for (int j = 0; j < 12; j++)
		{
			this.shells[j].alive = false;
			this.shells[j].active = false;
			this.shells[j].backwards = false;
		}
		for (int k = 0; k < 5; k++)
		{
			this.bonuses[k].visible = false;
		}
		for (int l = 0; l < 30; l++)
		{
			this.explosions[l].alive = false;
		}
		// The first enemy spawn waits a full countdown.
		this.spawnCountdown = Slot.limit;
	}

	private void nextLevel()
	{
		// stage keeps the highest level reached, and resetLevel and trySpawnEnemy compare against
		// it.
		super.game.currentLevel++;
		if (super.game.currentLevel > super.game.stage)
		{
			super.game.stage = super.game.currentLevel;
		}
		super.game.stop();
		super.game.showScreen(11);
	}

	private void drawSpawnIndicator(Graphics graphics)
	{
		// The indicator shows only while a sweep runs, that is, while startDelay is 0.
		if (this.startDelay > 0)
		{
			return;
		}
		int imageIndex = 0;
		if (this.spawnSide < 0)
		{
			imageIndex = 1;
		}
		// Moves one column per tick from column 13 + spawnTick, to the right for side 1 and
		// mirrored to the left for side −1. With spawnTick running from −20 to 20, it travels from
		// column −7 to 33, off both edges of the field.
		int drawX = this.offsetX + (13 + this.spawnTick) * this.cellWidth;
		if (this.spawnSide < 0)
		{
			drawX = this.offsetX + (13 - this.spawnTick) * this.cellWidth;
		}
		// Vertically centres the track image on the line between spawnRow and the row below it,
		// the middle of a tank-high band.
		int drawY = this.offsetY + this.spawnRow * this.cellHeight + this.cellHeight - this.trackImages[imageIndex].getHeight() / 2;
		graphics.drawImage(this.trackImages[imageIndex], drawX, drawY, 20);
	}

	private void drawShells(Graphics g)
	{
		for (int x = 0; x < 12; x++)
		{
			Mover shell;
			if ((shell = this.shells[x]).alive)
			{
				int shellpx = this.offsetX + shell.x * this.cellWidth + shell.shiftX;
				int shellpy = this.offsetY + shell.y * this.cellHeight + shell.shiftY;
				this.shakeX = 0;
				this.shakeY = 0;
				// Active shells are in their finished phase and are not drawn; only shells in
				// flight are drawn.
				if (!shell.active)
				{
					// Blast shells get a larger square with a centre that changes colour on even
					// ticks, plus a trail drawn behind them at four times the speed. Ordinary
					// shells get a small square with a short line pointing forward.
					if (shell.finished)
					{
						g.setColor(52479);
						g.fillRect(shellpx + this.shakeX + this.cellWidth - 3, shellpy + this.shakeY + this.cellHeight - 3, 7, 7);
						g.setColor(16776960);
						if (super.tickCount % 2 == 0)
						{
							g.setColor(16711680);
						}
						g.fillRect(shellpx + this.shakeX + this.cellWidth - 1, shellpy + this.shakeY + this.cellHeight - 1, 3, 3);
						g.setColor(16711680);
						if (super.tickCount % 2 == 0)
						{
							g.setColor(16776960);
						}
						g.drawLine(shellpx + this.shakeX + this.cellWidth, shellpy + this.shakeY + this.cellHeight, shellpx + this.shakeX + this.cellWidth - shell.speedX * 4, shellpy + this.shakeY + this.cellHeight - shell.speedY * 4);
					}
					else
					{
						g.setColor(10066176);
						g.fillRect(shellpx + this.shakeX + this.cellWidth - 1, shellpy + this.shakeY + this.cellHeight - 1, 3, 3);
						g.setColor(13421772);
						g.drawLine(shellpx + this.shakeX + this.cellWidth, shellpy + this.shakeY + this.cellHeight, shellpx + this.shakeX + this.cellWidth + shell.speedX * 2, shellpy + this.shakeY + this.cellHeight + shell.speedY * 2);
					}
				}
			}
		}
	}

	private void addExplosion(int x, int y)
	{
		// Takes pixel centre coordinates and uses the first free slot; when all 30 slots are busy,
		// the explosion is dropped.
		for (int i = 0; i < 30; i++)
		{
			Position explosion;
			if (!(explosion = this.explosions[i]).alive)
			{
				explosion.x = x;
				explosion.y = y;
				explosion.timer = 6;
				explosion.alive = true;
				return;
			}
		}
	}

	private void drawExplosions(Graphics g)
	{
		for (int i = 0; i < 30; i++)
		{
			Position explosion;
			if ((explosion = this.explosions[i]).alive)
			{
				// Frames come from the remaining timer: 6, 5 and 4 give frame 0, 3 and 2 give
				// frame 1, 1 and 0 give frame 2. The timer counts down here in drawing, so
				// explosions advance with render calls rather than ticks.
				int t;
				if ((t = explosion.timer / 2) > 2)
				{
					t = 2;
				}
				t = 2 - t;
				g.drawImage(this.explosionImages[t], explosion.x - this.explosionImages[t].getWidth() / 2, explosion.y - this.explosionImages[t].getHeight() / 2, 20);
				explosion.timer--;
				if (explosion.timer < 0)
				{
					explosion.alive = false;
				}
			}
		}
	}

	private void drawEnemies(Graphics g)
	{
		for (int x = 0; x < 10; x++)
		{
			if (this.enemies[x].alive)
			{
				EnemyTank enemy = this.enemies[x];
				// Pixel position is the cell origin plus the sub-cell shift, the same formula used
				// for the player and shells.
				int enemypx = this.offsetX + enemy.x * this.cellWidth + enemy.shiftX;
				int enemypy = this.offsetY + enemy.y * this.cellHeight + enemy.shiftY;
				g.drawImage(this.tankImages[enemy.tankType][enemy.direction], enemypx + this.shakeX, enemypy + this.shakeY, 20);
				// Enemies that will drop a bonus get an outline that changes colour every tick.
				if (enemy.hasBonus)
				{
					if (super.tickCount % 2 == 0)
					{
						g.setColor(16711935);
					}
					else
					{
						g.setColor(16776960);
					}
					g.drawRect(enemypx + this.shakeX - 1, enemypy + this.shakeY - 1, this.tankImages[enemy.tankType][enemy.direction].getWidth() + 2, this.tankImages[enemy.tankType][enemy.direction].getHeight() + 2);
				}
			}
		}

	}

	private void drawBonuses(Graphics g)
	{
		for (int i = 0; i < 5; i++)
		{
			Bonus bonus;
			if ((bonus = this.bonuses[i]).visible)
			{
				// A bonus covers 2×2 cells. It flashes on every fourth tick, and its icon is
				// centred as if the icon were 9 pixels square.
				int x = this.offsetX + bonus.x * this.cellWidth;
				int y = this.offsetY + bonus.y * this.cellHeight;
				g.setColor(16711680);
				if (super.tickCount % 4 == 0)
				{
					g.setColor(16776960);
				}
				g.fillRect(x + 1, y + 1, 2 * this.cellWidth - 2, 2 * this.cellHeight - 2);
				g.drawImage(this.bonusImages[bonus.type], x + (2 * this.cellWidth - 9) / 2, y + (2 * this.cellHeight - 9) / 2, 20);
			}
		}
	}

	private void drawPlayer(Graphics g)
	{
		int x = this.offsetX + this.player.x * this.cellWidth + this.player.shiftX;
		int y = this.offsetY + this.player.y * this.cellHeight + this.player.shiftY;
		int dir = this.facing;
		g.drawImage(this.playerImages[dir], x + this.shakeX, y + this.shakeY, 20);
		// A stored spare shield draws an outline whose green level pulses with a 40-tick period. t
		// folds tickCount % 40 into 0..20 and back, so the colour value 256 × (100 + 5t) puts 100
		// to 200 in the green byte.
		if (super.game.shields > 0)
		{
			int t;
			if ((t = super.tickCount % 40) > 20)
			{
				t = 40 - t;
			}
			g.setColor(256 * (20 + t) * 5);
			g.drawRect(x + this.shakeX - 1, y + this.shakeY - 1, this.playerImages[dir].getWidth() + 2, this.playerImages[dir].getHeight() + 2);
		}
		if (this.shieldActive)
		{
			if (super.tickCount % 2 == 0)
			{
				g.setColor(16711680);
			}
			else
			{
				g.setColor(16777215);
			}
			g.drawRect(x + this.shakeX - 1, y + this.shakeY - 1, this.playerImages[dir].getWidth() + 2, this.playerImages[dir].getHeight() + 2);
		}
	}

	private void drawBackground(Graphics g)
	{
		// Anchor 20 is the MIDP TOP|LEFT anchor, used for every image drawn here.
		g.drawImage(this.background, 0, 0, 20);
	}

	private void drawHud(Graphics g)
	{
		// Uses one of three layouts: the renderer's HUD strips when hudMargin is set; icons when
		// the spare space above the field is taller than a player icon; otherwise tiny 2×2 dots.
		int enemiesLeft = this.level.totalPieces();
		int spareSpace = (super.game.screenHeight - 26 * this.cellHeight) / 2;
		Image playerIcon = this.playerImages[1];
		if (super.game.renderer.hudMargin >= 0)
		{
			g.setColor(4210752);
			g.fillRect(0, super.game.renderer.hudMargin, super.game.screenWidth, 19);
			g.fillRect(0, super.game.renderer.hudTop, super.game.screenWidth, 19);
			Image enemyIcon = this.tankImages[2][1];
			// The enemy tiers are laid out right to left from a start point roughly centred for
			// three groups, so tier 0 ends up rightmost. Each group is a 28-pixel number box, then
			// the icon, then a 5-pixel gap.
			int rx = super.game.screenWidth / 2 + (10 + 3 * (2 + enemyIcon.getWidth() + 28 + 2)) / 2;
			for (int tier = 0; tier < 3; tier++)
			{
				int count = this.level.getPieceCount(tier);
				rx -= 28;
				g.setColor(0);
				g.fillRect(rx, super.game.renderer.hudMargin, 28, 19);
				super.game.renderer.drawNumber(g, count, rx + 2, super.game.renderer.hudMargin + 2);
				Image icon = this.tankImages[tier][1];
				rx -= icon.getWidth() + 2;
				g.drawImage(icon, rx, super.game.renderer.hudMargin + (19 - icon.getHeight()) / 2, 20);
				rx -= 5;
			}

			Image playerIcon2 = this.playerImages[1];
			g.drawImage(playerIcon2, 3, super.game.renderer.hudTop + (19 - playerIcon2.getHeight()) / 2, 20);
			int lx = 3 + (playerIcon2.getWidth() + 2);
			g.setColor(0);
			g.fillRect(lx, super.game.renderer.hudTop, 28, 19);
			super.game.renderer.drawNumber(g, super.game.lives, lx + 2, super.game.renderer.hudTop + 2);
			super.game.renderer.drawLives(g);
			// timer bars: fortify, freeze, shield
			int barW = super.game.screenWidth / 5;
			// Each bar is a fifth of the screen wide, and 300 ticks fill it. For example, width
			// 240 gives barW 48, and a 75-tick shield fills 1 + 48 × 75 / 300 = 13 pixels.
			int rxBar = super.game.screenWidth - 3 - barW;
			int ryBar = super.game.renderer.hudTop + 2;
			int fortW = 1 + barW * this.fortifyTimer / 300;
			g.setColor(10066329);
			g.fillRect(rxBar, ryBar, barW, 4);
			g.setColor(16777215);
			g.fillRect(rxBar, ryBar, fortW, 4);
			ryBar += 5;
			int freezeW = 1 + barW * this.freezeTimer / 300;
			g.setColor(39321);
			g.fillRect(rxBar, ryBar, barW, 4);
			g.setColor(65535);
			g.fillRect(rxBar, ryBar, freezeW, 4);
			ryBar += 5;
			int shieldW = 1 + barW * this.shieldTimer / 300;
			g.setColor(10027008);
			g.fillRect(rxBar, ryBar, barW, 4);
			g.setColor(16711680);
			g.fillRect(rxBar, ryBar, shieldW, 4);
		}
		else if (spareSpace > playerIcon.getHeight() + 2)
		{
			Image enemyIcon = this.tankImages[0][1];
			// One enemy icon per piece still to spawn, stepping left 5 pixels each; the icons
			// overlap when the icon is wider than 5.
			for (int tier = 0; tier < enemiesLeft; tier++)
			{
				g.drawImage(enemyIcon, super.width - enemyIcon.getWidth() - tier * 5 - 5, 1, 20);
			}
			Image livesIcon = this.playerImages[1];
			for (int l = 0; l < super.game.lives; l++)
			{
				g.drawImage(livesIcon, 1 + (livesIcon.getWidth() + 1) * l, super.game.screenHeight - livesIcon.getHeight() - 1, 20);
			}
			// Armor icons continue on the same bottom row, right after the last life icon.
			int ax = 1 + (livesIcon.getWidth() + 1) * super.game.lives;
			int ay = super.game.screenHeight - livesIcon.getHeight() - 1;
			Image armorIcon = this.bonusImages[1];
			for (int a = 0; a < super.game.armor; a++)
			{
				g.drawImage(armorIcon, ax + (armorIcon.getWidth() + 1) * a, ay, 20);
			}

		}
		else
		{
			g.setColor(52428);
			for (int tier = 0; tier < enemiesLeft; tier++)
			{
				g.fillRect(super.width - (tier + 1) * 3, 1, 2, 2);
			}
			// Life dots come first, then armor dots; the colour changes at index lives, so armor
			// dots look different.
			int stock = super.game.lives + super.game.armor;
			g.setColor(13421568);
			for (int px = 0; px < stock; px++)
			{
				if (px == super.game.lives)
				{
					g.setColor(13369344);
				}
				g.fillRect(1 + px * 3, 1, 2, 2);
			}

		}
	}

	private void drawSpawnCursor(Graphics g)
	{
		// The cursor shows only while trySpawnEnemy counts from 19 down to 1, after a slot was
		// chosen at 20 and before the tank appears at 0.
		if (this.spawnCountdown == 0)
		{
			return;
		}
		if (this.spawnCountdown >= 20)
		{
			return;
		}
		Slot slot = this.level.slots[this.level.currentSlot];
		int cx = this.offsetX + slot.x * this.cellWidth + this.cellWidth;
		int cy = this.offsetY + slot.y * this.cellHeight + this.cellHeight;
		// The square shrinks from cellWidth to 1 pixel and then restarts, following tickCount.
		// With cellWidth 9 it goes 9, 8, …, 1, 9.
		int size = this.cellWidth - super.tickCount % this.cellWidth;
		g.setColor(52428);
		g.fillRect(cx - size, cy - size, size * 2, size * 2);
	}

	private void updateBaseBlast()
	{
		// Runs from render, so while the base is destroyed one explosion is added each frame,
		// scattered up to about a cell around baseX/baseY.
		if (this.baseDestroyedTimer == 0)
		{
			return;
		}
		this.addExplosion(this.baseX + super.game.random.nextInt(-this.cellWidth, this.cellWidth), this.baseY + super.game.random.nextInt(-this.cellHeight, this.cellHeight));
		// baseDestroyedTimer grows once per tick in tick(), so screen 3 appears about 99 ticks
		// after the base falls.
		if (this.baseDestroyedTimer >= 100)
		{
			super.game.showScreen(3);
		}
	}

	private void drawBanner(Graphics g, String text, int bg, int fg)
	{
		// Fills a band one font height plus 2 pixels tall across the screen's middle, then draws
		// outlined text centred on it.
		int h = Screen.fontHeight(g) + 2;
		g.setColor(bg);
		g.fillRect(0, super.game.screenHeight / 2 - h / 2, super.width, h);
		Screen.drawOutlinedText(g, text, super.width / 2, super.game.screenHeight / 2 - h / 2, fg);
	}

	public final void render(Graphics g)
	{
		// Draw order is the layering: forest is painted after tanks and shells so it covers them,
		// and the HUD and the sweep indicator go on top of the play field.
		this.drawBackground(g);
		this.drawBonuses(g);
		this.drawSpawnCursor(g);
		this.drawEnemies(g);
		this.drawPlayer(g);
		this.drawShells(g);
		super.game.renderer.drawForest(g);
		this.drawExplosions(g);
		this.drawHud(g);
		this.drawSpawnIndicator(g);
		this.updateBaseBlast();
		// While bannerTimer is between 59 and 30, the victory image slides down into place, then
		// it holds still until the timer ends. For example, height 320 and bannerTimer 45 give
		// offset (20 + 160) × 15 / 30 = 90 pixels above its resting spot. Anchor 17 is
		// TOP|HCENTER.
		if (this.bannerTimer < 60 && this.bannerTimer > 0)
		{
			int offset = (20 + super.game.screenHeight / 2) * (this.bannerTimer - 30) / 30;
			if (this.bannerTimer < 30)
			{
				offset = 0;
			}
			g.drawImage(super.game.renderer.victoryImage, super.game.screenWidth / 2, super.game.screenHeight / 2 - 10 - offset, 17);
		}
		if (this.paused)
		{
			this.drawBanner(g, "\u041f\u0410\u0423\u0417\u0410", 65535, 16777215);
		}
		super.game.drawLogo(g);
	}

	private void steerPlayerHorizontal()
	{
		if (this.horizontalInput == 0)
		{
			return;
		}
		// Turning is allowed only when the player is row-aligned. When the player is aligned in
		// both axes, the step must pass canMove. When the player is already between columns, it
		// may continue or reverse freely, since it is leaving space it already held.
		if (this.player.shiftY == 0)
		{
			if (this.player.shiftX == 0)
			{
				if (this.canMove(this.player.x, this.player.y, this.horizontalInput, 0))
				{
					this.player.speedX = this.horizontalInput;
				}
			}
			else
			{
				this.player.speedX = this.horizontalInput;
			}
		}
		else if (this.verticalInput == 0 && this.canMove(this.player.x, this.player.y + 1, this.horizontalInput, 0) && this.canMove(this.player.x, this.player.y, 0, 1) && !this.canMove(this.player.x, this.player.y, this.horizontalInput, 0))
		{
			this.player.speedY = 1;
		}
		else if (this.verticalInput == 0 && this.canMove(this.player.x, this.player.y - 1, this.horizontalInput, 0) && this.canMove(this.player.x, this.player.y, 0, -1) && !this.canMove(this.player.x, this.player.y, this.horizontalInput, 0))
		{
			this.player.speedY = -1;
		}
		else if (this.verticalInput == 0 && this.canMove(this.player.x, this.player.y, this.horizontalInput, 0))
		{
			this.player.speedY = 1;
			if (this.player.shiftY > 0)
			{
				this.player.speedY = -1;
			}
		}
		// The horizontal move cancels any vertical one. Because movePlayer calls the axis pressed
		// last second, its cancellation wins.
		if (this.player.speedX != 0)
		{
			this.player.speedY = 0;
		}
	}

	private void steerPlayerVertical()
	{
		if (this.verticalInput == 0)
		{
			return;
		}
		// Mirror of steerPlayerHorizontal with the axes swapped, moving sideways to line up with a
		// gap in the column.
		if (this.player.shiftX == 0)
		{
			if (this.player.shiftY == 0)
			{
				if (this.canMove(this.player.x, this.player.y, 0, this.verticalInput))
				{
					this.player.speedY = this.verticalInput;
				}
			}
			else
			{
				this.player.speedY = this.verticalInput;
			}
		}
		else
		{
			if (this.horizontalInput == 0 && this.canMove(this.player.x + 1, this.player.y, 0, this.verticalInput) && this.canMove(this.player.x, this.player.y, 1, 0) && !this.canMove(this.player.x, this.player.y, 0, this.verticalInput))
			{
				this.player.speedX = 1;
			}
			if (this.horizontalInput == 0 && this.canMove(this.player.x - 1, this.player.y, 0, this.verticalInput) && this.canMove(this.player.x, this.player.y, -1, 0) && !this.canMove(this.player.x, this.player.y, 0, this.verticalInput))
			{
				this.player.speedX = -1;
			}
			else if (this.horizontalInput == 0 && this.canMove(this.player.x, this.player.y, 0, this.verticalInput))
			{
				this.player.speedX = 1;
				if (this.player.shiftX > 0)
				{
					this.player.speedX = -1;
				}
			}
		}
		if (this.player.speedY != 0)
		{
			this.player.speedX = 0;
		}
	}

	private void movePlayer()
	{
		// Speeds are rebuilt from input every tick, so the player stops as soon as no steering
		// sets them.
		this.player.speedX = 0;
		this.player.speedY = 0;
		if (this.horizontalFirst)
		{
			if (this.horizontalInput > 0)
			{
				this.facing = 3;
			}
			else if (this.horizontalInput < 0)
			{
				this.facing = 2;
			}
		}
		else if (this.verticalInput > 0)
		{
			this.facing = 0;
		}
		else if (this.verticalInput < 0)
		{
			this.facing = 1;
		}
		// The axis pressed last is steered second, so its speed overrides the other's.
		if (this.horizontalFirst)
		{
			this.steerPlayerVertical();
			this.steerPlayerHorizontal();
		}
		else
		{
			this.steerPlayerHorizontal();
			this.steerPlayerVertical();
		}
		// After the base falls or the last life is lost, input still turns the tank but no longer
		// moves it.
		if (this.baseDestroyedTimer > 0)
		{
			this.player.speedX = 0;
			this.player.speedY = 0;
		}
		if (this.player.speedY > 0)
		{
			this.facing = 0;
		}
		if (this.player.speedY < 0)
		{
			this.facing = 1;
		}
		if (this.player.speedX < 0)
		{
			this.facing = 2;
		}
		if (this.player.speedX > 0)
		{
			this.facing = 3;
		}
		int speed;
		// Pixels per tick are 2 + armor/2, capped at 4, so armor 0–1 gives 2 and armor 2–3 gives
		// 3; one more is added on screens wider than 350.
		if ((speed = 2 + super.game.armor / 2) > 4)
		{
			speed = 4;
		}
		if (super.game.screenWidth > 350)
		{
			speed++;
		}
		// shift is the pixel offset from cell x. Crossing zero snaps it to exactly 0, so the tank
		// stops aligned. Passing half a cell moves x on and wraps shift. For example, with
		// cellWidth 9 and speed 3: shiftX −2 becomes 1 and snaps to 0; shiftX 3 becomes 6, which
		// is over 4, so x increases and shiftX becomes −3.
		this.player.shiftX += this.player.speedX * speed;
		this.player.shiftY += this.player.speedY * speed;
		if (this.player.speedX > 0)
		{
			if (this.player.shiftX > 0 && this.player.shiftX - this.player.speedX * speed < 0)
			{
				this.player.shiftX = 0;
			}
			if (this.player.shiftX > this.cellWidth / 2)
			{
				this.player.x++;
				this.player.shiftX += -this.cellWidth;
			}
		}
		else if (this.player.speedX < 0)
		{
			if (this.player.shiftX < 0 && this.player.shiftX - this.player.speedX * speed > 0)
			{
				this.player.shiftX = 0;
			}
			if (this.player.shiftX < -this.cellWidth / 2)
			{
				this.player.x--;
				this.player.shiftX += this.cellWidth;
			}
		}
		if (this.player.speedY > 0)
		{
			if (this.player.shiftY > 0 && this.player.shiftY - this.player.speedY * speed < 0)
			{
				this.player.shiftY = 0;
			}
			if (this.player.shiftY > this.cellHeight / 2)
			{
				this.player.y++;
				this.player.shiftY += -this.cellHeight;
			}
		}
		else if (this.player.speedY < 0)
		{
			if (this.player.shiftY < 0 && this.player.shiftY - this.player.speedY * speed > 0)
			{
				this.player.shiftY = 0;
			}
			if (this.player.shiftY < -this.cellHeight / 2)
			{
				this.player.y--;
				this.player.shiftY += this.cellHeight;
			}
		}
	}


	/**
	 * Tests whether a 2×2 tank at (x,y) may step by (dx,dy), where exactly one of dx, dy is ±1. It
	 * first checks that the moved footprint stays inside 0..25. It then checks the two cells on
	 * the leading edge: for dx = 1, columns x+2 at rows y and y+1; for dx = −1, column x−1;
	 * likewise for dy. Both cells must be unoccupied and hold tile 0, 3, 50 or 52. The tank's own
	 * footprint is marked too, but it lies outside the cells tested.
	 */
	private boolean canMove(int x, int y, int dx, int dy)
	{
		if (x + dx >= 0 && x + 1 + dx < 26 && y + dy >= 0 && y + 1 + dy < 26)
		{
			int blockX = 0;
			int blockY = 0;
			int blockCell = 0;
			if (dx > 0)
			{
				blockX = 1;
			}
			if (dy > 0)
			{
				blockY = 1;
			}
			int cx = 0;
			int cy = 0;
			if (dx != 0)
			{
				cx = x + dx + blockX;
				cy = y + 1;
				blockCell = this.level.grid[x + dx + blockX][y + 1];
			}
			if (dy != 0)
			{
				cx = x + 1;
				cy = y + dy + blockY;
				blockCell = this.level.grid[x + 1][y + dy + blockY];
			}
			int cell = this.level.grid[x + dx + blockX][y + dy + blockY];
			boolean freeA = this.occupancy[x + dx + blockX][y + dy + blockY] == 0 && (cell == 0 || cell == 3 || cell == 50 || cell == 52);
			boolean freeB = this.occupancy[cx][cy] == 0 && (blockCell == 0 || blockCell == 3 || blockCell == 50 || blockCell == 52);
			if (freeA && freeB)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	private void setHorizontalInput(int dir)
	{
		this.horizontalInput = dir;
		// Only a press (non-zero) updates horizontalFirst; a release leaves the other axis's
		// priority unchanged.
		if (dir != 0)
		{
			this.horizontalFirst = true;
		}
	}

	private void setVerticalInput(int dir)
	{
		this.verticalInput = dir;
		if (dir != 0)
		{
			this.horizontalFirst = false;
		}
	}

	private void trySpawnEnemy()
	{
		// The countdown waits at 20 until a spawn is allowed.
		if (this.spawnCountdown > 0 && this.spawnCountdown != 20)
		{
			this.spawnCountdown--;
		}
		if (this.spawnCountdown == 20)
		{
			int alive = this.countEnemies();
			// There may be at most 4 + currentLevel/4 live enemies, capped by the 10-slot pool;
			// for example, level 9 allows 6. Spawning also stops once level.totalPieces() reaches
			// 0.
			if (alive >= 4 + super.game.currentLevel / 4)
			{
				return;
			}
			if (alive >= 10)
			{
				return;
			}
			int pieces;
			if ((pieces = this.level.totalPieces()) == 0)
			{
				return;
			}
			this.level.chooseSlot();
			this.spawnCountdown--;
		}
		if (this.spawnCountdown == 0)
		{
			int slot;
			// A negative slot from tryUsePiece leaves the countdown at 0, so the spawn is retried
			// next tick.
			if ((slot = this.level.tryUsePiece()) < 0)
			{
				return;
			}
			Slot sp = this.level.slots[slot];
			for (int i = 0; i < 10; i++)
			{
				EnemyTank enemy;
				if (!(enemy = this.enemies[i]).alive)
				{
					enemy.spawnAt(sp.x, sp.y);
					enemy.tankType = this.level.selectedIndex;
					enemy.hitsLeft = 1;
					// Hits needed: 1, or 3 for type 2, plus one more above level 40.
					if (enemy.tankType == 2)
					{
						enemy.hitsLeft = 3;
					}
					if (super.game.currentLevel > 40)
					{
						enemy.hitsLeft++;
					}
					// The count is taken after tryUsePiece, so with 9 pieces before the spawn it
					// is 8. A bonus carrier appears when (remaining − 1) is a multiple of 4, or of
					// 2 on stage 0.
					int piecesRemaining = this.level.totalPieces();
					enemy.hasBonus = (piecesRemaining - 1) % 4 == 0;
					if (super.game.stage == 0)
					{
						enemy.hasBonus = (piecesRemaining - 1) % 2 == 0;
					}
					this.spawnCountdown = Slot.limit;
					// Once the level number exceeds the remaining count, spawns cycle through
					// three behaviours by remaining count: mirror the player, chase the player, or
					// move freely.
					if (super.game.currentLevel > piecesRemaining)
					{
						enemy.mirrorsPlayer = (piecesRemaining - 1) % 3 == 0;
						enemy.chasesPlayer = (piecesRemaining - 1) % 3 == 1;
					}
					return;
				}
			}
		}
	}

	private int countEnemies()
	{
		int alive = 0;
		for (int i = 0; i < 10; i++)
		{
			if (this.enemies[i].alive)
			{
				alive++;
			}
		}
		return alive;
	}

	private void checkVictory()
	{
		int alive = 0;
		for (int i = 0; i < 10; i++)
		{
			if (this.enemies[i].alive)
			{
				alive++;
			}
		}
		// The bannerTimer check keeps the victory countdown from restarting while it runs; enemies
		// still to spawn also count, so the level ends only after all are spawned and destroyed.
		if (alive == 0 && this.bannerTimer == 0 && this.level.totalPieces() == 0)
		{
			this.bannerTimer = 80;
		}
	}

	private void updateEnemies()
	{
		if (this.freezeTimer > 0)
		{
			this.freezeTimer--;
			return;
		}
		for (int i = 0; i < 10; i++)
		{
			EnemyTank enemy;
			// on narrow screens most tanks only move every other tick
			if ((enemy = this.enemies[i]).alive && (super.width >= 160 || enemy.tankType == 1 || super.tickCount % 2 != 1))
			{
				// Enemy speed is already in pixels per tick, as scaled by aimEnemy, and a tank
				// moves along only one axis.
				if (enemy.speedX != 0)
				{
					enemy.shiftX += enemy.speedX;
					if (enemy.shiftX > 0 && enemy.shiftX - enemy.speedX < 0)
					{
						enemy.shiftX = 0;
					}
					if (enemy.shiftX < 0 && enemy.shiftX - enemy.speedX > 0)
					{
						enemy.shiftX = 0;
					}
					// Occupancy is updated before x changes because updateOccupancy works from the
					// old cell. That keeps the grid current for tanks moved later in the same
					// tick.
					if (enemy.shiftX > this.cellWidth / 2)
					{
						this.updateOccupancy(enemy);
						enemy.x++;
						enemy.shiftX += -this.cellWidth;
					}
					else if (enemy.shiftX < -this.cellWidth / 2)
					{
						this.updateOccupancy(enemy);
						enemy.x--;
						enemy.shiftX += this.cellWidth;
					}
				}
				else if (enemy.speedY != 0)
				{
					enemy.shiftY += enemy.speedY;
					if (enemy.shiftY > 0 && enemy.shiftY - enemy.speedY < 0)
					{
						enemy.shiftY = 0;
					}
					if (enemy.shiftY < 0 && enemy.shiftY - enemy.speedY > 0)
					{
						enemy.shiftY = 0;
					}
					if (enemy.shiftY > this.cellHeight / 2)
					{
						this.updateOccupancy(enemy);
						enemy.y++;
						enemy.shiftY += -this.cellHeight;
					}
					else if (enemy.shiftY < -this.cellHeight / 2)
					{
						this.updateOccupancy(enemy);
						enemy.y--;
						enemy.shiftY += this.cellHeight;
					}
				}
				// Decisions happen only at cell alignment: possibly fire, then keep going or
				// choose again.
				if (enemy.shiftX == 0 && enemy.shiftY == 0)
				{
					int dx = 0;
					int dy = 0;
					// The threshold rises with the level, from 3 up to level 10, through 4, 5, 6
					// and 7, to 8 above level 80; a shell is fired only when the roll exceeds it,
					// and fireEnemyShell still allows one live shell per tank.
					int fireChance = 3;
					if (super.game.currentLevel > 10)
					{
						fireChance = 4;
					}
					if (super.game.currentLevel > 20)
					{
						fireChance = 5;
					}
					if (super.game.currentLevel > 30)
					{
						fireChance = 6;
					}
					if (super.game.currentLevel > 40)
					{
						fireChance = 7;
					}
					if (super.game.currentLevel > 80)
					{
						fireChance = 8;
					}
					if (super.game.random.nextInt(0, 10) > fireChance)
					{
						this.fireEnemyShell(i);
					}
					int turnChance = 4;
					if (enemy.chasesPlayer)
					{
						turnChance = 2;
					}
					if (enemy.speedX != 0 || enemy.speedY != 0)
					{
						// A non-zero roll keeps the tank going straight if the next cell is open;
						// continue skips re-aiming. Chasing tanks use turnChance 2, so they re-aim
						// more often.
						if (super.game.random.nextInt(0, turnChance) != 0)
						{
							if (enemy.speedX > 0)
							{
								dx = 1;
							}
							else if (enemy.speedX < 0)
							{
								dx = -1;
							}
							if (enemy.speedY > 0)
							{
								dy = 1;
							}
							else if (enemy.speedY < 0)
							{
								dy = -1;
							}
							if (this.canMove(enemy.x, enemy.y, dx, dy))
							{
								continue;
							}
						}
					}
					// Blocked, stationary, or rolled a turn: stop and pick a new direction.
					enemy.speedX = 0;
					enemy.speedY = 0;
					this.aimEnemy(enemy);
				}
			}
		}
	}

	private void updateOccupancy(EnemyTank enemy)
	{
		int dx = 0;
		int dy = 0;
		// A step right or down enters the row or column beyond the far edge, as in canMove.
		int blockX = 0;
		int blockY = 0;
		// Only the new row or column the tank enters is marked, and the one it leaves is cleared.
		// Moving right from x clears column x and marks x+2, so the footprint becomes x+1..x+2;
		// moving left clears x+1 and marks x−1.
		if (enemy.speedX > 0)
		{
			dx = 1;
			blockX = 1;
		}
		else if (enemy.speedX < 0)
		{
			dx = -1;
		}
		if (enemy.speedY > 0)
		{
			dy = 1;
			blockY = 1;
		}
		else if (enemy.speedY < 0)
		{
			dy = -1;
		}
		if (enemy.speedX != 0)
		{
			if (enemy.x - dx + blockX >= 0 && enemy.x - dx + blockX < 26)
			{
				this.occupancy[enemy.x - dx + blockX][enemy.y] = 0;
				this.occupancy[enemy.x - dx + blockX][enemy.y + 1] = 0;
			}
			this.occupancy[enemy.x + dx + blockX][enemy.y] = 1;
			this.occupancy[enemy.x + dx + blockX][enemy.y + 1] = 1;
		}
		if (enemy.speedY != 0)
		{
			if (enemy.y - dy + blockY >= 0 && enemy.y - dy + blockY < 26)
			{
				this.occupancy[enemy.x][enemy.y - dy + blockY] = 0;
				this.occupancy[enemy.x + 1][enemy.y - dy + blockY] = 0;
			}
			this.occupancy[enemy.x][enemy.y + dy + blockY] = 1;
			this.occupancy[enemy.x + 1][enemy.y + dy + blockY] = 1;
		}
	}

	private void aimEnemy(EnemyTank enemy)
	{
		// Each variable is the step sign if that way is open and 0 if blocked; the EnemyTank
		// chooser picks from these.
		int left = 0;
		int right = 0;
		int up = 0;
		int down = 0;
		if (this.canMove(enemy.x, enemy.y, -1, 0))
		{
			left = -1;
		}
		if (this.canMove(enemy.x, enemy.y, 1, 0))
		{
			right = 1;
		}
		if (this.canMove(enemy.x, enemy.y, 0, -1))
		{
			up = -1;
		}
		if (this.canMove(enemy.x, enemy.y, 0, 1))
		{
			down = 1;
		}
		if (enemy.chasesPlayer)
		{
			enemy.chooseTowards(this.player.x, this.player.y, left, right, up, down);
		}
		else if (enemy.mirrorsPlayer)
		{
			// Mirroring tanks head for the player's position reflected through the field centre;
			// for example, the player at (3, 20) gives target (22, 5).
			enemy.chooseTowards(25 - this.player.x, 25 - this.player.y, left, right, up, down);
		}
		else
		{
			enemy.chooseDirection(left, right, up, down);
		}
		if (super.game.random.nextInt(0, 9) == 9)
		{
			enemy.chooseDirection(left, right, up, down);
		}
		// The chosen unit direction is scaled to this tank's pixel speed.
		int speedFactor = enemy.speedFactor();
		if (enemy.speedX != 0)
		{
			enemy.speedX *= speedFactor;
		}
		if (enemy.speedY != 0)
		{
			enemy.speedY *= speedFactor;
		}
		// With no open direction, speed stays 0 and the tank gets a random facing image.
		enemy.direction = super.game.random.nextInt(0, 3);
		if (enemy.speedY > 0)
		{
			enemy.direction = 0;
		}
		if (enemy.speedY < 0)
		{
			enemy.direction = 1;
		}
		if (enemy.speedX < 0)
		{
			enemy.direction = 2;
		}
		if (enemy.speedX > 0)
		{
			enemy.direction = 3;
		}
	}

	private void fireEnemyShell(int index)
	{
		EnemyTank enemy = this.enemies[index];
		// One live shell per enemy, tracked through stepCount, which holds the owner's pool index.
		if (this.countShellsOfEnemy(index) >= 1)
		{
			return;
		}
		for (int i = 0; i < 12; i++)
		{
			Mover shell;
			if (!(shell = this.shells[i]).alive)
			{
				shell.start(enemy, false, enemy.direction, this.cellWidth, this.cellHeight);
				shell.stepCount = index;
				// Type-2 tanks fire blast shells, which also damage the four neighbouring cells on
				// impact.
				if (enemy.tankType == 2)
				{
					shell.finished = true;
					return;
				}
				return;
			}
		}

	}

	/**
	 * timer on a bonus is its lifetime in ticks; it is picked up when the player's top-left is
	 * within one cell of it.
	 */
	private void updateBonuses()
	{
		for (int i = 0; i < 5; i++)
		{
			Bonus bonus;
			if ((bonus = this.bonuses[i]).visible)
			{
				// The timer counts ticks from 200 as set by spawnBonus; an expired bonus
				// disappears without effect.
				bonus.timer--;
				if (bonus.timer <= 0)
				{
					bonus.visible = false;
				}
				else
				{
					int dx = bonus.x - this.player.x;
					int dy = bonus.y - this.player.y;
					if (dx >= -1 && dx <= 1 && dy >= -1 && dy <= 1)
					{
						bonus.visible = false;
						super.game.score += 500;
						// Every pickup gives 500 points. Then type 0 adds a life; 1 adds armor up
						// to 3; 2 destroys all enemies; 3 freezes them; 4 fortifies the base; 5
						// grants a 300-tick shield; 6 adds 10 rockets.
						switch (bonus.type)
						{
							case 0:
								super.game.lives++;
								break;
							case 1:
								if (super.game.armor < 3)
								{
									super.game.armor++;
								}
								break;
							case 2:
								this.destroyAllEnemies();
								break;
							case 3:
								this.activateFreeze();
								break;
							case 4:
								this.fortifyBase(true);
								break;
							case 5:
								this.activateShield();
								break;
							case 6:
								super.game.rockets += 10;
								break;
						}
						super.game.stop();
					}
				}
			}
		}

	}

	private void activateShield()
	{
		this.shieldActive = true;
		this.shieldTimer = 300;
	}

	private void activateFreeze()
	{
		this.freezeTimer = 300;
	}

	private void fortifyBase(boolean fromBonus)
	{
		// Tile 2 is the hard brick that only fully armored player shells break; tile 1 breaks on
		// any hit. The bonus builds hard walls, and the expiry path rebuilds them as breakable
		// bricks.
		int brick = fromBonus ? 2 : 1;
		for (int tx = 0; tx < 26; tx++)
		{
			for (int ty = 0; ty < 26; ty++)
			{
				// Every base tile, 51, gets a 3×3 fill around it; the base spans several such
				// tiles, so the areas overlap into a ring.
				if (this.level.grid[tx][ty] == 51)
				{
					this.level.fillArea(tx - 1, ty - 1, 3, 3, brick);
				}
			}
		}

		// Draws the level into the background again so the changed tiles are shown.
		super.game.renderer.drawTerrain(this.background.getGraphics());
		if (fromBonus)
		{
			// tick() counts this down and calls fortifyBase(false) at 0 to replace the hard walls.
			this.fortifyTimer = 300;
		}
	}

	private void destroyAllEnemies()
	{
		for (int i = 0; i < 10; i++)
		{
			EnemyTank enemy;
			if ((enemy = this.enemies[i]).alive)
			{
				// Each destroyed tank scores, and its explosion is placed at the centre of its 2×2
				// footprint in pixels.
				super.game.score += enemy.scoreValue();
				enemy.alive = false;
				this.addExplosion(this.offsetX + enemy.x * this.cellWidth + this.cellWidth + enemy.shiftX, this.offsetY + enemy.y * this.cellHeight + this.cellHeight + enemy.shiftY);
				for (int j = 0; j < 12; j++)
				{
					Mover shell;
					if (!(shell = this.shells[j]).alive)
					{
						shell.start(enemy, false, enemy.direction, 0, 0);
						shell.reset();
						break;
					}
				}
			}
		}

	}

	private void rebuildOccupancy()
	{
		// Rebuilt from scratch every tick before anything moves, so occupancy never drifts from
		// the tanks' cell positions. Shifts are ignored; only x and y count.
		for (int y = 0; y < 26; y++)
		{
			for (int x = 0; x < 26; x++)
			{
				this.occupancy[x][y] = 0;
			}
		}
		for (int i = 0; i < 10; i++)
		{
			Position enemy;
			if ((enemy = this.enemies[i]).alive)
			{
				this.occupancy[enemy.x][enemy.y] = 1;
				this.occupancy[enemy.x + 1][enemy.y] = 1;
				this.occupancy[enemy.x][enemy.y + 1] = 1;
				this.occupancy[enemy.x + 1][enemy.y + 1] = 1;
			}
		}
		this.occupancy[this.player.x][this.player.y] = 1;
		this.occupancy[this.player.x + 1][this.player.y] = 1;
		this.occupancy[this.player.x][this.player.y + 1] = 1;
		this.occupancy[this.player.x + 1][this.player.y + 1] = 1;
	}

	private void updateShells()
	{
		for (int i = 0; i < 12; i++)
		{
			Mover shell;
			if ((shell = this.shells[i]).alive)
			{
				// Collisions between shells are checked in cells: an in-flight shell in the same
				// cell as another in-flight shell resets both, and the other is freed at once.
				shell.tick();
				if (!shell.active)
				{
					// two shells in the same cell cancel each other
					int other = 0;
					while (other < 12)
					{
						Mover otherShell;
						if (other == i || !(otherShell = this.shells[other]).alive || otherShell.active || shell.x != otherShell.x || shell.y != otherShell.y)
						{
							other++;
							continue;
						}
						shell.reset();
						otherShell.reset();
						shell.frames = 0;
						otherShell.frames = 0;
						otherShell.alive = false;
						otherShell.active = false;
						otherShell.backwards = false;
						break;
					}
				}
				if (!shell.active)
				{
					// Positions use the same shift-and-carry scheme as tanks but without snapping
					// at zero, since shells never stop mid-cell.
					int step = this.slowSpeed;
					if (shell.backwards && super.game.armor >= 1)
					{
						step = this.fastSpeed;
					}
					shell.shiftX += shell.speedX * step;
					shell.shiftY += shell.speedY * step;
					if (shell.speedX > 0)
					{
						if (shell.shiftX > this.cellWidth / 2)
						{
							shell.x++;
							shell.shiftX += -this.cellWidth;
						}
					}
					else if (shell.speedX < 0 && shell.shiftX < -this.cellWidth / 2)
					{
						shell.x--;
						shell.shiftX += this.cellWidth;
					}
					if (shell.speedY > 0)
					{
						if (shell.shiftY > this.cellHeight / 2)
						{
							shell.y++;
							shell.shiftY += -this.cellHeight;
						}
					}
					else if (shell.speedY < 0 && shell.shiftY < -this.cellHeight / 2)
					{
						shell.y--;
						shell.shiftY += this.cellHeight;
					}
					// Leaving the 26-cell field is clamped to the edge cell and treated as an
					// impact.
					boolean hitEdge = false;
					if (shell.x < 0)
					{
						shell.x = 0;
						shell.shiftX = 0;
						hitEdge = true;
					}
					if (shell.x >= 26)
					{
						shell.x = 25;
						shell.shiftX = 0;
						hitEdge = true;
					}
					if (shell.y < 0)
					{
						shell.y = 0;
						shell.shiftY = 0;
						hitEdge = true;
					}
					if (shell.y >= 26)
					{
						shell.y = 25;
						shell.shiftY = 0;
						hitEdge = true;
					}
					// On impact, the shell is reset and explodes at its pixel centre. Blast shells
					// add four more explosions one cell away on each side.
					if (hitEdge || this.moveShell(shell))
					{
						shell.reset();
						int ex = this.offsetX + shell.x * this.cellWidth + this.cellWidth + shell.shiftX;
						int ey = this.offsetY + shell.y * this.cellHeight + this.cellHeight + shell.shiftY;
						this.addExplosion(ex, ey);
						if (shell.finished)
						{
							this.addExplosion(ex - this.cellWidth, ey);
							this.addExplosion(ex + this.cellWidth, ey);
							this.addExplosion(ex, ey - this.cellHeight);
							this.addExplosion(ex, ey + this.cellHeight);
						}
					}
				}
				// A shell is freed only after its active phase ends with frames at 0; until then
				// its slot stays taken.
				if (shell.active && shell.frames == 0)
				{
					shell.alive = false;
					shell.active = false;
					shell.backwards = false;
				}
			}
		}
	}

	private boolean moveShell(Mover shell)
	{
		// Tiles are checked first, and tanks are still checked even if a tile was hit, because
		// resolveShellHit is the left operand of the ||.
		boolean hitTiles = this.collideShell(shell);
		boolean hitSomething = this.resolveShellHit(shell) || hitTiles;
		// Blast shells also strike the four orthogonally adjacent cells.
		if (hitSomething && shell.finished)
		{
			this.probeShell(shell, -1, 0);
			this.probeShell(shell, 1, 0);
			this.probeShell(shell, 0, -1);
			this.probeShell(shell, 0, 1);
		}
		return hitSomething;
	}

	private void probeShell(Mover shell, int dx, int dy)
	{
		// Shifts the shell's cell, tests, then restores it, so the real position is unchanged;
		// cells outside the field are skipped.
		shell.x += dx;
		shell.y += dy;
		if (shell.x >= 0 && shell.x < 26 && shell.y >= 0 && shell.y < 26)
		{
			this.collideShell(shell);
			this.resolveShellHit(shell);
		}
		shell.x -= dx;
		shell.y -= dy;
	}

	private int countPlayerShells()
	{
		int count = 0;
		for (int i = 0; i < 12; i++)
		{
			Mover shell;
			// Counts player shells still in flight; once a shell turns active it no longer counts
			// against the firing limit.
			if ((shell = this.shells[i]).alive && shell.backwards && !shell.active)
			{
				count++;
			}
		}
		return count;
	}

	private int countShellsOfEnemy(int index)
	{
		int count = 0;
		for (int i = 0; i < 12; i++)
		{
			Mover shell;
			if ((shell = this.shells[i]).alive && !shell.backwards && shell.stepCount == index)
			{
				count++;
			}
		}
		return count;
	}

	private void firePlayerShell()
	{
		// No firing after the last life is lost.
		if (super.game.lives < 0)
		{
			return;
		}
		// One shell in flight, or two with armor 2 or more.
		int maxShells = 1;
		if (super.game.armor >= 2)
		{
			maxShells = 2;
		}
		if (this.countPlayerShells() >= maxShells)
		{
			return;
		}
		for (int i = 0; i < 12; i++)
		{
			Mover shell;
			if (!(shell = this.shells[i]).alive)
			{
				shell.start(this.player, true, this.facing, this.cellWidth, this.cellHeight);
				// Each shot spends a rocket while any remain and becomes a blast shell.
				if (super.game.rockets > 0)
				{
					super.game.rockets--;
					shell.finished = true;
					return;
				}
				return;
			}
		}
	}

	private boolean resolveShellHit(Mover shell)
	{
		boolean hit = false;
		if (shell.active)
		{
			return false;
		}
		int hitX = shell.x;
		int hitY = shell.y;
		int targetX = -1;
		int targetY = -1;
		// A shell covers its own cell plus the neighbour across its path, x+1 when moving
		// vertically and y+1 when moving horizontally, matching a tank's 2-cell width. At column
		// or row 25 only the shell's own cell counts.
		if (shell.speedY != 0)
		{
			if (shell.x < 25)
			{
				targetX = shell.x + 1;
				targetY = shell.y;
			}
		}
		if (shell.speedX != 0)
		{
			if (shell.y < 25)
			{
				targetX = shell.x;
				targetY = shell.y + 1;
			}
		}
		for (int i = 0; i < 10; i++)
		{
			EnemyTank enemy;
			// Only player shells hurt enemies. Once hit is set, the loop for every later enemy
			// exits immediately, so one call damages at most one tank.
			if ((enemy = this.enemies[i]).alive && shell.backwards)
			{
				int ex = enemy.x;
				while (ex < enemy.x + 2)
				{
					if (hit)
					{
						break;
					}
					for (int ey = enemy.y; ey < enemy.y + 2; ey++)
					{
						if (ex == hitX && ey == hitY || ex == targetX && ey == targetY)
						{
							enemy.hitsLeft--;
							if (enemy.hitsLeft <= 0)
							{
								super.game.score += enemy.scoreValue();
								enemy.alive = false;
								this.addExplosion(this.offsetX + enemy.x * this.cellWidth + this.cellWidth + enemy.shiftX, this.offsetY + enemy.y * this.cellHeight + this.cellHeight + enemy.shiftY);
								if (enemy.hasBonus)
								{
									this.spawnBonus(enemy.x, enemy.y);
								}
							}
							hit = true;
							super.game.stop();
							break;
						}
					}

					ex++;
				}

			}
		}
		// Enemy shells test only the player's footprint; they pass through other enemies.
		if (!shell.backwards)
		{
			int ex2 = this.player.x;
			while (ex2 < this.player.x + 2)
			{
				if (hit)
				{
					break;
				}
				for (int ey2 = this.player.y; ey2 < this.player.y + 2; ey2++)
				{
					if (ex2 == hitX && ey2 == hitY || ex2 == targetX && ey2 == targetY)
					{
						this.onPlayerHit();
						hit = true;
						break;
					}
				}

				ex2++;
			}

		}
		return hit;
	}

	private void onPlayerHit()
	{
		// Damage is absorbed in order: an active shield, then a stored spare shield (which grants
		// 150 ticks of protection), and then a life.
		if (this.shieldActive)
		{
			return;
		}
		if (super.game.shields > 0)
		{
			super.game.shields--;
			this.shieldActive = true;
			this.shieldTimer = 150;
			return;
		}
		if (super.game.lives >= 0)
		{
			this.respawnPlayer();
		}
	}

	private void respawnPlayer()
	{
		// Marks the player's centre, so if this was the last life, the final explosions gather
		// there.
		this.baseX = this.offsetX + this.player.x * this.cellWidth + this.cellWidth;
		this.baseY = this.offsetY + this.player.y * this.cellHeight + this.cellHeight;
		super.game.lives--;
		super.game.vibrate();
		if (super.game.armor > 0)
		{
			super.game.armor--;
		}
		// With lives left, the player returns to the exit with a 75-tick shield and cleared input.
		if (super.game.lives >= 0)
		{
			this.autoFire = false;
			this.player.spawnAt(this.level.exitX, this.level.exitY);
			this.facing = 1;
			this.horizontalInput = 0;
			this.verticalInput = 0;
			this.shieldActive = true;
			this.shieldTimer = 75;
		}
		// Losing the last life starts the same end sequence as a destroyed base.
		if (super.game.lives < 0 && this.baseDestroyedTimer == 0)
		{
			this.baseDestroyedTimer = 1;
			super.game.armor = 0;
			super.game.stop();
		}
	}

	private void drawTileCover(Graphics g, int tx, int ty)
	{
		g.setColor(2828819);
		g.fillRect(this.offsetX + tx * this.cellWidth + this.shakeX, this.offsetY + ty * this.cellHeight + this.shakeY, this.cellWidth, this.cellHeight);
	}

	private boolean hitTile(Mover shell, int tx, int ty)
	{
		// Tile 1 breaks. Tile 2 always stops the shell but breaks only for a player shell at armor
		// 3. Tile 51, the base, ends the game on its first hit. Any other value lets the shell
		// pass.
		if (this.level.grid[tx][ty] == 1)
		{
			this.level.grid[tx][ty] = 0;
			// Patches the destroyed tile in the cached background image so it disappears without
			// redrawing all terrain.
			this.drawTileCover(this.background.getGraphics(), tx, ty);
			return true;
		}
		if (this.level.grid[tx][ty] == 2)
		{
			// fully armored player shells break this tile too
			if (super.game.armor == 3 && shell.backwards)
			{
				this.level.grid[tx][ty] = 0;
				this.drawTileCover(this.background.getGraphics(), tx, ty);
			}
			return true;
		}
		if (this.level.grid[tx][ty] == 51)
		{
			if (this.baseDestroyedTimer == 0)
			{
				this.setBaseSpot(tx, ty);
				this.baseDestroyedTimer = 1;
				super.game.lives = -1;
				super.game.armor = 0;
				super.game.stop();
			}
			return true;
		}
		return false;
	}

	private void setBaseSpot(int cx, int cy)
	{
		// Points baseX/baseY at the centre of the 2×2 base by moving a cell right or down when the
		// hit tile has base tiles there. For example, hitting the top-left base tile at (12, 24)
		// gives the corner of (13, 25); hitting the bottom-right tile already gives that point.
		this.baseX = this.offsetX + cx * this.cellWidth;
		this.baseY = this.offsetY + cy * this.cellHeight;
		if (cx < 25)
		{
			if (this.level.grid[cx + 1][cy] == 51)
			{
				this.baseX += this.cellWidth;
			}
		}
		if (cy < 25 && this.level.grid[cx][cy + 1] == 51)
		{
			this.baseY += this.cellHeight;
		}
	}

	private boolean collideShell(Mover shell)
	{
		if (shell.active)
		{
			return false;
		}
		// hitTile is always evaluated before || so the second cell is struck even when the first
		// already stopped the shell.
		boolean hit = this.hitTile(shell, shell.x, shell.y);
		if (shell.speedY != 0 && shell.x < 25)
		{
			hit = this.hitTile(shell, shell.x + 1, shell.y) || hit;
		}
		else if (shell.speedX != 0 && shell.y < 25)
		{
			hit = this.hitTile(shell, shell.x, shell.y + 1) || hit;
		}
		// A fully armored player shell that hits something also breaks the two cells one step
		// further along its path.
		if (super.game.armor == 3 && shell.backwards && hit)
		{
			if (shell.x + shell.speedX < 26 && shell.y + shell.speedY < 26 && shell.x + shell.speedX >= 0 && shell.y + shell.speedY >= 0)
			{
				hit = this.hitTile(shell, shell.x + shell.speedX, shell.y + shell.speedY) || hit;
			}
			if (shell.speedY != 0 && shell.x < 25 && shell.y + shell.speedY >= 0 && shell.y + shell.speedY < 26)
			{
				hit = this.hitTile(shell, shell.x + 1, shell.y + shell.speedY) || hit;
			}
			else if (shell.speedX != 0 && shell.y < 25 && shell.x + shell.speedX >= 0 && shell.x + shell.speedX < 26)
			{
				hit = this.hitTile(shell, shell.x + shell.speedX, shell.y + 1) || hit;
			}
		}
		return hit;
	}

	private void spawnBonus(int cx, int cy)
	{
		for (int i = 0; i < 5; i++)
		{
			if (this.bonuses[i].visible)
			{
				continue;
			}
			this.bonuses[i].x = cx;
			this.bonuses[i].y = cy;
			// A type from the random roll is stored, then forced to 6 (rockets) on level 0 while
			// the player has none. If all five slots are in use, no bonus appears.
			this.bonuses[i].type = super.game.random.nextInt(0, 6);
			this.bonuses[i].visible = true;
			this.bonuses[i].timer = 200;
			if (super.game.currentLevel == 0 && super.game.rockets == 0)
			{
				this.bonuses[i].type = 6;
			}
			return;
		}

	}

	private void updateStartDelay()
	{
		if (this.startDelay > 0)
		{
			// The sweep countdown halts while the victory banner runs.
			if (this.bannerTimer == 0)
			{
				this.startDelay--;
			}
			if (this.startDelay == 0)
			{
				// A sweep starts on the player's row and comes from the side the player is farther
				// from: from the right when x ≥ 13, from the left otherwise.
				this.spawnRow = this.player.y;
				this.spawnTick = -20;
				this.spawnSide = 1;
				if (this.player.x < 13)
				{
					this.spawnSide = -1;
				}
			}
			return;
		}
		this.spawnTick++;
		// At spawnTick −10, halfway to the field centre for the indicator, a blast shell is
		// launched down the row; at 21 the next 500-tick wait begins.
		if (this.spawnTick == -10)
		{
			this.placeEnemyAtSpawn();
		}
		if (this.spawnTick > 20)
		{
			this.startDelay = 500;
		}
	}

	private void placeEnemyAtSpawn()
	{
		for (int i = 0; i < 12; i++)
		{
			Mover shell;
			if (!(shell = this.shells[i]).alive)
			{
				// Launched as an enemy shell (backwards false) from column 1 heading direction 3,
				// or from column 24 heading direction 2, so it can hit the player. stepCount 0
				// makes it count as a shell of enemy 0 in countShellsOfEnemy.
				if (this.spawnSide > 0)
				{
					shell.start(this.player, false, 3, this.cellWidth, this.cellHeight);
					shell.x = 1;
				}
				else
				{
					shell.start(this.player, false, 2, this.cellWidth, this.cellHeight);
					shell.x = 24;
				}
				shell.y = this.spawnRow;
				shell.stepCount = 0;
				shell.finished = true;
				return;
			}
		}

	}

	public final void tick()
	{
		// The base tick runs even while paused; everything below is frozen then.
		super.tick();
		if (!this.paused)
		{
			if (this.shieldActive && this.shieldTimer > 0)
			{
				this.shieldTimer--;
				if (this.shieldTimer == 0)
				{
					this.shieldActive = false;
				}
			}
			if (this.fortifyTimer > 0)
			{
				this.fortifyTimer--;
				if (this.fortifyTimer == 0)
				{
					this.fortifyBase(false);
				}
			}
			// Occupancy must be rebuilt before enemies and the player move, since canMove reads
			// it.
			this.rebuildOccupancy();
			this.updateEnemies();
			this.trySpawnEnemy();
			if (super.game.lives >= 0)
			{
				this.movePlayer();
				if (this.autoFire && super.tickCount % 3 == 0)
				{
					this.firePlayerShell();
				}
			}
			this.updateBonuses();
			this.updateShells();
			this.checkVictory();
			this.updateStartDelay();
			// Checked before bannerTimer is decremented below, so nextLevel runs on the tick the
			// timer reads 1.
			if (this.bannerTimer == 1)
			{
				this.nextLevel();
			}
			if (this.baseDestroyedTimer > 0)
			{
				this.baseDestroyedTimer++;
			}
			if (this.introTimer > 0)
			{
				this.introTimer--;
			}
			if (this.bannerTimer > 0)
			{
				this.bannerTimer--;
			}
		}
	}

	public final void onKey(int key)
	{
		// Codes match the MIDP Canvas game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8; 35
		// and 42 are KEY_POUND and KEY_STAR.
		switch (key)
		{
			case 1:
				this.setVerticalInput(-1);
				break;
			case 2:
				this.setHorizontalInput(-1);
				break;
			case 5:
				this.setHorizontalInput(1);
				break;
			case 6:
				this.setVerticalInput(1);
				break;
			case 8:
				this.firePlayerShell();
				break;
			case 35:
				this.paused = !this.paused;
				break;
			case 42:
				this.autoFire = !this.autoFire;
				this.firePlayerShell();
				break;
		}
	}

	public final void onKeyReleased(int key)
	{
		// Releasing a direction clears the axis unless the opposite key took over. For example,
		// hold right, press left, then release right: horizontalInput stays −1.
		switch (key)
		{
			case 5:
				if (this.horizontalInput != -1)
				{
					this.setHorizontalInput(0);
				}
				break;
			case 2:
				if (this.horizontalInput != 1)
				{
					this.setHorizontalInput(0);
				}
				break;
			case 6:
				if (this.verticalInput != -1)
				{
					this.setVerticalInput(0);
				}
				break;
			case 1:
				if (this.verticalInput != 1)
				{
					this.setVerticalInput(0);
				}
				break;
			case 35:
				break;
			case 42:
				this.autoFire = false;
				break;
		}
	}

	public final void onPointer(int sx, int sy)
	{
		// a tap in the centre third fires, elsewhere it steers by screen diagonals
		int third = super.game.screenWidth / 3;
		// The centre rectangle is bounded by the middle thirds of both axes. For example, on a
		// 240×320 screen the fire zone is 80 < x < 160 and 106 < y < 214.
		int thirdY = super.game.screenHeight / 3;
		if (sx > third && sx < super.game.screenWidth - third && sy > thirdY && sy < super.game.screenHeight - thirdY)
		{
			this.autoFire = true;
			this.firePlayerShell();
			return;
		}
		int halfX = super.game.screenWidth / 2;
		int halfY = super.game.screenHeight / 2;
		// Each quadrant is split by comparing raw distances to two screen edges, so on non-square
		// screens the lines are not exact corner diagonals. For example, on 240×320 a tap at (30,
		// 100) is top-left with x < y, which steers left; (100, 20) steers up.
		if (sx < halfX)
		{
			if (sy < halfY)
			{
				if (sx < sy)
				{
					this.setHorizontalInput(-1);
				}
				else
				{
					this.setVerticalInput(-1);
				}
			}
			else if (sx < super.game.screenHeight - sy)
			{
				this.setHorizontalInput(-1);
			}
			else
			{
				this.setVerticalInput(1);
			}
		}
		else if (sy < halfY)
		{
			if (sy < super.game.screenWidth - sx)
			{
				this.setVerticalInput(-1);
			}
			else
			{
				this.setHorizontalInput(1);
			}
		}
		else if (super.game.screenHeight - sy < super.game.screenWidth - sx)
		{
			this.setVerticalInput(1);
		}
		else
		{
			this.setHorizontalInput(1);
		}
	}

	public final void onActivate()
	{
		// Clears held input and auto-fire, so no stale direction carries over when the screen
		// comes back; horizontalFirst keeps its last value.
		this.autoFire = false;
		this.setVerticalInput(0);
		this.setHorizontalInput(0);
	}
}
