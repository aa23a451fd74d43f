/*
 * Chooses the menu's exit item with a score set just before, then checks that the MIDlet is no
 * longer current and that loading the save record gives the score back, so the save happened on
 * the way out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaves the MIDlet, so it runs in a JVM of its own (reuseForks is off). */
public class ExitTest {
    private final Game game = Phone.game;

    @Test
    public void exitSavesThenLeavesTheMidlet() {
        Phone.newPlayer();
        assertTrue(Phone.show(3) instanceof MenuScreen);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.gameKey(Canvas.DOWN));
        }
        game.score = 1234;
        Phone.press(Phone.gameKey(Canvas.FIRE));
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        game.score = 0;
        game.saveManager.load();
        assertEquals(1234, game.score);
    }
}
