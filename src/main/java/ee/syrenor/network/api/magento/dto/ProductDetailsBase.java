/*
 * Holds one product's attributes, filled by Gson from JSON keys named in the SerializedName
 * annotations, and exposes them through the Product interface and extra getters. Most getters
 * return one field unchanged. The price getters prefer the nested prices object and fall back to
 * the flat price and specialPrice fields only when that object is null. Sellability comes from two
 * fields together: currentStock answers first, and a non-empty preorderInfo can turn a refusal
 * into a sale, but a null currentStock always means not sellable. The copy constructor copies
 * every field of this class by reference, so a copy shares its lists and nested objects with the
 * source.
 */
package ee.syrenor.network.api.magento.dto;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;
import ee.syrenor.network.api.base.util.BaseUtil;
import ee.syrenor.network.api.magento.inter.ImageUtilRepository;
import ee.syrenor.network.api.magento.inter.ValueUtilRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract, so only subclasses are instantiated. They inherit every field below and can reach the
 * protected ones (urlPath, images, imageGallery, mediaGallery, currentStock) directly. The
 * attribute-set, image, price and stock getters apply fallback rules, which are commented where
 * they occur.
 */
public abstract class ProductDetailsBase extends BaseDto implements Product {

    private static final long serialVersionUID = -2615318272500012334L;

    /**
     * Starts as an empty list rather than null, so a newly constructed instance returns a non-null
     * list from getTierPrice. The copy constructor replaces it with the source's reference, which
     * can be null.
     */
    @SerializedName("tier_price")
    private ArrayList<TierPrice> tierPrice = new ArrayList<>();

    /**
     * Returned by both getId and getProductId.
     */
    @SerializedName("product_id")
    private String productId;
    private String sku;
    /**
     * When non-empty, this value takes precedence over attributeSetId in getAttributeSetId and
     * isWithAttributeSetId.
     */
    private String set;
    /**
     * Consulted only when set is null or empty.
     */
    @SerializedName("attribute_set_id")
    private String attributeSetId;
    private String type;
    /**
     * getCategories returns this list itself, so a caller that changes it changes this instance.
     * category_ids is held separately in categoryIds.
     */
    private ArrayList<String> categories;
    private ArrayList<String> websites;

    @SerializedName("type_id")
    private String typeId;

    /**
     * Exposed through both getName and getTitle. setName can replace it after deserialization.
     */
    private String name;

    /**
     * getSubtitle and getAlapk both return this same field.
     */
    private String alapk;

    /**
     * getAdditionalTitle and getLisapealkiri both return this same field.
     */
    private String lisapealkiri;

    /**
     * Read through both getOrginTitle and getOriginalTitle, which return the same value.
     */
    @SerializedName("orgin_title")
    private String orginTitle;
    private String description;
    @SerializedName("old_id")
    private String oldId;

    @SerializedName("short_description")
    private String shortDescription;
    private String weight;
    /**
     * Returned by getBarcode.
     */
    private String ribakood;
    @SerializedName("url_path")
    protected String urlPath;

    private String status;

    @SerializedName("category_ids")
    private ArrayList<String> categoryIds;

    @SerializedName("required_options")
    private String requiredOptions;

    @SerializedName("url_key")
    private String urlKey;

    @SerializedName("has_options")
    private String hasOptions;

    private String visibility;

    @SerializedName("image_label")
    private String imageLabel;

    private String aeg;


    @SerializedName("valiku_abi")
    private String valikuAbi;


    @SerializedName("small_image_label")
    private String smallImageLabel;

    @SerializedName("country_of_manufacture")
    private String countryOfManufacture;

    @SerializedName("thumbnail_label")
    private String thumbnailLabel;

    @SerializedName("seotud_toode")
    private String seotudToode;


    @SerializedName("created_at")
    private String createdAt;

    /**
     * Compared with PRIORITY_SPECIAL_ORDER by isSpecialOrder. Any other value, including null,
     * means not a special order.
     */
    @SerializedName("prioriteet")
    private String priority;

    @SerializedName("updated_at")
    private String updatedAt;
    private String tarne24;
    private String saadavus;
    private String from;
    private String parit;
    private String popularity;
    private String hsaadaval;
    private String kategooria;
    @SerializedName("is_addtarget_product")
    private String isAddtargetProduct;


    /**
     * Flat price, read only by getPriceNormal and only when the nested prices object is null.
     */
    private BigDecimal price;
    @SerializedName("kuud3")
    private BigDecimal magazineSubscriptionPrice3months;
    @SerializedName("kuud6")
    private BigDecimal magazineSubscriptionPrice6months;
    /**
     * Returned by getMagazineSubscriptionPrice12months.
     */
    @SerializedName("kuud12")
    private BigDecimal magazineESubscriptionPrice12months;

    @SerializedName("hind_enne")
    private String hindEnne;

    @SerializedName("veebi_kampaaniahind")
    private BigDecimal veebiKampaaniahind;
    @SerializedName("hind_aeg")
    private String hindAeg;

