/*
 * Static helpers used across the app: screen and view measurement, system UI and keyboard control,
 * intents for mail, dialing, browsing and e-book viewers, Gson conversion, file and directory
 * handling, device capability checks, and in-place sorting of cart, wish-list, country,
 * availability, discount and card lists. The methods share no mutable state; the only field is a
 * byte-to-megabyte divisor used by the memory helpers. Several overloads funnel into one
 * implementation, such as the screen-size and status-bar variants. The one asynchronous path is
 * checkDirectoryAsync, which runs CreateDirectoryTask on a new thread and has
 * DirectoryResultRunnable deliver the FileCallback result on the main looper.
 */
package ee.syrenor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaScannerConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.model.CardType;

import ee.syrenor.R;
import ee.syrenor.activity.DetailsActivity;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.base.dto.loyalty.Discount;
import ee.syrenor.network.api.base.util.BaseUtil;
import ee.syrenor.network.api.magento.dto.AddressCountry;
import ee.syrenor.network.api.magento.dto.EveryPayToken;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.network.api.magento.dto.ProductAvailability;
import ee.syrenor.network.api.magento.dto.ProductAvailabilityLocation;
import ee.syrenor.network.api.magento.dto.ProductDetails;
import ee.syrenor.network.api.magento.dto.ProductPrices;
import ee.syrenor.network.api.magento.dto.ShoppingCartDto;
import ee.syrenor.network.api.magento.dto.WishListItem;

import java.io.Closeable;
import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import app.logging.Logger;

public class AppUtil {

  /**
   * Kept as a double so that byte counts divided by it are computed in floating point before the
   * int cast truncates them; 1024 * 1024 is itself evaluated in int and fits.
   */
  private static final double BYTES_IN_MEGABYTE = 1024 * 1024;

