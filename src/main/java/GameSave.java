public final class GameSave extends Context {
    public int levelCount = 0;
    public int coins = 0;
    public boolean cardsBought = false;
    public int armor = 0;
    public int rockets = 0;
}
