/**
 * Base type of the game's fonts.
 */
public abstract class FontBase {
}
