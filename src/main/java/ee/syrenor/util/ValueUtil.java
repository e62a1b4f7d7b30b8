/*
 * Turns catalogue product records into display text and layout choices for lists and detail
 * screens. A product's attribute set, or a category id, picks an item display type, and
 * applyDisplayTypeDefaults fills in that type's image ratio, scale type and placeholder.
 * getFieldNamesForType gives the ordered detail-field names for a type. getProductFieldValue
 * resolves each name by reflection to a getProduct<Field>Value method, which cleans the raw field
 * with sanitizeValue and isEmptyValue and returns a MetaLine, or null to skip the row. The same
 * Product data also feeds the price helpers, which build the magazine subscription options, plus
 * the description, header-line and discount-badge binding.
 */
package ee.syrenor.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ee.syrenor.HttpCredentials;
import ee.syrenor.R;
import ee.syrenor.dto.DisplayPrices;
import ee.syrenor.dto.NamedObjectWrapper;
import ee.syrenor.dto.ProductSubscription;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.network.api.magento.dto.ProductDetailsBase;
import ee.syrenor.network.api.magento.dto.ProductPrices;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static-only helper; its one piece of shared state is fieldNamesByType, filled once in the static
 * block and only read after that.
 */
public class ValueUtil {

    /**
     * Category ids are compared as strings with TextUtils.equals, so a numeric id and a word id
     * are handled the same way; getCategoryTitle, getDiscoverButtonText and
     * determineDisplayProperties(String) each branch on these constants.
     */
    public static final String CATEGORY_ID_HOME = "home";
    public static final String CATEGORY_ID_SPECIAL_OFFERS = "eripakkumised";
    public static final String CATEGORY_ID_BOOKS = "683";
    public static final String CATEGORY_ID_EBOOKS = "709";
    public static final String CATEGORY_ID_EREADERS = "8318";
    public static final String CATEGORY_ID_MOVIES = "9";
    public static final String CATEGORY_ID_GAMES = "14";
    public static final String CATEGORY_ID_MUSIC = "628";
    public static final String CATEGORY_ID_MAGAZINES = "2332";
    public static final String CATEGORY_ID_GIFTS = "1899";
    public static final String CATEGORY_ID_SCHOOL_SUPPLIES = "1913";
    public static final String CATEGORY_ID_RANKINGS = "edetabelid";

    /**
     * Display types are small ints used as SparseArray keys and switch labels; a new type needs a
     * case in applyDisplayTypeDefaults and usually a fieldNamesByType entry, or it silently gets
     * the generic field list and the initializer defaults.
     */
    public static final int ITEM_DISPLAY_TYPE_GENERIC = 0;
    public static final int ITEM_DISPLAY_TYPE_BOOK = 1;
    public static final int ITEM_DISPLAY_TYPE_EBOOK = 2;
    public static final int ITEM_DISPLAY_TYPE_GAME = 3;
    public static final int ITEM_DISPLAY_TYPE_MOVIE = 4;
    public static final int ITEM_DISPLAY_TYPE_MUSIC = 5;
    public static final int ITEM_DISPLAY_TYPE_MAGAZINE = 6;
    public static final int ITEM_DISPLAY_TYPE_GIFT = 7;
    public static final int ITEM_DISPLAY_TYPE_EREADER = 8;

    /**
     * Image ratio shared by the generic, game, gift, e-reader, book, e-book and movie types; only
     * music and magazine override it in applyDisplayTypeDefaults.
     */
    private static final double APOLLO_DEFAULT_ITEM_RATIO = 0.5636766334440753;

    /**
     * Order here is the order buildCategoryList emits; the e-reader and magazine ids are absent,
     * so they never appear in that list, though getCategoryTitle can still name them.
     */
    public static final String[] categoryIds = {
            CATEGORY_ID_HOME,
            CATEGORY_ID_SPECIAL_OFFERS,
            CATEGORY_ID_BOOKS,
            CATEGORY_ID_EBOOKS,
            CATEGORY_ID_MOVIES,
            CATEGORY_ID_GAMES,
            CATEGORY_ID_MUSIC,
            CATEGORY_ID_GIFTS,
            CATEGORY_ID_SCHOOL_SUPPLIES,
            CATEGORY_ID_RANKINGS
    };

    /**
     * Maps a display type to the detail rows shown for it, top to bottom; each name must match a
     * getProduct<Name>Value method, or getProductFieldValue logs and shows the raw name as the row
     * text.
     */
    private static final SparseArray<String[]> fieldNamesByType = new SparseArray<String[]>();

