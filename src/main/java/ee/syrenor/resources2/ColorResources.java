package ee.syrenor.resources2;

import ee.syrenor.R;

/**
 * Colour resource ids of the loyalty club screens, each equal to the R.color value of the same name.
 */
public final class ColorResources {

  public static final int background_color_club_2 = R.color.background_color_club_2;
  public static final int club_blender_color_line = R.color.club_blender_color_line;
  public static final int club_ice_cafe_color_line = R.color.club_ice_cafe_color_line;
  public static final int club_olearys_color_line = R.color.club_olearys_color_line;
  public static final int club_progress_empty_color = R.color.club_progress_empty_color;
  public static final int club_ticket_color_line = R.color.club_ticket_color_line;
  public static final int text_feature_club_1 = R.color.text_feature_club_1;
  public static final int text_feature_club_5 = R.color.text_feature_club_5;
  public static final int text_feature_club_14 = R.color.text_feature_club_14;
}
