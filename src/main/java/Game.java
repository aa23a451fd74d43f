import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Holds shared game state as a single eagerly built instance. TILE_ENEMY_SLOT and TILE_PLAYER equal the
 * literal case labels in BoardRenderer.drawBoard. DIR_UP shares its value with DIR_LEFT, and
 * DIR_DOWN with DIR_RIGHT.
 */
public final class Game {

    public static final int HUD_HEIGHT = 19;

    public static final int DIR_LEFT = -1;
    public static final int DIR_RIGHT = 1;
    public static final int DIR_UP = -1;
    public static final int DIR_DOWN = 1;
    public static final int DIR_NONE = 0;

    public static final int TILE_BRICK = 1;
    public static final int TILE_STEEL = 2;
    public static final int TILE_WATER = 4;
    public static final int TILE_FOREST = 3;

    public static final int TILE_PLAYER = 52;
    public static final int TILE_ENEMY_SLOT = 50;

    public static final int TILE_BASE = 51;

    public static final int MODE_SHOW_ERROR = 28;

    /**
     * Built when the class loads. The constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static Game instance = new Game();
    public MIDlet midlet;
    public Display display;
    public ScreenManager screen;
    public boolean started = false;
    public boolean paused = false;
    public boolean loaded = false;
    public String title;
    public String subtitle;
    public String hint;
    public int score = 0;
    public int screenWidth = 128;
    public int screenHeight = 128;
    public Dice random = new Dice();
    public ImageLoader resources = new ImageLoader();
    public Image splashImage = null;
    public Image logo = null;
    public Image background = null;
    public Image buffer = null;
    public Image icon = null;
    public Image overlayImage = null;
    public Image cursor = null;
    public int stage = 0;
    public int ticks = 0;
    public int maxLives = 2;
    public int lives = 2;
    public int kills = 0;
    public int bonus = 0;
    public boolean vibraOn = true;
    public boolean ready = false;
    public int delay = 0;
    public boolean bonusActive = false;
    public int combo = 0;
    public int wave = 0;
    public String resultText;
    public int returnState;
    public boolean over = false;
    public boolean victory = false;
    public boolean soundOn = false;
    public boolean inMenu = false;
    public SaveManager saveManager = null;
    public Board board = null;
    public BoardRenderer renderer = null;

    public Image joyImage = null;
    public Image joyUpImage = null;
    public Image joyDownImage = null;
    public String helpText;

    /** Map played now; selected on the map screen, advanced on each victory. */
    public int currentLevel = 0;
    public int highScore = 0;
    /** Star level of the player's tank, 0 to 3. */
    public int armor = 0;
    /** Protective capsules and explosive rockets left, both bought in the shop. */
    public int shields = 0;
    public int rockets = 0;
    /** Purchases: map packs bought (0 to 3), the map editor and the full game. */
    public int cardsBought = 0;
    public boolean editorUnlocked = false;
    public boolean gameBought = false;
    /** Map selection opens the editor instead of play. */
    public boolean showEditorHint = false;
    /** An edited map waits to be saved when the menu is reached. */
    public boolean settingsDirty = false;

    /** SMS order: 0 the game, 1 map pack, 2 editor, 3 tank upgrade, 4 capsules, 5 rockets. */
    public int purchaseType = 0;
    public String orderPrice;
    public String smsPort;
    public String smsText;
    public boolean smsEnabled = false;
    public boolean smsRequested = false;
    public boolean smsBusy = false;
    public boolean smsResult = false;
    public boolean smsDisabled = false;

    private Image menuImage = null;
    public String errorMessage = "ERROR";

    private Game() {

    }

    public static Game getInstance() {
        return instance;
    }

    /**
     * Initializes game objects and loads resources.
     */
    public final void initialize() {
        // Order matters: start() calls saveManager.load(), so the saveManager must exist first.
        // screenWidth and screenHeight must already be final because the buffer is sized from
        // them.
        saveManager = new SaveManager();
        buffer = Image.createImage(screenWidth, screenHeight);
        board = new Board();
        start();
        renderer = new BoardRenderer();
        // If "mn" is not queued, getImage reads the file directly.
        menuImage = resources.getImage("mn");
    }

    /**
     * Loads saved data and marks the game as ready.
     */
    public final void start() {

        saveManager.load();
        ready = true;
    }

    public final void stop() {
        saveManager.save();
    }

    /**
     * showScreen goes through screen, which must be set before an alert is raised.
     */
    public final void showMessage(String text, int returnState) {
        this.resultText = text;
        this.returnState = returnState;
        showScreen(MODE_SHOW_ERROR);
    }

    /**
     * Draws the menu image at the bottom-right corner of
     * the provided graphics object.
     */
    public final void drawLogo(Graphics g) {
        // Align the image with the bottom-right corner of the screen
        if (menuImage != null) {
            // The image is anchored top-left, so these offsets put its bottom-right corner on the
            // screen corner. For example, a 40 px image on a 128 px screen gets x = 88. An image
            // larger than the screen gives a negative offset.
            int x = this.screenWidth - menuImage.getWidth();
            int y = this.screenHeight - menuImage.getHeight();
            g.drawImage(menuImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Tiles the background over the screen, then writes the text, if there is one, at the top.
     */
    public final void drawHint(Graphics g, String text) {
        tileImage(g, background);
        if (text != null) {
            Screen.drawOutlinedText(g, text, screenWidth / 2, 2, 0xFFFFFF);
        }
    }

    public static void log(String s) {
        System.out.println(s);
    }

    public final void showScreen(int screen) {
        this.screen.forwardAction(screen);
    }

    /**
     * Vibrates the device if vibration is enabled.
     */
    public final void vibrate() {
        if (vibraOn) {
            // Display.vibrate takes milliseconds. display must be set when vibration is enabled.
            display.vibrate(300);
        }
    }

    /**
     * Tiles until the screen is covered, and the last row and column may overrun the edge. An
     * image with zero width or height would never advance the loop.
     */
    public final void tileImage(Graphics g, Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        for (int x = 0; x < screenWidth; x += w) {
            for (int y = 0; y < screenHeight; y += h) {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
