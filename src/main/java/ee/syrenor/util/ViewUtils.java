/*
 * Static helpers that fill Android views from shop data: prices with an optional strikethrough,
 * product meta lines, customer names, gift labels, clickable link spans and a cart icon with a
 * count badge. Most of them accept possibly-null views or contexts and return early or fall back
 * instead of failing. The cart icon is drawn off the main thread: loadCartBitmapAsync runs a
 * CartBitmapTask on a new thread, which calls createCartIcon and posts the result back through
 * BitmapDelivery to a main-looper handler. The other helpers run on the caller's thread and touch
 * views directly, so they belong on the main thread.
 */
package ee.syrenor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ee.syrenor.R;
import ee.syrenor.dto.DisplayPrices;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.ui.NoUnderlineClickableSpan;

import java.math.BigDecimal;
import java.util.Locale;

import app.logging.Logger;

/**
 * Various utilities for dealing with {@link View}
 */
public class ViewUtils {

    /**
     * Multiplies by power and rounds to the nearest int, capped at limit. Example: 2.25 with power
     * 100 and limit 1000 gives 225; 12.5 gives 1250, so 1000 is returned. A scaled value equal to
     * limit also returns limit.
     */
    public static int scaleLimited(double numberToScale, int limit, int power) {
        double scaled_price = numberToScale * power;
        return scaled_price < limit ? (int) Math.round(scaled_price) : limit;
    }

    /**
     * Maps gift quantities 1 to 4 to their plural resource; every other value, including 0 and
     * negatives, gets the same resource as 1.
     */
    public static int giftPluralRes(int quantity) {
        int resId;
        switch (quantity) {
            case 1:
                resId = R.plurals.text_x_cinema_ticket_as_a_gift;
                break;
            case 2:
                resId = R.plurals.text_x_blender_drink_as_a_gift;
                break;
            case 3:
                resId = R.plurals.text_x_icecafe_ice_cream_as_a_gift;
                break;
            case 4:
                resId = R.plurals.text_x_olearys_chicken_wings_as_a_gift;
                break;
            default:
                resId = R.plurals.text_x_cinema_ticket_as_a_gift;
        }
        return resId;
    }

    public static String capitalize(Context context, String text) {
        if (TextUtils.isEmpty(text)) return text;
        // Upper-cases only the first char, using the app's language locale, or English when
        // context is null; the rest is kept as it is, so "tALLINN" gives "TALLINN".
        Locale supportedLocale = context != null ? new Locale(PrefsHelper.getDefaultLanguage(context)) : Locale.ENGLISH;
        return text.substring(0, 1).toUpperCase(supportedLocale) + text.substring(1, text.length());
    }

