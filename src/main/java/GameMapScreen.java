/*
 * Map editor screen: the player picks a tile from a palette (selectMode) or moves a cursor that
 * wraps over 26 columns and rows, and FIRE writes the chosen tile into game.board.grid. Each
 * change that is written is saved to the current level slot and loaded back through initField.
 * render keeps the terrain, board and forest layers cached in game.buffer and rebuilds them only
 * after needsRedraw is set, then draws the palette or the cursor on top every frame. Key and
 * pointer handlers both finish with System.gc().
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameMapScreen extends Screen {
    
    public int cursorX, cursorY;
    public boolean selectMode;
    public int selectedTile;

    /**
     * Loads the current level into the board and opens in the palette with tile 1 selected, with
     * the cursor at 13,13, the middle of the 26-cell wrap range.
     */
    public final void resetState() {
        super.resetState();
        game.board.initField(game.currentLevel);
        cursorX = 13;
        cursorY = 13;
        selectMode = true;
        selectedTile = 1;
    }

    public final void render(Graphics g) {
        // The map picture is rebuilt into game.buffer only when needsRedraw is set. Every other
        // frame it just blits the cached image.
        if (needsRedraw) {
            game.renderer.layout();
            Graphics img = game.buffer.getGraphics();
            game.renderer.drawTerrain(img);
            game.renderer.drawBoard(img);
            game.renderer.drawForest(img);
            needsRedraw = false;
        }
        g.drawImage(game.buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (selectMode) {
            game.renderer.drawMenu(g, selectedTile, tickCount);
        } else {
            game.renderer.drawCursor(g, cursorX, cursorY, tickCount);
            drawHints(g);
        }
        game.drawLogo(g);
    }

    private void drawHints(Graphics g) {
        // The extra 4 px keeps the bottom hint line clear of the screen edge.
        int lineH = g.getFont().getHeight() + 4;
        g.setColor(0xFFFFFF);
        g.drawString("* - играть карту", game.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
        g.drawString("# - создать карту", game.screenWidth / 2, game.screenHeight - lineH,
                Graphics.HCENTER | Graphics.TOP);
    }

    public final void onPointer(int px, int py) {
        // A tap above the renderer's top margin acts like '*', and a tap below height minus that
        // margin acts like '#'. Any other tap only forces the cached map to be rebuilt.
        if (py < game.renderer.topMargin) {
            saveMap();
            return;
        }
        if (py > height - game.renderer.topMargin) {
            playMap();
            return;
        }
        needsRedraw = true;
        System.gc();
    }

    /**
     * Maps the palette index to a grid value: 1 to 4 map to themselves, 5 to 7 map to 50 to 52,
     * and index 0 writes 0. Returns false when the cell already holds that value, and onKey then
     * goes back to the palette without saving.
     */
    private boolean placeTile() {
        int tile = 0;
        switch (selectedTile) {
            case 1: tile = 1;  break;
            case 2: tile = 2; break;
            case 3: tile = 3; break;
            case 4: tile = 4; break;
            case 5: tile = 50;  break;
            case 6: tile = 51; break;
            case 7: tile = 52; break;
            default: break;
        }
        if (game.board.grid[cursorX][cursorY] == tile) return false;
        game.board.grid[cursorX][cursorY] = tile;
        return true;
    }

    private void moveCursor(int dx, int dy) {
        if (!selectMode) {
            // Adding sz before % keeps a step of -1 from going negative, so x 0 with dx -1 gives
            // (0 + 26 - 1) % 26 = 25.
            int sz = 26;
            cursorX = (cursorX + sz + dx) % sz;
            cursorY = (cursorY + sz + dy) % sz;
        } else {
            // In the palette only dx moves the selection, which wraps over 0 to 7. UP and DOWN
            // pass dx 0 and leave it unchanged.
            selectedTile = (selectedTile + 8 + dx) % 8;
        }
    }

    /**
     * The board is saved to the current level before game.stop() and the switch to screen 11, so
     * the edits are stored before the screen is left.
     */
    private void saveMap() {
        game.board.saveLevel(game.currentLevel);
        game.stop();
        game.showScreen(11);
    }

    private void playMap() {
        // The board is regenerated and saved first, then reloaded through initField, so the
        // displayed field comes from the saved level.
        game.board.generateLevel();
        game.board.saveLevel(game.currentLevel);
        game.board.initField(game.currentLevel);
        game.stop();
        needsRedraw = true;
    }

    public final void onKey(int action) {
        switch (action) {
            case Canvas.UP:
                moveCursor(0, -1);
                break;
            case Canvas.LEFT:
                moveCursor(-1, 0);
                break;
            case Canvas.DOWN:
                moveCursor(0, 1);
                break;
            case Canvas.RIGHT:
                moveCursor(1, 0);
                break;
            // The first FIRE leaves the palette for the board. Each later FIRE places the tile,
            // and a FIRE on a cell that already holds it returns to the palette.
            case Canvas.FIRE:
                if (selectMode) {
                    selectMode = false;
                    return;
                }
                if (!placeTile()) {
                    selectMode = true;
                    return;
                }
                // Each placed tile is saved immediately and loaded back, and settingsDirty is set
                // after every saved change.
                game.board.saveLevel(game.currentLevel);
                game.settingsDirty = true;
                game.board.initField(game.currentLevel);
                needsRedraw = true;
                break;
            case '*':
                saveMap();
                break;
            case '#':
                playMap();
                break;
            case '0':
                selectMode = !selectMode;
                break;
            default:
                break;
        }
        System.gc();
    }

    public final void tick() {
        super.tick();
    }
}
