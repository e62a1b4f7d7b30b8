/*
 * Re-exports quantity-string ids from R.plurals, so these must be resolved with
 * Resources.getQuantityString and a count, not with getString.
 */
package ee.syrenor.resources2;

import ee.syrenor.R;

/**
 * The quantity passed only selects the grammatical form. Any number shown must also be given as a
 * format argument.
 */
public final class VoucherStrings {

  public static final int text_x_blender_drink_as_a_gift = R.plurals.text_x_blender_drink_as_a_gift;
  public static final int text_x_cinema_ticket_as_a_gift = R.plurals.text_x_cinema_ticket_as_a_gift;
  public static final int text_x_icecafe_ice_cream_as_a_gift = R.plurals.text_x_icecafe_ice_cream_as_a_gift;
  public static final int text_x_olearys_chicken_wings_as_a_gift = R.plurals.text_x_olearys_chicken_wings_as_a_gift;
  public static final int text_x_until_next_blender = R.plurals.text_x_until_next_blender;
  public static final int text_x_until_next_ice_cafe = R.plurals.text_x_until_next_ice_cafe;
  public static final int text_x_until_next_olearys = R.plurals.text_x_until_next_olearys;
  public static final int text_x_until_next_ticket = R.plurals.text_x_until_next_ticket;
}
