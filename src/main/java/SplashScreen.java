/*
 * Shows two logo images in turn and then hands over to screen 1 at tick 100. Before tick 10 it
 * paints the first logo with two text lines. From tick 40 it shows a second logo with a text strip
 * that grows along the bottom. A missing image leaves logo null, and only the black background is
 * drawn.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {
    private Image logo;

    public SplashScreen() {
        try {
            logo = Image.createImage("/pf.png");
        } catch (IOException ignored) {
        }
    }

    public final void render(Graphics g) {
        // The intro branch clears needsRedraw, so the intro is painted once. The later branch
        // leaves it set and repaints every frame so that the strip can grow.
        if (!needsRedraw) {
            return;
        }
        if (tickCount < 10) {
            drawIntro(g);
            needsRedraw = false;
            return;
        }
        drawFadeIn(g);
        drawProgressBar(g);
    }

    private void drawProgressBar(Graphics g) {
        String url = "WAP.GAMES.EXAMPLE";
        int h = g.getFont().getHeight();
        int cx = width / 2;
        int y = height - h - 5;
        // pct rises by 10 each tick from tick 40, because the division by 20 comes before the
        // doubling. At tick 45 it is 25 * 2 = 50, so half the text shows, and from tick 50 it is
        // held at 100.
        int pct = (tickCount - 40) * 100 / 20 * 2;
        if (pct > 100) pct = 100;
        int len = url.length() * pct / 100;
        // At tick 40 len is 0, so no strip is drawn.
        if (len <= 0) return;
        String part = url.substring(0, len);
        g.setColor(0x6666FF);
        g.fillRect(0, y - 2, width, h + 4);
        g.setColor(0x0000CC);
        g.fillRect(0, y - 1, width, h + 2);
        g.setColor(0xFFFFFF);
        g.drawString(part, cx, y, Graphics.HCENTER | Graphics.TOP);
    }

    private void drawFadeIn(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        drawLogo(g);
    }

    private void drawIntro(Graphics g) {
        int lineH = g.getFont().getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        drawLogo(g);
        g.setColor(0xFFFFFF);
        g.drawString("www.games-portal.example", width / 2, 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString("тысячи java-игр", width / 2, height - lineH - 2, Graphics.HCENTER | Graphics.TOP);
    }

    private void drawLogo(Graphics g) {
        if (logo != null) {
            int x = (width - logo.getWidth()) / 2;
            int y = (height - logo.getHeight()) / 2;
            g.drawImage(logo, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void tick() {
        super.tick();
        // The first logo is dropped before the second is loaded, so a failed load leaves logo null
        // rather than keeping the old image.
        if (tickCount == 40) {
            logo = null;
            try {
                logo = Image.createImage("/3dr.png");
            } catch (IOException ignored) {
            }
            needsRedraw = true;
        }
        if (tickCount == 100) {
            game.showScreen(1);
        }
    }
}
