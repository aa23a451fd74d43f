/*
 * Draws a vertical list of five menu buttons over either the overlay image or a drawn footer, and
 * turns key presses and taps into actions on the shared Game. render repaints only when
 * needsRedraw is set. It also records the list's top and its row height, which onPointer uses to
 * map a tap to an item. Key codes 1 and 6 move the selection, while 8 and any tap on an item run
 * activateSelected, which opens other screens, toggles vibration or sends a platform request.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen {
	/**
	 * Index into menuItems, also used by activateSelected as the action code.
	 */
	private int selectedIndex = 0;
	/**
	 * The labels at positions 1 and 2 are swapped during render when vibration is off or the game
	 * is not bought.
	 */
	private String[] menuItems = new String[] {
		"начать игру", 
		"вибра: вкл", 
		"магазин", 
		"ещё игры", 
		"выход"
	};
	
    private Image logo = game.resources.getImage("biglogo");
    private Image panelLeft = game.resources.getImage("pnl");
    private Image panelCenter = game.resources.getImage("pnc");
    private Image panelRight = game.resources.getImage("pnr");

    private void drawButtonBackground(Graphics g, int x, int y, int w, int h, boolean isActive) {
	    // rb is the size of the slanted corners; a width of 240 gives 9 rows.
	    int rb = width / 26;
		
        for (int i = 0; i < h; i++) {
            int cx = x;
            int cw = w;

            // Top rows are cut on the right, one pixel less on each row, while bottom rows are cut
            // and shifted right, giving slanted top-right and bottom-left corners; with rb 9 and h
            // 30, row 0 is 9 pixels short and row 29 starts 8 pixels in.
            if (i < rb)
                cw -= rb - i;

            if (i > h - rb) {
                cw -= rb - (h - i);
                cx += rb - (h - i);
            }

            g.setColor(0xCC9933);

            if (isActive)
                g.setColor(0xFFCC00);

            if (i == 0 || i == h - 1)
                g.setColor(0xFFFFFF);
				
            // Even rows and the last row are painted in the current colour; odd rows are painted
            // only on the active button, so an idle button is striped and an active one is
            // two-tone.
            if (i % 2 == 0 || i == h - 1)
                g.fillRect(cx, y + i, cw, 1);
            else if (isActive) {
                g.setColor(0xCC9933);
                g.fillRect(cx, y + i, cw, 1);
            }

            // White end pixels outline both sides of the button on every row.
            g.setColor(0xFFFFFF);
            g.fillRect(cx, y + i, 1, 1);
            g.fillRect(cx + cw - 1, y + i, 1, 1);
        }
    }
	
    private void drawFooter(Graphics g) {
        // Footer bar height; each later fill starts one pixel lower, leaving thin coloured lines
        // along its top edge.
        int bar = 34;

        g.drawImage(logo, width / 2, 5, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x000000);
        g.fillRect(0, height - bar, width, bar);
        g.setColor(0x4E532E);
        g.fillRect(0, height - (bar - 1), width, bar - 1);
        g.setColor(0xC1CD8C);
        g.fillRect(0, height - (bar - 2), width, bar - 2);
        g.setColor(0x637A12);
        g.fillRect(0, height - (bar - 3), width, bar - 3);
        g.setColor(0x586620);
        g.fillRect(0, height - 1, width, 1);
        g.drawImage(panelLeft, 0, height - panelLeft.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(panelRight, width - panelRight.getWidth(), height - panelRight.getHeight(), Graphics.TOP | Graphics.LEFT);

        // The centre panel is drawn only on screens wider than 170 pixels.
        if (width > 170)
            g.drawImage(panelCenter, width / 2 - 6, height - panelCenter.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Layout from the last render, read by onPointer; both values start at 0.
     */
    public int itemsTop, itemHeight;
	
    public final void render(Graphics g) {
		if (!needsRedraw) return;
		needsRedraw = false;

		Font font = g.getFont();
		
		int h = font.getHeight() + 8;
		int ofs = 0;
				
		// Rows are stretched when the list would be shorter than half the screen width: with five
		// items and width 320, a 24-pixel row becomes 32.
		if (menuItems.length * h < game.screenWidth / 2)
			h = (game.screenWidth / 2) / menuItems.length;
			
		ofs = (h - font.getHeight()) / 2;

		int y = 0;
		int totalHeight = menuItems.length * h;
		
		// A list that fits is centred; otherwise the selected row is placed at mid-screen, so the
		// list scrolls with the selection.
		if (totalHeight < height)
			y = (height - totalHeight) / 2;
		else
			y = height / 2 - selectedIndex*h;
		
		itemsTop = y;
		itemHeight = h;
		
		paintCaption(g);
		if (game.overlayImage!=null)
			paintAll(g);
		else
			drawFooter(g);
																							
        for (int i=0; i<menuItems.length; i++) {
            drawButtonBackground(g, width / 24, y, width - (width / 12), h - 2, 
				selectedIndex == i);

			String item = menuItems[i];
			
			if (i==1 && !game.vibraOn) item = "вибра: выкл";
			if (i==2 && !game.gameBought) item = "купить игру";
			
            // draw title
            g.setColor(0x666633);
            // Four offset copies in the shadow colour form an outline around the white text drawn
            // one pixel down.
            g.drawString(item, width / 2 + 1, y + ofs + 1, 
				Graphics.TOP | Graphics.HCENTER);
            g.drawString(item, width / 2 + 0, y + ofs + 2, 
				Graphics.TOP | Graphics.HCENTER);
            g.drawString(item, width / 2 - 1, y + ofs + 1, 
				Graphics.TOP | Graphics.HCENTER);
            g.drawString(item, width / 2 + 0, y + ofs + 0, 
				Graphics.TOP | Graphics.HCENTER);

		    g.setColor(0xFFFFFF);
            g.drawString(item, width / 2, y + ofs + 1, 
				Graphics.TOP | Graphics.HCENTER);
		
			y += h;		
		}
	}

	public final void onPointer(int x, int y) {
		// itemsTop and itemHeight come from the last render; a tap before the first paint is ignored.
		if (y < itemsTop || itemHeight == 0) // above the first item
			return;

		// Integer division picks the row: with itemsTop 40 and itemHeight 30, a tap at y 105
		// selects item 2.
		int index = (y-itemsTop) / itemHeight;
			
		if (index >= menuItems.length)
			return;

        selectedIndex = index;
		activateSelected();
		game.stop();
        needsRedraw = true;
	    System.gc();
	}
	
	private void activateSelected() {
		switch (selectedIndex) {
			case 0:
				game.showEditorHint = false;
				game.showScreen(17);
				break;
		
			case 1:
				game.vibraOn = !game.vibraOn;
				game.stop();
				break;
		
			// A bought game opens screen 19; otherwise purchaseType 0 is set before screen 97 is
			// shown.
			case 2:
				if (game.gameBought)
					game.showScreen(19);
				else {
					game.purchaseType = 0;
					game.showScreen(97);
				}
				break;
				
			case 3:
				try {
					String m_url = "http://wap.developer.example/g/?r=pftt";

					// The JAR URL is appended with its scheme removed and each slash or backslash
					// turned into a dash, so a JAR at a/b/c.jar adds -a-b-c.jar.
					String jar_url = game.midlet.getAppProperty("MIDlet-Jar-URL");

					if (jar_url != null) {
						if (jar_url.startsWith("http://")) 
							jar_url = jar_url.substring(7);
						
						String url_b = jar_url.replace('\\', '-');
						String url_end = url_b.replace('/', '-');
						
						m_url = m_url + "-"+url_end;
					}

					// When present, the MenuLink application property replaces the whole built
					// URL; a matching suffix is then rewritten to a fixed address.
					String m_reglink = game.midlet.getAppProperty("MenuLink");
					
					if (m_reglink != null) {
						m_url = m_reglink.trim();
					}

					if (m_url.endsWith("gameportal.example/event.php?v=1")) {
						m_url = "http://wapg.gameportal.example/event.php?v=272&d=78777050";
					}

					// An IOException from platformRequest is ignored, and screen 0 is shown next
					// either way.
					game.midlet.platformRequest(m_url);
				} catch (IOException ignored) {
				}
				
				game.showScreen(0);
				break;
				
			case 4:
				game.showScreen(0);
				break;
		}		
	}
	
    public final void onKey(int key) {
		// Unlisted keys change nothing but still trigger a repaint.
		switch (key) {
			case 1:
				if (selectedIndex > 0)
					selectedIndex--;
				break;
				
			case 6:
				if (selectedIndex < menuItems.length - 1)
					selectedIndex++;
				break;
				
			case 8:
				activateSelected();
				break;
		}
		
        needsRedraw = true;
	    System.gc();
	}

    public final void tick() {
		super.tick();
		
		// game.stop runs once for each time settingsDirty is set, and the flag is then cleared.
		if (game.settingsDirty) {
			game.stop();
			game.settingsDirty = false;
		}
	}
}
