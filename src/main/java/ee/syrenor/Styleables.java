package ee.syrenor;

/**
 * Styleable attribute arrays read by the custom views.
 */
public final class Styleables {

    /**
     * Index 0 is maxHeight and index 1 is maxWidth.
     */
    public static final int[] MaxSizeFrame = R.styleable.MaxSizeFrame;

    private Styleables() {
    }
}
