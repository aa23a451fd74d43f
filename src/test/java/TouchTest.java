/*
 * Drives BattleScreen by pointer and soft keys on the empty map 1, and checks that pausing the
 * MIDlet stops frames. Taps below y 280 hit the control panel and taps above it hit the game area,
 * each held for a counted number of painted frames; pause and resume are measured by the battle's
 * tickCount over real sleeps, because then the MIDlet's own painting, not Phone.frames, advances
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** On a 240x400 screen the game area is 240x280 and the panel under it 240x120. */
public class TouchTest {
    private final Game game = Phone.game;

    /**
     * One frame is painted after the release, so a tap held for 0 frames still takes effect.
     */
    private void tap(int x, int y, int frames) {
        Phone.canvas.pointerPressed(x, y);
        Phone.frames(frames);
        Phone.canvas.pointerReleased(x, y);
        Phone.frames(1);
    }

    @Test
    public void thePanelSteersByItsDiagonalsFiresAndOpensTheMenu() {
        BattleScreen battle = Phone.emptyField();
        Position player = (Position) Phone.get(battle, "player");
        // 160,290, in the panel's top part, steers up, and movement stops once the pointer is
        // released.
        tap(160, 290, 10);
        assertTrue(player.y < 10);
        int y = player.y;
        Phone.frames(10);
        assertEquals(y, player.y);
        // 85,340 steers left and 235,340 steers right, so ten frames each way bring x back to 10.
        tap(85, 340, 10);
        assertTrue(player.x < 10);
        tap(235, 340, 10);
        assertEquals(10, player.x);

        Mover[] shells = (Mover[]) Phone.get(battle, "shells");
        // 40,380 fires, and exactly one shell is in flight after the tap.
        tap(40, 380, 0);
        int flying = 0;
        for (int i = 0; i < shells.length; i++) {
            flying += shells[i].alive ? 1 : 0;
        }
        assertEquals(1, flying);

        // 40,290 opens the menu.
        tap(40, 290, 0);
        assertTrue(Phone.canvas.currentScreen instanceof MenuScreen);
    }

    @Test
    public void tapsOnTheGameAreaSteerTowardsTheNearestEdge() {
        Position player = (Position) Phone.get(Phone.emptyField(), "player");
        // In the game area, 20,250 is 20 from the left edge and 30 from the bottom, so the tank
        // goes left; 230,250 is 10 from the right, so it goes right, with y staying 10.
        tap(20, 250, 10);
        assertTrue(player.x < 10);
        assertEquals(10, player.y);
        int x = player.x;
        tap(230, 250, 10);
        assertTrue(player.x > x);
        assertEquals(10, player.y);
    }

    @Test
    public void theCornerButtonAndTheSoftKeysOpenTheMenu() {
        Phone.emptyField();
        // 235,275 is the corner of the game area, and -6 and -7 are the soft keys.
        tap(235, 275, 0);
        assertTrue(Phone.canvas.currentScreen instanceof MenuScreen);
        Phone.emptyField();
        Phone.press(-6);
        assertTrue(Phone.canvas.currentScreen instanceof MenuScreen);
        Phone.emptyField();
        Phone.press(-7);
        assertTrue(Phone.canvas.currentScreen instanceof MenuScreen);
    }

    @Test
    public void pauseAndResumeLeaveTheGameWhereItWas() throws InterruptedException {
        BattleScreen battle = Phone.emptyField();
        game.currentLevel = 1;
        game.score = 700;
        Phone.midlet.pauseApp();
        // The host may keep the canvas on show while the MIDlet is paused: no frame may pass.
        Display.getDisplay(Phone.midlet).setCurrent(Phone.canvas);
        // No tick may pass over 400 ms while the MIDlet is paused, even though the canvas is
        // shown.
        Thread.sleep(400);
        int ticks = battle.tickCount;
        Thread.sleep(400);
        assertEquals(ticks, battle.tickCount);
        // After resume the ticks advance again; hide() takes the canvas off show so later tests
        // paint it alone, and the game resumes on the same screen with its level and score.
        Phone.midlet.startApp();
        Thread.sleep(400);
        Phone.hide();
        assertTrue(battle.tickCount > ticks);
        assertSame(battle, Phone.canvas.currentScreen);
        assertSame(Phone.canvas, game.screen);
        assertEquals(1, game.currentLevel);
        assertEquals(700, game.score);
    }
}
