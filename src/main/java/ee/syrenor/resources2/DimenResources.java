package ee.syrenor.resources2;

import ee.syrenor.R;

/**
 * Dimension resource ids of the loyalty club screens, each equal to the R.dimen value of the same
 * name.
 */
public final class DimenResources {

  public static final int club_progress_line_height = R.dimen.club_progress_line_height;
  public static final int loyalty_label_textsize = R.dimen.loyalty_label_textsize;
  public static final int loyalty_list_bottom_padding_extra = R.dimen.loyalty_list_bottom_padding_extra;
}
