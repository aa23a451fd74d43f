import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts TN once in a headless MicroEmulator with a 240x400 screen and its record store in memory,
 * then drives the game's canvas frame by frame, as the host's paint calls do.
 */
final class Phone {
    static final Game game = Game.getInstance();
    static TN midlet;
    static ScreenManager canvas;
    /** Each screen class the start went through, in order. */
    static final Vector screensSeen = new Vector();
    private static Graphics graphics;

    /**
     * Synchronized and guarded by midlet, so the emulator starts once per JVM whichever test comes
     * first.
     */
    static synchronized void start() {
        if (midlet != null) {
            return;
        }
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "400", "TN",
                "--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF"});
        midlet = (TN) MIDletBridge.getCurrentMIDlet();
        canvas = game.screen;
        // Hidden before the first frame, so only the test paints the canvas from here on.
        hide();
        graphics = Image.createImage(240, 400).getGraphics();
        // Gives up after 1000 frames; the tests' own asserts then fail.
        for (int i = 0; i < 1000 && !(canvas.currentScreen instanceof MenuScreen); i++) {
            frames(1);
        }
        // The loop stops as soon as the menu is current, before frames can record it, so it is
        // added here.
        screensSeen.addElement(MenuScreen.class);
    }

    /**
     * Shows another screen in the canvas's place, so that only the test paints the canvas: the
     * worker thread's repaints no longer reach it.
     */
    static void hide() {
        Display.getDisplay(midlet).setCurrent(new Form("tests"));
        // Waits up to 500 × 10 ms, 5 seconds, for the canvas to leave the display.
        for (int i = 0; i < 500 && canvas.isShown(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            Screen current = canvas.currentScreen;
            // Only a change of screen is recorded, so many frames on one screen count once.
            if (screensSeen.isEmpty() || screensSeen.lastElement() != current.getClass()) {
                screensSeen.addElement(current.getClass());
            }
            canvas.paint(graphics);
        }
    }

    /** Opens screen n as the game does, and paints one frame of it. */
    static Screen show(int n) {
        start();
        game.showScreen(n);
        frames(1);
        return canvas.currentScreen;
    }

    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        // Press and release come before the frame, so the frame sees a key that is already up.
        frames(1);
    }

    static int gameKey(int action) {
        return canvas.getKeyCode(action);
    }

    /** Puts the shared game back to a new player's state: nothing bought, nothing cleared. */
    static void newPlayer() {
        start();
        game.gameBought = false;
        game.editorUnlocked = false;
        game.cardsBought = 0;
        game.armor = 0;
        game.shields = 0;
        game.rockets = 0;
        game.stage = 0;
        game.currentLevel = 0;
        game.lives = 2;
        game.score = 0;
        game.showEditorHint = false;
        game.purchaseType = 0;
        game.vibraOn = true;
    }

    /** Map 1 with every tile cleared, enemies frozen and none to come, the player at 10,10 facing up. */
    static BattleScreen emptyField() {
        newPlayer();
        BattleScreen battle = (BattleScreen) show(11);
        // The field is 26 by 26 cells.
        for (int x = 0; x < 26; x++) {
            for (int y = 0; y < 26; y++) {
                game.board.grid[x][y] = 0;
            }
        }
        // The large counts keep enemies, and the plane, away for far longer than any test runs.
        battle.spawnCountdown = 100000;
        battle.startDelay = 100000;
        put(battle, "freezeTimer", new Integer(100000));
        put(battle, "shieldActive", Boolean.FALSE);
        ((Position) get(battle, "player")).spawnAt(10, 10);
        put(battle, "facing", new Integer(1));
        return battle;
    }

    static Object get(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared on the object's own class, not inherited
            // ones.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            // A misspelt field name fails the test rather than being ignored.
            throw new AssertionError(e);
        }
    }

    static void put(Object owner, String name, Object value) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