    static {
        // "Padding1" is not a product field: getProductPadding1Value always returns a spacer line
        // with the padding layout, so its position in each array decides where the gap appears.
        fieldNamesByType.put(ITEM_DISPLAY_TYPE_GENERIC, new String[] {
                "Title",
                "AdditionalTitle",
                "Subtitle",
                "Padding1",
                "OriginalTitle",
                "Series",
                "Barcode",
                "Measurements"
        });
        // The gift type has no entry in this table, so getFieldNamesForType falls back to the
        // generic list for gifts.
        fieldNamesByType.put(ITEM_DISPLAY_TYPE_BOOK, new String[]{
                "Title",
                "AdditionalTitle",
                "Subtitle",
                "Padding1",
                "OriginalTitle",
                "Authors",
                "Series",
                "Translator",
                "Artist",
                "Editor",
                "Illustrator",
                "Publisher",
                "ReleaseYear",
                "PageCount",
                "Edition",
                "Language",
                "ISBN",
                "Barcode",
                "Measurements"
        });
        // Both "EBookPublisher" and "Publisher" appear here, so an e-book with both fields set
        // shows two publisher rows.
        fieldNamesByType.put(ITEM_DISPLAY_TYPE_EBOOK, new String[]{
                "Title",
                "AdditionalTitle",
                "Subtitle",
                "Padding1",
                "OriginalTitle",
                "Authors",
                "Series",
                "EBookFormat",
                "Translator",
                "Artist",
                "Editor",
                "Publisher",
                "EBookPublisher",
                "Illustrator",
                "EBookDistributor",
                "ReleaseYear",
                "Language",
                "ISBN",
                "Barcode"
        });
        fieldNamesByType.put(ITEM_DISPLAY_TYPE_MOVIE, new String[]{
                "Title",
                "AdditionalTitle",
                "Subtitle",
                "Padding1",
                "OriginalTitle",
                "Genre",
                "Director",
                "Cast",
                "AudioLanguage",
                "Subtitles",
                "MovieCountry",
                "Studio",
                "MovieFormat",
                "Region",
                "MovieLength",
                "Barcode",
                "Measurements"
        });
        fieldNamesByType.put(ITEM_DISPLAY_TYPE_MUSIC, new String[]{
                "Title",
                "AdditionalTitle",
                "Subtitle",
                "Padding1",
                "OriginalTitle",
                "MusicFormat",
                "Barcode",
                "Measurements"
        });
        // Magazines list "EBookFormat" too, so the e-book format getter is reused for them.
        fieldNamesByType.put(ITEM_DISPLAY_TYPE_MAGAZINE, new String[]{
                "Title",
                "AdditionalTitle",
                "Subtitle",
                "Padding1",
                "OriginalTitle",
                "Language",
                "MagazineFormat",
                "MagazineCountry",
                "MagazineUnitPrice",
                "MagazineFrequency",
                "Publisher",
                "EBookFormat",
                "Barcode",
                "Measurements"
        });
        fieldNamesByType.put(ITEM_DISPLAY_TYPE_EREADER, new String[]{
                "Title",
                "AdditionalTitle",
                "Subtitle",
                "Padding1",
                "OriginalTitle",
                "Series",
                "Barcode",
                "Measurements"
        });
        fieldNamesByType.put(ITEM_DISPLAY_TYPE_GAME, new String[]{
                "Title",
                "AdditionalTitle",
                "Subtitle",
                "Padding1",
                "OriginalTitle",
                "Authors",
                "Illustrator",
                "Series",
                "GamePlayerCount",
                "GameAgeRating",
                "ReleaseYear",
                "GameFormat",
                "Barcode",
                "Measurements"
        });
    }


