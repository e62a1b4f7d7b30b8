/*
 * Maps a category record from JSON through Gson field names and offers static checks that tell
 * whether a list of category ids includes the gift-card or e-gift-card id.
 */
package ee.syrenor.dto;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

import java.util.List;

public class Category extends BaseDto
{
    private static final String CATEGORY_ID_TOP_GIFTS = "6642";
    private static final String CATEGORY_ID_TOP_SCHOOL_AND_OFFICE = "6648";
    private static final String CATEGORY_ID_GIFTS = "1899";
    private static final String CATEGORY_ID_GIFT_CARDS = "1819";
    private static final String CATEGORY_ID_E_GIFT_CARDS = "1902";
    private static final String CATEGORY_ID_SCHOOL_AND_OFFICE = "1913";
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("is_active")
    private boolean isActive;
    @SerializedName("name")
    private String name;

    /**
     * True only when categoryId is non-empty, the list is non-null and non-empty, and some element
     * equals it; e.g. id "1819" against ["20", "1819"] gives true, and against null gives false.
     */
    private static boolean hasCategory(@Nullable String categoryId, @Nullable List<String> list)
    {
        if (!TextUtils.isEmpty(categoryId) && list != null && !list.isEmpty())
        {
            for (String id : list)
            {
                if (categoryId.equals(id)) return true;
            }
        }
        return false;
    }

    public static boolean isEGiftCard(@Nullable List<String> categories)
    {
        return hasCategory(CATEGORY_ID_E_GIFT_CARDS, categories);
    }

    public static boolean isGiftCard(@Nullable List<String> categories)
    {
        return hasCategory(CATEGORY_ID_GIFT_CARDS, categories);
    }
}