    /**
     * Used by getPriceSpecial only when prices is null. Otherwise the customer price from prices
     * is returned even if this field is set.
     */
    @SerializedName("special_price")
    private BigDecimal specialPrice;
    @SerializedName("special_from_date")
    private String specialFromDate;
    @SerializedName("minimal_price")
    private String minimalPrice;
    @SerializedName("special_to_date")
    private String specialToDate;


    @SerializedName("kampaania_hind")
    private String kampaaniaHind;

    @SerializedName("kampaania_hind_veebis")
    private String kampaaniaHindVeebis;

    @SerializedName("max_ale")
    private String maxAle;


    @SerializedName("hind_kaupluses_klient10")
    private BigDecimal hindKauplusesKlient10;
    @SerializedName("hind_kaupluses_klient5")
    private BigDecimal hindKauplusesKlient5;


    @SerializedName("msrp_enabled")
    private String msrpEnabled;

    @SerializedName("msrp_display_actual_price_type")
    private String msrpDisplayActualPriceType;


    private String msrp;
    @SerializedName("enable_googlecheckout")
    private String enableGooglecheckout;
    @SerializedName("tax_class_id")
    private String taxClassId;

    private String autor;
    @SerializedName("sari")
    private String series;

    @SerializedName("kirjastus")
    private String publisher;

    @SerializedName("kujundaja")
    private String artist;

    @SerializedName("ilmus")
    private String releaseYear;

    @SerializedName("keel")
    private String language;
    private String isbn;
    /**
     * getEdition returns this field.
     */
    private String formaat;
    @SerializedName("lk")
    private String pageCount;

    @SerializedName("moot")
    private String measurements;

    @SerializedName("toim")
    private String editor;

    @SerializedName("tolk")
    private String translator;

    @SerializedName("illustr")
    private String illustrator;

    /**
     * This field, the three numbered treiler fields and trailerLink are the five inputs to
     * getVideos.
     */
    @SerializedName("film_trailer")
    private String filmTrailer;

    @SerializedName("trailer_link")
    private String trailerLink;


    @SerializedName("treiler_1")
    private String treiler1;
    @SerializedName("treiler_2")
    private String treiler2;
    @SerializedName("treiler_3")
    private String treiler3;
    private String issuu;

    @SerializedName("meta_title")
    private String metaTitle;

    @SerializedName("meta_keyword")
    private String metaKeyword;

    @SerializedName("meta_description")
    private String metaDescription;

    @SerializedName("is_recurring")
    private String isRecurring;

    @SerializedName("recurring_profile")
    private String recurringProfile;

    @SerializedName("custom_design")
    private String customDesign;

    @SerializedName("custom_design_from")
    private String customDesignFrom;

    @SerializedName("custom_design_to")
    private String customDesignTo;

    @SerializedName("custom_layout_update")
    private String customLayoutUpdate;

    @SerializedName("page_layout")
    private String pageLayout;

    @SerializedName("options_container")
    private String optionsContainer;

    @SerializedName("gift_message_available")
    private String giftMessageAvailable;

    /**
     * Single image used by getImage and hasImage. findImages also uses it as a one-element
     * fallback when the gallery is null or empty.
     */
    @SerializedName("images")
    protected ProductListItemImage images;

    /**
     * findImages prefers this list over images whenever it holds at least one entry.
     */
    @SerializedName("image_gallery")
    protected List<ProductListItemImage> imageGallery;

    @SerializedName("e_format")
    private String ebookFormat;

    @SerializedName("e_levitaja")
    private String ebookDistributor;

    @SerializedName("e_kirjastaja")
    private String ebookPublisher;

    @SerializedName("zanr")
    private String genre;

    @SerializedName("lavastaja")
    private String director;

    @SerializedName("subtiitrid")
    private String subtitles;

    @SerializedName("film_riik")
    private String movieCountry;

    @SerializedName("film_aeg")
    private String movieLength;

    @SerializedName("actor")
    private String cast;

    @SerializedName("audio_text")
    private String audioLanguage;

    @SerializedName("studio")
    private String studio;

    @SerializedName("filmi_formaat")
    private String movieFormat;

    @SerializedName("regioon")
    private String region;

    @SerializedName("muusika_formaat")
    private String musicFormat;

    @SerializedName("tht_formaat")
    private String magazineFormat;

    @SerializedName("tht_riik")
    private String magazineCountry;

    @SerializedName("kaanehind")
    private String magazineUnitPrice;

    @SerializedName("ilmumiskordi_aastas")
    private String magazineFrequency;

    @SerializedName("tagatis")
    private BigDecimal magazineESubscriptionCollateral;

    @SerializedName("tagatis_yks_kuu")
    private BigDecimal magazineESubscriptionCollateralOneMonth;


    @SerializedName("kampaania_protsent")
    private BigDecimal campaignPercent;
    @SerializedName("kampaania_protsent3")
    private BigDecimal campaignPercentSubscription3Months;
    @SerializedName("kampaania_protsent6")
    private BigDecimal campaignPercentSubscription6Months;
    @SerializedName("kampaania_protsent12")
    private BigDecimal campaignPercentSubscription12Months;

    @SerializedName("mangude_formaat")
    private String gameFormat;

    @SerializedName("filter_vanus_mang")
    private String gameAgeRating;