    @Keep
    @Nullable
    public static MetaLine getProductAdditionalTitleValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getAdditionalTitle());
        // Both sides are sanitized first, so "Foo " and "Foo" count as equal, but "foo" and "Foo"
        // do not.
        if (isEmptyValue(val) || TextUtils.equals(val, sanitizeValue(product.getTitle()))) {
            return null;
        }

        return new MetaLine(ViewUtils.capitalize(context, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductArtistValue(@NonNull Context context, @NonNull Product product) {
        // Standard getter shape: sanitize the raw field, return null for anything isEmptyValue
        // rejects, otherwise wrap the formatted string in a normal meta line.
        String val = sanitizeValue(product.getArtist());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_artist_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductAudioLanguageValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getAudioLanguage());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_audio_language, ViewUtils.capitalize(context, val)), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductAuthorsValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getAuthor());
        if (isEmptyValue(val)) {
            return null;
        }

        // The label comes from the singular (quantity 1) form of the author plural, passed through
        // the separator format, and the value is concatenated after it rather than substituted
        // into a format argument.
        String line = context.getString(R.string.text_separator_x_space, context.getResources().getQuantityString(R.plurals.text_author, 1)) + val;

        return new MetaLine(line, R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductBarcodeValue(@NonNull Context context, @NonNull Product product) {
        // An empty barcode falls back to the ISBN, so a product with only an ISBN shows it twice
        // in the book list, once on this row and once on the ISBN row.
        String val = sanitizeValue(product.getBarcode());

        // If barcode was empty, use ISBN as fallback
        if (isEmptyValue(val)) {
            val = sanitizeValue(product.getISBN());
        }

        // Reached when both barcode and ISBN are missing or empty-looking; the row is then
        // omitted.
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_barcode_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductCastValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getCast());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_cast, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductDirectorValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getDirector());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_director, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductEBookDistributorValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getEBookDistributor());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_distributor_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductEBookFormatValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getEBookFormat());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_ebook_format_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductEBookPublisherValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getEBookPublisher());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_ebook_publisher_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductEditionValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getEdition());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_edition_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductEditorValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getEditor());
        if (isEmptyValue(val)) {
            return null;
        }

        // Built like the author line: singular editor label plus separator, then the raw sanitized
        // name appended.
        String line = context.getString(R.string.text_separator_x_space, context.getResources().getQuantityString(R.plurals.text_editor, 1)) + val;

        return new MetaLine(line, R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductGameAgeRatingValue(@NonNull Context context, @NonNull Product product) {
        // The literal "false" counts as empty for this field; the match is exact and runs before
        // trimming, so "False" or " false" would still be shown.
        String val = sanitizeValue(product.getGameAgeRating(), new String[]{ "false" });
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_age_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductGameFormatValue(@NonNull Context context, @NonNull Product product) {
        // Same "false" exclusion as the age rating; it is used by buildProductHeaderLine for games
        // too, through getProductGameAgeRatingValue's sibling path.
        String val = sanitizeValue(product.getGameFormat(), new String[]{ "false" });
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_game_format, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductGamePlayerCountValue(@NonNull Context context, @NonNull Product product) {
        // A player count of "0" is dropped by sanitizeValue itself, since the literal "0" is
        // treated as empty for every field.
        String val = sanitizeValue(product.getGamePlayerCount());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_player_count_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductGenreValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getGenre());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_genre, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductISBNValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getISBN());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_isbn_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductIllustratorValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getIllustrator());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_illustrator_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductLanguageValue(@NonNull Context context, @NonNull Product product) {
        // "false" counts as empty here as well; this getter also supplies the magazine header line
        // in buildProductHeaderLine.
        String val = sanitizeValue(product.getLanguage(), new String[]{ "false" });
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_language_x, ViewUtils.capitalize(context, val)), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductMagazineCountryValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getMagazineCountry());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_magazine_country, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductMagazineFormatValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getMagazineFormat());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_magazine_format, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductMagazineFrequencyValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getMagazineFrequency());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_magazine_frequency, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductMagazineUnitPriceValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getMagazineUnitPrice());
        if (isEmptyValue(val)) {
            return null;
        }

        // The raw string is handed to CurrencyFormatUtils.formatEuroString for money formatting
        // before it is placed into the label.
        return new MetaLine(context.getString(R.string.text_magazine_unit_price, CurrencyFormatUtils.formatEuroString(context, val)), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductMeasurementsValue(@NonNull Context context, @NonNull Product product) {
        // "1x1" is treated as no measurement, on top of the usual empty checks, so that exact
        // value produces no row.
        String val = sanitizeValue(product.getMeasurements(), new String[]{ "1x1" });
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_measurements_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductMovieCountryValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getMovieCountry());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_movie_country, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductMovieFormatValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getMovieFormat());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_format, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductMovieLengthValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getMovieLength());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_movie_length, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductMusicFormatValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getMusicFormat());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_music_format, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductOriginalTitleValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getOriginalTitle());
        // Same title de-duplication as the additional title: an original title identical to the
        // sanitized title is hidden.
        if (isEmptyValue(val) || TextUtils.equals(val, sanitizeValue(product.getTitle()))) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_original_title_x, ViewUtils.capitalize(context, val)), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductPadding1Value(@NonNull Context context, @NonNull Product product) {
        // Ignores the product and always returns a spacer line; the text "Padding1" is only a
        // marker, since the padding layout decides how the row looks.
        return new MetaLine("Padding1", R.layout.include_product_details_meta_line_padding);
    }

    @Keep
    @Nullable
    public static MetaLine getProductPageCountValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getPageCount());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_page_count_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductPublisherValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getPublisher());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_publisher_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductRegionValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getRegion());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_region, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductReleaseYearValue(@NonNull Context context, @NonNull Product product) {
        // Movies and music take their header line from this getter, so an empty release year
        // leaves those headers blank.
        String val = sanitizeValue(product.getReleaseYear());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_release_year_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductSeriesValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getSeries());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_series_x, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductStudioValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getStudio());
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_studio, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductSubtitleValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getSubtitle());
        // Hidden when it repeats the title, as with the additional and original titles.
        if (isEmptyValue(val) || TextUtils.equals(val, sanitizeValue(product.getTitle()))) {
            return null;
        }

        return new MetaLine(ViewUtils.capitalize(context, val), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductSubtitlesValue(@NonNull Context context, @NonNull Product product) {
        // The exact value "puuduvad" is treated as empty, so no subtitles row appears for it.
        String val = sanitizeValue(product.getSubtitles(), new String[]{ "puuduvad" });
        if (isEmptyValue(val)) {
            return null;
        }

        return new MetaLine(context.getString(R.string.text_subtitles, ViewUtils.capitalize(context, val)), R.layout.include_product_details_meta_line);
    }

    @Keep
    @Nullable
    public static MetaLine getProductTitleValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getTitle());
        if (isEmptyValue(val)) {
            return null;
        }

        // The only getter that uses the title layout, which makes MetaLine.getDisplayText apply
        // the prefix highlight to it.
        return new MetaLine(ViewUtils.capitalize(context, val), R.layout.include_product_details_meta_line_title);
    }

    @Keep
    @Nullable
    public static MetaLine getProductTranslatorValue(@NonNull Context context, @NonNull Product product) {
        String val = sanitizeValue(product.getTranslator());
        if (isEmptyValue(val)) {
            return null;
        }

        // Built like the author and editor lines, with the singular translator label.
        String line = context.getString(R.string.text_separator_x_space, context.getResources().getQuantityString(R.plurals.text_translator, 1)) + val;

        return new MetaLine(line, R.layout.include_product_details_meta_line);
    }

    // Looks up the matching getProduct<Field>Value method by name
    public static MetaLine getProductFieldValue(Context context, String fieldName, Product product) {
        try {
            // Builds the method name from the field name, e.g. "Barcode" gives
            // getProductBarcodeValue(Context, Product), and invokes it statically with a null
            // receiver; a null returned by the getter passes straight through as "no row".
            return (MetaLine) ValueUtil.class.getMethod("getProduct" + fieldName + "Value", Context.class, Product.class).invoke(null, context, product);
        } catch (NoSuchMethodException ex) {
            // The three reflective failures are logged the same way, and all fall through to the
            // placeholder line below.
            app.logging.Logger.getLogger(ViewUtils.class).error("getProductFieldValue", ex);
        } catch (InvocationTargetException ex) {
            app.logging.Logger.getLogger(ViewUtils.class).error("getProductFieldValue", ex);
        } catch (IllegalAccessException ex) {
            app.logging.Logger.getLogger(ViewUtils.class).error("getProductFieldValue", ex);
        }

        // Only reached after an exception; the row then shows the field name itself, e.g.
        // "Edition", in the normal layout instead of disappearing.
        return new MetaLine(fieldName, R.layout.include_product_details_meta_line);
    }

    public static ArrayList<NamedObjectWrapper> buildCategoryList(@NonNull Context context, String baseUrl, String version) {
        ArrayList<NamedObjectWrapper> categories = new ArrayList<NamedObjectWrapper>();
        // One wrapper per categoryIds entry, in array order, so the result always has that many
        // items.
        for (String categoryId : categoryIds) {
            if (TextUtils.equals(CATEGORY_ID_HOME, categoryId)) {
                // The home entry is built from baseUrl and version rather than from an id and
                // title; every other entry takes its title from getCategoryTitle.
                categories.add(new NamedObjectWrapper(baseUrl, version));
            } else {
                // getCategoryTitle throws for unknown ids, so any id added to categoryIds needs a
                // matching branch there or building this list fails.
                categories.add(new NamedObjectWrapper(categoryId, getCategoryTitle(context, categoryId)));
            }
        }
        return categories;
    }

    @NonNull
    public static String getCategoryTitle(@NonNull Context context, String categoryId) {
        int res;

        if (TextUtils.equals(categoryId, CATEGORY_ID_HOME)) {
            res = R.string.title_main_page;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_BOOKS)) {
            res = R.string.title_books;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_SPECIAL_OFFERS)) {
            res = R.string.title_special_offers;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_EBOOKS)) {
            res = R.string.title_ebooks;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_EREADERS)) {
            res = R.string.title_ereaders;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_MOVIES)) {
            res = R.string.title_movies;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_GAMES)) {
            res = R.string.title_games;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_MUSIC)) {
            res = R.string.title_music;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_MAGAZINES)) {
            res = R.string.title_magazines;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_GIFTS)) {
            res = R.string.title_gifts;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_SCHOOL_SUPPLIES)) {
            res = R.string.title_school_office;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_RANKINGS)) {
            res = R.string.title_rankings;
        } else {
            // An unknown or null id is rejected rather than given a fallback title.
            throw new IllegalArgumentException("Invalid cat type!");
        }

        return context.getString(res);
    }

    public static boolean isBookProduct(@NonNull Product product) {
        // The result depends on determineDisplayProperties(Product), so it follows the
        // attribute-set mapping there.
        return determineDisplayProperties(product).displayType == ITEM_DISPLAY_TYPE_EBOOK;
    }

    public static ItemDisplayProperties determineDisplayProperties(@NonNull Product product) {
        ItemDisplayProperties properties = new ItemDisplayProperties();

        // Checks run in order and the first matching attribute set wins; ids are compared as
        // strings.
        if (product.isWithAttributeSetId("9")) {
            properties.displayType = ITEM_DISPLAY_TYPE_BOOK;
        } else if (product.isWithAttributeSetId("10") || product.isWithAttributeSetId("18")) {
            properties.displayType = ITEM_DISPLAY_TYPE_EBOOK;
        } else if (product.isWithAttributeSetId("11")) {
            properties.displayType = ITEM_DISPLAY_TYPE_MOVIE;
        } else if (product.isWithAttributeSetId("12")) {
            properties.displayType = ITEM_DISPLAY_TYPE_GAME;
        } else if (product.isWithAttributeSetId("15") || product.isWithAttributeSetId("20")) {
            properties.displayType = ITEM_DISPLAY_TYPE_GIFT;
        } else if (product.isWithAttributeSetId("13")) {
            properties.displayType = ITEM_DISPLAY_TYPE_MUSIC;
        } else if (product.isWithAttributeSetId("17")) {
            properties.displayType = ITEM_DISPLAY_TYPE_MAGAZINE;
        } else if (product.isWithAttributeSetId("14")) {
            properties.displayType = ITEM_DISPLAY_TYPE_EREADER;
        } else if (product.isWithAttributeSetId("4") || product.isWithAttributeSetId("16")) {
            properties.displayType = ITEM_DISPLAY_TYPE_GENERIC;
        } else {
            // Unknown attribute sets still get a usable result: generic type, logged at debug
            // level.
            properties.displayType = ITEM_DISPLAY_TYPE_GENERIC;
            app.logging.Logger.getLogger(ViewUtils.class).debug("determineItemDisplayProperties: Unknown AttributeSetId: " + product.getAttributeSetId() + ", using the generic type");
        }

        // Must run after displayType is set, since it fills ratio, scale type and placeholder from
        // that value.
        applyDisplayTypeDefaults(properties);

        app.logging.Logger.getLogger(ViewUtils.class).debug("determineItemDisplayProperties - itemDisplayType:" + properties.displayType + ", itemRatio: " + properties.itemRatio + ", itemImageScaleType: " + properties.scaleType);

        return properties;
    }

    /**
     * Category-based variant of the same mapping; a null or unlisted id, such as the rankings or
     * school-supplies ids, ends up generic with a debug log.
     */
    public static ItemDisplayProperties determineDisplayProperties(@Nullable String categoryId) {
        ItemDisplayProperties properties = new ItemDisplayProperties();

        if (TextUtils.equals(categoryId, CATEGORY_ID_BOOKS)) {
            properties.displayType = ITEM_DISPLAY_TYPE_BOOK;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_EBOOKS)) {
            properties.displayType = ITEM_DISPLAY_TYPE_EBOOK;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_MOVIES)) {
            properties.displayType = ITEM_DISPLAY_TYPE_MOVIE;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_GAMES)) {
            properties.displayType = ITEM_DISPLAY_TYPE_GAME;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_GIFTS)) {
            properties.displayType = ITEM_DISPLAY_TYPE_GIFT;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_MUSIC)) {
            properties.displayType = ITEM_DISPLAY_TYPE_MUSIC;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_MAGAZINES)) {
            properties.displayType = ITEM_DISPLAY_TYPE_MAGAZINE;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_EREADERS)) {
            properties.displayType = ITEM_DISPLAY_TYPE_EREADER;
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_HOME) || TextUtils.equals(categoryId, CATEGORY_ID_SPECIAL_OFFERS)) {
            properties.displayType = ITEM_DISPLAY_TYPE_GENERIC;
        } else {
            properties.displayType = ITEM_DISPLAY_TYPE_GENERIC;
            app.logging.Logger.getLogger(ViewUtils.class).debug("determineItemDisplayProperties: Unknown categoryId: " + categoryId + ", using the generic type");
        }

        applyDisplayTypeDefaults(properties);

        return properties;
    }

    public static ItemDisplayProperties determineDisplayPropertiesForList(@Nullable ArrayList<Product> products) {
        // A null or empty list gets a fresh instance, whose initializer values equal the generic
        // defaults.
        if (products == null || products.size() == 0) {
            return new ItemDisplayProperties();
        }

        // Count the display types of the first 25 products and use the most common one
        SparseIntArray typeCounts = new SparseIntArray();
        // Only the first 25 products are classified, bounding the work for long lists.
        for (int i = 0; i < products.size() && i < 25; i++) {
            int displayType = determineDisplayProperties(products.get(i)).displayType;
            // SparseIntArray.get returns 0 for a missing key, so the first sighting of a type
            // stores 1.
            typeCounts.put(displayType, typeCounts.get(displayType) + 1);
        }

        int mostCommonType = ITEM_DISPLAY_TYPE_GENERIC;
        int highestCount = 0;
        // SparseIntArray keeps its keys in ascending order and the test below is strict, so on a
        // tie the lower type number wins. For example, 10 books (type 1), 10 movies (type 4) and 5
        // generic items (type 0) give counts 5, 10, 10, and book is chosen.
        for (int i = 0; i < typeCounts.size(); i++) {
            int count = typeCounts.get(typeCounts.keyAt(i));
            app.logging.Logger.getLogger(ValueUtil.class).debug("determineItemDisplayProperties: Got " + count + " instances for " + typeCounts.keyAt(i));

            if (count > highestCount) {
                mostCommonType = typeCounts.keyAt(i);
                highestCount = count;
            }
        }

        ItemDisplayProperties properties = new ItemDisplayProperties();
        properties.displayType = mostCommonType;
        // The winning type gets its defaults fresh, not copied from any single product.
        applyDisplayTypeDefaults(properties);

        return properties;
    }

    private static void applyDisplayTypeDefaults(@NonNull ItemDisplayProperties properties) {
        // Sets the image ratio, scale type and placeholder drawable per type; currently every case
        // uses FIT_CENTER, and the music and magazine ratios are the only ones that differ from
        // the shared default.
        switch (properties.displayType) {
            case ITEM_DISPLAY_TYPE_GENERIC:
            case ITEM_DISPLAY_TYPE_GAME:
            case ITEM_DISPLAY_TYPE_GIFT:
            case ITEM_DISPLAY_TYPE_EREADER:
                properties.itemRatio = APOLLO_DEFAULT_ITEM_RATIO;
                properties.scaleType = ImageView.ScaleType.FIT_CENTER;
                properties.placeholderRes = R.drawable.ic_smaller_placeholder_box;
                break;
            case ITEM_DISPLAY_TYPE_BOOK:
            case ITEM_DISPLAY_TYPE_EBOOK:
                properties.itemRatio = APOLLO_DEFAULT_ITEM_RATIO;
                properties.scaleType = ImageView.ScaleType.FIT_CENTER;
                properties.placeholderRes = R.drawable.ic_smaller_placeholder_book;
                break;
            case ITEM_DISPLAY_TYPE_MOVIE:
                properties.itemRatio = APOLLO_DEFAULT_ITEM_RATIO;
                properties.scaleType = ImageView.ScaleType.FIT_CENTER;
                properties.placeholderRes = R.drawable.ic_smaller_placeholder_dvd;
                break;
            case ITEM_DISPLAY_TYPE_MUSIC:
                properties.itemRatio = 0.68048128342246;
                properties.scaleType = ImageView.ScaleType.FIT_CENTER;
                properties.placeholderRes = R.drawable.ic_smaller_placeholder_cd;
                break;
            case ITEM_DISPLAY_TYPE_MAGAZINE:
                properties.itemRatio = 0.5757918552036199;
                properties.scaleType = ImageView.ScaleType.FIT_CENTER;
                properties.placeholderRes = R.drawable.ic_smaller_placeholder_magazine;
                break;
            // An unlisted type keeps whatever the object already holds, which for a new instance
            // is the field initializers, i.e. the generic look.
            default:
                break;
        }
    }

    /**
     * Only the first matching prefix from HttpCredentials.labels is used, so if one prefix
     * starts another the earlier entry in the array wins. The builder passed in is modified in
     * place and also returned.
     */
    public static SpannableStringBuilder highlightCategoryPrefix(@NonNull Context context, @Nullable String fullTitle, @NonNull SpannableStringBuilder titleString) {
        // Null or empty title leaves the builder untouched.
        if (TextUtils.isEmpty(fullTitle)) {
            return titleString;
        }

        boolean prefixFound = false;
        String usedPrefix = null;
        // The labels are tested in array order with a case-sensitive startsWith; the loop stops at
        // the first hit.
        for (String prefix : HttpCredentials.labels) {
            if (fullTitle.startsWith(prefix)) {
                prefixFound = true;
                usedPrefix = prefix;
                break;
            }
        }

        if (!prefixFound) {
            return titleString;
        }

        // Both spans cover characters 0 up to the prefix length of fullTitle, so titleString must
        // start with the same text as fullTitle. If the builder is shorter than the prefix,
        // setSpan throws.
        titleString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_generic_17a)), 0, usedPrefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleString.setSpan(new StyleSpan(Typeface.BOLD), 0, usedPrefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return titleString;
    }


    /**
     * Wraps non-empty text in a new SpannableStringBuilder so spans can be added; null or empty
     * input is returned as it is, not converted.
     */
    public static CharSequence formatStyledText(@NonNull Context context, @Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        highlightCategoryPrefix(context, text, builder);

        return builder;
    }

    /**
     * Returns null for a missing context, product or description, and for a description that is
     * exactly "."; otherwise returns HTML-parsed Spanned text.
     */
    @Nullable
    public static CharSequence getProductDescriptionText(@Nullable Context context, @Nullable Product product) {
        if (context == null || product == null || TextUtils.isEmpty(product.getDescription())) {
            return null;
        }

        String description = product.getDescription();
        if (TextUtils.equals(description, ".")) {
            return null;
        }

        // Already HTML formatted
        if (AppUtil.containsText(description, "<br")) {
            return Html.fromHtml(description);
        }

        // Plain text gets its line breaks turned into tags before parsing. \r is dropped first, so
        // "a\r\nb" becomes "a<br/>b" with a single break; a line separator (U+2028) becomes one
        // break and a paragraph separator (U+2029) two.
        return Html.fromHtml(description.replace("\r", "").replace("\n", "<br/>").replace("\u2028", "<br/>").replace("\u2029", "<br/><br/>"));
    }

    /**
     * Picks one summary line by display type: books and e-books ask the product itself, movies and
     * music use the release year, games the age rating, and magazines the language. Generic,
     * e-reader, gift and any other types get no line.
     */
    public static @Nullable String buildProductHeaderLine(@NonNull Context context, @NonNull Product product, int displayType) {
        if (context == null || product == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        String line;

        switch (displayType) {
            case ITEM_DISPLAY_TYPE_BOOK:
            case ITEM_DISPLAY_TYPE_EBOOK:
                // The book header comes from Product.getHeaderLine1, which is given the session's
                // repository object.
                line = product.getHeaderLine1(context, SessionManager.getInstance(context).getValueUtilRepository());
                AppUtil.appendWithSeparator(builder, line, null);
                break;
            case ITEM_DISPLAY_TYPE_MOVIE:
            case ITEM_DISPLAY_TYPE_MUSIC:
                MetaLine releaseLine = ValueUtil.getProductReleaseYearValue(context, product);
                // A null MetaLine, meaning the field was empty, becomes null text here.
                line = ValueUtil.getMetaLineText(releaseLine);
                AppUtil.appendWithSeparator(builder, line, null);
                break;
            case ITEM_DISPLAY_TYPE_GAME:
                MetaLine ageLine = ValueUtil.getProductGameAgeRatingValue(context, product);
                line = ValueUtil.getMetaLineText(ageLine);
                AppUtil.appendWithSeparator(builder, line, null);
                break;
            case ITEM_DISPLAY_TYPE_MAGAZINE:
                MetaLine langLine = ValueUtil.getProductLanguageValue(context, product);
                line = ValueUtil.getMetaLineText(langLine);
                AppUtil.appendWithSeparator(builder, line, null);
                break;
            case ITEM_DISPLAY_TYPE_GENERIC:
            case ITEM_DISPLAY_TYPE_EREADER:
            default:
                // No line
        }

        // Nothing appended means null rather than an empty string, so callers can hide the header
        // view.
        return builder.length() != 0 ? builder.toString() : null;
    }

    /**
     * Returns the first non-empty person in the order author, editor, translator, prefixed by the
     * singular label for that role, or null when all three are empty. Each is sanitized twice,
     * once to test and once to append.
     */
    public static @Nullable
    String getAuthorLine(@NonNull Context context, @NonNull ProductDetailsBase details) {
        // Emptiness here is judged only with TextUtils.isEmpty on the sanitized value, not with
        // isEmptyValue, so a value like "-" passes this test.
        if (!TextUtils.isEmpty(sanitizeValue(details.getAuthor()))) {
            return new StringBuilder()
                    .append(context.getString(R.string.text_separator_x_space, context.getResources().getQuantityString(R.plurals.text_author, 1)))
                    .append(sanitizeValue(details.getAuthor()))
                    .toString();
        }
        if (!TextUtils.isEmpty(sanitizeValue(details.getEditor()))) {
            return new StringBuilder()
                    .append(context.getString(R.string.text_separator_x_space, context.getResources().getQuantityString(R.plurals.text_editor, 1)))
                    .append(sanitizeValue(details.getEditor()))
                    .toString();
        }
        if (!TextUtils.isEmpty(sanitizeValue(details.getTranslator()))) {
            return new StringBuilder()
                    .append(context.getString(R.string.text_separator_x_space, context.getResources().getQuantityString(R.plurals.text_translator, 1)))
                    .append(sanitizeValue(details.getTranslator()))
                    .toString();
        }

        return null;
    }

    public static @Nullable
    String getMetaLineText(@Nullable MetaLine metaLine) {
        // Null-safe accessor used wherever a getter may have returned no line.
        return metaLine != null ? metaLine.text : null;
    }

    public static boolean isEmptyValue(@Nullable String value) {
        // Treats null, empty, whitespace-only, and the exact strings "(none)" and "-" as no value;
        // the last two are not trimmed, so " - " is not matched.
        return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim()) || TextUtils.equals(value, "(none)") || TextUtils.equals(value, "-");
    }

    public static @Nullable
    String sanitizeValue(@Nullable String value) {
        // Shorthand for the common case where only the built-in empty checks apply.
        return sanitizeValue(value, null);
    }

    /**
     * Returns null for null, empty, the literal "0", or any exact match in emptyValues; these
     * checks compare the raw input before trimming, so " 0" or " false" survive. Otherwise trims
     * outer whitespace, turns line breaks and break tags into single spaces, and decodes "&amp;".
     * Callers still pass the result through isEmptyValue, which also rejects blank, "(none)" and
     * "-".
     */
    public static @Nullable
    String sanitizeValue(@Nullable String value, @Nullable String[] emptyValues) {
        // Null and "" become null at once, before any regex work.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        // The literal "0" is an empty marker for every field, whatever emptyValues holds.
        if (TextUtils.equals("0", value)) {
            return null;
        }

        if (emptyValues != null && emptyValues.length > 0) {
            // Exact, case-sensitive comparison against the raw untrimmed input.
            for (String emptyValue : emptyValues) {
                if (TextUtils.equals(emptyValue, value)) {
                    return null;
                }
            }
        }

        // Sanitize the value
        value = value.replaceAll("^\\s+", ""); // Remove any leading spaces
        value = value.replaceAll("\\s+$", ""); // Remove any trailing spaces
        /** Replace any breaks in text */
        value = value.replaceAll("(<br/>|<br>|<BR/>|<BR>|\n|\r|\u2028|\u2029)", " ");
        // A single pass, so "&amp;amp;" becomes "&amp;" rather than "&".
        value = value.replaceAll("&amp;", "&"); // Decode the '&amp;' entity to '&'

        return value;
    }

    /**
     * Maps a category id to the label of its "discover" button; every listed category gets the
     * same string resource, and any other id, including null, home, special offers and rankings,
     * gets the special-offers text.
     */
    public static
    @NonNull
    String getDiscoverButtonText(@NonNull Context context, String categoryId) {
        if (TextUtils.equals(categoryId, CATEGORY_ID_BOOKS)) {
            return context.getString(R.string.text_discover_books);
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_EBOOKS)) {
            return context.getString(R.string.text_discover_books);
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_EREADERS)) {
            return context.getString(R.string.text_discover_books);
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_MOVIES)) {
            return context.getString(R.string.text_discover_books);
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_GAMES)) {
            return context.getString(R.string.text_discover_books);
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_MUSIC)) {
            return context.getString(R.string.text_discover_books);
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_MAGAZINES)) {
            return context.getString(R.string.text_discover_books);
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_GIFTS)) {
            return context.getString(R.string.text_discover_books);
        } else if (TextUtils.equals(categoryId, CATEGORY_ID_SCHOOL_SUPPLIES)) {
            return context.getString(R.string.text_discover_books);
        } else {
            return context.getString(R.string.text_explore_special_offers);
        }
    }

    /**
     * Will return null if the product isn't a magazine
     */
    public static @Nullable
    ArrayList<ProductSubscription> buildSubscriptionOptions(@NonNull Context context, @NonNull Product product) {
        // Non-magazines return null, which is different from an empty list: a magazine whose
        // prices all turn out null returns an empty list instead.
        ItemDisplayProperties displayProperties = determineDisplayProperties(product);

        if (displayProperties.displayType != ITEM_DISPLAY_TYPE_MAGAZINE) {
            return null;
        }

        ArrayList<ProductSubscription> options = new ArrayList<ProductSubscription>();

        // Index 0 is the zero-month e-payment option, and indexes 1–3 are 3-, 6- and 12-month
        // subscriptions; the value is used as the month count and, cast to int, as the plural
        // quantity and the title number.
        double[] units = { 0, 3, 6, 12 };
        String title;
        BigDecimal basePrice;
        BigDecimal collateral;
        BigDecimal campaignPercentage;
        BigDecimal monthlyPrice;

        for (int i = 0; i<units.length; i++) {
            String monthValue = Integer.toString((int)units[i]);
            // Reset each pass so no price, collateral or campaign value leaks from one option into
            // the next.
            title = null; basePrice = null; collateral = null; campaignPercentage = null; monthlyPrice = null;

            switch (i) {
                case 0:
                    title = context.getString(R.string.text_e_payment_subscription);
                    // The e-payment option alone carries the collateral and the general campaign
                    // percentage; the subscription options leave collateral null.
                    basePrice = getCurrentPrice(product);
                    collateral = product.getMagazineESubscriptionCollateral();

                    campaignPercentage = product.getCampaignPercent() != null ? product.getCampaignPercent() : null;

                    break;
                case 1:
                    title = context.getResources().getQuantityString(R.plurals.text_subscription_x_months, (int)units[i], monthValue);
                    // Uses the explicit 3-month price when present, otherwise current price × 3,
                    // e.g. 4.00 × 3.0 = 12.000. It is null when both are missing, and then
                    // addSubscriptionOption skips this option.
                    basePrice = product.getMagazineSubscriptionPrice3months() != null ? product.getMagazineSubscriptionPrice3months() : (getCurrentPrice(product) != null ? getCurrentPrice(product).multiply(BigDecimal.valueOf(3.0)) : null);
                    campaignPercentage = product.getCampaignPercentSubscription3Months();

                    break;
                case 2:
                    title = context.getResources().getQuantityString(R.plurals.text_subscription_x_months, (int)units[i], monthValue);
                    basePrice = product.getMagazineSubscriptionPrice6months() != null ? product.getMagazineSubscriptionPrice6months() : (getCurrentPrice(product) != null ? getCurrentPrice(product).multiply(BigDecimal.valueOf(6.0)) : null);
                    campaignPercentage = product.getCampaignPercentSubscription6Months();

                    break;
                case 3:
                    title = context.getResources().getQuantityString(R.plurals.text_subscription_x_months, (int)units[i], monthValue);
                    basePrice = product.getMagazineSubscriptionPrice12months() != null ? product.getMagazineSubscriptionPrice12months() : (getCurrentPrice(product) != null ? getCurrentPrice(product).multiply(BigDecimal.valueOf(12.0)) : null);
                    campaignPercentage = product.getCampaignPercentSubscription12Months();

                    break;
                default:
                    // Unreachable for the four-element units array; it guards against the array
                    // growing without a matching case.
                    throw new IllegalStateException();
            }

            // Only the e-payment option is marked as the default choice; if its price is missing
            // it is skipped, and then no option is selected by default.
            addSubscriptionOption(options, title, basePrice, collateral, campaignPercentage, units[i], (i==0));
        }

        return options;
    }

    /**
     * Appends one option, or nothing when basePrice is null. A non-zero campaign percentage
     * replaces the price with CurrencyFormatUtils.applyDiscount(basePrice, percentage); a null or
     * zero percentage leaves it unchanged.
     */
    private static void addSubscriptionOption(@NonNull ArrayList<ProductSubscription> options, String title, BigDecimal basePrice, BigDecimal collateral, BigDecimal campaignPercentage, double monthCount, boolean selectedByDefault) {
        if (basePrice == null) {
            return;
        }

        BigDecimal fullPrice;
        // compareTo rather than equals, so 0, 0.0 and 0.00 all count as no campaign.
        if (campaignPercentage != null && campaignPercentage.compareTo(BigDecimal.ZERO) != 0) {
            fullPrice = CurrencyFormatUtils.applyDiscount(basePrice, campaignPercentage);
        } else {
            // Normal price
            fullPrice = basePrice;
        }

        // The per-month value is fullPrice / months at DECIMAL64 precision (16 significant digits,
        // half-even), e.g. 10 / 3 = 3.333333333333333. For a month count of zero the undivided
        // basePrice is passed instead, which avoids dividing by zero.
        ProductSubscription subscription = new ProductSubscription(
                title,
                fullPrice,
                monthCount != 0 ? fullPrice.divide(BigDecimal.valueOf(monthCount), MathContext.DECIMAL64) : basePrice,
                selectedByDefault,
                (int)monthCount
        );

        // The collateral and the percentage are stored even when null or zero, so the option's
        // display code sees exactly what was passed in.
        subscription.setCollateralPrice(collateral);
        subscription.setCampaignPercentage(campaignPercentage);

        options.add(subscription);
    }

    // Removes and returns the subscription with the longest duration
    public static
    @Nullable
    ProductSubscription removeLongestSubscription(@Nullable ArrayList<ProductSubscription> options) {
        // A single option is removed even if its duration is not the longest possible. An empty
        // list returns null like a missing one.
        if (options == null || options.isEmpty()) {
            return null;
        } else if (options.size() == 1) {
            return options.remove(0);
        }

        // Starts below any real duration so the first element is always taken as the initial
        // maximum.
        int highest = -1;
        int highestIndex = 0;
        ProductSubscription subscription;
        for (int i=0; i<options.size(); i++) {
            subscription = options.get(i);

            // Strict comparison keeps the earliest of equal durations: for durations [0, 12, 12]
            // index 1 is removed.
            if (highest < subscription.getDuration()) {
                highest = subscription.getDuration();
                highestIndex = i;
            }
        }

        subscription = options.remove(highestIndex);
        return subscription;
    }

    /**
     * @return BigDecimal if we have found valid price, null if price could not be extracted
     */
    public static
    @Nullable
    BigDecimal getCurrentPrice(Product product) {
        // Null when the product, its price info or its current price is missing; callers such as
        // buildSubscriptionOptions rely on this null to skip options.
        DisplayPrices displayPrices = getDisplayPrices(product);
        return displayPrices != null ? displayPrices.getPriceNow() : null;
    }

    /**
     * Collects normal, before-discount and shop prices from the product's price info, plus a
     * min/max pair when the product has several price options. Returns null for a null product or
     * missing price info.
     */
    public static
    @Nullable
    DisplayPrices getDisplayPrices(@Nullable Product product) {
        if (product == null) {
            return null;
        }

        @Nullable
        ProductPrices priceInfo = AppUtil.getPriceInfo(product);

        if (priceInfo == null) {
            return null;
        }

        // The option prices come back as strings; each is parsed with new BigDecimal, which throws
        // NumberFormatException on non-numeric text.
        String[] range = priceInfo.findPriceRangeOptions();
        BigDecimal variationPriceMin = null;
        BigDecimal variationPriceMax = null;

        // A variation range is only reported for two or more options; a single option leaves min
        // and max null.
        if (range != null && range.length > 1) {
            BigDecimal[] priceRange = new BigDecimal[range.length];

            for (int i=0; i<range.length; i++) {
                priceRange[i] = new BigDecimal(range[i]);
            }

            // Numeric sort, so ["12.50", "9.99", "15"] gives min 9.99 and max 15, where a string
            // sort would not.
            Arrays.sort(priceRange);

            variationPriceMin = priceRange[0];
            variationPriceMax = priceRange[priceRange.length - 1];
        }

        return new DisplayPrices(priceInfo.getPriceNormal(), priceInfo.getPriceBeforeDiscount(), priceInfo.getPriceShop(), variationPriceMin, variationPriceMax);
    }

    public static
    @NonNull
    String[] getFieldNamesForType(int displayType) {
        // Any type without a table entry, such as gift or an unknown int, falls back to the
        // generic list, so the result is never null.
        String[] fieldNames = fieldNamesByType.indexOfKey(displayType) >= 0 ? fieldNamesByType.get(displayType) : null;
        return fieldNames != null ? fieldNames : fieldNamesByType.get(ITEM_DISPLAY_TYPE_GENERIC);
    }

    /**
     * Shows the header section and countdown text only for a non-null product that
     * SaleCountdownUtils reports as on sale; otherwise it hides the section and clears the text. A
     * missing context or view makes it do nothing.
     */
    public static void bindDescription(@Nullable Context context, @Nullable ViewGroup headerSection, @Nullable TextView descriptionText, @Nullable Product product, @DimenRes int textSizeDimRes) {
        if (context == null || headerSection == null || descriptionText == null) {
            return;
        }

        boolean isSaleItem = (product != null) && SaleCountdownUtils.isItemOnSale(product);

        headerSection.setVisibility(isSaleItem ? View.VISIBLE : View.GONE);
        // getDimensionPixelSize already converts the dimension to whole pixels, so the size is
        // applied in raw px to avoid scaling it a second time.
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(textSizeDimRes));
        // Setting null clears any countdown left over when the view is reused for an item that is
        // not on sale.
        descriptionText.setText(isSaleItem ? SaleCountdownUtils.getSaleCountdownText(context, product) : null);
    }

    /**
     * Shows discount badge with discount percentage for item
     */
    public static void showDiscountBadge(Context context, ProductPrices priceInfo, TextView discountBadge) {
        if (priceInfo == null || priceInfo.getPriceDiscountPercentage() == null) {
            discountBadge.setVisibility(View.GONE);
        } else {
            if (priceInfo.getPriceDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 || priceInfo.getPriceDiscountPercentage().compareTo(BigDecimal.ZERO) <= 0) {
                discountBadge.setVisibility(View.GONE);
            } else {
                // intValue truncates, so a 25.9 percent discount shows as 25.
                discountBadge.setText(context.getString(R.string.text_product_discount_x, priceInfo.getPriceDiscountPercentage().intValue()));
                discountBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One detail row: the text to show and the layout to inflate for it. A null MetaLine from a
     * getter means the row is omitted entirely.
     */
    public static class MetaLine {

        public String text;
        public @LayoutRes int layoutRes;

        public MetaLine(String text, @LayoutRes int layoutRes) {
            this.text = text;
            this.layoutRes = layoutRes;
        }

        /**
         * Only rows using the title layout get styled text with a highlighted prefix; every other
         * row returns the plain string.
         */
        public CharSequence getDisplayText(Context context) {
            if (layoutRes == R.layout.include_product_details_meta_line_title) {
                // If there's category prefix in the title text, we format it with the highlight color
                // and display it in bold
                return ValueUtil.formatStyledText(context, text);
            } else {
                return text;
            }
        }

        /**
         * True for any non-empty text, including the "Padding1" marker of spacer rows.
         */
        public boolean hasText() {
            return !TextUtils.isEmpty(text);
        }

    }

    /**
     * Display settings for an item type; Serializable so it can be passed or saved with the screen
     * state. The field initializers equal the generic type's defaults, so an instance that never
     * goes through applyDisplayTypeDefaults still looks generic.
     */
    public static class ItemDisplayProperties implements Serializable {

        public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
        /**
         * Ratio used when sizing item images; applyDisplayTypeDefaults overwrites it for music and
         * magazines.
         */
        public double itemRatio = APOLLO_DEFAULT_ITEM_RATIO;
        /**
         * Drawable shown while the item image is missing or loading; box is the generic choice.
         */
        public @DrawableRes int placeholderRes = R.drawable.ic_smaller_placeholder_box;
        public int displayType = ITEM_DISPLAY_TYPE_GENERIC;

    }

}
