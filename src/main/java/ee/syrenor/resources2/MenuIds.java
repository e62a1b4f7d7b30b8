/*
 * Re-exports menu resource ids from R for use with MenuInflater.inflate.
 */
package ee.syrenor.resources2;

import ee.syrenor.R;

public final class MenuIds {

  public static final int club_voucher_share_menu = R.menu.club_voucher_share_menu;
  public static final int share_product_menu = R.menu.share_product_menu;
}
