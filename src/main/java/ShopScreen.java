/*
 * Shows the shop list and turns the chosen item into either an explanatory message or an order
 * request on the shared game object. render lays out the rows and records the first row's y and
 * the row height, which onPointer uses to map a touch to a row. Both a touch and key 8 go through
 * purchaseItem. purchaseItem checks what the player already has before setting purchaseType and
 * requesting screen 97, the order prompt.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends Screen {
    private int selectedIndex = 0;
    /**
     * Starts at 3, but resetState sets it to the full item count of 5.
     */
    private int itemCount = 3;
    private Image shopImage = super.game.resources.getImage("shop");
    private String[] itemNames = new String[]{
        "новые карты", "редактор карт", "улучшить оружие", "защита танка", "ракеты"
    };
    /**
     * Written by render and 0 until the first render, so onPointer ignores touches before then.
     */
    public int firstItemY;
    public int itemHeight;

    public final void resetState() {
        super.resetState();
        this.itemCount = this.itemNames.length;
    }

    public final void render(Graphics g) {
        if (!super.needsRedraw) {
            return;
        }
        super.needsRedraw = false;
        Font font = g.getFont();
        int rowHeight = font.getHeight() + 4;
        int totalHeight = this.itemCount * rowHeight;
        int firstY;
        // The list is centered when it fits with 12 pixels to spare. A 16-pixel font gives
        // 20-pixel rows, five items take 100, and on height 320 the first row starts at 110.
        if (totalHeight < super.height - 12) {
            firstY = (super.height - totalHeight) / 2;
        } else {
            // List does not fit: keep the selected row near the middle of the screen
            firstY = super.height / 2 - this.selectedIndex * rowHeight;
        }
        super.paintCaption(g);
        g.drawImage(this.shopImage, super.game.screenWidth / 2, 5, 17);
        this.firstItemY = firstY;
        this.itemHeight = rowHeight;
        for (int i = 0; i < this.itemCount; i++) {
            // The selected row is a yellow band with a red fill inset one pixel, leaving a thin
            // yellow edge above and below.
            if (this.selectedIndex == i) {
                g.setColor(16711680);
                if (this.selectedIndex == i) g.setColor(16776960);
                g.fillRect(0, firstY, super.width, rowHeight - 1);
                g.setColor(0);
                if (this.selectedIndex == i) g.setColor(16711680);
                g.fillRect(0, firstY + 1, super.width, rowHeight - 3);
            }
            g.setColor(16776960);
            if (this.selectedIndex == i) g.setColor(16777215);
            g.drawString(this.itemNames[i], super.width / 2, firstY + 1, 17);
            firstY += rowHeight;
        }
        super.game.drawLogo(g);
    }

    public final void onPointer(int x, int y) {
        if (y < this.firstItemY || this.itemHeight == 0) return;
        // Row under the touch; for example, y 150 with the first row at 110 and height 20 gives
        // row 2.
        int index = (y - this.firstItemY) / this.itemHeight;
        if (index >= this.itemNames.length) return;
        this.selectedIndex = index;
        this.purchaseItem(this.selectedIndex);
        // Calls stop on the game after every accepted touch, whatever purchaseItem did.
        super.game.stop();
        super.needsRedraw = true;
        System.gc();
    }

    private void purchaseItem(int index) {
        // Level packs are refused once three are bought or before stage 3.
        if (index == 0) {
            if (super.game.cardsBought >= 3) {
                super.game.showMessage("У вас куплены все возможные карты.", 3);
                return;
            }
            if (super.game.stage < 3) {
                super.game.showMessage("Прежде чем купить дополнительные карты, пожалуйста, пройдите первые три карты.", 3);
                return;
            }
            super.game.purchaseType = 1;
            super.game.showScreen(97);
            return;
        }
        // An unlocked editor shows usage help. A locked one requests screen 18, which the screen
        // manager turns into an order of type 2.
        if (index == 1) {
            if (super.game.editorUnlocked) {
                super.game.showEditorHint = true;
                super.game.showMessage("Выберите карту для редактирования, используйте кнопку 0 для возвращения карты в исходное состояние.##\u0412 режиме редактирования кнопка 0 выбирает объект рисования, кнопка решетка запускает генератор карты, кнопка звездочка запускает игру на данной карте.##\u0421охранение карты происходит автоматически при выходе в меню.", 17);
                return;
            }
            super.game.showScreen(18);
            return;
        }
        // Items 2 to 4 order only when the player has no full upgrade, no shields or no rockets
        // respectively; armor counts as full at 3.
        if (index == 2) {
            if (super.game.armor >= 3) {
                super.game.showMessage("У вас уже полностью улучшен танк.", 3);
                return;
            }
            super.game.purchaseType = 3;
            super.game.showScreen(97);
        }
        if (index == 3) {
            if (super.game.shields > 0) {
                super.game.showMessage("У танка уже есть защита (" + super.game.shields + " зарядов).", 3);
                return;
            }
            super.game.purchaseType = 4;
            super.game.showScreen(97);
        }
        if (index == 4) {
            if (super.game.rockets > 0) {
                super.game.showMessage("У танка уже есть ракеты (" + super.game.rockets + " зарядов).", 3);
                return;
            }
            super.game.purchaseType = 5;
            super.game.showScreen(97);
        }
    }

    public final void onKey(int keyState) {
        switch (keyState) {
            case 1:
            case 2:
                // Keys 1 and 2 move up and keys 5 and 6 move down, clamped to the list; key 8 buys
                // the selected item.
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                }
                break;
            case 5:
            case 6:
                if (this.selectedIndex < this.itemCount - 1) {
                    this.selectedIndex++;
                }
                break;
            case 8:
                this.purchaseItem(this.selectedIndex);
        }
        super.needsRedraw = true;
        System.gc();
    }

    public final void tick() {
        super.tick();
    }
}
