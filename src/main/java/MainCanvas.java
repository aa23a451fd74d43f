/*
 * Full-screen canvas that runs the game. start wires the MIDlet and display into the shared Game
 * instance and starts a worker thread, which asks for a repaint every 50 ms unless the game is
 * paused and sends a text message when smsRequested is set. Each paint renders the current screen
 * into an off-screen buffer, adds a touch control panel on 240x400 and 360x640 displays, copies
 * the buffer to the screen, applies a granted purchase and then ticks the screen, so game logic
 * advances once per painted frame. Hardware keys, keypad digits and panel taps all become Canvas
 * game actions or the characters '0', '*' and '#' for the current screen.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class MainCanvas extends Canvas implements Runnable {
    /**
     * Created on the first paint. While it is null, the screen size has not been read yet.
     */
    private Image backBuffer = null;
    public Screen currentScreen = null;
    public Game gameState = Game.getInstance();
    public int width, height;
    /**
     * Height of the touch panel below the game area. 0 means there is no panel.
     */
    public int panelHeight;
    /**
     * These record which panel button a press hit, so that pointerReleased can send the matching
     * release.
     */
    public boolean upPressed, downPressed, leftPressed, rightPressed, firePressed, menuPressed;
    /**
     * Set by the worker thread when a send counts as successful, and cleared on the paint thread
     * when applyAction runs.
     */
    public boolean smsSent = false;

    public MainCanvas() {
        setFullScreenMode(true);
    }

    public final void start(MIDlet midlet) {
        gameState.midlet = midlet;
        gameState.display = Display.getDisplay(gameState.midlet);
        gameState.resources.game = gameState;
        panelHeight = 0;
        upPressed = downPressed = rightPressed = leftPressed = firePressed = menuPressed = false;
        smsSent = false;
        // onInit runs after the input and panel state is reset and before the worker thread
        // starts. The default onInit does nothing.
        onInit();
        Thread worker = new Thread(this);
        worker.start();
    }

    public void onInit() {
    }

    public void exit() {
        gameState.midlet.notifyDestroyed();
    }

    /**
     * The loop never ends. It sets the pace of the game through repaint requests, and paint itself
     * ticks the screen.
     */
    public final void run() {
        while (true) {
            if (!gameState.paused) repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            // The request flag is cleared before sending, and smsBusy is true only while the
            // blocking send runs. When smsDisabled is set, sendSms returns false and the inversion
            // turns that into true, so smsSent is set and the purchase is applied on the next
            // paint.
            if (gameState.smsRequested) {
                gameState.smsRequested = false;
                gameState.smsBusy = true;
                gameState.smsResult = sendSms();
                if (gameState.smsDisabled) gameState.smsResult = !gameState.smsResult;
                smsSent = gameState.smsResult;
                gameState.smsBusy = false;
            }
        }
    }

    private boolean sendSms() {
        if (gameState.smsDisabled) return false;
        try {
            MessageConnection conn = (MessageConnection) Connector.open("sms://" + gameState.smsPort);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(gameState.smsText);
            conn.send(msg);
            conn.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public final void paint(Graphics g) {
        // The size is read once, on the first paint. On 240x400 and 360x640 the bottom 120 or 200
        // px become the control panel, so screens get a height of 280 or 440 and the panel starts
        // at y = height.
        if (backBuffer == null) {
            width = getWidth();
            height = getHeight();
            backBuffer = Image.createImage(width, height);
            if (width == 240 && height == 400) {
                panelHeight = 120;
                height -= panelHeight;
            }
            if (width == 360 && height == 640) {
                panelHeight = 200;
                height -= panelHeight;
            }
            gameState.screenWidth = width;
            gameState.screenHeight = height;
        }
        Graphics gfx = (backBuffer != null) ? backBuffer.getGraphics() : g;
        if (gameState.purchaseType > 0 && gameState.smsEnabled) {
            // The port string is set on every frame while a purchasable item is selected, so the
            // send always uses the current purchaseType.
            gameState.smsPort = "" + getSmsPort();
        }
        // Sizes are passed to the screen before every render, so a screen set by showScreen has
        // them on its first frame.
        if (currentScreen != null) {
            currentScreen.width = width;
            currentScreen.height = height;
            currentScreen.render(gfx);
        }
        if (panelHeight > 0) {
            drawControls(gfx);
        }
        if (backBuffer != null) g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        // A granted purchase is applied after the frame is copied out and before tick, so the
        // screen's tick already sees the new values.
        if (smsSent) applyAction();
        if (currentScreen != null) currentScreen.tick();
    }

    private int getSmsPort() {
        // Gives 1200 for most items and 2325 for purchaseType 2.
        return 1200 + (gameState.purchaseType == 2 ? 1125 : 0);
    }

    private void forwardAction(int action) {
        if (currentScreen != null) currentScreen.onKey(action);
    }

    private void forwardRelease(int action) {
        if (currentScreen != null) currentScreen.onKeyReleased(action);
    }

    /**
     * smsSent is cleared first, so each successful send is applied once. purchaseType 1 adds a
     * card, 2 unlocks the editor, 3 adds three lives and sets armor to 3, 4 sets shields to 5 and
     * 5 sets rockets to 100. Any other value only calls stop().
     */
    private void applyAction() {
        smsSent = false;
        if (gameState.purchaseType == 1) gameState.cardsBought++;
        if (gameState.purchaseType == 2) gameState.editorUnlocked = true;
        if (gameState.purchaseType == 3) {
            gameState.lives += 3;
            gameState.armor = 3;
        }
        if (gameState.purchaseType == 4) gameState.shields = 5;
        if (gameState.purchaseType == 5) gameState.rockets = 100;
        gameState.stop();
    }

    public final void keyPressed(int keyCode) {
        // -6 and -7 are the soft keys, which exit
        if (keyCode != -6 && keyCode != -7) {
            // Keys the device maps to arrows or fire go straight to the screen. Otherwise the
            // keypad works as an eight-way pad: 1, 3, 7 and 9 send two actions as diagonals and 5
            // sends FIRE. 0, * and # are passed as characters.
            int action = getGameAction(keyCode);
            switch (action) {
                case Canvas.UP:
                case Canvas.LEFT:
                case Canvas.RIGHT:
                case Canvas.DOWN:
                case Canvas.FIRE:
                    forwardAction(action);
                    return;
                default:
                    switch (keyCode) {
                        case KEY_NUM0:
                            forwardAction('0');
                            break;
                        case KEY_NUM1:
                            forwardAction(Canvas.UP);
                            forwardAction(Canvas.LEFT);
                            break;
                        case KEY_NUM2:
                            forwardAction(Canvas.UP);
                            break;
                        case KEY_NUM3:
                            forwardAction(Canvas.UP);
                            forwardAction(Canvas.RIGHT);
                            break;
                        case KEY_NUM4:
                            forwardAction(Canvas.LEFT);
                            break;
                        case KEY_NUM5:
                            forwardAction(Canvas.FIRE);
                            break;
                        case KEY_NUM6:
                            forwardAction(Canvas.RIGHT);
                            break;
                        case KEY_NUM7:
                            forwardAction(Canvas.DOWN);
                            forwardAction(Canvas.LEFT);
                            break;
                        case KEY_NUM8:
                            forwardAction(Canvas.DOWN);
                            break;
                        case KEY_NUM9:
                            forwardAction(Canvas.DOWN);
                            forwardAction(Canvas.RIGHT);
                            break;
                        case KEY_STAR:
                            forwardAction('*');
                            break;
                        case KEY_POUND:
                            forwardAction('#');
                            break;
                        default:
                            break;
                    }
                    return;
            }
        }
        exit();
    }

    public final void keyReleased(int keyCode) {
        // Uses the same mapping as keyPressed, so a keypad diagonal releases both of the actions
        // it pressed.
        int action = getGameAction(keyCode);
        switch (action) {
            case Canvas.UP:
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.DOWN:
            case Canvas.FIRE:
                forwardRelease(action);
                return;
            default:
                switch (keyCode) {
                    case KEY_NUM0:
                        forwardRelease('0');
                        break;
                    case KEY_NUM1:
                        forwardRelease(Canvas.UP);
                        forwardRelease(Canvas.LEFT);
                        break;
                    case KEY_NUM2:
                        forwardRelease(Canvas.UP);
                        break;
                    case KEY_NUM3:
                        forwardRelease(Canvas.UP);
                        forwardRelease(Canvas.RIGHT);
                        break;
                    case KEY_NUM4:
                        forwardRelease(Canvas.LEFT);
                        break;
                    case KEY_NUM5:
                        forwardRelease(Canvas.FIRE);
                        break;
                    case KEY_NUM6:
                        forwardRelease(Canvas.RIGHT);
                        break;
                    case KEY_NUM7:
                        forwardRelease(Canvas.DOWN);
                        forwardRelease(Canvas.LEFT);
                        break;
                    case KEY_NUM8:
                        forwardRelease(Canvas.DOWN);
                        break;
                    case KEY_NUM9:
                        forwardRelease(Canvas.DOWN);
                        forwardRelease(Canvas.RIGHT);
                        break;
                    case KEY_STAR:
                        forwardRelease('*');
                        break;
                    case KEY_POUND:
                        forwardRelease('#');
                        break;
                    default:
                        break;
                }
                return;
        }
    }

    public final void pointerPressed(int px, int py) {
        // Taps below the game area land on the panel. Its left third is split into a top menu
        // button and a bottom fire button, and the rest is a pad cut into four triangles by its
        // two diagonals.
        if (py > height) {
            int threshold = width / 3;
            int buttonH = panelHeight / 2;
            py -= height;
            if (px < threshold) {
                if (py < buttonH) {
                    gameState.showScreen(3);
                    menuPressed = true;
                    return;
                }
                forwardAction(Canvas.FIRE);
                firePressed = true;
                return;
            }
            // px and py are now relative to the pad. up means the tap is right of the falling
            // diagonal, and right means it is left of the rising one. On 240x400 the pad is 160
            // wide and 120 high, so a tap at 80,10 gives up (80 > 13) and right (80 < 146) and
            // sends UP. up alone sends RIGHT, right alone sends LEFT, and neither sends DOWN.
            px -= threshold;
            boolean up = px > (width - threshold) * py / panelHeight;
            boolean right = px < (width - threshold) * (panelHeight - py) / panelHeight;
            if (up) {
                if (right) {
                    forwardAction(Canvas.UP);
                    upPressed = true;
                    return;
                }
                forwardAction(Canvas.RIGHT);
                rightPressed = true;
                return;
            }
            if (right) {
                forwardAction(Canvas.LEFT);
                leftPressed = true;
                return;
            }
            forwardAction(Canvas.DOWN);
            downPressed = true;
            return;
        }
        // A tap in the game area goes to the screen first. A tap in the bottom-right corner, 39 by
        // 19 px, then also switches to screen 3.
        if (currentScreen != null) {
            currentScreen.onPointer(px, py);
        }
        if (px > gameState.screenWidth - 39 && py > gameState.screenHeight - 19) {
            gameState.showScreen(3);
        }
    }

    public final void pointerReleased(int px, int py) {
        // If the press hit a panel button, each remembered action is released and all the flags
        // are cleared, and the menu button has no release of its own. Otherwise the release goes
        // to the screen as onActivate.
        if (leftPressed || rightPressed || upPressed || downPressed || firePressed || menuPressed) {
            if (leftPressed) forwardRelease(Canvas.LEFT);
            if (rightPressed) forwardRelease(Canvas.RIGHT);
            if (upPressed) forwardRelease(Canvas.UP);
            if (downPressed) forwardRelease(Canvas.DOWN);
            if (firePressed) forwardRelease(Canvas.FIRE);
            upPressed = downPressed = rightPressed = leftPressed = firePressed = menuPressed = false;
            return;
        }
        if (currentScreen != null) {
            currentScreen.onActivate();
        }
    }

    /**
     * Paints the same areas pointerPressed tests: the green top-left and red bottom-left buttons
     * and the two diagonals across the pad. Each joystick image that loaded is centred in the pad
     * or in its button.
     */
    private void drawControls(Graphics g) {
        int label = width / 3;
        int h = panelHeight / 2;
        int top = height;
        g.setColor(0x999999);
        g.fillRect(0, top, width, panelHeight);
        g.setColor(0x009900);
        g.fillRect(0, top, label, h);
        g.setColor(0xCC0000);
        g.fillRect(0, top + h, label, h);
        g.setColor(0xCCCCCC);
        g.drawLine(label, top, width, top + panelHeight);
        g.drawLine(label, top + panelHeight, width, top);
        if (gameState.joyImage != null) {
            g.drawImage(gameState.joyImage,
                    (label + (2 * label - gameState.joyImage.getWidth()) / 2), top + h - gameState.joyImage.getHeight() / 2,
                    Graphics.LEFT | Graphics.TOP);
        }
        if (gameState.joyUpImage != null) {
            g.drawImage(gameState.joyUpImage,
                    (label - gameState.joyUpImage.getWidth()) / 2, top + (h - gameState.joyUpImage.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        }
        if (gameState.joyDownImage != null) {
            g.drawImage(gameState.joyDownImage,
                    (label - gameState.joyDownImage.getWidth()) / 2, top + h + (h - gameState.joyDownImage.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        }
    }
}