    @SerializedName("mangijate_arv")
    private String gamePlayerCount;

    /**
     * Nested pricing. When present, it overrides the flat price and specialPrice in the price
     * getters. When null, the getters with no flat counterpart (description, discount, shop price,
     * range options) return null.
     */
    @SerializedName("prices")
    private ProductPrices prices;

    /**
     * Priority value that marks a special-order product. isSpecialOrder matches it by exact string
     * equality.
     */
    public static final String PRIORITY_SPECIAL_ORDER = "81";

    /**
     * Leaves every field at its initializer, so among the fields declared here only tierPrice is
     * non-null until deserialization or a setter fills the rest.
     */
    public ProductDetailsBase() {
    }

    /**
     * Shallow copy: every field of this class is assigned by reference. That includes the ones
     * declared at the end, such as preorderInfo, mediaGallery, the sale counter times and
     * currentStock. The copy therefore shares lists, images, prices and stock with src, and a
     * change to one of those objects is visible through both instances. src must be non-null or
     * the first read throws NullPointerException. The superclass part is built by its implicit
     * no-argument constructor, not copied from src.
     */
    public ProductDetailsBase(final ProductDetailsBase src) {
        productId = src.productId;
        sku = src.sku;
        set = src.set;
        attributeSetId = src.attributeSetId;
        type = src.type;
        categories = src.categories;
        websites = src.websites;
        typeId = src.typeId;
        name = src.name;
        alapk = src.alapk;
        lisapealkiri = src.lisapealkiri;
        orginTitle = src.orginTitle;
        description = src.description;
        oldId = src.oldId;
        shortDescription = src.shortDescription;
        weight = src.weight;
        ribakood = src.ribakood;
        urlPath = src.urlPath;
        status = src.status;
        categoryIds = src.categoryIds;
        requiredOptions = src.requiredOptions;
        urlKey = src.urlKey;
        hasOptions = src.hasOptions;
        visibility = src.visibility;
        imageLabel = src.imageLabel;
        aeg = src.aeg;
        valikuAbi = src.valikuAbi;
        smallImageLabel = src.smallImageLabel;
        countryOfManufacture = src.countryOfManufacture;
        thumbnailLabel = src.thumbnailLabel;
        seotudToode = src.seotudToode;
        createdAt = src.createdAt;
        priority = src.priority;
        updatedAt = src.updatedAt;
        tarne24 = src.tarne24;
        saadavus = src.saadavus;
        from = src.from;
        parit = src.parit;
        popularity = src.popularity;
        hsaadaval = src.hsaadaval;
        kategooria = src.kategooria;
        isAddtargetProduct = src.isAddtargetProduct;
        price = src.price;
        magazineSubscriptionPrice3months = src.magazineSubscriptionPrice3months;
        magazineSubscriptionPrice6months = src.magazineSubscriptionPrice6months;
        magazineESubscriptionPrice12months = src.magazineESubscriptionPrice12months;
        hindEnne = src.hindEnne;
        veebiKampaaniahind = src.veebiKampaaniahind;
        hindAeg = src.hindAeg;
        specialPrice = src.specialPrice;
        specialFromDate = src.specialFromDate;
        minimalPrice = src.minimalPrice;
        specialToDate = src.specialToDate;
        // Overwrites the empty list from the field initializer, so the copy's tierPrice is null
        // whenever src's is.
        tierPrice = src.tierPrice;
        kampaaniaHind = src.kampaaniaHind;
        kampaaniaHindVeebis = src.kampaaniaHindVeebis;
        maxAle = src.maxAle;
        hindKauplusesKlient10 = src.hindKauplusesKlient10;
        hindKauplusesKlient5 = src.hindKauplusesKlient5;
        msrpEnabled = src.msrpEnabled;
        msrpDisplayActualPriceType = src.msrpDisplayActualPriceType;
        msrp = src.msrp;
        enableGooglecheckout = src.enableGooglecheckout;
        taxClassId = src.taxClassId;
        autor = src.autor;
        series = src.series;
        publisher = src.publisher;
        artist = src.artist;
        releaseYear = src.releaseYear;
        language = src.language;
        isbn = src.isbn;
        formaat = src.formaat;
        pageCount = src.pageCount;
        measurements = src.measurements;
        editor = src.editor;
        translator = src.translator;
        illustrator = src.illustrator;
        filmTrailer = src.filmTrailer;
        trailerLink = src.trailerLink;
        treiler1 = src.treiler1;
        treiler2 = src.treiler2;
        treiler3 = src.treiler3;
        issuu = src.issuu;
        metaTitle = src.metaTitle;
        metaKeyword = src.metaKeyword;
        metaDescription = src.metaDescription;
        isRecurring = src.isRecurring;
        recurringProfile = src.recurringProfile;
        customDesign = src.customDesign;
        customDesignFrom = src.customDesignFrom;
        customDesignTo = src.customDesignTo;
        customLayoutUpdate = src.customLayoutUpdate;
        pageLayout = src.pageLayout;
        optionsContainer = src.optionsContainer;
        giftMessageAvailable = src.giftMessageAvailable;
        images = src.images;
        imageGallery = src.imageGallery;
        ebookFormat = src.ebookFormat;
        ebookDistributor = src.ebookDistributor;
        ebookPublisher = src.ebookPublisher;
        genre = src.genre;
        director = src.director;
        subtitles = src.subtitles;
        movieCountry = src.movieCountry;
        movieLength = src.movieLength;
        cast = src.cast;
        audioLanguage = src.audioLanguage;
        studio = src.studio;
        movieFormat = src.movieFormat;
        region = src.region;
        musicFormat = src.musicFormat;
        magazineFormat = src.magazineFormat;
        magazineCountry = src.magazineCountry;
        magazineUnitPrice = src.magazineUnitPrice;
        magazineFrequency = src.magazineFrequency;
        magazineESubscriptionCollateral = src.magazineESubscriptionCollateral;
        magazineESubscriptionCollateralOneMonth = src.magazineESubscriptionCollateralOneMonth;
        campaignPercent = src.campaignPercent;
        campaignPercentSubscription3Months = src.campaignPercentSubscription3Months;
        campaignPercentSubscription6Months = src.campaignPercentSubscription6Months;
        campaignPercentSubscription12Months = src.campaignPercentSubscription12Months;
        gameFormat = src.gameFormat;
        gameAgeRating = src.gameAgeRating;
        gamePlayerCount = src.gamePlayerCount;
        prices = src.prices;
        // These five fields are declared after toString but are copied here like the rest.
        currentStock = src.currentStock;
        preorderInfo = src.preorderInfo;
        mediaGallery = src.mediaGallery;
        saleCounterStartTime = src.saleCounterStartTime;
        saleCounterEndTime = src.saleCounterEndTime;
    }

