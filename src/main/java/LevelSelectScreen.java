/*
 * Level picker that previews the highlighted level's map full-screen, under a title bar and above
 * a five-slot strip of level numbers, with arrow and centre images drawn over it. Keys and taps
 * move the highlight within 0 to game.stage and set needsRedraw, so the next render loads that
 * level into game.board and draws it. Confirming stores the index in game.currentLevel and changes
 * screen. The three images are fetched from game.resources once, when the screen is built.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level picker. scrollOffset is the highlighted level, in the range 0 to stage. The map
 * preview is re-rendered only when needsRedraw is set.
 */
public final class LevelSelectScreen extends Screen {
    
    private int scrollOffset = 0;
    private int scrollLimit = 20;
    private Image leftArrow;
    private Image rightArrow;
    private Image centerIcon;

    {
        leftArrow = game.resources.getImage("lvll");
        rightArrow = game.resources.getImage("lvlr");
        centerIcon = game.resources.getImage("lvlo");
    }

    public final void resetState() {
        super.resetState();
        // Opens on the last index, stage, which is one past the maps cleared.
        scrollLimit = game.stage + 10;
        scrollOffset = game.stage;
    }

    private void renderMap(Graphics g) {
        // Loading scrollOffset into game.board before layout makes the preview show the
        // highlighted level, and it replaces whatever level the board held before.
        game.board.initField(scrollOffset);
        game.renderer.layout();
        game.renderer.drawTerrain(g);
        game.renderer.drawBoard(g);
        game.renderer.drawForest(g);
    }

    public final void render(Graphics g) {
        // With no redraw pending nothing is painted, and the frame already drawn into the graphics
        // target is left as it was.
        if (!needsRedraw) return;
        needsRedraw = false;
        Font font = g.getFont();
        int stripH = font.getHeight() + 4;
        int centerX = 0;
        int centerY = 0;
        renderMap(g);
        drawLevelStrip(g, stripH);
        // All three images share one top edge, centred vertically on the centre icon's height. The
        // right arrow is placed using its own width, so it ends 5 px from the right edge just as
        // the left arrow starts 5 px in.
        int arrowY = (game.screenHeight - centerIcon.getHeight()) / 2;
        g.drawImage(centerIcon, (game.screenWidth / 2), arrowY, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(leftArrow, 5, arrowY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(rightArrow, game.screenWidth - 5 - rightArrow.getWidth(), arrowY, Graphics.LEFT | Graphics.TOP);
        game.drawLogo(g);
    }

    private void drawLevelStrip(Graphics g, int stripH) {
        int bottomY = game.screenHeight - stripH;

        // top bar
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, game.screenWidth, stripH);
        g.setColor(0xCCCCCC);
        g.fillRect(0, 1, game.screenWidth, stripH - 2);
        g.setColor(0x000000);
        g.drawString("выберите карту",
                game.screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);

        // bottom bar
        g.setColor(0xFFFFFF);
        g.fillRect(0, bottomY, game.screenWidth, stripH);
        g.setColor(0xCCCCCC);
        g.fillRect(0, bottomY + 1, game.screenWidth, stripH - 2);

        // The five slots show levels scrollOffset-2 to scrollOffset+2, with the highlighted level
        // in slot 2. Slot i is centred at (2i+1)/10 of the width. With width 240, cellW is 24,
        // slot 2 is centred at 120, and its fill starts at x 97 and is 46 px wide.
        int cellW = game.screenWidth / 10;
        for (int i = 0; i < 5; i++) {
            int idx = scrollOffset - 2 + i;
            int centerX = game.screenWidth * (1 + 2 * i) / 10;
            // Negative indexes before the first level are skipped. Indexes past stage are
            // drawn only as grey labels.
            if (idx < 0) continue;
            // The yellow fill, or red in the centre slot, is drawn only for levels up to stage.
            // The label is grey past stage, black up to stage, and white in the centre slot.
            g.setColor(0xFFFF00);
            if (i == 2) g.setColor(0xFF0000);
            if (idx <= game.stage) {
                g.fillRect(centerX - cellW + 1, bottomY + 1, cellW * 2 - 2, stripH - 2);
            }
            g.setColor(0x999999);
            if (idx <= game.stage) g.setColor(0x000000);
            if (i == 2) g.setColor(0xFFFFFF);
            // Labels are one-based, so index 0 shows as 1.
            String label = "" + (idx + 1);
            g.drawString(label, centerX, bottomY + 1, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void onPointer(int px, int py) {
        // The left third steps back and the right third steps forward, both kept within 0 to
        // stage, and the middle third confirms. game.stop() runs after every tap.
        if (px < game.screenWidth / 3) {
            if (scrollOffset > 0) scrollOffset--;
        } else if (px > 2 * game.screenWidth / 3) {
            if (scrollOffset < game.stage) scrollOffset++;
        } else {
            confirmLevel();
        }
        game.stop();
        needsRedraw = true;
        System.gc();
    }

    private void confirmLevel() {
        game.currentLevel = scrollOffset;
        // In edit mode, confirming opens the editor, screen 18. Otherwise it plays, screen 11.
        if (game.showEditorHint) {
            game.showScreen(18);
        } else {
            game.showScreen(11);
        }
    }

    /**
     * UP/LEFT and DOWN/RIGHT step just as taps do. '#' opens screen 18 for the highlighted level
     * whatever showEditorHint is. '0' unmarks the highlighted level as loaded and reloads the
     * board data.
     */
    public final void onKey(int action) {
        switch (action) {
            case Canvas.UP:
            case Canvas.LEFT:
                if (scrollOffset > 0) scrollOffset--;
                break;
            case Canvas.DOWN:
            case Canvas.RIGHT:
                if (scrollOffset < game.stage) scrollOffset++;
                break;
            case Canvas.FIRE:
                confirmLevel();
                break;
            case '#':
                game.currentLevel = scrollOffset;
                game.showScreen(18);
                break;
            case '0':
                game.board.unmarkLoaded(scrollOffset);
                game.stop();
                game.board.reloadData();
                needsRedraw = true;
                break;
            default:
                break;
        }
        // Every key, handled or not, forces a redraw.
        needsRedraw = true;
        System.gc();
    }

    public final void tick() {
        super.tick();
        // With no map cleared and not in edit mode, this screen moves straight on to screen 11 on
        // the next tick.
        if (game.stage == 0 && !game.showEditorHint) {
            game.showScreen(11);
        }
    }
}
