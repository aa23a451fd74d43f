/*
 * Checks the launch that Phone.start runs once, recorded in Phone.screensSeen: splash, then
 * loading, ending on the menu. It also checks the 240x280 game area on the 240x400 screen, the
 * game ready with board, renderer and background, and the resources holding twelve tank images,
 * tank00 to tank23, each 17 pixels wide, plus md9 and mn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenLoadingThenMenuWithEveryImage() {
        Phone.start();
        assertEquals(SplashScreen.class, Phone.screensSeen.elementAt(0));
        assertEquals(LoadingScreen.class, Phone.screensSeen.elementAt(1));
        assertEquals(MenuScreen.class, Phone.screensSeen.lastElement());
        Game game = Phone.game;
        assertEquals(240, game.screenWidth);
        assertEquals(280, game.screenHeight);
        assertTrue(game.ready);
        assertNotNull(game.board);
        assertNotNull(game.renderer);
        assertNotNull(game.background);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                assertEquals(17, game.resources.getImage("tank" + i + j).getWidth());
            }
        }
        assertNotNull(game.resources.getImage("md9"));
        assertNotNull(game.resources.getImage("mn"));
    }
}
