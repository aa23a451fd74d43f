/*
 * Base class for game screens: it copies the screen size from the shared Game at construction,
 * keeps a needsRedraw flag and a tick counter, and provides empty input handlers for subclasses to
 * override. It also supplies painting helpers for the hint caption, the centred splash and overlay
 * images, and outlined text.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Screen {
    public int width;
    public int height;
    public int tickCount = 0;
    public Game game = Game.getInstance();

    /**
     * Starts true so that the first render paints; MenuScreen clears it after painting.
     */
    public boolean needsRedraw = true;

    public Screen() {
        width = game.screenWidth;
        height = game.screenHeight;
    }

    public void resetState() {
        needsRedraw = true;
		tickCount = 0;
	}
	
    public void onPointer(int x, int y) {
    }

    public void onActivate() {
    }

    public void onKey(int key) {
    }

    public void onKeyReleased(int key) {
    }

    /**
     * Used when a subclass does not override render: a pure green fill with a centred label.
     */
    public void render(Graphics g) {
        g.setColor(0xFF00);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        g.drawString("Gfx Mode", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
    }

    public void tick() {
		tickCount++;
	}

    public final void paintAll(Graphics g) {
        paintCaption(g);

        // Splash first and overlay second, both centred, so the overlay ends up on top.
        if (game.splashImage!=null) {
            int x = (width - game.splashImage.getWidth()) / 2;
            int y = (height - game.splashImage.getHeight()) / 2;
            g.drawImage(game.splashImage, x, y, Graphics.TOP | Graphics.LEFT);
		}

        if (game.overlayImage!=null) {
            int x = (width - game.overlayImage.getWidth()) / 2;
            int y = (height - game.overlayImage.getHeight()) / 2;
            g.drawImage(game.overlayImage, x, y, Graphics.TOP | Graphics.LEFT);
		}
    }

    public final void paintCaption(Graphics g) {
        game.drawHint(g, game.hint);
    }

    /**
     * Eight black copies at every one-pixel offset, with the text in color drawn last on top, give
     * a one-pixel outline.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int color) {
        g.setColor(0);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    public static int fontHeight(Graphics g) {
        Font font = g.getFont();

        return font.getHeight();
    }
}
