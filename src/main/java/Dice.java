import java.util.Random;

/**
 * The game's one random source. Both bounds are inclusive: nextInt(0, 3) gives 0, 1, 2 or 3.
 */
public final class Dice {
    private Random random = new Random();

    public final int nextInt(int min, int max) {
        // max must be at least min, or the bound is not positive and Random.nextInt throws.
        return min + random.nextInt(max - min + 1);
    }
}
