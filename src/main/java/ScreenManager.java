/**
 * Routes numeric action codes to screens, creating each screen on first use and reusing that
 * instance afterwards. forwardAction can end the program or fill the shared message screen with
 * text or an order prompt. It can also offer a locked feature for sale by setting purchaseType and
 * requesting screen 97, or simply switch screens. switchTo calls resetState before making a screen
 * current, so each switch restarts the screen while the instance is kept.
 */
public final class ScreenManager extends MainCanvas {
    private SplashScreen splashScreen = null;
    private LoadingScreen loadingScreen = null;
    private MenuScreen menuScreen = null;
    private MessageScreen messageScreen = null;
    private BattleScreen battleScreen = null;
    private LevelSelectScreen levelSelectScreen = null;
    private GameMapScreen gameMapScreen = null;
    private ShopScreen shopScreen = null;

    /**
     * Registers this manager on the shared game state and starts on the splash screen.
     */
    public final void onInit() {
        super.gameState.screen = this;
        this.splashScreen = new SplashScreen();
        this.switchTo(this.splashScreen);
    }

    /**
     * Uses action 3, which goes to the menu except while the splash or loading screen is current.
     */
    public final void exit() {
        this.forwardAction(3);
    }

    private void switchTo(Screen screen) {
        screen.resetState();
        super.currentScreen = screen;
    }

    /**
     * Codes without a case do nothing.
     */
    public final void forwardAction(int action) {
        switch (action) {
            case 0: {
                super.gameState.stop();
                super.gameState.midlet.notifyDestroyed();
                break;
            }
            case 97: {
                if (this.messageScreen == null) {
                    this.messageScreen = new MessageScreen();
                }
                this.messageScreen.buildOrderText();
                // Menu code 3 is where OK leads once the order flow is over and its result has
                // been shown.
                this.messageScreen.returnScreen = 3;
                this.switchTo(this.messageScreen);
                break;
            }
            case Game.MODE_SHOW_ERROR: {
                if (this.messageScreen == null) {
                    this.messageScreen = new MessageScreen();
                }
                // Shows the game's result text, then returns to the state the game recorded.
                this.messageScreen.setMessage(super.gameState.resultText);
                this.messageScreen.returnScreen = super.gameState.returnState;
                this.switchTo(this.messageScreen);
                break;
            }
            case 19: {
                if (this.shopScreen == null) {
                    this.shopScreen = new ShopScreen();
                }
                this.switchTo(this.shopScreen);
                break;
            }
            case 18: {
                // A locked editor is offered for sale as purchase type 2 instead of opening.
                if (!super.gameState.editorUnlocked) {
                    super.gameState.purchaseType = 2;
                    super.gameState.showScreen(97);
                    break;
                }
                if (this.gameMapScreen == null) {
                    this.gameMapScreen = new GameMapScreen();
                }
                this.switchTo(this.gameMapScreen);
                break;
            }
            case 17: {
                if (this.levelSelectScreen == null) {
                    this.levelSelectScreen = new LevelSelectScreen();
                }
                this.switchTo(this.levelSelectScreen);
                break;
            }
            case 16: {
                if (this.messageScreen == null) {
                    this.messageScreen = new MessageScreen();
                }
                // Cases 16 and 15 leave returnScreen as set by whichever case last ran.
                this.messageScreen.setMessage("Разработчик игры:#Компания GameStudio#wap.gamestudio.example");
                this.switchTo(this.messageScreen);
                break;
            }
            case 15: {
                if (this.messageScreen == null) {
                    this.messageScreen = new MessageScreen();
                }
                this.messageScreen.setMessage(super.gameState.helpText);
                this.switchTo(this.messageScreen);
                break;
            }
            case 11: {
                // Without the full game, the level is folded into 0 to 2; for example, 7 becomes
                // 1.
                if (!super.gameState.gameBought) {
                    super.gameState.currentLevel = super.gameState.currentLevel % 3;
                }
                // Each pack threshold checks the matching pack count: level 50 or more with none
                // bought, 65 with one, or 80 with two opens an order of type 1 instead of the
                // battle.
                if (super.gameState.currentLevel >= 50 && super.gameState.cardsBought == 0) {
                    super.gameState.purchaseType = 1;
                    super.gameState.showScreen(97);
                    break;
                }
                if (super.gameState.currentLevel >= 65 && super.gameState.cardsBought == 1) {
                    super.gameState.purchaseType = 1;
                    super.gameState.showScreen(97);
                    break;
                }
                if (super.gameState.currentLevel >= 80 && super.gameState.cardsBought == 2) {
                    super.gameState.purchaseType = 1;
                    super.gameState.showScreen(97);
                    break;
                }
                if (this.battleScreen == null) {
                    this.battleScreen = new BattleScreen();
                }
                this.switchTo(this.battleScreen);
                break;
            }
            case 1: {
                if (this.loadingScreen == null) {
                    this.loadingScreen = new LoadingScreen();
                }
                this.switchTo(this.loadingScreen);
                break;
            }
            case 3: {
                // Does nothing while the splash or loading screen is current.
                if (super.currentScreen != this.loadingScreen && super.currentScreen != this.splashScreen) {
                    if (this.menuScreen == null) {
                        this.menuScreen = new MenuScreen();
                    }
                    this.switchTo(this.menuScreen);
                    break;
                }
                break;
            }
            case 2: {
                // Reinitializes the game state before showing the menu.
                super.gameState.initialize();
                if (this.menuScreen == null) {
                    this.menuScreen = new MenuScreen();
                }
                this.switchTo(this.menuScreen);
            }
        }
    }
}
