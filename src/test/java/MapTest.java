/*
 * Covers map selection (screen 17) and the map editor (screen 18) on the shared Game: scrolling
 * and playing a cleared map, the pound key's check of editorUnlocked, placing, toggling and
 * generating tiles, restoring a shipped map, and saving progress and edited maps through
 * game.stop() and a reload. Tests that change maps end with newPlayer, unmarkLoaded on the edited
 * map and game.stop().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MapTest {
    private final Game game = Phone.game;

    private void key(int action) {
        Phone.press(Phone.gameKey(action));
    }

    /** Opens the editor on map n and places tile `tile` of the picker at the cursor's start, 13,13. */
    private GameMapScreen edit(int map, int tile) {
        game.currentLevel = map;
        GameMapScreen editor = (GameMapScreen) Phone.show(18);
        // Picker tiles are counted from 1, so tile 1 takes no RIGHT press and tile 4 takes three;
        // per the checks, 1 is brick, 3 forest and 4 water.
        for (int i = 1; i < tile; i++) {
            key(Canvas.RIGHT);
        }
        // Both FIRE presses are needed before the tile is in the grid at 13,13.
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        return editor;
    }

    @Test
    public void selectionPreviewsClearedMapsAndPlaysTheChosenOne() {
        Phone.newPlayer();
        game.stage = 2;
        LevelSelectScreen select = (LevelSelectScreen) Phone.show(17);
        key(Canvas.RIGHT);
        // With stage 2, the first RIGHT leaves scrollOffset at 2.
        assertEquals(new Integer(2), Phone.get(select, "scrollOffset"));
        key(Canvas.LEFT);
        key(Canvas.LEFT);
        key(Canvas.LEFT);
        // Three LEFTs from 2 stop at 0: the offset does not go below zero.
        assertEquals(new Integer(0), Phone.get(select, "scrollOffset"));
        // One RIGHT from 0, then FIRE, starts map 1.
        key(Canvas.RIGHT);
        key(Canvas.FIRE);
        assertTrue(Phone.canvas.currentScreen instanceof BattleScreen);
        assertEquals(1, game.currentLevel);
    }

    @Test
    public void poundOpensTheEditorOnlyOnceItIsUnlocked() {
        Phone.newPlayer();
        game.stage = 1;
        Phone.show(17);
        Phone.press(Canvas.KEY_POUND);
        // With the editor locked, pound opens the order for purchaseType 2, the same type as the
        // shop's editor item.
        assertTrue(Phone.canvas.currentScreen instanceof MessageScreen);
        assertEquals(2, game.purchaseType);
        game.editorUnlocked = true;
        Phone.show(17);
        Phone.press(Canvas.KEY_POUND);
        assertTrue(Phone.canvas.currentScreen instanceof GameMapScreen);
        Phone.newPlayer();
    }

    @Test
    public void theEditorPlacesTilesSwitchesModesGeneratesAndPlays() {
        Phone.newPlayer();
        game.editorUnlocked = true;
        GameMapScreen editor = edit(0, 1);
        assertEquals(Game.TILE_BRICK, game.board.grid[13][13]);
        assertTrue(game.settingsDirty);
        // Reloading map 0 still gives the brick, because initField serves the edited map, not the
        // shipped one.
        game.board.initField(0);
        assertEquals(Game.TILE_BRICK, game.board.grid[13][13]);

        // 0 switches selectMode on and off; with it off, LEFT moves the cursor from 13 to 12.
        Phone.press(Canvas.KEY_NUM0);
        assertTrue(editor.selectMode);
        Phone.press(Canvas.KEY_NUM0);
        assertFalse(editor.selectMode);
        key(Canvas.LEFT);
        assertEquals(12, editor.cursorX);

        // Copies each column, because cloning only the outer array would share the rows the
        // generator changes, and the comparison could never fail.
        int[][] before = new int[26][];
        for (int x = 0; x < 26; x++) {
            before[x] = (int[]) game.board.grid[x].clone();
        }
        // Pound generates a new map, and any change to the grid counts.
        Phone.press(Canvas.KEY_POUND);
        assertFalse(java.util.Arrays.deepEquals(before, game.board.grid));

        // Star plays the map being edited, here map 0.
        Phone.press(Canvas.KEY_STAR);
        assertTrue(Phone.canvas.currentScreen instanceof BattleScreen);
        assertEquals(0, game.currentLevel);

        // The edit is stored when the menu is reached.
        Phone.show(3);
        assertFalse(game.settingsDirty);
        Phone.newPlayer();
        game.board.unmarkLoaded(0);
        game.stop();
    }

    /**
     * The timeout turns a blockOffset call that never returns into a failure.
     */
    @Test(timeout = 5000)
    public void aPackOfOneMapServesThatMapForEveryMapNumber() {
        Board board = new Board();
        // With packedData just one map long, map 2's block must fall on offset 0, the only block
        // there is.
        board.packedData = new int[Board.BOARD_SIZE];
        assertEquals(0, board.blockOffset(2));
    }

    @Test
    public void zeroPutsTheSelectedMapBackAndKeepsTheOtherEdits() {
        Phone.newPlayer();
        game.editorUnlocked = true;
        game.board.initField(1);
        // Map 1's shipped tile at 13,13, kept before both maps get water there.
        int shipped = game.board.grid[13][13];
        edit(0, 4);
        edit(1, 4);
        assertEquals(Game.TILE_WATER, game.board.grid[13][13]);
        game.stage = 1;
        game.showEditorHint = true;
        Phone.show(17);
        // 0 on the selection screen restores only the selected map 1, while map 0 keeps its water.
        Phone.press(Canvas.KEY_NUM0);
        game.board.initField(1);
        assertEquals(shipped, game.board.grid[13][13]);
        game.board.initField(0);
        assertEquals(Game.TILE_WATER, game.board.grid[13][13]);
        Phone.newPlayer();
        game.board.unmarkLoaded(0);
        game.stop();
    }

    @Test
    public void progressPurchasesSettingsAndEditedMapsComeBackAfterARestart() {
        Phone.newPlayer();
        game.editorUnlocked = true;
        edit(2, 3);
        game.stage = 7;
        game.lives = 4;
        game.score = 4200;
        game.armor = 2;
        game.shields = 3;
        game.rockets = 40;
        game.cardsBought = 1;
        game.gameBought = true;
        game.vibraOn = false;
        // stop() is expected to write progress, purchases, settings and the map 2 edit to the
        // record store.
        game.stop();

        // newPlayer wipes the fields and the edited cell is cleared, so each value checked next
        // can only come back through reloadData.
        Phone.newPlayer();
        game.board.initField(2);
        game.board.grid[13][13] = 0;
        game.board.reloadData();

        assertEquals(7, game.stage);
        assertEquals(4, game.lives);
        assertEquals(4200, game.score);
        assertEquals(2, game.armor);
        assertEquals(3, game.shields);
        assertEquals(40, game.rockets);
        assertEquals(1, game.cardsBought);
        assertTrue(game.gameBought);
        assertTrue(game.editorUnlocked);
        assertFalse(game.vibraOn);
        game.board.initField(2);
        // Tile 3 of the picker is forest.
        assertEquals(Game.TILE_FOREST, game.board.grid[13][13]);
        assertNotEquals(0, game.board.loadedCount);
        Phone.newPlayer();
        game.board.unmarkLoaded(2);
        game.stop();
    }
}
