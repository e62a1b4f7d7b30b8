/*
 * Defines the read-only view of a catalogue product that detail and list DTOs implement. Screens
 * can render titles, prices, campaign percentages, media-specific attributes and images without
 * knowing which response produced the object. The attribute-set constants classify a product by
 * kind and are meant for isWithAttributeSetId. Two methods need collaborators from the caller: the
 * header line takes an Android Context and a ValueUtilRepository, and image presence takes an
 * ImageUtilRepository, so neither check can run on the DTO alone.
 */
package ee.syrenor.network.api.magento.dto;

import android.content.Context;

import ee.syrenor.network.api.magento.inter.ImageUtilRepository;
import ee.syrenor.network.api.magento.inter.ValueUtilRepository;

import java.math.BigDecimal;
import java.util.List;

public interface Product {
	/**
	 * Attribute set ids are strings, like getAttributeSetId, so compare them with equals and not
	 * ==.
	 */
	public static final String ATTRIBUTE_SET_ID_DEFAULT = "4";
	public static final String ATTRIBUTE_SET_ID_EBOOKS = "10";
	public static final String ATTRIBUTE_SET_ID_BOOKS = "9";
	public static final String ATTRIBUTE_SET_ID_GAMES = "12";
	public static final String ATTRIBUTE_SET_ID_ELECTRONICS = "14";
	public static final String ATTRIBUTE_SET_ID_AUDIO_BOOKS = "18";
	public static final String ATTRIBUTE_SET_ID_SCHOOL_AND_OFFICE_SUPPLIES = "16";
	public static final String ATTRIBUTE_SET_ID_MAGAZINES = "17";
	public static final String ATTRIBUTE_SET_ID_MUSIC = "13";
	public static final String ATTRIBUTE_SET_ID_MOVIES = "11";
	public static final String ATTRIBUTE_SET_ID_GIFTS = "15";
	public static final String ATTRIBUTE_SET_ID_EGIFT_CARDS = "20";
	
	public abstract String getId();
	public abstract String getSku();
	public abstract String getTitle();
	public abstract String getAdditionalTitle();
	public abstract String getSubtitle();
	
	/**
	 * Prices come both as one grouped ProductPrices object and as separate BigDecimal getters, and
	 * BigDecimal keeps currency amounts as exact decimals.
	 */
	public abstract ProductPrices getProductPrices();
	public abstract BigDecimal getPriceNormal();
	public abstract BigDecimal getPriceSpecial();
	public abstract BigDecimal getPriceShop();
	
	public abstract BigDecimal getCampaignPercent();
	public abstract BigDecimal getCampaignPercentSubscription3Months();
	public abstract BigDecimal getCampaignPercentSubscription6Months();
	public abstract BigDecimal getCampaignPercentSubscription12Months();

	public abstract String getEBookFormat();
	public abstract String getMovieFormat();
	public abstract String getMusicFormat();


	/**
	 * Year, page count, length and similar values are returned as String, so callers must parse
	 * them before doing arithmetic or numeric sorting.
	 */
	public abstract String getReleaseYear();
	public abstract String getStudio();
	public abstract String getEditor();

	public abstract String getDirector();
	public abstract String getCast();
	public abstract String getLanguage();
	public abstract String getSubtitles();
	public abstract String getMovieLength();
	public abstract String getRegion();

	public abstract String getArtist();
	public abstract String getMovieCountry();

	public abstract String getSeries();
	public abstract String getAuthor();
	public abstract String getTranslator();
	public abstract String getIllustrator();
	public abstract String getPageCount();

	public abstract String getGameFormat();
	public abstract String getGenre();
	public abstract String getGameAgeRating();
	public abstract String getGamePlayerCount();

	public abstract String getISBN();
	public abstract String getBarcode();
	public abstract String getDescription();
	public abstract String getEdition();
	public abstract String getOriginalTitle();
	public abstract String getPublisher();
	public abstract String getMeasurements();

	public abstract String getEBookPublisher();
	public abstract String getEBookDistributor();

	public abstract String getAudioLanguage();

	public abstract String getMagazineFormat();
	public abstract String getMagazineFrequency();
	public abstract String getMagazineCountry();
	public abstract BigDecimal getMagazineESubscriptionCollateral();
	public abstract BigDecimal getMagazineESubscriptionCollateralOneMonth();
	public abstract BigDecimal getMagazineSubscriptionPrice12months();
	public abstract BigDecimal getMagazineSubscriptionPrice6months();
	public abstract BigDecimal getMagazineSubscriptionPrice3months();
	public abstract String getMagazineUnitPrice();
	
	
	public abstract String getPriceDescription();
	public abstract BigDecimal getPriceDiscountPercentage();
	/**
	 * Sale counter times are raw strings, and any parsing into dates is left to the caller.
	 */
	public abstract String getSaleCounterEndTime();
	public abstract String getSaleCounterStartTime();

	public abstract String getShippingInfo();
	public abstract PictureData getImage();
	
	public abstract String getAttributeSetId();
	public abstract List<String> getCategoryIds();
	/**
	 * The caller supplies a Context and a ValueUtilRepository, so the header text can draw on app
	 * resources and lookup values as well as on the product fields.
	 */
	public abstract String getHeaderLine1(Context context, ValueUtilRepository valueUtilRepository);
	public abstract boolean hasPriceDescription();
	/**
	 * Takes an ImageUtilRepository, so the answer is not decided from this object's fields alone.
	 */
	public abstract boolean hasImage(ImageUtilRepository imageUtilRepository);
	
	public abstract boolean hasSaleInfo();
	public abstract boolean isSpecialOrder();
	/**
	 * Pass one of the ATTRIBUTE_SET_ID constants declared above.
	 */
	public abstract boolean isWithAttributeSetId(String attributeSetId);
}
