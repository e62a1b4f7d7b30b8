package ee.syrenor.res;

import ee.syrenor.R;

/**
 * Layout resource ids of the loyalty list rows, each equal to the R.layout value of the same name.
 */
public final class LayoutResources {

  public static final int loyalty_blender_item = R.layout.loyalty_blender_item;
  public static final int loyalty_ice_cafe_item = R.layout.loyalty_ice_cafe_item;
  public static final int loyalty_o_learys_item = R.layout.loyalty_o_learys_item;
  public static final int loyalty_purchases_item = R.layout.loyalty_purchases_item;
  public static final int loyalty_separator_item = R.layout.loyalty_separator_item;
  public static final int loyalty_tickets_item = R.layout.loyalty_tickets_item;
  public static final int loyalty_voucher_item = R.layout.loyalty_voucher_item;
}
