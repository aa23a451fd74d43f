/*
 * Plays BattleScreen headlessly through Phone: each test resets to an empty map 1 or to a new
 * player, steers with game keys held for a counted number of painted frames, then checks the
 * player's Position, board cells, score, lives, map number or current screen. Every test shares
 * the one Game from Phone.game, and private battle fields are read and set by reflection through
 * Phone.get and Phone.put.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class BattleTest {
    private final Game game = Phone.game;
    private BattleScreen battle;
    private Position player;

    /**
     * Rebuilds the empty map 1 and picks up its private player Position, which the helpers and
     * checks below read.
     */
    private void emptyField() {
        battle = Phone.emptyField();
        player = (Position) Phone.get(battle, "player");
    }

    /**
     * Keeps the action's key down while the given number of frames are painted, then releases it,
     * so movement is measured in frames, not in time.
     */
    private void hold(int action, int frames) {
        int key = Phone.gameKey(action);
        Phone.canvas.keyPressed(key);
        Phone.frames(frames);
        Phone.canvas.keyReleased(key);
    }

    /**
     * Reuses the first entry of the private enemies array: it spawns at x,y as tank type 0 with
     * one hit left, which the shell test expects a single shot to use up.
     */
    private EnemyTank enemyAt(int x, int y) {
        EnemyTank enemy = ((EnemyTank[]) Phone.get(battle, "enemies"))[0];
        enemy.spawnAt(x, y);
        enemy.tankType = 0;
        enemy.hitsLeft = 1;
        return enemy;
    }

    @Test
    public void wallsWaterAndTanksBlockTheTankButForestDoesNot() {
        emptyField();
        // Fills x 9 on rows 10 and 11, the cells just left of the player at 10,10; steel and then
        // water leave x at 10, while forest lets the tank pass.
        game.board.fillArea(9, 10, 1, 2, Game.TILE_STEEL);
        hold(Canvas.LEFT, 10);
        assertEquals(10, player.x);
        game.board.fillArea(9, 10, 1, 2, Game.TILE_WATER);
        hold(Canvas.LEFT, 10);
        assertEquals(10, player.x);
        game.board.fillArea(9, 10, 1, 2, Game.TILE_FOREST);
        hold(Canvas.LEFT, 10);
        assertTrue(player.x < 10);

        // An enemy in the player's column at row 6 halts the upward move at y 8, while moving down
        // meets nothing.
        enemyAt(player.x, 6);
        hold(Canvas.UP, 20);
        assertEquals(8, player.y);
        hold(Canvas.DOWN, 10);
        assertTrue(player.y > 8);
    }

    @Test
    public void shellsBreakBricksStopAtSteelAndDestroyTanksThatDropBonuses() {
        emptyField();
        // Bricks at x 10 and 11 on row 7 lie in the path of the shell fired up from 10,10, and one
        // shot clears both.
        game.board.fillArea(10, 7, 2, 1, Game.TILE_BRICK);
        Phone.press(Phone.gameKey(Canvas.FIRE));
        Phone.frames(15);
        assertEquals(0, game.board.grid[10][7]);
        assertEquals(0, game.board.grid[11][7]);

        game.board.fillArea(10, 7, 2, 1, Game.TILE_STEEL);
        Phone.press(Phone.gameKey(Canvas.FIRE));
        Phone.frames(15);
        assertEquals(Game.TILE_STEEL, game.board.grid[10][7]);

        // Clearing the row lets the next shot reach the enemy at 10,5; the 5 key fires just as
        // FIRE does.
        game.board.fillArea(10, 7, 2, 1, 0);
        EnemyTank enemy = enemyAt(10, 5);
        enemy.hasBonus = true;
        Phone.press(Canvas.KEY_NUM5);
        Phone.frames(15);
        assertFalse(enemy.alive);
        assertEquals(100, game.score);
        // On the first map, with no rockets left, the bonus dropped is ten rockets.
        hold(Canvas.UP, 25);
        // Driving up for 25 frames picks up the dropped bonus, worth 500: 100 for the kill plus
        // 500 makes 600.
        assertEquals(600, game.score);
        assertEquals(10, game.rockets);
    }

    @Test
    public void losingTheLastLifeVibratesEndsInTheBlastThenTheMenu() throws Exception {
        emptyField();
        game.lives = 0;
        // Swaps MicroEmulator's static device for a proxy that counts vibrate calls and passes
        // every call on to the real device.
        Field deviceField = DeviceFactory.class.getDeclaredField("device");
        deviceField.setAccessible(true);
        final Device device = DeviceFactory.getDevice();
        final int[] vibrations = {0};
        deviceField.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("vibrate")) {
                            vibrations[0]++;
                        }
                        return method.invoke(device, args);
                    }
                }));
        try {
            // The plane's rocket sweeps the player's row.
            battle.startDelay = 1;
            Phone.frames(80);
        } finally {
            // Puts the real device back even if painting throws, so later tests do not run through
            // the proxy.
            deviceField.set(null, device);
        }
        // Losing with 0 lives leaves -1 after exactly one vibration, and the battle screen stays
        // up while the blast plays; the menu follows within 110 more frames.
        assertEquals(-1, game.lives);
        assertEquals(1, vibrations[0]);
        assertTrue(Phone.canvas.currentScreen == battle);
        Phone.frames(110);
        assertTrue(Phone.canvas.currentScreen instanceof MenuScreen);
    }

    @Test
    public void destroyingEveryEnemyStartsTheNextMapWithProgressSaved() {
        emptyField();
        // Zeroing all three pieceCounts entries leaves no enemy to come, so the map counts as
        // cleared.
        game.board.pieceCounts[0] = 0;
        game.board.pieceCounts[1] = 0;
        game.board.pieceCounts[2] = 0;
        // The next map starts after a pause: the level is still 0 after 78 frames and is 1 by 80.
        Phone.frames(78);
        assertEquals(0, game.currentLevel);
        Phone.frames(2);
        assertEquals(1, game.currentLevel);
        assertEquals(1, game.stage);
        assertTrue(Phone.canvas.currentScreen == battle);
        // Zeroing stage in memory and loading again shows the record already held stage 1 when the
        // map changed.
        game.stage = 0;
        game.saveManager.load();
        assertEquals(1, game.stage);
    }

    @Test
    public void theTrialGoesRoundThreeMapsAndEachPackIsOrderedFirst() {
        Phone.newPlayer();
        // Without the game bought, the trial goes round three maps, so map 4 comes back as map 1.
        game.currentLevel = 4;
        assertTrue(Phone.show(11) instanceof BattleScreen);
        assertEquals(1, game.currentLevel);

        game.gameBought = true;
        // With the game bought but no pack, map 50 asks for order type 1; one pack lets it play,
        // and map 65 asks again.
        game.currentLevel = 50;
        assertTrue(Phone.show(11) instanceof MessageScreen);
        assertEquals(1, game.purchaseType);
        game.cardsBought = 1;
        assertTrue(Phone.show(11) instanceof BattleScreen);
        game.currentLevel = 65;
        assertTrue(Phone.show(11) instanceof MessageScreen);
        // Resets the purchases so they do not carry into later tests.
        Phone.newPlayer();
    }

    @Test
    public void poundPausesAndStarTogglesAutoFire() {
        emptyField();
        // While paused, ten frames of UP leave y at 10; the second pound resumes play.
        Phone.press(Canvas.KEY_POUND);
        assertTrue(battle.paused);
        hold(Canvas.UP, 10);
        assertEquals(10, player.y);
        Phone.press(Canvas.KEY_POUND);
        hold(Canvas.UP, 10);
        assertTrue(player.y < 10);

        // Bricks cover rows 0 to 4 across the whole width; with FIRE never pressed, only auto-fire
        // can have emptied rows 3 and 2 above the player.
        game.board.fillArea(0, 0, 26, 5, Game.TILE_BRICK);
        // keyPressed alone keeps star held through the 60 frames, and auto-fire lasts only while
        // it is held.
        Phone.canvas.keyPressed(Canvas.KEY_STAR);
        assertTrue(battle.autoFire);
        Phone.frames(60);
        Phone.canvas.keyReleased(Canvas.KEY_STAR);
        assertFalse(battle.autoFire);
        assertTrue(game.board.grid[player.x][3] == 0 && game.board.grid[player.x][2] == 0);
    }

    @Test
    public void aTankComesOutOfItsSlotOnTheCellWhateverTheLastOneLeftBehind() {
        emptyField();
        EnemyTank enemy = enemyAt(10, 5);
        // A leftover shiftX of 3 must not offset the new tank: it has to appear exactly on the
        // current slot's cell.
        enemy.shiftX = 3;
        enemy.alive = false;
        game.board.pieceCounts[0] = 1;
        game.board.pieceCounts[1] = 0;
        game.board.pieceCounts[2] = 0;
        // freezeTimer 0 undoes emptyField's freeze, one enemy is queued, and a countdown of 21
        // runs out within the 22 frames.
        Phone.put(battle, "freezeTimer", new Integer(0));
        battle.spawnCountdown = 21;
        Phone.frames(22);
        assertTrue(enemy.alive);
        Slot slot = game.board.slots[game.board.currentSlot];
        assertEquals(slot.x, enemy.x);
        assertEquals(slot.y, enemy.y);
        boolean moved = false;
        // The tank must leave the slot's cell at least once in 40 frames, which shows it is free
        // to move.
        for (int i = 0; i < 40; i++) {
            Phone.frames(1);
            moved |= enemy.x != slot.x || enemy.y != slot.y;
        }
        assertTrue(moved);
    }
}
