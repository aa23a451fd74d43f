/*
 * Drives the main menu (screen 3) with game keys and one tap: starting play, the vibration toggle
 * and its save, and the buy-game item. Its SMS order fails here because the host's SMS connection
 * throws on every send, so the game stays unbought.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
    private final Game game = Phone.game;

    /** Opens the menu on item n, counted from 0. */
    private void menuAt(int item) {
        Phone.newPlayer();
        assertTrue(Phone.show(3) instanceof MenuScreen);
        // Five UPs reach the top before the DOWNs count the item from 0.
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.gameKey(Canvas.UP));
        }
        for (int i = 0; i < item; i++) {
            Phone.press(Phone.gameKey(Canvas.DOWN));
        }
    }

    private String message() {
        // Reads the private message field of whatever screen is shown; Phone.get throws
        // AssertionError if that screen has none.
        return (String) Phone.get(Phone.canvas.currentScreen, "message");
    }

    @Test
    public void startWithNothingClearedGoesStraightToPlay() {
        menuAt(0);
        Phone.press(Phone.gameKey(Canvas.FIRE));
        Phone.frames(1);
        assertTrue(Phone.canvas.currentScreen instanceof BattleScreen);
    }

    @Test
    public void vibraToggleIsKeptInTheRecord() {
        menuAt(1);
        Phone.press(Phone.gameKey(Canvas.FIRE));
        assertFalse(game.vibraOn);
        game.vibraOn = true;
        // Loading after setting true in memory shows that off was saved at once.
        game.saveManager.load();
        assertFalse(game.vibraOn);
        MenuScreen menu = (MenuScreen) Phone.canvas.currentScreen;
        // itemsTop + itemHeight + 1 lies one pixel into the second row, item 1, so the tap turns
        // vibration back on.
        Phone.canvas.pointerPressed(120, menu.itemsTop + menu.itemHeight + 1);
        assertTrue(game.vibraOn);
    }

    @Test
    public void buyingTheGameShowsTheOrderAndTheSmsCannotBeSent() throws InterruptedException {
        menuAt(2);
        // An order left over from elsewhere, such as the editor's, is not the game's.
        game.purchaseType = 2;
        Phone.press(Phone.gameKey(Canvas.FIRE));
        assertTrue(Phone.canvas.currentScreen instanceof MessageScreen);
        // The game order sets purchaseType 0, replacing the stale 2.
        assertEquals(0, game.purchaseType);
        assertTrue(message().indexOf("Стоимость заказа: #15 рублей.") > 0);
        Phone.frames(25);
        Phone.press(Phone.gameKey(Canvas.FIRE));
        Phone.frames(2);
        assertTrue(message().startsWith("Отправляется заказ по SMS."));
        // The send's result arrives while frames are being painted, so up to 100 frames with 20 ms
        // sleeps, about 2 s, wait for the message to stop reading as sending.
        for (int i = 0; i < 100 && message().startsWith("Отправляется"); i++) {
            Phone.frames(1);
            Thread.sleep(20);
        }
        assertTrue(message().startsWith("Не получилось отправить SMS."));
        assertFalse(game.gameBought);
        // FIRE on the failure message returns to the menu.
        Phone.press(Phone.gameKey(Canvas.FIRE));
        assertTrue(Phone.canvas.currentScreen instanceof MenuScreen);
    }

    @Test
    public void theShopOpensOnceTheGameIsBought() {
        menuAt(2);
        game.gameBought = true;
        Phone.press(Phone.gameKey(Canvas.FIRE));
        assertTrue(Phone.canvas.currentScreen instanceof ShopScreen);
        Phone.newPlayer();
    }
}
