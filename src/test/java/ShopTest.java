/*
 * Tests the shop (screen 19) on the shared Game: the order each of its five items opens, with
 * purchaseType 1 to 5 in item order; what a paid order grants; the refusal shown when an item's
 * check fails; the editor help path; and scrolling a long MessageScreen text. A paid order is
 * simulated by setting purchaseType and the canvas's smsSent flag, then painting a frame, because
 * the real SMS send cannot succeed on this host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShopTest {
    private final Game game = Phone.game;

    /** Picks shop item n, counted from 0, and answers with the screen it leads to. */
    private Screen buy(int item) {
        assertTrue(Phone.show(19) instanceof ShopScreen);
        // Five UPs reach the first item, and the DOWNs then count from 0.
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.gameKey(Canvas.UP));
        }
        for (int i = 0; i < item; i++) {
            Phone.press(Phone.gameKey(Canvas.DOWN));
        }
        Phone.press(Phone.gameKey(Canvas.FIRE));
        return Phone.canvas.currentScreen;
    }

    private String message() {
        return (String) Phone.get(Phone.canvas.currentScreen, "message");
    }

    private void assertOrder(int item, int purchaseType, String text) {
        assertTrue(buy(item) instanceof MessageScreen);
        assertEquals(purchaseType, game.purchaseType);
        // Passes the shown text as the failure message, so a mismatch prints it.
        assertTrue(message(), message().startsWith(text));
    }

    @Test
    public void eachItemIsOrderedWhileItsCheckPasses() {
        Phone.newPlayer();
        game.gameBought = true;
        // stage 3 meets item 0's rule that the first three maps be cleared; the refusal test
        // starts at stage 0 instead.
        game.stage = 3;
        assertOrder(0, 1, "Заказать еще 15 уровней игры#(с 51 по 65)?#");
        assertOrder(1, 2, "Заказать редактор карт?#");
        assertOrder(2, 3, "Заказать улучшение оружия?#");
        assertOrder(3, 4, "Заказать защиту для танка?#");
        assertOrder(4, 5, "Заказать комплект разрывных ракет?#");

        ShopScreen shop = (ShopScreen) Phone.show(19);
        // One pixel into the third row is item 2, so the tap orders type 3 just as FIRE does.
        Phone.canvas.pointerPressed(120, shop.firstItemY + 2 * shop.itemHeight + 1);
        Phone.frames(1);
        assertTrue(Phone.canvas.currentScreen instanceof MessageScreen);
        assertEquals(3, game.purchaseType);
        Phone.newPlayer();
    }

    /** The test's own call stands for a delivered SMS: the next frame grants the ordered item. */
    private void paid(int purchaseType) {
        game.purchaseType = purchaseType;
        // smsSent is set directly on the canvas, as if the order's SMS had gone out.
        Phone.canvas.smsSent = true;
        Phone.frames(1);
    }

    @Test
    public void aPaidOrderGrantsItsItemOnTheNextFrame() {
        Phone.newPlayer();
        paid(1);
        assertEquals(1, game.cardsBought);
        paid(2);
        assertTrue(game.editorUnlocked);
        paid(3);
        assertEquals(3, game.armor);
        // The type 3 order gives armor 3 and raises lives from newPlayer's 2 to 5, leaving score
        // at 0.
        assertEquals(5, game.lives);
        assertEquals(0, game.score);
        paid(4);
        assertEquals(5, game.shields);
        paid(5);
        // The type 5 order gives 100 rockets and leaves cardsBought at 1.
        assertEquals(100, game.rockets);
        assertEquals(1, game.cardsBought);
        Phone.newPlayer();
    }

    @Test
    public void eachItemAnswersItsOwnCheckThenGoesBackToTheMenu() {
        Phone.newPlayer();
        game.gameBought = true;
        // At stage 0 after newPlayer, more maps are refused until the first three are cleared.
        buy(0);
        assertEquals("Прежде чем купить дополнительные карты, пожалуйста, пройдите первые три карты.", message());
        game.stage = 3;
        // Three packs is the most, so a fourth is refused.
        game.cardsBought = 3;
        buy(0);
        assertEquals("У вас куплены все возможные карты.", message());
        // armor 3, shields 5 and rockets 100, the amounts a paid order gives, are each refused as
        // already full.
        game.armor = 3;
        buy(2);
        assertEquals("У вас уже полностью улучшен танк.", message());
        game.shields = 5;
        buy(3);
        assertEquals("У танка уже есть защита (5 зарядов).", message());
        game.rockets = 100;
        buy(4);
        assertEquals("У танка уже есть ракеты (100 зарядов).", message());
        Phone.press(Phone.gameKey(Canvas.FIRE));
        assertTrue(Phone.canvas.currentScreen instanceof MenuScreen);
        Phone.newPlayer();
    }

    @Test
    public void anUnlockedEditorShowsItsHelpThenMapSelectionOpensIt() {
        Phone.newPlayer();
        game.gameBought = true;
        game.editorUnlocked = true;
        // With the editor unlocked, item 1 shows help instead of an order; FIRE goes on to map
        // selection, where FIRE opens the editor.
        buy(1);
        assertTrue(message().startsWith("Выберите карту для редактирования"));
        Phone.press(Phone.gameKey(Canvas.FIRE));
        assertTrue(Phone.canvas.currentScreen instanceof LevelSelectScreen);
        Phone.press(Phone.gameKey(Canvas.FIRE));
        assertTrue(Phone.canvas.currentScreen instanceof GameMapScreen);
        Phone.newPlayer();
    }

    @Test
    public void aTextLongerThanTheScreenScrollsWithUpAndDown() {
        Phone.newPlayer();
        // Thirty lines split by '#', more than fit on the screen.
        game.showMessage("1#2#3#4#5#6#7#8#9#10#11#12#13#14#15#16#17#18#19#20#21#22#23#24#25#26#27#28#29#30", 3);
        MessageScreen message = (MessageScreen) Phone.canvas.currentScreen;
        // Two frames pass before maxScroll is checked and keys are pressed.
        Phone.frames(2);
        assertTrue(message.maxScroll > 0);
        Phone.press(Phone.gameKey(Canvas.DOWN));
        Phone.press(Phone.gameKey(Canvas.DOWN));
        Phone.press(Phone.gameKey(Canvas.UP));
        // Two DOWNs and one UP leave scrollOffset at 2 - 1 = 1.
        assertEquals(new Integer(1), Phone.get(message, "scrollOffset"));
    }
}
