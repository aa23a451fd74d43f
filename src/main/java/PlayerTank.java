/**
 * A position-tracked tank with no members beyond those Position provides.
 */
public final class PlayerTank extends Position {
}
