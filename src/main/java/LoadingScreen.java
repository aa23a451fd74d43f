/*
 * Shows a progress bar while the resource images are loaded one per tick, then switches to screen
 * 2 after the last one. The constructor reads the splash, background and joystick images directly
 * into game, and a missing file leaves that field unset. The first render calls loadAll and picks
 * the overlay logo for the screen width, and each tick then loads the image at index frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Screen {
    /**
     * frame is the index of the next image to load, which is also the number loaded so far.
     * progress is the percentage shown by the bar.
     */
    private int frame = 0;
    private int progress = 0;

    public LoadingScreen() {
        try {
            game.splashImage = Image.createImage("/logo.png");
        } catch (IOException ignored) {
        }
        try {
            game.background = Image.createImage("/bg.png");
        } catch (IOException ignored) {
        }
        try {
            game.joyImage = Image.createImage("/joy.png");
        } catch (IOException ignored) {
        }
        try {
            game.joyUpImage = Image.createImage("/joym.png");
        } catch (IOException ignored) {
        }
        try {
            game.joyDownImage = Image.createImage("/joyf.png");
        } catch (IOException ignored) {
        }
    }

    public final void render(Graphics g) {
        if (frame == 0) {
            // On the first frame only, once the screen size is known, every image is queued and a
            // logo sized for 176 or 240 width is chosen. Other widths leave overlayImage unset.
            game.resources.loadAll();
            try {
                if (width == 176) {
                    game.overlayImage = Image.createImage("/logo176.png");
                }
                if (width == 240) {
                    game.overlayImage = Image.createImage("/logo240.png");
                }
            } catch (IOException ignored) {
            }
        }
        paintAll(g);
        drawLoadingBar(g);
    }

    private void drawLoadingBar(Graphics g) {
        // The bar scales with the width. At 240 px the margin is 12, the bar is 216 wide and 17
        // high, and it sits 12 px above the bottom.
        int margin = width / 20;
        int totalW = width - margin * 2;
        int x = margin;
        int barH = width / 14;
        int y = height - margin - barH;

        // outer border
        g.setColor(0x999933);
        g.fillRect(x, y, totalW, barH);
        g.setColor(0xFFFF99);
        g.fillRect(x + 1, y + 1, totalW - 1, barH - 1);
        // Stepping in one pixel on each side before the next layer leaves the previous layer
        // showing as a rim.
        x++;
        y++;
        totalW -= 2;
        barH -= 2;

        // inner frame
        g.setColor(0x000000);
        g.fillRect(x, y, totalW, barH);
        x++;
        y++;
        totalW -= 2;
        barH -= 2;

        // color strips
        g.setColor(0xCCCC99);
        g.fillRect(x, y, totalW, barH / 2);
        g.setColor(0xCC9966);
        g.fillRect(x, y + barH / 2, totalW, barH - barH / 2);
        g.setColor(0x996633);
        g.fillRect(x, y + barH - 1, totalW, 1);

        // tick marks
        g.setColor(0x000000);
        int step = width / 35;
        for (int tx = step - 1; tx < totalW; tx += step) {
            g.fillRect(x + tx, y, 1, barH);
        }

        // cover the part not loaded yet
        int filledW = totalW * progress / 100;
        int fx = x + filledW;
        int fw = totalW - filledW;
        g.setColor(0x000000);
        g.fillRect(fx, y, fw, barH);
    }

    public final void tick() {
        // The image at frame is loaded before frame is incremented, so indexes 0 to count-1 each
        // load once. progress is set after the switch check and reaches 100 on the last tick.
        int maxFrame = game.resources.count();
        game.resources.loadImage(frame);
        frame++;
        if (frame == maxFrame) {
            game.showScreen(2);
        }
        progress = frame * 100 / maxFrame;
    }
}
