package ee.syrenor.resources;

import ee.syrenor.R;

/**
 * <p>
 * Java class with styleables' IDs: the attribute array and the indices into it.
 * </p>
 */
@SuppressWarnings("unused")
public final class StyleableIds {
	public static final int[] MaxSizeFrame = R.styleable.MaxSizeFrame;
	public static final int MaxSizeFrame_maxHeight = R.styleable.MaxSizeFrame_maxHeight;
	public static final int MaxSizeFrame_maxWidth = R.styleable.MaxSizeFrame_maxWidth;
}
