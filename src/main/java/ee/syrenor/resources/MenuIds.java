package ee.syrenor.resources;

/**
 * <p>
 * Java class with menus' IDs.
 * </p>
 */
@SuppressWarnings("unused")
public final class MenuIds {
	/**
	 * This is the only menu ID here; it lies in a different numeric block from the view and string
	 * IDs, so the two kinds of ID cannot be mixed up by value.
	 */
	public static final int share_product_menu = 2131558405;
}