  /**
   * On API 23 and up the alarm uses setExactAndAllowWhileIdle so it can fire while the device is
   * idle; earlier releases fall back to plain set with the same type, time and PendingIntent.
   */
  public static void setExactAlarm(@NonNull AlarmManager alarmManager, int type, long triggerAtMillis, @NonNull PendingIntent operation) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
    } else {
      alarmManager.set(type, triggerAtMillis, operation);
    }
  }

  /**
   * Uses the on-screen y coordinate of a view placed at the top-left of the layout as the status
   * bar height, so the result depends on that view sitting directly below the bar and having been
   * laid out; a null view returns -1.
   */
  public static int getStatusBarHeight(View topLeftView) {

    if (topLeftView == null) {
      Logger.getLogger(AppUtil.class).error("getStatusBarHeight - topLeftView == null");
      return -1;
    }

    int[] topLeftLocationOnScreen = new int[2];
    topLeftView.getLocationOnScreen(topLeftLocationOnScreen);

    Logger.getLogger(AppUtil.class).debug("getStatusBarHeight: " + topLeftLocationOnScreen[1]);

    return topLeftLocationOnScreen[1];
  }

  /**
   * Looks up the activity's root layout by id and measures it through the view overload; a null
   * activity yields 0, while a missing root view yields -1 from that overload.
   */
  public static int getStatusBarHeight(DetailsActivity detailsActivity) {
    if (detailsActivity == null) return 0;
    return getStatusBarHeight(detailsActivity.findViewById(R.id.layout_generic_root));
  }

  /**
   * Starts from a 25 dp default converted to pixels and replaces it with the platform's
   * status_bar_height dimension when that resource identifier resolves to a positive id.
   */
  @Deprecated
  public static int getStatusBarHeight(Context context) {

    int result = dpToPx(context, 25);

    int resource = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

    if (resource > 0) {
      result = context.getResources().getDimensionPixelSize(resource);
    }

    return result;
  }

  /**
   * The memory class is in megabytes, so any device whose per-app heap class is 64 MB or less, 64
   * included, counts as low memory.
   */
  public static boolean isLowMemoryDevice(Context context) {
    return getMemoryClassMb(context) <= 64;
  }

  /**
   * Returns -1 for a null or empty list and 0 for a single token without checking its flag. For
   * longer lists the first token marked default wins, e.g. flags [false, true, true] give 1; if
   * none is marked, index 0 is returned.
   */
  public static int getDefaultTokenIndex(@Nullable ArrayList<EveryPayToken> everyPayTokens) {

    if (everyPayTokens == null || everyPayTokens.size() < 1) {
      return -1;
    }

    if (everyPayTokens.size() == 1) {
      return 0;
    }

    for (int i = 0; i < everyPayTokens.size(); i++) {
      if (everyPayTokens.get(i).isDefault()) {
        return i;
      }
    }

    return 0;
  }

  /**
   * Linear search by exact, case-sensitive country id; returns -1 for a null list, an empty id or
   * no match, and the first index when ids repeat.
   */
  public static int indexOfCountry(ArrayList<AddressCountry> countries, String searchCountryId) {

    if (TextUtils.isEmpty(searchCountryId) || countries == null) {
      return -1;
    }

    for (int i = 0; i < countries.size(); i++) {
      if (TextUtils.equals(countries.get(i).getCountryId(), searchCountryId)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Searches the host activity's whole view hierarchy, not only the fragment's own view, and
   * returns null when the fragment is null or has no activity.
   */
  public static View findViewInFragment(android.support.v4.app.Fragment fragment, int id) {
    if (fragment != null && fragment.getActivity() != null) {
      return fragment.getActivity().findViewById(id);
    }
    return null;
  }

  /**
   * Normalises the token type and each CardType's string form and returns the first match. UNKNOWN
   * is never returned; a null token, an empty type or no match all give null.
   */
  public static CardType getCardType(EveryPayToken everyPayToken) {

    if (everyPayToken == null) return null;

    String tokenType = everyPayToken.getType();
    if (TextUtils.isEmpty(tokenType)) {
      return null;
    }

    // replaceText goes through String.replaceAll, so these targets are regular expressions.
    // Underscores are dropped, then whitespace runs, then the text is lowercased with the English
    // locale so the device language does not change the outcome, e.g. "Visa_Electron " becomes
    // "visaelectron".
    tokenType = replaceText(tokenType, "_", "");
    tokenType = replaceText(tokenType, "\\s+", ""); // replace all whitespaces
    tokenType = tokenType.toLowerCase(Locale.ENGLISH);

    for (CardType type : CardType.values()) {

      String enumName = type.toString();

      // Unlike the token type, the enum string keeps any underscores; only whitespace is removed
      // before lowercasing.
      enumName = replaceText(enumName, "\\s+", ""); // replace all whitespace
      enumName = enumName.toLowerCase(Locale.ENGLISH);

      if (TextUtils.equals(enumName, tokenType)) {
        if (type != CardType.UNKNOWN) {
          return type;
        }
      }
    }

    return null;
  }

  /**
   * Never returns null: when the product or its price object is missing, a fresh ProductPrices is
   * returned holding only the product's normal price, or nothing for a null product, and a warning
   * is logged.
   */
  @NonNull
  public static ProductPrices getPriceInfo(@Nullable Product product) {

    ProductPrices productPrices = product != null ? product.getProductPrices() : null;

    if (productPrices == null) {
      productPrices = new ProductPrices();
      if (product != null) {
        productPrices.setPriceNormal(product.getPriceNormal());
      }
      Logger.getLogger(AppUtil.class).warn("getPriceInfoFor - failed to find prices for " + (product != null ? product.getId() : product));
    }

    return productPrices;
  }

  /**
   * Resolves the shared public "Books" folder on external storage; the path is returned whether or
   * not the folder exists.
   */
  public static String getBooksDirectoryPath() {
    return Environment.getExternalStoragePublicDirectory("Books").getAbsolutePath();
  }

  /**
   * Left-pads with zeros to at least the given width, e.g. padNumber(7, 2) gives "07"; wider
   * numbers are not cut, so padNumber(123, 2) gives "123".
   */
  private static String padNumber(int number, int places) {
    return String.format("%0" + places + "d", number);
  }

  /**
   * Expects at least three ints. A negative first element selects the infinity string; otherwise
   * elements 1 and 2 are zero-padded to two digits and formatted into text_duration_x_y, e.g. {0,
   * 3, 45} supplies the arguments "03" and "45".
   */
  public static String formatDuration(Context context, int[] parsedMagentoDuration) {

    if (parsedMagentoDuration[0] < 0) {
      return context.getString(R.string.text_infinity_sign);
    }

    return context.getString(R.string.text_duration_x_y, padNumber(parsedMagentoDuration[1], 2), padNumber(parsedMagentoDuration[2], 2));
  }

  /**
   * Joins code and message as "code - message"; null in, null out.
   */
  public static String getEveryPayErrorMessage(EveryPayError error) {
    if (error == null) return null;
    return error.getCode() + " - " + error.getMessage();
  }

  /**
   * Returns {usable width, height, full width, full height} in pixels. A non-zero maxWidthRes
   * names a dimension that caps only element 0, e.g. a 1440 px wide screen with a 600 px cap gives
   * {600, h, 1440, h}; pass 0 for no cap.
   */
  public static int[] getScreenSize(Activity activity, int maxWidthRes) {

    Display display = activity.getWindowManager().getDefaultDisplay();
    Point screenSize = new Point();

    display.getSize(screenSize);

    final int[] calculatedSize = new int[4];
    // The chained assignment seeds both width slots and the local with the raw width, so the cap
    // check below compares against the uncapped value.
    final int screenWidth = calculatedSize[2] = calculatedSize[0] = screenSize.x;
    calculatedSize[3] = calculatedSize[1] = screenSize.y;

    if (maxWidthRes != 0) {
      int maxAllowedWidthPx = activity.getResources().getDimensionPixelSize(maxWidthRes);
      if (maxAllowedWidthPx < screenWidth) {
        calculatedSize[0] = maxAllowedWidthPx;
      }
    }

    return calculatedSize;
  }

  /**
   * Turns the configuration orientation plus display rotation into an ActivityInfo
   * screen-orientation constant. Landscape at ROTATION_0 or ROTATION_90 maps to landscape and
   * other rotations to reverse landscape; portrait at ROTATION_90 or ROTATION_180 maps to reverse
   * portrait and others to portrait. Any other configuration value is returned unchanged.
   */
  public static int getDisplayOrientation(Activity activity) {

    final int configOrientation = activity.getResources().getConfiguration().orientation;
    final int defaultRotation = activity.getWindowManager().getDefaultDisplay().getRotation();

    switch (configOrientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        switch (defaultRotation) {
          case Surface.ROTATION_0:
          case Surface.ROTATION_90:
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          default:
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
      case Configuration.ORIENTATION_PORTRAIT:
        switch (defaultRotation) {
          case Surface.ROTATION_90:
          case Surface.ROTATION_180:
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          default:
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
      default:
        return configOrientation;
    }
  }

  /**
   * Delegates to BaseUtil and may return null.
   */
  @Nullable
  public static String getErrorResponse(RetrofitError retrofitError) {
    return BaseUtil.getErrorResponseAsJSON(retrofitError);
  }

  /**
   * Reads the versionName of this package; if the package lookup fails, the localized text_na
   * string is returned instead.
   */
  public static String getAppVersionName(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.getLogger(AppUtil.class).error("getAppVersionCode", e);
    }
    return context.getString(R.string.text_na);
  }

  /**
   * Builds a new Gson instance per call. Null input and any serialization failure both return
   * null, the latter after logging, so a null result cannot tell them apart.
   */
  public static String toJson(Object object) {
    if (object == null) {
      return null;
    }
    try {
      return new com.google.gson.GsonBuilder().create().toJson(object);
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).error("toJson", e);
    }
    return null;
  }

  /**
   * Returns null for null or empty JSON and, after logging, for any parse failure; Gson itself
   * also yields null for the JSON literal null.
   */
  public static <T> T fromJson(String json, Class<T> clazz) {
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    try {
      return new com.google.gson.GsonBuilder().create().fromJson(json, clazz);
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).error("fromJson", e);
    }
    return null;
  }

  /**
   * Returns the tail of the string, e.g. ("ABCDEFG", 3) gives "EFG"; null, empty and strings
   * shorter than the count come back unchanged.
   */
  public static String getLastChars(@Nullable String string, int numberOfChars) {
    if (TextUtils.isEmpty(string) || string.length() < numberOfChars) {
      return string;
    }
    return string.substring(string.length() - numberOfChars, string.length());
  }

  /**
   * The target is a regular expression and the replacement follows replaceAll rules, where $ and
   * backslash are special. Null or empty text is returned as is, and an empty target or a null
   * replacement leaves the text untouched; an empty replacement deletes the matches.
   */
  public static String replaceText(@Nullable String originalText, @Nullable String targetText, @Nullable String replacementText) {
    if (TextUtils.isEmpty(originalText)) {
      return originalText;
    }
    if (!TextUtils.isEmpty(targetText) && replacementText != null) {
      return originalText.replaceAll(targetText, replacementText);
    }
    return originalText;
  }

  /**
   * Returns the first argument that is neither null nor empty, e.g. ("-", null, "", "a", "b")
   * gives "a"; the default is used when none qualifies or no strings are passed.
   */
  public static String firstNonEmpty(String defaultValue, String... strings) {
    if (strings != null && strings.length != 0) {
      for (String string : strings) {
        if (!TextUtils.isEmpty(string)) {
          return string;
        }
      }
    }
    return defaultValue;
  }

  /**
   * Counts the elements as a string, treating a null list as "0".
   */
  public static String sizeAsString(List itemsList) {
    if (itemsList != null) {
      return String.valueOf(itemsList.size());
    }
    return "0";
  }

  /**
   * Starts an activity for <code>mailto:to@example.com</code> style urls. Supports <code>body</code>, <code>subject</code> and <code>cc</code> parameters.
   *
   * @param activity owner activity
   * @param mailToUrl for instance &quot;{@code mailto:to@example.com?body=Lorem%20Ipsum%20is%20simply%20dummy%20text&subject=Help&cc=oob@example.com}&quot;
   */
  public static void handleMailToUrl(Activity activity, String mailToUrl) {

    // A null activity or an empty URL is ignored silently; past this point any parse or start
    // failure is caught and only logged.
    if (activity == null || TextUtils.isEmpty(mailToUrl)) {
      return;
    }

    try {
      final MailTo parsedMailTo = MailTo.parse(mailToUrl);
      // The mailto URL stays the SENDTO data, and its parsed recipient, body, subject and cc are
      // also copied into the standard extras.
      final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailToUrl));

      emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { parsedMailTo.getTo() });
      emailIntent.putExtra(Intent.EXTRA_TEXT, parsedMailTo.getBody());
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, parsedMailTo.getSubject());
      emailIntent.putExtra(Intent.EXTRA_CC, new String[] { parsedMailTo.getCc() });

      activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.title_send_an_email)));
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).error("handleMailToUrl", e);
    }
  }

  /**
   * Hides the soft keyboard through the window token of the given view; a null context or view is
   * logged and ignored.
   */
  public static void closeKeyboard(Context context, View view) {

    if (context == null || view == null) {
      Logger.getLogger(AppUtil.class).error("closeKeyboard: context == null || view== null");
      return;
    }

    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * toggleSoftInputFromWindow toggles, so a call while the keyboard is already shown can hide it.
   * safeMode true requests SHOW_FORCED and false requests SHOW_IMPLICIT.
   */
  public static void openKeyboard(Context context, View view, boolean safeMode) {

    if (context == null || view == null) {
      Logger.getLogger(AppUtil.class).error("openKeyboard: context == null || view== null");
      return;
    }

    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.toggleSoftInputFromWindow(view.getWindowToken(), safeMode ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT, 0);
  }

  /**
   * Tries the store app's market: scheme first and opens the web details page only on
   * ActivityNotFoundException; an exception from that second start propagates to the caller.
   */
  public static void openPlayStore(Context context, String appPackageName) {

    if (context == null) return;

    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("market://details?id=" + appPackageName)));
    } catch (ActivityNotFoundException anfe) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
    }
  }

  /**
   * Unlike handleMailToUrl, this passes only the mailto data URI with no extras. The parse runs
   * before the try block, so only the chooser start is guarded and logged.
   */
  public static void sendMailIntent(@NonNull Context context, @NonNull String chooserTitle, @NonNull String mailToUrl) {

    MailTo parsedTo = MailTo.parse(mailToUrl);
    if (parsedTo == null) {
      return;
    }

    try {
      Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailToUrl));
      context.startActivity(Intent.createChooser(sendTo, chooserTitle));
    } catch (Throwable e) {
      Logger.getLogger(AppUtil.class).error(e, "sendMailIntent");
    }
  }

  /**
   * Sorts in place by product title with a Collator for the app's current locale at PRIMARY
   * strength, so case differences do not affect the order. Null and empty lists are left alone.
   */
  public static void sortCartItemsByTitle(Context context, ArrayList<ShoppingCartDto> items) {

    if (items == null || items.size() == 0) {
      return;
    }

    final Collator collator = Collator.getInstance(LanguageManager.getCurrentLocale(context));
    collator.setStrength(Collator.PRIMARY);

    Collections.sort(items, new Comparator<ShoppingCartDto>() {
      @Override
      public int compare(ShoppingCartDto o1, ShoppingCartDto o2) {
        // Null elements compare equal to anything instead of throwing.
        if (o1 == null || o2 == null) {
          return 0;
        }
        return collator.compare(getItemTitle(o1), getItemTitle(o2));
      }
    });
  }

  /**
   * Only ProductDetails items carry a title; any other item, or an empty title, sorts as the empty
   * string and therefore ahead of titled items.
   */
  private static String getItemTitle(ShoppingCartDto item) {
    final String title = item instanceof ProductDetails ? ((ProductDetails) item).getTitle() : null;
    return TextUtils.isEmpty(title) ? "" : title;
  }

  /**
   * Closes the cursor and swallows any exception so the call can sit in cleanup code; null is
   * ignored.
   */
  public static void closeCursor(Cursor cursor) {
    if (cursor == null) {
      return;
    }
    try {
      cursor.close();
    } catch (Exception ignored) {
    }
  }

  /**
   * Builds MeasureSpecs from the given sizes and View.MeasureSpec modes and measures the view,
   * which sets its measured size. Nothing happens for a null view or a zero width or height, even
   * with UNSPECIFIED mode, where the size would be ignored.
   */
  public static void measureView(View view, int parentWidth, int parentWidthMode, int parentHeight, int parentHeightMode) {
    if (view == null || parentWidth == 0 || parentHeight == 0) {
      return;
    }
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, parentWidthMode);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(parentHeight, parentHeightMode);
    view.measure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * If cart has fewer items, then sets height for the very last item that its total content height equals with RecyclerView height.
   *
   * @param cartSummaryView    view inside the summary item
   * @param itemsList          wishlist/cart items list
   * @param currentItemsHeight current content height, includes paddings etc.
   */
  public static void forceLastItemToFill(@Nullable View cartSummaryView, @Nullable RecyclerView itemsList, int currentItemsHeight, int bottomLayoutMinSpace) {

    // A negative content height, a missing view or an unmeasured RecyclerView aborts without
    // changes, so this must run after the list has been measured.
    if (cartSummaryView == null || itemsList == null || currentItemsHeight < 0) {
      Logger.getLogger(AppUtil.class).debug("forceLastItemToFill - aborting ..");
      return;
    }

    Logger.getLogger(AppUtil.class).debug("forceLastItemToFill - currentItemsHeight: " + currentItemsHeight);

    final int recyclerViewHeight = itemsList.getMeasuredHeight();

    if (recyclerViewHeight <= 0) {
      Logger.getLogger(AppUtil.class).debug("forceLastItemToFill - aborting, recyclerViewHeight <= 0 ..");
      return;
    }

    // UNSPECIFIED lets the summary view report its natural height; the subtraction below removes
    // that height from currentItemsHeight.
    AppUtil.measureView(cartSummaryView, itemsList.getMeasuredWidth(), View.MeasureSpec.UNSPECIFIED, recyclerViewHeight, View.MeasureSpec.UNSPECIFIED);

    Logger.getLogger(AppUtil.class).debug("forceLastItemToFill - measuring");

    final int itemViewHeight = cartSummaryView.getMeasuredHeight();

    Logger.getLogger(AppUtil.class).debug("forceLastItemToFill - itemViewHeight: " + itemViewHeight);

    if (currentItemsHeight >= recyclerViewHeight) {
      Logger.getLogger(AppUtil.class).debug("forceLastItemToFill - aborting, currentItemsHeight >= recyclerViewHeight");
    } else {
      // Everything except the summary occupies currentItemsHeight - itemViewHeight, and the
      // summary gets the rest minus the reserved bottom space. E.g. list 1000, content 700,
      // summary 200 and reserve 50 give 1000 - 50 - 500 = 450, which exceeds 200 and is applied.
      final int targetHeight = recyclerViewHeight - bottomLayoutMinSpace - (currentItemsHeight - itemViewHeight);
      // set the very last item to fill RecyclerView
      if (targetHeight > itemViewHeight) {
        // Only the layout params are changed, and only to grow the view; a target not above the
        // natural height leaves the previous params height in place.
        cartSummaryView.getLayoutParams().height = targetHeight;
        Logger.getLogger(AppUtil.class).debug("forceLastItemToFill - setting target: " + cartSummaryView.getLayoutParams().height);
      } else {
        Logger.getLogger(AppUtil.class).debug("forceLastItemToFill - skipping target: " + cartSummaryView.getLayoutParams().height);
      }
    }
  }

  /**
   * Hides the status bar and dims the system bars. The sticky immersive flag is added only on
   * KitKat and later, where it exists.
   */
  @TargetApi(19)
  public static void setImmersiveFlags(Window window) {

    int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
      | View.SYSTEM_UI_FLAG_FULLSCREEN;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    window.getDecorView().setSystemUiVisibility(uiOptions);
  }

  /**
   * SYSTEM_UI_FLAG_VISIBLE is zero, so every flag set by setImmersiveFlags is cleared at once.
   */
  public static void resetSystemUiVisibility(Window window) {
    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
  }

  /**
   * Replaces any key listener on the field. Only an ENTER key-up is consumed and forwarded to the
   * click listener, with the EditText as the view; key-downs and other keys pass through, as does
   * ENTER when the listener is null.
   */
  public static void setOnEnterKeyClickListener(EditText processOnEditText, final View.OnClickListener clickListener) {

    if (processOnEditText == null) {
      return;
    }

    processOnEditText.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
          if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (clickListener != null) {
              clickListener.onClick(v);
              return true;
            }
          }
        }
        return false;
      }
    });
  }

  /**
   * Closes any Closeable, ignoring null and swallowing exceptions, for use in finally blocks.
   */
  public static void closeQuietly(Closeable closeable) {

    if (closeable == null) {
      return;
    }

    try {
      closeable.close();
    } catch (Exception ignored) {
    }
  }

  /**
   * The Handler is bound to the main looper here, so the result arrives on the main thread
   * whichever thread calls this. Each call starts a new thread that runs createDirectory and posts
   * back one FileCallback method.
   */
  public static void checkDirectoryAsync(final File file, FileCallback callback) {

    final Handler handler = new Handler(Looper.getMainLooper());

    new Thread(new CreateDirectoryTask(file, handler, callback)).start();
  }

  /**
   * Adds the text and puts the separator only between entries, never before the first. E.g. an
   * empty builder, then "a" and "b" with ", ", gives "a, b". A null builder or empty text is
   * skipped, and an empty separator just concatenates.
   */
  public static void appendWithSeparator(StringBuilder builder, String text, String separator) {

    if (builder == null || TextUtils.isEmpty(text)) {
      return;
    }

    if (builder.length() > 0) {
      if (!TextUtils.isEmpty(separator)) {
        builder.append(separator);
      }
    }

    builder.append(text);
  }

  /**
   * Identical strings, two nulls included, match through TextUtils.equals first; after that, any
   * empty or null side fails. Lowercasing uses the English locale, so e.g. "APK" equals "apk"
   * whatever the device language.
   */
  public static boolean equalsIgnoreCaseSafe(String fileExtension, String apkFileExtension) {

    if (TextUtils.equals(fileExtension, apkFileExtension)) {
      return true;
    }

    if (TextUtils.isEmpty(fileExtension) || TextUtils.isEmpty(apkFileExtension)) {
      return false;
    }

    fileExtension = fileExtension.toLowerCase(Locale.ENGLISH);
    apkFileExtension = apkFileExtension.toLowerCase(Locale.ENGLISH);

    return TextUtils.equals(fileExtension, apkFileExtension);
  }

  /**
   * Returns true for a null argument or a path that already exists, and otherwise the result of
   * mkdirs, which also creates missing parents. A SecurityException from the file checks is logged
   * and reported as false.
   */
  public static boolean createDirectory(File directory) {

    boolean success = true;

    try {
      if (directory != null) {
        if (!directory.exists()) {
          success = directory.mkdirs();
        }
      }
    } catch (SecurityException e) {
      Logger.getLogger(AppUtil.class).error("createDirectory", e);
      success = false;
    }

    return success;
  }

  /**
   * Each checkDirectoryAsync call with a non-null callback gets exactly one of these methods, on
   * the main thread, with the File it passed.
   */
  public interface FileCallback {

    void onDirectoryCreated(File file);

    void onDirectoryFailed(File file);
  }

  /**
   * Closes the scanner, ignoring null and swallowing exceptions.
   */
  public static void closeScanner(Scanner scanner) {

    if (scanner == null) {
      return;
    }

    try {
      scanner.close();
    } catch (Exception ignored) {
    }
  }

  /**
   * Opens a local path as a file URI with the given MIME type through a chooser. Returns true once
   * the start call did not throw, not when a viewer actually opened the file; a null context or
   * path, or any start failure, gives false.
   */
  public static boolean startOpenEBook(Context context, String extractFilesPath, String mimeType, String title) {

    if (context == null || extractFilesPath == null) {
      Logger.getLogger(AppUtil.class).error("startOpenEBook: context or url invalid");
      return false;
    }

    try {
      Logger.getLogger(AppUtil.class).debug("startOpenEBook - url: " + extractFilesPath + ", mimeType: " + mimeType);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.fromFile(new File(extractFilesPath)), mimeType);
      context.startActivity(Intent.createChooser(intent, title));
      return true;
    } catch (ActivityNotFoundException e) {
      Logger.getLogger(AppUtil.class).error("startOpenEBook", e);
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).error("startOpenEBook", e);
    }

    return false;
  }

  /**
   * Moves the file with File.renameTo, which reports failure by returning false rather than
   * throwing; a SecurityException is logged and also gives false, as do null arguments.
   */
  public static boolean moveFile(File from, File to) {

    if (from == null || to == null) {
      Logger.getLogger(AppUtil.class).debug("moveFile aborting, from == null || to == null");
      return false;
    }

    boolean result = false;

    try {
      result = from.renameTo(to);
    } catch (SecurityException ignored) {
      Logger.getLogger(AppUtil.class).error("moveFile", ignored);
    }

    return result;
  }

  /**
   * A path that does not exist yet counts as writable, an existing non-directory does not, and an
   * existing directory depends on canWrite. An empty path is false, while an unexpected exception
   * is logged and treated as writable.
   */
  public static boolean isWritableFolder(String path) {

    if (TextUtils.isEmpty(path)) {
      return false;
    }

    try {
      final File file = new File(path);
      if (!file.exists()) {
        return true;
      }
      if (!file.isDirectory()) {
        return false;
      }
      return file.canWrite();
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).error("isWritableFolder", e);
    }

    return true;
  }

  /**
   * Requires both strings to be non-empty, so unlike String.contains an empty search string gives
   * false.
   */
  public static boolean containsText(String string, String searchString) {
    return !TextUtils.isEmpty(string) && !TextUtils.isEmpty(searchString) && string.contains(searchString);
  }

  /**
   * Same array as the two-argument overload with no width cap, so elements 0 and 2 are equal.
   */
  public static int[] getScreenSize(Activity activity) {
    return getScreenSize(activity, 0);
  }

  /**
   * getMemoryClass already reports megabytes, so both branches return MB values.
   */
  public static int getMemoryClassMb(Context context) {

    ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
    if (am != null) {
      return am.getMemoryClass();
    }

    // This fallback byte count is converted to MB before it is returned.
    return (int) (16777216 / BYTES_IN_MEGABYTE);
  }

  /**
   * Runtime.maxMemory returns Long.MAX_VALUE when the VM has no limit, and that case falls back to
   * the memory class. Otherwise bytes are truncated to whole megabytes, e.g. 268435456 / 1048576 =
   * 256.
   */
  public static int getDisplayMaxMemory(Context context) {

    long maxMemoryBytes = Runtime.getRuntime().maxMemory();

    if (Long.MAX_VALUE == maxMemoryBytes) {
      Logger.getLogger(AppUtil.class).error("getDeviceMaxMemory: Long.MAX_VALUE == memBytes!");
      return getMemoryClassMb(context);
    }

    return (int) (maxMemoryBytes / BYTES_IN_MEGABYTE);
  }

  /**
   * A missing context or file, or a file that does not exist, returns the default without any
   * lookup. Otherwise the content resolver is asked first, then the extension-based MimeTypeMap,
   * and the default is used only when both give nothing.
   */
  public static String getMimeTypeForFile(Context context, File file, String defaultMimeType) {

    if (context == null || file == null || !file.exists()) {
      return defaultMimeType;
    }

    String mimeType = null;

    try {
      Uri uri = Uri.fromFile(file);
      mimeType = context.getContentResolver().getType(uri);
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).error("getMimeTypeForFile", e);
    }

    if (TextUtils.isEmpty(mimeType)) {
      // getFileExtensionFromUrl works on URL text, so the file URI string is passed rather than
      // the raw path; an empty extension skips the map lookup.
      String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
      if (!TextUtils.isEmpty(fileExtension)) {
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
      }
    }

    Logger.getLogger(AppUtil.class).debug("getMimeTypeForFile - mime: " + mimeType + ", fallback: " + defaultMimeType + " for " + Uri.fromFile(file).toString());

    return TextUtils.isEmpty(mimeType) ? defaultMimeType : mimeType;
  }

  /**
   * TypedValue applies the display density and the cast truncates, e.g. 25 dp at density 1.5 is
   * 37.5 and becomes 37.
   */
  public static int dpToPx(Context context, float valueDP) {
    Resources r = context.getResources();
    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueDP, r.getDisplayMetrics());
    return px;
  }

  /**
   * Resolves actionBarSize from the app attribute, then from the framework attribute, and converts
   * the dimension to pixels for the current display; if nothing resolves or an exception occurs,
   * 45 dp is used.
   */
  public static int getToolBarHeight(Activity activity) {

    try {
      TypedValue tv = new TypedValue();
      if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
        return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
      } else if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
      } else if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
        return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
      }
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).error("getToolBarHeight", e);
    }

    Logger.getLogger(AppUtil.class).warn("getToolBarHeight - had to use a fallback value!");

    final int fallback = 45;

    return dpToPx(activity, fallback);
  }

  /**
   * Same lookup order and 45 dp fallback as getToolBarHeight, logged under its own name.
   */
  public static int getActionBarHeight(Activity activity) {

    try {
      TypedValue tv = new TypedValue();
      if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
        return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
      } else if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
      } else if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
        return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
      }
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).error("getActionBarHeight", e);
    }

    Logger.getLogger(AppUtil.class).warn("getActionBarHeight - had to use a fallback value!");

    final int fallback = 45;

    return dpToPx(activity, fallback);
  }

  /**
   * True when the package manager reports any camera feature, front or back; a null package
   * manager gives false.
   */
  public static boolean hasCamera(Context context) {
    return hasCameraFeature(context);
  }

  /**
   * Uses the camera2 CameraManager from Lollipop on, and the older Camera API on earlier releases,
   * where camera2 does not exist.
   */
  public static boolean hasBackCamera(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return hasBackCameraLollipopAndUp(context);
    }
    return hasBackCameraLegacy();
  }

  @SuppressWarnings("deprecation")
  private static boolean hasBackCameraLegacy() {

    Logger.getLogger(AppUtil.class).debug("hasCameraBackFacingPreLollipop");

    // A failing getCameraInfo for one camera is logged and the loop moves on to the next index, so
    // one failing camera does not hide a back camera at a later index.
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {

      Camera.CameraInfo info = new Camera.CameraInfo();

      try {
        Camera.getCameraInfo(i, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
          return true;
        }
      } catch (Exception e) {
        Logger.getLogger(AppUtil.class).error("hasCameraBackFacingPreLollipop", e);
      }
    }

    return false;
  }

  private static boolean hasCameraFeature(Context context) {
    PackageManager pm = context.getPackageManager();
    return pm != null && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static boolean hasBackCameraLollipopAndUp(Context context) {

    Logger.getLogger(AppUtil.class).debug("hasCameraBackFacingLollipopAndUp");

    final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

    if (cameraManager == null) {
      return false;
    }

    // Unlike the legacy path, an exception for any camera ends the whole search; it is logged at
    // debug level and the method returns false.
    try {

      String[] cameraIds = cameraManager.getCameraIdList();

      for (String camId : cameraIds) {

        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(camId);

        // LENS_FACING can be null, so it is checked before unboxing for the comparison.
        Integer optCameraFacing = characteristics.get(CameraCharacteristics.LENS_FACING);

        if (optCameraFacing != null && optCameraFacing == CameraCharacteristics.LENS_FACING_BACK) {
          return true;
        }
      }
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).debug("hasCameraBackFacingLollipopAndUp", e);
    }

    return false;
  }

  /**
   * Posts to the main looper so the scan starts on the main thread whatever the caller, and hands
   * the scanner the application context. Null MIME types let the scanner infer the type, and
   * completion is only logged with the requested path.
   */
  public static void scanMediaFile(final Context context, final String path) {

    Handler handler = new Handler(Looper.getMainLooper());

    handler.post(new Runnable() {
      @Override
      public void run() {

        MediaScannerConnection.MediaScannerConnectionClient connectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
          @Override
          public void onMediaScannerConnected() {
          }

          @Override
          public void onScanCompleted(String scannedPath, Uri uri) {
            Logger.getLogger(AppUtil.class).debug("startMediaScannerFor: Done, file at " + path);
          }
        };

        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { path }, null, connectionClient);
      }
    });
  }

  /**
   * Opens the privacy policy link from resources through a chooser with no title.
   */
  public static void openPrivacyPolicy(@NonNull Context context) {
    openBrowser(context, null, context.getString(R.string.link_privacy_policy));
  }

  /**
   * ACTION_DIAL opens a dialer with the number filled in; it does not place the call. The string
   * is parsed as given, so it must already be a URI the dialer accepts. Returns true once the
   * start did not throw; null input or a start failure gives false.
   */
  public static boolean startCall(Context context, String title, String phoneNumber) {

    if (context == null || phoneNumber == null) {
      return false;
    }

    try {
      Intent intent = new Intent(Intent.ACTION_DIAL);
      intent.setData(Uri.parse(phoneNumber));
      context.startActivity(Intent.createChooser(intent, title));
      return true;
    } catch (ActivityNotFoundException e) {
      Logger.getLogger(AppUtil.class).error("startCall", e);
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).error("startCall", e);
    }

    return false;
  }

  /**
   * Sends ACTION_VIEW with the URL as data, a text/html type and the BROWSABLE category through a
   * chooser. A null context or URL does nothing, and start failures are only logged.
   */
  public static void openBrowser(@Nullable Context context, @Nullable String title, @Nullable String url) {
    if (context == null || url == null) {
      return;
    }

    try {
      Intent i = new Intent(Intent.ACTION_VIEW);
      Uri uri = Uri.parse(url);
      i.setDataAndType(uri, "text/html");
      i.addCategory(Intent.CATEGORY_BROWSABLE);
      context.startActivity(Intent.createChooser(i, title));
    } catch (ActivityNotFoundException e) {
      Logger.getLogger(AppUtil.class).error("startBrowser", e);
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).error("startBrowser", e);
    }
  }

  /**
   * Sorts in place with String.compareTo, which orders by UTF-16 code values, so the order is
   * case-sensitive and not locale-aware, unlike the collator-based cart and wish-list sorts. Null
   * entries or empty names compare equal to anything.
   */
  public static void sortCountriesByName(ArrayList<AddressCountry> countries) {
    if (countries == null || countries.size() == 0) {
      return;
    }
    Collections.sort(countries, new Comparator<AddressCountry>() {
      @Override
      public int compare(AddressCountry lhs, AddressCountry rhs) {
        if (lhs == null || TextUtils.isEmpty(lhs.getName()) || rhs == null || TextUtils.isEmpty(rhs.getName())) {
          return 0;
        }
        return lhs.getName().compareTo(rhs.getName());
      }
    });
  }

  /**
   * Same ordering rules as sortCountriesByName; lists with fewer than two items are skipped.
   */
  private static void sortLocationsByName(ArrayList<ProductAvailabilityLocation> locations) {
    if (locations == null || locations.size() < 2) {
      return;
    }
    Collections.sort(locations, new Comparator<ProductAvailabilityLocation>() {
      @Override
      public int compare(ProductAvailabilityLocation lhs, ProductAvailabilityLocation rhs) {
        if (lhs == null || TextUtils.isEmpty(lhs.getName()) || rhs == null || TextUtils.isEmpty(rhs.getName())) {
          return 0;
        }
        return lhs.getName().compareTo(rhs.getName());
      }
    });
  }

  /**
   * Sorts special one-location areas first, then Tallinn, then the rest by area; locations are sorted by name.
   *
   * @param productAvailabilities the availabilities to sort
   */
  public static void sortAvailabilities(ArrayList<ProductAvailability> productAvailabilities) {
    if (productAvailabilities == null || productAvailabilities.size() == 0) {
      return;
    }
    Collections.sort(productAvailabilities, new Comparator<ProductAvailability>() {

      private boolean isSpecialOneLocation(ProductAvailability productAvailability) {
        if (productAvailability == null) {
          return false;
        }
        return productAvailability.isSpecialOneLocationArea();
      }

      private boolean isTallinn(ProductAvailability productAvailability) {
        if (productAvailability == null) {
          return false;
        }
        // Only reached from compare after its empty-area guard, so getArea is non-empty here;
        // lowercasing both sides with the English locale makes e.g. "TALLINN" match.
        return TextUtils.equals(productAvailability.getArea().toLowerCase(Locale.ENGLISH), "Tallinn".toLowerCase(Locale.ENGLISH));
      }

      @Override
      public int compare(ProductAvailability lhs, ProductAvailability rhs) {
        // E.g. areas Tartu, Tallinn and a special one-location area Y end up as Y, Tallinn, Tartu:
        // the special flag decides first, then the Tallinn match, then plain String order of
        // areas. Null entries or empty areas compare equal to anything.
        if (lhs == null || TextUtils.isEmpty(lhs.getArea()) || rhs == null || TextUtils.isEmpty(rhs.getArea())) {
          return 0;
        }

        if (isSpecialOneLocation(lhs) && !isSpecialOneLocation(rhs)) {
          return -1;
        }
        if (!isSpecialOneLocation(lhs) && isSpecialOneLocation(rhs)) {
          return 1;
        }

        if (isTallinn(lhs) && !isTallinn(rhs)) {
          return -1;
        }
        if (!isTallinn(lhs) && isTallinn(rhs)) {
          return 1;
        }

        return lhs.getArea().compareTo(rhs.getArea());
      }
    });

    // After the areas are ordered, each availability's location list is sorted by name in place as
    // well.
    for (ProductAvailability item : productAvailabilities) {
      sortLocationsByName(item.getLocations());
    }
  }

  /**
   * Ie. in wishlist.
   *
   * @param wishListItems the wish list items to sort
   */
  public static void sortWishList(Context context, ArrayList<WishListItem> wishListItems) {

    // Uses the same collator and getItemTitle rules as sortCartItemsByTitle; null or empty lists
    // are left alone.
    if (wishListItems == null || wishListItems.size() == 0) {
      return;
    }

    final Collator collator = Collator.getInstance(LanguageManager.getCurrentLocale(context));
    collator.setStrength(Collator.PRIMARY);

    Collections.sort(wishListItems, new Comparator<WishListItem>() {
      @Override
      public int compare(WishListItem o1, WishListItem o2) {
        if (o1 == null || o2 == null) {
          return 0;
        }
        return collator.compare(getItemTitle(o1), getItemTitle(o2));
      }
    });
  }

  /**
   * Lowers the calling thread's priority both as a Java thread priority and at the OS scheduling
   * level through Process, so it must be called from inside the worker thread it should affect.
   */
  public static void setBackgroundThreadPriority() {
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
  }

  /**
   * Plays the default notification sound on a new thread for each call; a missing ringtone or any
   * exception is only logged, and a null context does nothing.
   */
  public static void playDefaultNotification(final Context context) {

    if (context == null) return;

    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
          Ringtone r = RingtoneManager.getRingtone(context, notification);
          if (r != null) {
            r.play();
          } else {
            Logger.getLogger(AppUtil.class).error("playDefaultNotification: Failed to get the default notification ringtone");
          }
        } catch (Exception e) {
          Logger.getLogger(AppUtil.class).error("playDefaultNotification", e);
        }
      }
    }).start();
  }

  /**
   * Joins a non-empty user name and password with a colon and Base64-encodes the bytes without
   * line breaks, so "user" and "pw" encode the text "user:pw" after "Basic ". With only one value
   * present, no colon is added.
   */
  public static String buildBasicAuthHeader(String userName, String password) {

    final StringBuilder builder = new StringBuilder();

    if (!TextUtils.isEmpty(userName)) {
      appendWithSeparator(builder, userName, ":");
    }

    if (!TextUtils.isEmpty(password)) {
      appendWithSeparator(builder, password, ":");
    }

    return "Basic " + Base64.encodeToString(builder.toString().getBytes(), Base64.NO_WRAP);
  }

  /**
   * Copies the references into a new list typed as the Product supertype; the elements themselves
   * are shared, and null stays null.
   */
  public static ArrayList<Product> toProductList(ArrayList<ProductDetails> products) {
    if (products == null) return null;
    ArrayList<Product> result = new ArrayList<Product>();
    result.addAll(products);
    return result;
  }

  /**
   * Targets one fixed reader package: its launch intent is turned into an ACTION_VIEW with the
   * file URI and MIME type, so the file opens in that app without a chooser. Returns false when
   * input is missing, the package has no launch intent, or the start throws.
   */
  public static boolean startOpenEBookInApolloReader(Context context, String url, String mimeType) {
    if (context == null || TextUtils.isEmpty(url)) {
      Logger.getLogger(AppUtil.class).error("startOpenEBookInApolloReader - context or path missing");
      return false;
    }

    try {
      Logger.getLogger(AppUtil.class).debug("startOpenEBookInApolloReader - url: " + url + ", mimeType: " + mimeType);
      Intent libApolloReader = context.getPackageManager().getLaunchIntentForPackage("ee.syrenor.reader");
      if (libApolloReader == null) {
        Logger.getLogger(AppUtil.class).error("startOpenEBookInApolloReader - no App found!");
        return false;
      }

      libApolloReader.setAction(Intent.ACTION_VIEW);
      libApolloReader.setDataAndType(Uri.fromFile(new File(url)), mimeType);
      context.startActivity(libApolloReader);
      return true;
    } catch (ActivityNotFoundException e) {
      Logger.getLogger(AppUtil.class).error("startOpenEBookInApolloReader", e);
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).error("startOpenEBookInApolloReader", e);
    }

    return false;
  }

  /**
   * Counts the reader as installed only when its package exposes a launch intent; a lookup
   * exception is logged and gives false.
   */
  public static boolean isApolloReaderInstalled(Context context) {
    try {
      Intent libApolloReader = context.getPackageManager().getLaunchIntentForPackage("ee.syrenor.reader");
      if (libApolloReader == null) {
        return false;
      }
    } catch (Exception e) {
      Logger.getLogger(AppUtil.class).error("isApolloReaderInstalled", e);
      return false;
    }

    return true;
  }

  /**
   * Orders by display name when both items have a non-empty discount code; when either code is
   * empty or the names tie, orders by value with the larger first, e.g. equal names with values 10
   * and 20 put 20 first. Null items, or null values after a tie, compare equal.
   */
  private static class DiscountComparator<T extends Discount> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {

      if (o1 == null || o2 == null) {
        return 0;
      }

      int compare = 0;

      if (!TextUtils.isEmpty(o1.getDiscountCode()) && !TextUtils.isEmpty(o2.getDiscountCode())) {
        compare = o1.getDiscountDisplayName().compareTo(o2.getDiscountDisplayName());
      }

      if (compare != 0) {
        return compare;
      }

      if (o1.getDiscountValue() != null && o2.getDiscountValue() != null) {
        compare = o1.getDiscountValue().compareTo(o2.getDiscountValue());
        compare *= -1;
      }

      return compare;
    }
  }

  /**
   * Sorts in place with the raw DiscountComparator; a null list is ignored.
   */
  public static void sortDiscounts(ArrayList<? extends Discount> discountSortedValues) {
    if (discountSortedValues == null) {
      return;
    }
    Collections.sort(discountSortedValues, new DiscountComparator());
  }

  /**
   * Sorts in place by numeric id, highest first, e.g. ids "5" and "12" put 12 first. A null token
   * counts as 1000; a parse failure on the first id leaves both values at 1000, and on the second
   * id only that one.
   */
  public static void sortCardsById(@Nullable ArrayList<EveryPayToken> sortedValues) {

    if (sortedValues == null || sortedValues.size() < 2) {
      return;
    }

    Collections.sort(sortedValues, new Comparator<EveryPayToken>() {
      @Override
      public int compare(EveryPayToken object1, EveryPayToken object2) {

        long id1 = 1000L;
        long id2 = 1000L;

        try {
          if (object1 != null) {
            id1 = Long.parseLong(object1.getId());
          }
          if (object2 != null) {
            id2 = Long.parseLong(object2.getId());
          }
        } catch (NumberFormatException e) {
          Logger.getLogger(AppUtil.class).error("sortEveryPayCardsById", e);
        }

        return (int) (id1 - id2) * -1;
      }
    });
  }
}