    /**
     * Builds a new list on each call. A non-empty gallery wins: each entry is replaced by its
     * getData() value when that is non-null, and otherwise kept as is. Example: gallery [a, b]
     * where a.getData() returns c and b.getData() returns null yields [c, b]. With a null or empty
     * gallery, a non-null images becomes a one-element list. With neither, the result is null
     * rather than an empty list, so callers must check for null.
     */
    public List<ProductListItemImage> findImages() {
        if (imageGallery != null && !imageGallery.isEmpty()) {
            final ArrayList<ProductListItemImage> result = new ArrayList<>();
            for (final ProductListItemImage data : imageGallery) {
                result.add(data.getData() != null ? data.getData() : data);
            }
            return result;
        } else if (images != null) {
            final ArrayList<ProductListItemImage> result = new ArrayList<>();
            result.add(images);
            return result;
        }
        return null;
    }

    @Override
    public String getAdditionalTitle() {
        return lisapealkiri;
    }

    public String getAeg() {
        return aeg;
    }

    public String getAlapk() {
        return alapk;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    @Override
    public String getAttributeSetId() {
        // A null or empty set falls back to attributeSetId. Example: set "" with attributeSetId
        // "4" gives "4", while set "9" gives "9" whatever attributeSetId holds.
        return !TextUtils.isEmpty(set) ? set : attributeSetId;
    }

    @Override
    public String getAudioLanguage() {
        return audioLanguage;
    }

    @Override
    public String getAuthor() {
        return autor;
    }

    @Override
    public String getBarcode() {
        return ribakood;
    }

    @Override
    public BigDecimal getCampaignPercent() {
        return campaignPercent;
    }

    @Override
    public BigDecimal getCampaignPercentSubscription12Months() {
        return campaignPercentSubscription12Months;
    }

    @Override
    public BigDecimal getCampaignPercentSubscription3Months() {
        return campaignPercentSubscription3Months;
    }

    @Override
    public BigDecimal getCampaignPercentSubscription6Months() {
        return campaignPercentSubscription6Months;
    }

    @Override
    public String getCast() {
        return cast;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    @Override
    public ArrayList<String> getCategoryIds() {
        return categoryIds;
    }

    public String getCountryOfManufacture() {
        return countryOfManufacture;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCustomDesign() {
        return customDesign;
    }

    public String getCustomDesignFrom() {
        return customDesignFrom;
    }

    public String getCustomDesignTo() {
        return customDesignTo;
    }

    public String getCustomLayoutUpdate() {
        return customLayoutUpdate;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDirector() {
        return director;
    }

    @Override
    public String getEBookDistributor() {
        return ebookDistributor;
    }

    @Override
    public String getEBookFormat() {
        return ebookFormat;
    }

    @Override
    public String getEBookPublisher() {
        return ebookPublisher;
    }

    @Override
    public String getEdition() {
        return formaat;
    }

    @Override
    public String getEditor() {
        return editor;
    }

    public String getEnableGooglecheckout() {
        return enableGooglecheckout;
    }

    public String getFilmTrailer() {
        return filmTrailer;
    }

    public String getFrom() {
        return from;
    }

    @Override
    public String getGameAgeRating() {
        return gameAgeRating;
    }

    @Override
    public String getGameFormat() {
        return gameFormat;
    }

    @Override
    public String getGamePlayerCount() {
        return gamePlayerCount;
    }

    @Override
    public String getGenre() {
        return genre;
    }

    public String getGiftMessageAvailable() {
        return giftMessageAvailable;
    }

    public String getHasOptions() {
        return hasOptions;
    }

    @Override
    public String getHeaderLine1(final Context context, final ValueUtilRepository valueRepository) {
        return valueRepository.getHeaderLine1(context, this);
    }

    public String getHindAeg() {
        return hindAeg;
    }

    public String getHindEnne() {
        return hindEnne;
    }

    public BigDecimal getHindKauplusesKlient10() {
        return hindKauplusesKlient10;
    }

    public BigDecimal getHindKauplusesKlient5() {
        return hindKauplusesKlient5;
    }

    public String getHsaadaval() {
        return hsaadaval;
    }

    @Override
    public String getISBN() {
        return isbn;
    }

    @Override
    public String getId() {
        return productId;
    }

    @Override
    public String getIllustrator() {
        return illustrator;
    }

    @Override
    public PictureData getImage() {
        return images;
    }

    public String getImageLabel() {
        return imageLabel;
    }

    public String getIsAddtargetProduct() {
        return isAddtargetProduct;
    }

    public String getIsRecurring() {
        return isRecurring;
    }

    public String getIssuu() {
        return issuu;
    }

    public String getKampaaniaHind() {
        return kampaaniaHind;
    }

    public String getKampaaniaHindVeebis() {
        return kampaaniaHindVeebis;
    }

    public String getKategooria() {
        return kategooria;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    /**
     * The context argument is not used; the result is the same field that getLanguage() returns.
     */
    public String getLanguage(final Context context) {
        return language;
    }

    public String getLisapealkiri() {
        return lisapealkiri;
    }

    @Override
    public String getMagazineCountry() {
        return magazineCountry;
    }

    @Override
    public BigDecimal getMagazineESubscriptionCollateral() {
        return magazineESubscriptionCollateral;
    }

    @Override
    public BigDecimal getMagazineESubscriptionCollateralOneMonth() {
        return magazineESubscriptionCollateralOneMonth;
    }

    @Override
    public String getMagazineFormat() {
        return magazineFormat;
    }

    @Override
    public String getMagazineFrequency() {
        return magazineFrequency;
    }

    @Override
    public BigDecimal getMagazineSubscriptionPrice12months() {
        return magazineESubscriptionPrice12months;
    }

    @Override
    public BigDecimal getMagazineSubscriptionPrice3months() {
        return magazineSubscriptionPrice3months;
    }

    @Override
    public BigDecimal getMagazineSubscriptionPrice6months() {
        return magazineSubscriptionPrice6months;
    }

    @Override
    public String getMagazineUnitPrice() {
        return magazineUnitPrice;
    }

    public String getMaxAle() {
        return maxAle;
    }

    @Override
    public String getMeasurements() {
        return measurements;
    }

    public GalleryImage getMediaGallery() {
        return mediaGallery;
    }

    public String getMetaDescription() {
        return metaDescription;
    }

    public String getMetaKeyword() {
        return metaKeyword;
    }

    public String getMetaTitle() {
        return metaTitle;
    }

    public String getMinimalPrice() {
        return minimalPrice;
    }

    @Override
    public String getMovieCountry() {
        return movieCountry;
    }

    @Override
    public String getMovieFormat() {
        return movieFormat;
    }

    @Override
    public String getMovieLength() {
        return movieLength;
    }

    public String getMsrp() {
        return msrp;
    }

    public String getMsrpDisplayActualPriceType() {
        return msrpDisplayActualPriceType;
    }

    public String getMsrpEnabled() {
        return msrpEnabled;
    }

    @Override
    public String getMusicFormat() {
        return musicFormat;
    }

    public String getName() {
        return name;
    }

    public String getOldId() {
        return oldId;
    }

    public String getOptionsContainer() {
        return optionsContainer;
    }

    public String getOrginTitle() {
        return orginTitle;
    }

    @Override
    public String getOriginalTitle() {
        return orginTitle;
    }

    @Override
    public String getPageCount() {
        return pageCount;
    }

    public String getPageLayout() {
        return pageLayout;
    }

    public String getParit() {
        return parit;
    }

    public String getPopularity() {
        return popularity;
    }

    public String getPreorderInfo() {
        return preorderInfo;
    }

    @Override
    public String getPriceDescription() {
        // Null when there is no prices object; this value has no flat fallback.
        return prices != null ? prices.getDescription() : null;
    }

    @Override
    public BigDecimal getPriceDiscountPercentage() {
        return prices != null ? prices.getPriceDiscountPercentage() : null;
    }

    @Override
    public BigDecimal getPriceNormal() {
        // Uses the nested normal price when prices exists, otherwise the flat price field. A
        // prices object whose normal price is null still wins over a non-null flat price, giving
        // null.
        return prices != null ? prices.getPriceNormal() : price;
    }

    public String[] getPriceRangeOptions() {
        // Null when prices is absent. Otherwise the array comes from the prices object, which may
        // itself return null.
        return prices == null ? null : prices.findPriceRangeOptions();
    }

    @Override
    public BigDecimal getPriceShop() {
        // No flat fallback exists for the shop price, so a missing prices object gives null.
        return prices != null ? prices.getPriceShop() : null;
    }

    @Override
    public BigDecimal getPriceSpecial() {
        // Prefers the customer price from the prices object. The flat specialPrice applies only
        // when there is no prices object at all.
        return prices != null ? prices.getPriceIfCustomer() : specialPrice;
    }

    public String getPriority() {
        return priority;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public ProductPrices getProductPrices() {
        return prices;
    }

    @Override
    public String getPublisher() {
        return publisher;
    }

    public String getRecurringProfile() {
        return recurringProfile;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public String getReleaseYear() {
        return releaseYear;
    }

    public String getRequiredOptions() {
        return requiredOptions;
    }

    public String getSaadavus() {
        return saadavus;
    }

    @Override
    public String getSaleCounterEndTime() {
        return saleCounterEndTime;
    }

    @Override
    public String getSaleCounterStartTime() {
        return saleCounterStartTime;
    }

    /**
     * Without stock info the result is 0, even for a preorder. Otherwise the stock object decides,
     * except that a 0 answer for a preorder product becomes the full requested quantity. Example:
     * requested 3 and stock answers 0: with preorderInfo set the result is 3, and with it empty
     * the result is 0. If stock answers 2, the result is 2 whether or not the product is a
     * preorder.
     */
    public int getSellableQuantity(int requestedQuantity) {
        if (currentStock == null) {
            return 0;
        } else if (currentStock.getSellableQuantity(requestedQuantity) == 0 && isPreorder()) {
            // Out-of-stock preorder products can still be ordered in the requested quantity
            return requestedQuantity;
        } else {
            // Reached when the stock answer is non-zero or the product is not a preorder; the
            // stock object is asked again here.
            return currentStock.getSellableQuantity(requestedQuantity);
        }
    }

    public String getSeotudToode() {
        return seotudToode;
    }

    @Override
    public String getSeries() {
        return series;
    }

    public String getSet() {
        return set;
    }

    @Override
    public String getShippingInfo() {
        // Always null for this class.
        return null;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    @Override
    public String getSku() {
        return sku;
    }

    public String getSmallImageLabel() {
        return smallImageLabel;
    }

    public String getSpecialFromDate() {
        return specialFromDate;
    }

    public String getSpecialToDate() {
        return specialToDate;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String getStudio() {
        return studio;
    }

    @Override
    public String getSubtitle() {
        return alapk;
    }

    @Override
    public String getSubtitles() {
        return subtitles;
    }

    public String getTarne24() {
        return tarne24;
    }

    public String getTaxClassId() {
        return taxClassId;
    }

    public String getThumbnailLabel() {
        return thumbnailLabel;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes affect this instance.
     */
    public ArrayList<TierPrice> getTierPrice() {
        return tierPrice;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getTranslator() {
        return translator;
    }

    public String getTreiler1() {
        return treiler1;
    }

    public String getTreiler2() {
        return treiler2;
    }

    public String getTreiler3() {
        return treiler3;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getValikuAbi() {
        return valikuAbi;
    }

    public BigDecimal getVeebiKampaaniahind() {
        return veebiKampaaniahind;
    }

    /**
     * Builds a fresh list on each call from five link fields, in the fixed order filmTrailer,
     * treiler1, treiler2, treiler3, trailerLink. Each link is first reduced to a video id by
     * parseVideoIdFromYoutubeLink and then passed to appendToList, so entries in the result keep
     * this order.
     */
    public ArrayList<String> getVideos() {
        final ArrayList<String> result = new ArrayList<>();

        BaseUtil.appendToList(result,
                              BaseUtil.parseVideoIdFromYoutubeLink(filmTrailer));
        BaseUtil.appendToList(result,
                              BaseUtil.parseVideoIdFromYoutubeLink(treiler1));
        BaseUtil.appendToList(result,
                              BaseUtil.parseVideoIdFromYoutubeLink(treiler2));
        BaseUtil.appendToList(result,
                              BaseUtil.parseVideoIdFromYoutubeLink(treiler3));
        BaseUtil.appendToList(result,
                              BaseUtil.parseVideoIdFromYoutubeLink(trailerLink));
        return result;
    }

    public String getVisibility() {
        return visibility;
    }

    public ArrayList<String> getWebsites() {
        return websites;
    }

    public String getWeight() {
        return weight;
    }

    @Override
    public boolean hasImage(final ImageUtilRepository imageRepository) {
        // images is checked first, so the repository is never called with null. The product counts
        // as having an image only when the repository returns a non-empty best path for that
        // image.
        return images != null && !TextUtils.isEmpty(imageRepository.getBestProductImagePath(images));
    }

    @Override
    public boolean hasPriceDescription() {
        // False without a prices object; otherwise the prices object decides.
        return prices != null && prices.hasPriceDescription();
    }

    @Override
    public boolean hasSaleInfo() {
        // Both counter times must be non-empty. Their contents are not parsed here, so any two
        // non-empty strings count as sale info.
        return !TextUtils.isEmpty(saleCounterStartTime) && !TextUtils.isEmpty(saleCounterEndTime);
    }

    public boolean isPreorder() {
        // Any non-empty preorderInfo marks a preorder; its content is not interpreted here.
        return !TextUtils.isEmpty(preorderInfo);
    }

    /**
     * Follows the same rules as getSellableQuantity. With no stock info the product is never
     * sellable, even as a preorder. Otherwise the stock decides, and a preorder product stays
     * sellable when the stock refuses. Example: stock refusing 5 units gives true with
     * preorderInfo set and false without it.
     */
    public boolean isSellable(int requestedQuantity) {
        if (currentStock == null) {
            return false;
        } else if (currentStock.isSellable(requestedQuantity)) {
            return true;
        } else {
            return isPreorder();
        }
    }

    @Override
    public boolean isSpecialOrder() {
        // TextUtils.equals handles null, so a null priority yields false instead of throwing.
        return TextUtils.equals(priority, PRIORITY_SPECIAL_ORDER);
    }

    @Override
    public boolean isWithAttributeSetId(final String target) {
        // Uses the same set-over-attributeSetId rule as getAttributeSetId. Because the comparison
        // handles null, a null target matches when set is empty and attributeSetId is null.
        return TextUtils.equals(target,
                                TextUtils.isEmpty(set) ? attributeSetId : set);
    }

    /**
     * Replacing the stock changes the answers of isSellable and getSellableQuantity. Passing null
     * makes both report the product as not sellable.
     */
    public void setCurrentStock(final QuantityInfo currentStock) {
        this.currentStock = currentStock;
    }

    public void setMediaGallery(final GalleryImage mediaGallery) {
        this.mediaGallery = mediaGallery;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * A non-empty value makes the product a preorder for isPreorder and both stock checks; null or
     * empty removes that status.
     */
    public void setPreorderInfo(String preorderInfo) {
        this.preorderInfo = preorderInfo;
    }

    /**
     * Read from JSON key preorder_from; only whether it is empty matters to the code here.
     */
    @SerializedName("preorder_from")
    private String preorderInfo;

    /**
     * Protected and replaceable through setMediaGallery. This class only stores it, returns it and
     * passes it on in the copy constructor.
     */
    @SerializedName("media_gallery")
    protected GalleryImage mediaGallery;

    @Override
    public String toString() {
        // Concatenates the fields by name, with string fields wrapped in single quotes and other
        // values printed through their own toString. mediaGallery is not part of the output.
        return "ProductDetailsBase{" +
               "productId='" + productId + '\'' +
               ", sku='" + sku + '\'' +
               ", set='" + set + '\'' +
               ", attributeSetId='" + attributeSetId + '\'' +
               ", type='" + type + '\'' +
               ", categories=" + categories +
               ", websites=" + websites +
               ", typeId='" + typeId + '\'' +
               ", name='" + name + '\'' +
               ", alapk='" + alapk + '\'' +
               ", lisapealkiri='" + lisapealkiri + '\'' +
               ", orginTitle='" + orginTitle + '\'' +
               ", description='" + description + '\'' +
               ", oldId='" + oldId + '\'' +
               ", shortDescription='" + shortDescription + '\'' +
               ", weight='" + weight + '\'' +
               ", ribakood='" + ribakood + '\'' +
               ", urlPath='" + urlPath + '\'' +
               ", status='" + status + '\'' +
               ", categoryIds=" + categoryIds +
               ", requiredOptions='" + requiredOptions + '\'' +
               ", urlKey='" + urlKey + '\'' +
               ", hasOptions='" + hasOptions + '\'' +
               ", visibility='" + visibility + '\'' +
               ", imageLabel='" + imageLabel + '\'' +
               ", aeg='" + aeg + '\'' +
               ", valikuAbi='" + valikuAbi + '\'' +
               ", smallImageLabel='" + smallImageLabel + '\'' +
               ", countryOfManufacture='" + countryOfManufacture + '\'' +
               ", thumbnailLabel='" + thumbnailLabel + '\'' +
               ", seotudToode='" + seotudToode + '\'' +
               ", createdAt='" + createdAt + '\'' +
               ", priority='" + priority + '\'' +
               ", updatedAt='" + updatedAt + '\'' +
               ", tarne24='" + tarne24 + '\'' +
               ", saadavus='" + saadavus + '\'' +
               ", from='" + from + '\'' +
               ", parit='" + parit + '\'' +
               ", popularity='" + popularity + '\'' +
               ", hsaadaval='" + hsaadaval + '\'' +
               ", kategooria='" + kategooria + '\'' +
               ", isAddtargetProduct='" + isAddtargetProduct + '\'' +
               ", price=" + price +
               ", magazineSubscriptionPrice3months=" + magazineSubscriptionPrice3months +
               ", magazineSubscriptionPrice6months=" + magazineSubscriptionPrice6months +
               ", magazineESubscriptionPrice12months=" + magazineESubscriptionPrice12months +
               ", hindEnne='" + hindEnne + '\'' +
               ", veebiKampaaniahind=" + veebiKampaaniahind +
               ", hindAeg='" + hindAeg + '\'' +
               ", specialPrice=" + specialPrice +
               ", specialFromDate='" + specialFromDate + '\'' +
               ", minimalPrice='" + minimalPrice + '\'' +
               ", specialToDate='" + specialToDate + '\'' +
               ", tierPrice=" + tierPrice +
               ", kampaaniaHind='" + kampaaniaHind + '\'' +
               ", kampaaniaHindVeebis='" + kampaaniaHindVeebis + '\'' +
               ", maxAle='" + maxAle + '\'' +
               ", hindKauplusesKlient10=" + hindKauplusesKlient10 +
               ", hindKauplusesKlient5=" + hindKauplusesKlient5 +
               ", msrpEnabled='" + msrpEnabled + '\'' +
               ", msrpDisplayActualPriceType='" + msrpDisplayActualPriceType + '\'' +
               ", msrp='" + msrp + '\'' +
               ", enableGooglecheckout='" + enableGooglecheckout + '\'' +
               ", taxClassId='" + taxClassId + '\'' +
               ", autor='" + autor + '\'' +
               ", series='" + series + '\'' +
               ", publisher='" + publisher + '\'' +
               ", artist='" + artist + '\'' +
               ", releaseYear='" + releaseYear + '\'' +
               ", language='" + language + '\'' +
               ", isbn='" + isbn + '\'' +
               ", formaat='" + formaat + '\'' +
               ", pageCount='" + pageCount + '\'' +
               ", measurements='" + measurements + '\'' +
               ", editor='" + editor + '\'' +
               ", translator='" + translator + '\'' +
               ", illustrator='" + illustrator + '\'' +
               ", filmTrailer='" + filmTrailer + '\'' +
               ", trailerLink='" + trailerLink + '\'' +
               ", treiler1='" + treiler1 + '\'' +
               ", treiler2='" + treiler2 + '\'' +
               ", treiler3='" + treiler3 + '\'' +
               ", issuu='" + issuu + '\'' +
               ", metaTitle='" + metaTitle + '\'' +
               ", metaKeyword='" + metaKeyword + '\'' +
               ", metaDescription='" + metaDescription + '\'' +
               ", isRecurring='" + isRecurring + '\'' +
               ", recurringProfile='" + recurringProfile + '\'' +
               ", customDesign='" + customDesign + '\'' +
               ", customDesignFrom='" + customDesignFrom + '\'' +
               ", customDesignTo='" + customDesignTo + '\'' +
               ", customLayoutUpdate='" + customLayoutUpdate + '\'' +
               ", pageLayout='" + pageLayout + '\'' +
               ", optionsContainer='" + optionsContainer + '\'' +
               ", giftMessageAvailable='" + giftMessageAvailable + '\'' +
               ", images=" + images +
               ", ebookFormat='" + ebookFormat + '\'' +
               ", ebookDistributor='" + ebookDistributor + '\'' +
               ", ebookPublisher='" + ebookPublisher + '\'' +
               ", genre='" + genre + '\'' +
               ", director='" + director + '\'' +
               ", subtitles='" + subtitles + '\'' +
               ", movieCountry='" + movieCountry + '\'' +
               ", movieLength='" + movieLength + '\'' +
               ", cast='" + cast + '\'' +
               ", audioLanguage='" + audioLanguage + '\'' +
               ", studio='" + studio + '\'' +
               ", movieFormat='" + movieFormat + '\'' +
               ", region='" + region + '\'' +
               ", musicFormat='" + musicFormat + '\'' +
               ", magazineFormat='" + magazineFormat + '\'' +
               ", magazineCountry='" + magazineCountry + '\'' +
               ", magazineUnitPrice='" + magazineUnitPrice + '\'' +
               ", magazineFrequency='" + magazineFrequency + '\'' +
               ", magazineESubscriptionCollateral=" + magazineESubscriptionCollateral +
               ", magazineESubscriptionCollateralOneMonth=" + magazineESubscriptionCollateralOneMonth +
               ", campaignPercent=" + campaignPercent +
               ", campaignPercentSubscription3Months=" + campaignPercentSubscription3Months +
               ", campaignPercentSubscription6Months=" + campaignPercentSubscription6Months +
               ", campaignPercentSubscription12Months=" + campaignPercentSubscription12Months +
               ", gameFormat='" + gameFormat + '\'' +
               ", gameAgeRating='" + gameAgeRating + '\'' +
               ", gamePlayerCount='" + gamePlayerCount + '\'' +
               ", prices=" + prices +
               ", preorderInfo='" + preorderInfo + '\'' +
               ", saleCounterStartTime='" + saleCounterStartTime + '\'' +
               ", saleCounterEndTime='" + saleCounterEndTime + '\'' +
               ", currentStock=" + currentStock +
               ", imageGallery=" + imageGallery +
               '}';
    }

    /**
     * Raw string from key counter_start. hasSaleInfo requires both this and saleCounterEndTime to
     * be non-empty.
     */
    @SerializedName("counter_start")
    private String saleCounterStartTime;

    /**
     * Raw string from key counter_end, the pair to saleCounterStartTime in hasSaleInfo.
     */
    @SerializedName("counter_end")
    private String saleCounterEndTime;

    /**
     * Stock information from key current_stock, also replaceable through setCurrentStock. A null
     * value makes isSellable false and getSellableQuantity 0.
     */
    @SerializedName("current_stock")
    protected QuantityInfo currentStock;
}
