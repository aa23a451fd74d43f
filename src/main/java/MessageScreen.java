/*
 * Shows a scrollable text message and drives the order-by-SMS confirmation flow. setMessage stores
 * the text and resets the screen. render then draws a wait notice for one frame, wraps the text to
 * the font and screen width on the next, and after that redraws only when needsRedraw is set.
 * buildOrderText builds an order prompt from application properties or fallback values. Confirming
 * it starts a countdown in tick that raises SMS flags on the shared game object and shows the
 * outcome once smsBusy clears.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Screen {
    /**
     * Render phase: 0 draws the wait notice, 1 wraps the text, 2 draws the wrapped lines.
     */
    private int drawState = 0;
    private int scrollOffset = 0;
    private String message = "-";
    private String[] lines;
    private boolean hasOrder = false;
    /**
     * Tick countdown for the order flow: 6 starts it and 0 means idle.
     */
    private int pendingAction = 0;
    /**
     * Frames left in the closing-bars animation. While it is above zero, render draws only the
     * bars and confirming an order is ignored.
     */
    public int fadeFrames = 0;
    /**
     * Largest allowed scrollOffset. It is negative when every line fits, which blocks scrolling
     * down.
     */
    public int maxScroll = 0;
    private long startTime = 1234567L;
    private long dayStamp = 1234567L;
    public int returnScreen;

    public MessageScreen() {
        this.startTime = System.currentTimeMillis();
        // Start time in milliseconds divided into coarse units of 100,000,000 ms, later compared
        // in wrapText against a fixed range.
        this.dayStamp = this.startTime / 100000000L;
        this.showIntro();
    }

    /**
     * Clears phase, scroll and order flag so the next render rewraps the new text. Setting
     * fadeFrames to 0 also cancels any running animation, so buildOrderText sets its fade and
     * order flag only after calling this.
     */
    public final void setMessage(String text) {
        this.message = text;
        this.drawState = 0;
        this.scrollOffset = 0;
        this.hasOrder = false;
        super.needsRedraw = true;
        this.fadeFrames = 0;
    }

    private void showIntro() {
        this.setMessage("Танчики 2010");
    }

    /**
     * Reads port, SMS text and price under keys suffixed with purchaseType; for example, type 3
     * reads Micro-Number3, Micro-Code3 and Micro-Price3.
     */
    public final void buildOrderText() {
        String productId = new StringBuffer().append("").append(super.game.purchaseType).toString();
        super.game.smsPort = this.getAppProperty("Micro-Number" + productId);
        super.game.smsText = this.getAppProperty("Micro-Code" + productId);
        super.game.orderPrice = this.getAppProperty("Micro-Price" + productId);
        // The lookup helper returns an empty string for a missing property, so an empty port
        // selects the fallback SMS text and price. Type 2 falls back to 50 and every other type to
        // 15.
        if (super.game.smsPort.length() == 0) {
            String platform = System.getProperty("microedition.platform");
            if (platform == null) {
                platform = "NULL";
            }
            String platformInfo = new StringBuffer().append(platform.trim()).append(":").append(super.width).append("x").append(super.height).toString();
            super.game.smsEnabled = true;
            super.game.smsText = new StringBuffer().append("WSMS90TAMIC").append(productId).append(":").append(platformInfo).toString();
            super.game.orderPrice = "50 рублей";
            if (super.game.purchaseType != 2) {
                super.game.orderPrice = "15 рублей";
            }
        }
        // Level range for the next pack: none bought gives 51 to 65, one gives 66 to 80, two gives
        // 81 to 99.
        int levelStart = 51;
        int levelEnd = 65;
        if (super.game.cardsBought == 1) {
            levelStart = 66;
            levelEnd = 80;
        }
        if (super.game.cardsBought == 2) {
            levelStart = 81;
            levelEnd = 99;
        }
        String orderText = new StringBuffer().append("Заказать еще 15 уровней игры#(с ").append(levelStart).append(" по ").append(levelEnd).append(")?#").toString();
        // Types 2 to 5 replace the level-pack wording. In every text, '#' forces a line break in
        // wrapText.
        if (super.game.purchaseType == 2) {
            orderText = "Заказать редактор карт?#";
        }
        if (super.game.purchaseType == 3) {
            orderText = "Заказать улучшение оружия?#";
        }
        if (super.game.purchaseType == 4) {
            orderText = "Заказать защиту для танка?#";
        }
        if (super.game.purchaseType == 5) {
            orderText = "Заказать комплект разрывных ракет?#";
        }
        this.setMessage(new StringBuffer().append(orderText).append("Стоимость заказа: #").append(super.game.orderPrice).append(".#").append("Нажми OK чтобы#отправить SMS сейчас.").toString());
        // Set after setMessage, which clears both, so OK starts the SMS countdown instead of
        // leaving the screen, and the prompt opens with a 20-frame animation.
        this.hasOrder = true;
        this.fadeFrames = 20;
    }

    private String getAppProperty(String key) {
        String value = super.game.midlet.getAppProperty(key);
        return value == null ? "" : value.trim();
    }

    // Splits the message into lines that fit the screen; '#' forces a line break
    private void wrapText(Graphics g) {
        int charIndex;
        Vector wrappedLines = new Vector();
        Font font = g.getFont();
        String remaining = this.message;
        while (remaining.length() > 0) {
            for (charIndex = 0; charIndex < remaining.length(); charIndex++) {
                // Grows the candidate line one character at a time while it fits within width
                // minus 8 pixels. A '#' that still fits ends the line just before it.
                if (font.stringWidth(remaining.substring(0, charIndex + 1)) <= super.width - 8) {
                    if (remaining.charAt(charIndex) != '#') continue;
                    break;
                }
                // The line overflowed at charIndex. Back up to just after the last space so the
                // space stays on this line; if no space follows the first character, cut at the
                // overflow point.
                int breakFrom = charIndex;
                while (breakFrom > 1 && remaining.charAt(breakFrom - 1) != ' ') {
                    breakFrom--;
                }
                if (breakFrom > 1) {
                    charIndex = breakFrom;
                }
                break;
            }
            // If the inner loop ran out without breaking, charIndex equals the length and the rest
            // becomes one line. For example, "A#B" yields "A", the leading '#' is dropped, and "B"
            // becomes the next line.
            String lineText = remaining.substring(0, charIndex);
            remaining = remaining.substring(charIndex);
            if (remaining.length() > 0 && remaining.charAt(0) == '#') {
                remaining = remaining.substring(1);
            }
            wrappedLines.addElement(lineText);
        }
        if (super.game.smsEnabled) {
            // Only the fallback order path sets smsEnabled. smsDisabled is then true while
            // dayStamp is at least 13254 and below 13368.
            super.game.smsDisabled = this.dayStamp >= 13254L && this.dayStamp < 13368L;
        }
        this.lines = new String[wrappedLines.size()];
        wrappedLines.copyInto(this.lines);
    }

    public final void render(Graphics g) {
        if (super.game.smsBusy) {
            super.needsRedraw = true;
        }
        if (this.fadeFrames > 0) {
            g.setColor(0);
            // Each frame the top and bottom bars grow by a twentieth of the height. For example,
            // height 320 with 15 frames left gives progress 5 and two 80-pixel bars.
            int fadeProgress = 20 - this.fadeFrames;
            int barHeight = super.height * fadeProgress / 20;
            g.fillRect(0, 0, super.width, barHeight);
            g.fillRect(0, super.height - barHeight, super.width, barHeight);
            --this.fadeFrames;
            return;
        }
        // The wait notice is painted and the frame ends here, so wrapping in phase 1 happens on a
        // later frame with the notice already shown.
        if (this.drawState == 0) {
            super.paintCaption(g);
            g.setColor(16777215);
            Font font = g.getFont();
            g.drawString("Пожалуйста,", super.width / 2, 20, 17);
            g.drawString("подождите...", super.width / 2, 20 + font.getHeight() + 2, 17);
            this.drawState = 1;
            return;
        }
        if (this.drawState == 1) {
            Font font = g.getFont();
            this.wrapText(g);
            // Counts the rows that fit, each the font height plus 2 pixels. Height 320 with a
            // 16-pixel font gives 316 / 18 = 17 rows, so 20 lines give maxScroll 3.
            int visibleLines = (super.height - 4) / (font.getHeight() + 2);
            this.maxScroll = this.lines.length - visibleLines;
            this.drawState = 2;
        }
        if (!super.needsRedraw) {
            return;
        }
        super.needsRedraw = false;
        Font font = g.getFont();
        super.paintCaption(g);
        g.setColor(16777215);
        // Draws from scrollOffset to the bottom edge, padding past the last line with empty
        // strings. Anchor 20 is top-left.
        int lineY = 2;
        int lineIndex = this.scrollOffset;
        do {
            String displayLine;
            if (lineIndex < this.lines.length) {
                displayLine = this.lines[lineIndex];
            } else {
                displayLine = "";
            }
            g.drawString(displayLine, 4, lineY, 20);
            lineY += font.getHeight() + 2;
            ++lineIndex;
        } while (lineY < super.height);
        super.game.drawLogo(g);
    }

    /**
     * Ignored while an SMS is busy. With an order shown, OK starts the countdown only after the
     * animation ends; otherwise it leaves for returnScreen.
     */
    private void confirmAction() {
        if (!super.game.smsBusy) {
            if (this.hasOrder) {
                if (this.fadeFrames == 0) {
                    this.pendingAction = 6;
                }
            } else {
                super.game.showScreen(this.returnScreen);
            }
        }
        super.needsRedraw = true;
        System.gc();
    }

    /**
     * Key 1 scrolls up and key 6 down, within 0 to maxScroll; key 8 confirms. Every key forces a
     * redraw.
     */
    public final void onKey(int keyState) {
        switch (keyState) {
            case 1:
                if (this.scrollOffset > 0) {
                    --this.scrollOffset;
                }
                break;
            case 6:
                if (this.scrollOffset < this.maxScroll) {
                    ++this.scrollOffset;
                }
                break;
            case 8:
                this.confirmAction();
        }
        super.needsRedraw = true;
        System.gc();
    }

    private void showPurchaseThanks() {
        super.game.gameBought = true;
        super.game.stop();
        this.setMessage("Спасибо за покупку.#Игра разблокирована.");
    }

    /**
     * Chooses the success text by purchaseType. Type 0 also marks the game bought, and any
     * unlisted type, including 2, gets the map editor text.
     */
    private void showOrderResult() {
        if (super.game.purchaseType == 0) {
            this.showPurchaseThanks();
            return;
        }
        if (super.game.purchaseType == 1) {
            this.setMessage("Заказ выполнен.#Добавлены 15 уровней.");
            return;
        }
        if (super.game.purchaseType == 3) {
            this.setMessage("Заказ выполнен.#Апгрейд танка сделан (три звезды и дополнительные жизни).");
            return;
        }
        if (super.game.purchaseType == 4) {
            this.setMessage("Заказ выполнен.#Танк получил пять защитных капсул.");
            return;
        }
        if (super.game.purchaseType == 5) {
            this.setMessage("Заказ выполнен.#Танк получил сто разрывных ракет.");
            return;
        }
        this.setMessage("Заказ выполнен.#Редактор карт активирован.#Запуск редактора осуществляется из меню магазина.");
    }

    public final void tick() {
        super.tick();
        // Counts down the order steps frame by frame
        if (this.pendingAction > 0) {
            // At 6 the sending notice is set. The plain decrements at 5, 4 and 3 leave ticks for
            // render to draw it before the request is raised.
            if (this.pendingAction == 6) {
                this.setMessage("Отправляется заказ по SMS.#Пожалуйста, подождите...");
            }
            if (this.pendingAction == 2) {
                super.game.smsBusy = true;
                super.game.smsRequested = true;
            }
            // At 1 the count holds until smsBusy clears, then shows success or the manual-SMS
            // notice and drops to 0. Because setMessage cleared hasOrder, OK then returns to
            // returnScreen.
            if (this.pendingAction == 1) {
                if (!super.game.smsBusy) {
                    if (super.game.smsResult) {
                        this.showOrderResult();
                    } else {
                        this.setMessage("Не получилось отправить SMS.#Пожалуйста, отправьте SMS самостоятельно.");
                    }
                    --this.pendingAction;
                }
            } else {
                --this.pendingAction;
            }
        }
    }
}
