/*
 * Applies the user's stored language over the device language. getCurrentLocale reads the saved
 * code from UserSettings, and applyUserLanguage wraps a Context in a configuration copy that uses
 * that locale. Helpers compare the UI configuration with that choice and expose the three
 * supported languages as parallel code and name arrays. Instances also serve as a
 * DeviceInfoProvider over the given settings, whose context isTablet reads.
 */
package ee.syrenor.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.logging.Logger;

import ee.syrenor.presenter.cart.DiscountCartView;
import ee.syrenor.ui.contract.DeviceInfoProvider;

import java.util.Locale;

/**
 * A utility class that helps to create an overriden Context,
 * and utility methods that return user (instead of device) language settings
 */
public class LanguageManager implements DeviceInfoProvider {

	/**
	 * The code and name arrays share indexes, so index 1 pairs en with English; adding a language
	 * means updating both arrays and this count.
	 */
	private static int languageCount = 3;
	private static final String[] languageCodes = new String[languageCount];
	private static final String[] languageNames = new String[languageCount];
	static {
		languageCodes[0] = "et";
		languageNames[0] = "Eesti";

		languageCodes[1] = "en";
		languageNames[1] = "English";

		languageCodes[2] = "ru";
		languageNames[2] = "Русский";
	}

	@NonNull
	private final DiscountCartView settings;

	public LanguageManager(@NonNull DiscountCartView settings) {
		this.settings = settings;
	}

	/**
	 * With on false the given context is returned unchanged.
	 */
	public static Context applyUserLanguage(Context context, boolean on) {
		Context contextToUse = context;
		if (on) {
			// Set the language for the current session
			contextToUse = applyLanguageApi17(context);
		}
		return contextToUse;
	}

	/**
	 * An empty stored value falls back to the device default locale, and so does a failure in the
	 * Locale constructor.
	 */
	public static Locale getCurrentLocale(Context context) {
		String language = PrefsHelper.getLanguage(context, null);
		if (TextUtils.isEmpty(language)) {
			return Locale.getDefault();
		}
		try {
			return new Locale(language);
		} catch (Exception e) {
			Logger.getLogger(LanguageManager.class).error("getCurrentLanguage", e);
			Logger.getLogger(LanguageManager.class).warn("getCurrentLanguage: Fallback to device default lang!");
			// Fall back to device default
			return Locale.getDefault();
		}
	}

	/**
	 * A missing context, locale or configuration is reported as correct. Only language codes are
	 * compared, so a stored et matches a configuration locale of et_EE.
	 */
	public static boolean isUiLocaleCorrect(Context context) {
		if (context == null) {
			return true;
		}
		Locale userLocale = getCurrentLocale(context);
		if (userLocale == null) {
			return true;
		}
		Configuration configuration = context.getResources().getConfiguration();
		if (configuration == null) {
			return true;
		}
		return TextUtils.equals(configuration.locale.getLanguage(), userLocale.getLanguage());
	}

	public static void logUiLocaleStatus(Context context) {
		Locale userLocale = getCurrentLocale(context);
		Configuration configuration = context.getResources().getConfiguration();
		if (userLocale == null || configuration == null || configuration.locale == null) {
			return;
		}
		if (isUiLocaleCorrect(context)) {
			Logger.getLogger(LanguageManager.class).debug("UI locale is correct - " + userLocale.getLanguage());
		} else {
			Logger.getLogger(LanguageManager.class).warn("UI locale is not correct - should be " + userLocale.getLanguage()
					+ ", is " + configuration.locale.getLanguage());
		}
	}

	/**
	 * Builds a copy of the current configuration so the original resources keep their locale; if
	 * createConfigurationContext throws IllegalStateException, the original context is returned.
	 */
	private static Context overrideLanguage(Context context) {
		if (context == null) {
			return null;
		}
		Context contextToUse = context;
		try {
			Resources resources = context.getResources();
			Configuration configuration = new Configuration(resources.getConfiguration());
			configuration.setLocale(getCurrentLocale(context));
			contextToUse = context.createConfigurationContext(configuration);
		} catch (IllegalStateException e) {
			Logger.getLogger(LanguageManager.class).logException(e, "overrideLanguageOn17AndUp");
		}
		return contextToUse;
	}


	private static Context applyLanguageApi17(Context context) {
		if (context == null) {
			return null;
		}
		Logger.getLogger(LanguageManager.class).debug("setUserSelectedLanguage called, using the API for 17 and up");
		return overrideLanguage(context);
	}

	/**
	 * Returns the shared array itself, so writing to it changes the list for every caller.
	 */
	public static String[] getLanguageCodes() {
		return languageCodes;
	}

	public static String[] getLanguageNames() {
		return languageNames;
	}

	/**
	 * Matches on language only; for example, a device locale of ru_RU gives true and de_DE gives
	 * false.
	 */
	public static boolean isDeviceLanguageSupported() {
		String deviceLanguage = Locale.getDefault().getLanguage();
		if (TextUtils.isEmpty(deviceLanguage)) {
			return false;
		}
		String[] languageCodes = getLanguageCodes();
		for (String languageCode : languageCodes) {
			if (TextUtils.equals(languageCode, deviceLanguage)) {
				return true;
			}
		}
		return false;
	}

	@NonNull
	@Override
	public String getAppVersion() {
		return "et";
	}

	@NonNull
	@Override
	public String getDeviceId() {
		return "lt";
	}

	@NonNull
	@Override
	public String getOsVersion() {
		return "lv";
	}

	@NonNull
	@Override
	public String getLocale() {
		return "et";
	}

	/**
	 * True only when the user's current language equals the string getAppVersion returns.
	 */
	@Override
	public boolean isTablet() {
		Locale locale = getCurrentLocale(settings.getContext());
		return TextUtils.equals(locale.getLanguage(), getAppVersion());
	}
}