    @NonNull
    public static StringBuilder buildCustomerName(@Nullable Context context, @Nullable SessionMagento userInfo, @Nullable String fallbackName) {
        StringBuilder name = new StringBuilder();
        if (context != null && userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getFirstname())) {
                // First and last name are joined through AppUtil.appendWithSeparator with the same
                // separator resource.
                AppUtil.appendWithSeparator(name, userInfo.getFirstname(), context.getString(R.string.text_separator_4));
            }
            if (!TextUtils.isEmpty(userInfo.getLastname())) {
                AppUtil.appendWithSeparator(name, userInfo.getLastname(), context.getString(R.string.text_separator_4));
            }
            // Customer group name is used only when neither first nor last name is present;
            // otherwise fallbackName, which may be null and is then not appended.
            if (name.length() < 1 && !TextUtils.isEmpty(userInfo.getCustomerGroupName())) {
                name.append(userInfo.getCustomerGroupName());
            } else if (name.length() < 1 && fallbackName != null) {
                name.append(fallbackName);
            }
        } else if (!TextUtils.isEmpty(fallbackName)) {
            // Without a context or user info, only a non-empty fallbackName is used; the result is
            // never null and may be empty.
            name.append(fallbackName);
        }
        return name;
    }

    public static BigDecimal displayPrice(Product product, TextView primaryPriceTextView) {
        // Same as displayPrices with no strikethrough view, so only the primary price view is
        // changed.
        return displayPrices(product, primaryPriceTextView, null);
    }

    /**
     * Picks the first case that applies, in this order: a from–to range, current plus former
     * price, current price alone, former price alone, or nothing. Returns the price shown, or zero
     * for a range, for no price, or when price1 is null, in which case no view is touched. An
     * unused strikethrough view is set INVISIBLE rather than GONE, so it keeps its layout space.
     */
    public static BigDecimal displayPrices(Product product, TextView price1, @Nullable TextView priceStrikethrough) {
        if (price1 == null) return BigDecimal.ZERO;
        DisplayPrices displayPrices = ValueUtil.getDisplayPrices(product);
        Context context = price1.getContext();
        if (displayPrices != null && displayPrices.getPriceRangeFrom() != null && displayPrices.getPriceRangeTo() != null) {

            // price range
            price1.setText(context.getString(R.string.text_separator_5,
                    CurrencyFormatUtils.formatPriceWithLabel(context, displayPrices.getPriceRangeFrom(), R.string.text_currency_x_y_2, R.string.text_currency_euro_1),
                    CurrencyFormatUtils.formatPriceWithLabel(context, displayPrices.getPriceRangeTo(), R.string.text_currency_x_y_2, R.string.text_currency_euro_1)));
            price1.setVisibility(View.VISIBLE);
            if (priceStrikethrough != null) {
                priceStrikethrough.setVisibility(View.INVISIBLE);
            }
            return BigDecimal.ZERO;

        } else if (displayPrices != null && displayPrices.getPriceNow() != null && displayPrices.getPriceBefore() != null) {

            // new price + old price
            price1.setText(CurrencyFormatUtils.formatPriceWithLabel(price1.getContext(), displayPrices.getPriceNow(), R.string.text_currency_x_y_2, R.string.text_currency_euro_1));
            price1.setVisibility(View.VISIBLE);
            if (priceStrikethrough != null) {
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
                spanBuilder.append(CurrencyFormatUtils.formatPriceWithLabel(price1.getContext(), displayPrices.getPriceBefore(), R.string.text_currency_x_y_2, R.string.text_currency_euro_1));
                // Strikes through the whole former-price text, from index 0 to its end.
                spanBuilder.setSpan(new StrikethroughSpan(), 0, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceStrikethrough.setText(spanBuilder);
                priceStrikethrough.setVisibility(View.VISIBLE);
            }
            return displayPrices.getPriceNow();

        } else if (displayPrices != null && displayPrices.getPriceNow() != null) {

            // single price
            price1.setText(CurrencyFormatUtils.formatPriceWithLabel(price1.getContext(), displayPrices.getPriceNow(), R.string.text_currency_x_y_2, R.string.text_currency_euro_1));
            price1.setVisibility(View.VISIBLE);
            if (priceStrikethrough != null) {
                priceStrikethrough.setVisibility(View.INVISIBLE);
            }
            return displayPrices.getPriceNow();

        } else if (displayPrices != null && displayPrices.getPriceBefore() != null) {

            // former price only
            price1.setText(CurrencyFormatUtils.formatPriceWithLabel(price1.getContext(), displayPrices.getPriceBefore(), R.string.text_currency_x_y_2, R.string.text_currency_euro_1));
            price1.setVisibility(View.VISIBLE);
            if (priceStrikethrough != null) {
                priceStrikethrough.setVisibility(View.INVISIBLE);
            }
            return displayPrices.getPriceBefore();

        } else {
            price1.setVisibility(View.INVISIBLE);
            if (priceStrikethrough != null) {
                priceStrikethrough.setVisibility(View.INVISIBLE);
            }
        }
        return BigDecimal.ZERO;
    }

    public static void applyElevation(Context context, float elevationValue, View scrollableContent, View fixedHeader) {
        if (context == null || scrollableContent == null || fixedHeader == null) return;

        // Zero or negative elevation returns before the header's visibility is changed, leaving it
        // as it was.
        if (elevationValue <= 0) return;

        float elevation = elevationValue;
        int visibility;
        // On API 21 and later the content gets real elevation and the fixed header is removed from
        // the layout; on older versions the header is shown instead.
        if (Build.VERSION.SDK_INT >= 21) {
            // Android 5.0 and above
            scrollableContent.setElevation(elevation);
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        fixedHeader.setVisibility(visibility);
    }

    public static void loadCartBitmapAsync(Context context, int cartItemCount, BitmapListener bitmapListener) {
        // The handler is tied to the main looper, so onBitmapReady runs on the main thread. Each
        // call starts a new thread and overlapping calls may deliver in any order; the count
        // passed back with each bitmap lets the listener tell them apart.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new CartBitmapTask(context, cartItemCount, handler, bitmapListener)).start();
    }

    public static void displayProductMeta(Context context, Product product, LinearLayout metaContainer) {
        // With a null context or product nothing is changed; otherwise metaContainer must not be
        // null, and it is emptied before lines are added.
        if (context != null && product != null) {
            ValueUtil.ItemDisplayProperties itemDisplayProperties = ValueUtil.determineDisplayProperties(product);
            Logger.getLogger(ViewUtils.class).debug("displayProductTitleAndMeta, type: " + itemDisplayProperties.displayType);
            String[] propertyNames = ValueUtil.getFieldNamesForType(itemDisplayProperties.displayType);
            metaContainer.removeAllViews();
            // Lines are added in the order getFieldNamesForType returns the names, skipping null
            // lines and lines without text.
            for (String propertyName : propertyNames) {

                ValueUtil.MetaLine metaLine = ValueUtil.getProductFieldValue(context, propertyName, product);
                if (metaLine != null && metaLine.hasText()) {
                    addMetaView(metaContainer, metaLine);
                }
            }
        }
    }

    public static void applyTypeface(Typeface typeface, EditText editText, TextInputLayout textInputLayout) {
        if (typeface == null) return;
        if (editText != null) {
            editText.setTypeface(typeface);
        }
        if (textInputLayout != null) {
            textInputLayout.setTypeface(typeface);
        }
    }

    private static void addMetaView(LinearLayout metaContainer, ValueUtil.MetaLine metaLine) {
        LayoutInflater layoutInflater = LayoutInflater.from(metaContainer.getContext());
        // Inflating with attachToRoot false applies the container's layout params; the view is
        // then added explicitly below.
        View metaLineView = layoutInflater.inflate(metaLine.layoutRes, metaContainer, false);
        // Only a TextView root gets the text; any other root view is added unchanged.
        if (metaLineView instanceof TextView) {
            ((TextView) metaLineView).setText(metaLine.getDisplayText(metaContainer.getContext()));
        }
        metaContainer.addView(metaLineView);
    }

    public static void setTextOrHide(TextView targetTextView, String text, int visibilityIfHidden) {
        if (targetTextView == null) return;
        if (TextUtils.isEmpty(text)) {
            targetTextView.setVisibility(visibilityIfHidden);
        } else {
            // Text is trimmed only when shown; whitespace-only text is not empty, so it is shown
            // as a visible but empty view.
            targetTextView.setText(text.trim());
            targetTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pass 2 arrays: link texts and the clickable spans for them, matched by index.
     */
    public static void linkify(@NonNull TextView targetTextView, @NonNull String[] linkTexts, @NonNull NoUnderlineClickableSpan[] linkImplementations) {
        SpannableString ss = new SpannableString(targetTextView.getText());
        for (int i = 0; i < linkTexts.length; i++) {
            NoUnderlineClickableSpan clickable = linkImplementations[i];
            String linkText = linkTexts[i];
            // Only the first occurrence of each link text is linked, and texts not found are
            // skipped. linkImplementations must be at least as long as linkTexts.
            int startIndexOfLink = targetTextView.getText().toString().indexOf(linkText);
            if (startIndexOfLink < 0) continue;
            ss.setSpan(clickable, startIndexOfLink, startIndexOfLink + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what makes the clickable spans react to taps.
        targetTextView.setMovementMethod(LinkMovementMethod.getInstance());
        targetTextView.setText(ss, TextView.BufferType.SPANNABLE);
    }

    static Bitmap createCartIcon(Context context, int number) {
        // Returns null without a context. A count below 1 returns the plain cart icon, 1 to 9 draw
        // that digit, and more than 9 draws the text_cart_symbol_many string.
        if (context == null) return null;
        Resources res = context.getResources();
        Bitmap home = BitmapFactory.decodeResource(res, R.drawable.ic_shopping_cart);
        String cartContent;
        if (number < 1) return home;
        if (number > 9) {
            cartContent = context.getString(R.string.text_cart_symbol_many);
        } else {
            cartContent = String.valueOf(number);
        }
        int w = home.getWidth();
        int h = home.getHeight();

        Bitmap.Config config = home.getConfig();
        // A new bitmap of the same size and config is drawn onto, so the badge can be painted over
        // the icon; the decoded icon is recycled once it has been copied.
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas comboImage = new Canvas(bitmap);

        comboImage.drawBitmap(home, 0f, 0f, null);
        if (home != bitmap) {
            home.recycle();
        }

        int radius = AppUtil.dpToPx(context, 8);
        int rightMargin = AppUtil.dpToPx(context, 8);
        int topMargin = AppUtil.dpToPx(context, 1);
        int outlineRadius = AppUtil.dpToPx(context, 1);
        // If dpToPx gives 8, 8, 1 and 1 pixels, a 48px-wide icon gets a badge centre of (39, 9)
        // and bounds 31..47 across and 1..17 down.
        int circleCenterX = bitmap.getWidth() - rightMargin - outlineRadius;
        int circleCenterY = topMargin + radius;
        Paint mCorePaint = new Paint();
        mCorePaint.setAntiAlias(true);
        mCorePaint.setColor(res.getColor(R.color.background_generic_2));
        comboImage.drawCircle(circleCenterX, circleCenterY, radius, mCorePaint);
        float textSize = AppUtil.dpToPx(context, 13f);
        Rect bounds = new Rect(circleCenterX - radius, circleCenterY - radius, circleCenterX + radius, circleCenterY + radius);
        Paint mTextPaint = new Paint();
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(res.getColor(R.color.text_generic_5));
        RectF rec = new RectF(bounds);
        // rec serves as a size holder: right and bottom first hold the text's width and height,
        // then left and top are moved so the text box is centred in bounds. Example: with bounds
        // 31..47 and text 7px wide, left becomes 31 + (16 − 7) / 2 = 35.5.
        rec.right = mTextPaint.measureText(cartContent, 0, cartContent.length());
        rec.bottom = mTextPaint.descent() - mTextPaint.ascent();
        rec.left += (bounds.width() - rec.right) / 2.0f;
        rec.top += (bounds.height() - rec.bottom) / 2.0f;
        // drawText takes a baseline; ascent is negative, so top − ascent puts the tops of the
        // glyphs at rec.top.
        comboImage.drawText(cartContent, rec.left, rec.top - mTextPaint.ascent(), mTextPaint);

        return bitmap;
    }

    public static String giftCardLabel(Context context, int giftPaymentOrdinal) {
        // Starts from the club gift card label; 1 to 4 pick specific labels, while −1, 0 and every
        // other value keep the club gift card label.
        String label = context.getString(R.string.text_club_gift_card);
        switch (giftPaymentOrdinal) {
            case 1:
                label = context.getString(R.string.text_cinema_ticket);
                break;
            case 2:
                label = context.getString(R.string.text_blender_drink);
                break;
            case 3:
                label = context.getString(R.string.text_icecafe_icecream);
                break;
            case 4:
                label = context.getString(R.string.text_olearys_chicken_wings);
                break;
            case -1:
                label = context.getString(R.string.text_club_gift_card);
                break;
            case 0:
                label = context.getString(R.string.text_club_gift_card);
                break;
        }
        return label;
    }

    public interface BitmapListener {
        /**
         * Called on the handler's thread with the icon, which is null when there was no context,
         * and the count it was drawn for.
         */
        void onBitmapReady(Bitmap bitmap, int forItemCount);
    }
}
