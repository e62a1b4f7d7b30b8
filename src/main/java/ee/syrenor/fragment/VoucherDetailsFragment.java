/*
 * Shows one loyalty voucher as a card: a header whose colours and pattern depend on the product
 * code, a body layout chosen by voucher type, and a QR code built from the voucher number.
 * onCreateView inflates the layout and calls setupHeader. setupHeader must run setVoucherSizes
 * before setupBody, because the body sizes come from qrWidth, qrHeight and screenSize. onResume
 * asks the shared model to load loyalty status; event-bus callbacks then clear the refreshing
 * flag, pick the voucher by the id argument and draw the QR code, or show a retry dialog when
 * nothing was loaded. The share menu item repeats the same setup on an off-screen layout, renders
 * it to a bitmap and hands it to the share helper.
 */
package ee.syrenor.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionMenuView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;

import com.squareup.otto.Subscribe;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.loyalty.BaseLoyaltyBonus;
import ee.syrenor.base.dto.loyalty.LoyaltyStatusResp;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.syrenor.ui.contract.DeviceInfoProvider;
import ee.syrenor.logging.AndroidUtils;
import ee.syrenor.logging.CurrencyFormatter;
import ee.syrenor.logging.EstonianDateUtils;
import ee.syrenor.logging.ScreenUtils;
import ee.syrenor.logging.ShareImageHelper;
import ee.syrenor.ui.model.ModelAccessHolder;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class VoucherDetailsFragment
        extends Fragment {

    /**
     * Tag under which the share-failure dialog is shown.
     */
    private String tagShareFailed = "ee.apollocinema.VoucherDetailsFragment.TAG_SHARE_FAILED";
    private Logger logger = Logger.of(this);

    /**
     * Screen width and height in pixels at index 0 and 1, filled by setVoucherSizes;
     * getBodyLayoutId reads it, so it is null until setVoucherSizes has run.
     */
    private int[] screenSize;

    //All QR values are set in a setVoucherSizes() and then referenced
    private int qrWidth;
    /**
     * Always equal to qrWidth, because setVoucherSizes assigns it right after qrWidth is capped,
     * giving a square code.
     */
    private int qrHeight;
    /**
     * Cached result of isBasicVoucher, set in setVoucherSizes; showQrCode uses it to pick between
     * the two QR views.
     */
    private boolean basicVoucher;
    /**
     * Kept so onLoyaltyStatusUpdate can draw the QR code into the on-screen layout.
     */
    private View rootView;
    /**
     * Null until a loyalty status response contains a voucher with the id argument; the load check
     * and the failure dialog both test for null.
     */
    private LoyaltyVoucher voucher;
    /**
     * True from the moment a status request is flagged until a success or failure event with this
     * fragment's request tag arrives; it is saved across recreation so a pending request is not
     * flagged twice.
     */
    private boolean refreshing;

    /**
     * Sizes the view's layout params to the drawable's intrinsic size, clamped to the available
     * box, and returns the resulting height. It returns -1 and changes nothing when the drawable
     * cannot be loaded. Example: a 240x240 drawable in a 300x200 box gets 240x200 and returns 200.
     * The image itself is not set here.
     */
    private int scaleImageToDrawable(ImageView view, int availableWidth, int availableHeight, @DrawableRes int drawableRes) {
        Drawable imageDrawable = ContextCompat.getDrawable(view.getContext(), drawableRes);
        if (null == imageDrawable) {
            return -1;
        }
        int imageHeight = imageDrawable.getIntrinsicHeight();
        int imageWidth = imageDrawable.getIntrinsicWidth();
        ViewGroup.LayoutParams lp;
        // Existing params are edited in place; only a view without params gets new ones.
        if (view.getLayoutParams() != null) {
            lp = view.getLayoutParams();
            lp.width = Math.min(availableWidth, imageWidth);
            lp.height = Math.min(availableHeight, imageHeight);
        } else {
            lp = new ActionMenuView.LayoutParams(Math.min(availableWidth, imageWidth), Math.min(availableHeight, imageHeight));
            view.setLayoutParams(lp);
        }
        return lp.height;
    }

    /**
     * Stores the three values under the exact keys that getVoucherType, getVoucherId and
     * getProductCode read back; the keys must stay identical on both sides, or the getters return
     * 0 or null.
     */
    @NonNull
    public static VoucherDetailsFragment newInstance(int type, String voucherId, String prodCode) {

        VoucherDetailsFragment fragment = new VoucherDetailsFragment();

        Bundle args = new Bundle();
        args.putInt("ee.apollocinema.fragment.ARG_VOUHCER_TYPE", type);
        args.putString("ee.apollocinema.fragment.ARG_VOUHCER_ID", voucherId);
        args.putString("ee.apollocinema.STATE_VOUCHER_PRODUCTCODE", prodCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for type 0 vouchers. Shows or hides the five outlet sections by their flag methods.
     * Basic product codes then get the price icon and ribbon sized; other codes get the second QR
     * view sized to qrWidth by qrHeight. It therefore depends on setVoucherSizes having run.
     */
    private void setupDetailSections(@NonNull ViewGroup parentViewGroup, @NonNull View childView, @NonNull ImageView imageVoucherIcon, int availableWidth, int availableHeight) {
        setSectionVisibility(parentViewGroup, hasCinemaAccess(), R.id.layout_voucher_details_cinema, R.id.text_voucher_details_item_cinema, R.string.text_apollo_cinema);
        setSectionVisibility(parentViewGroup, isStoreOnly(), R.id.layout_voucher_details_store, R.id.text_voucher_details_item_store, R.string.text_apollo_shop);
        setSectionVisibility(parentViewGroup, isBlenderOnly(), R.id.layout_voucher_details_blender, R.id.text_voucher_details_item_blender, R.string.text_juicebar_blender);
        setSectionVisibility(parentViewGroup, isOlearysAllowed(), R.id.layout_voucher_details_olearys, R.id.text_voucher_details_item_olearys, R.string.text_olearys);
        setSectionVisibility(parentViewGroup, isCafeOnly(), R.id.layout_voucher_details_icecafe, R.id.text_voucher_details_item_icecafe, R.string.text_icecafe);

        TextView textVoucherDetailsLabel = parentViewGroup.findViewById(R.id.text_voucher_details_label);

        if (isBasicVoucher()) {
            int height = scaleImageToDrawable(imageVoucherIcon, availableWidth, availableHeight, R.drawable.ic_five_eur);

            ViewGroup layoutDetailRibbon = parentViewGroup.findViewById(R.id.layout_voucher_detail_ribbon_container);

            String buf;
            // When none of the five sections is visible, the label uses the second text-size
            // dimension and keeps its case; otherwise it uses the first size and is lower-cased
            // with the device locale.
            if (!hasCinemaAccess() && !isStoreOnly() && !isBlenderOnly() && !isOlearysAllowed() && !isCafeOnly()) {
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is applied as raw pixels,
                // matching getDimensionPixelSize.
                textVoucherDetailsLabel.setTextSize(0, (int) textVoucherDetailsLabel.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_voucher_label_2));
                buf = getString(R.string.text_club_gift_card);

            } else {
                textVoucherDetailsLabel.setTextSize(0, (int) textVoucherDetailsLabel.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_voucher_label_1));
                buf = getString(R.string.text_club_gift_card).toLowerCase(Locale.getDefault());
            }
            textVoucherDetailsLabel.setText(buf);

            ViewGroup.MarginLayoutParams lpRibbon = (ViewGroup.MarginLayoutParams) layoutDetailRibbon.getLayoutParams();
            // Pulls the ribbon up by 17% of the icon height, so a height of 200 gives a top margin
            // of -34. If scaleImageToDrawable returned -1, the product truncates to 0 and the
            // ribbon is not moved.
            lpRibbon.topMargin = (int) (height * 0.17f * -1f);

        } else {
            // Searches the body container that setupBody received back from inflate.
            ImageView imageVoucherQR2 = childView.findViewById(R.id.image_voucher_qr_2);
            ((ViewGroup.MarginLayoutParams) imageVoucherQR2.getLayoutParams()).width = qrWidth;
            ((ViewGroup.MarginLayoutParams) imageVoucherQR2.getLayoutParams()).height = qrHeight;
            logger.debug("setVoucherSizes: QR code parent : " + imageVoucherQR2.getParent() + " w:" + ((ViewGroup.MarginLayoutParams) imageVoucherQR2.getLayoutParams()).width);
        }
    }


    /**
     * Used for types 1 to 4. The view is sized from the generic price drawable's intrinsic size
     * and then shown with the type's own icon, so the box does not follow the new icon's
     * proportions.
     */
    private void setupSingleSection(@NonNull ViewGroup parentViewGroup, @NonNull ImageView imageVoucherPrice2, int availableWidth, int availableHeight) {
        int height = scaleImageToDrawable(imageVoucherPrice2, availableWidth, availableHeight, R.drawable.ic_five_eur);

        imageVoucherPrice2.setImageResource(getVoucherIcon());
        // Type 1 raises the ribbon by 35% of the icon height and the others by 28%: a height of
        // 200 gives -70 or -56.
        float verticalMargin = (1 == getVoucherType() ? 0.35f : 0.28f);

        ViewGroup layoutDetailRibbon = parentViewGroup.findViewById(R.id.layout_voucher_detail_ribbon_container);

        ViewGroup.MarginLayoutParams lpRibbon = (ViewGroup.MarginLayoutParams) layoutDetailRibbon.getLayoutParams();
        lpRibbon.topMargin = (int) (height * verticalMargin * -1f);

        int cnt = 1;
        // The model maps the type to a plurals resource, which is resolved with count 1 and "1" as
        // the format argument.
        int label = ModelAccessHolder.factory.getInstance().getVoucherTypeLabel(getVoucherType());
        TextView textVoucherDetailsLabel = parentViewGroup.findViewById(R.id.text_voucher_details_label);
        String buf = getResources().getQuantityString(label, cnt, String.valueOf(cnt));

        textVoucherDetailsLabel.setText(ee.syrenor.logging.VoucherDisplayHelper.companion.formatTwoLineTitle(buf));
    }

    /**
     * Visible sections get their two-line formatted title; hidden ones use GONE so they take no
     * space. Both views must exist in the inflated body.
     */
    private void setSectionVisibility(@NonNull ViewGroup rootView, boolean isVisible, @IdRes int sectionId, @IdRes int textId, @StringRes int textResId) {
        View section1 = rootView.findViewById(sectionId);
        if (isVisible) {
            section1.setVisibility(View.VISIBLE);
            TextView textDetailsItem = rootView.findViewById(textId);
            String buf = getString(textResId);
            textDetailsItem.setText(ee.syrenor.logging.VoucherDisplayHelper.companion.formatTwoLineTitle(buf));
        } else {
            section1.setVisibility(View.GONE);
        }
    }

    /**
     * Only the two payment product codes have patterns, each with a portrait and a landscape
     * drawable; any other code returns early and leaves the view's current image.
     */
    private void setPatternBackground(ImageView imageViewPattern, boolean isPortrait) {

        int drawableId = -1;
        if (TextUtils.equals(getProductCode(), "APOLLOKK")) {
            drawableId = isPortrait ? R.drawable.pattern_apollo_portrait : R.drawable.pattern_apollo_landscape;
        } else if (TextUtils.equals(getProductCode(), "POCOKK")) {
            drawableId = isPortrait ? R.drawable.pattern_pocopay_portrait : R.drawable.pattern_pocopay_landscape;
        } else {
            return;
        }
        Drawable drawable = getResources().getDrawable(drawableId);

        if (drawable == null) {
            return;
        }
        imageViewPattern.setImageDrawable(drawable);
    }

    /**
     * Builds up to two lines: the expiry date when validUntil is present and formats, and, for
     * base type 0, the minimum purchase taken from the model's balance. Empty text is hidden with
     * INVISIBLE, which keeps its space in the layout. It is only called from the share path inside
     * showQrCode.
     */
    private void showValidityText(TextView textView) {
        if (textView == null) {
            return;
        }
        StringBuilder msg = new StringBuilder();
        if (!TextUtils.isEmpty(voucher.getValidUntil())) {
            Calendar expiresAt = EstonianDateUtils.parseServerTime(voucher.getValidUntil());
            String buf = EstonianDateUtils.formatCalendar(expiresAt, EstonianDateUtils.dateFormat);

            // A null formatted date skips the line instead of showing a placeholder.
            if (buf != null) AndroidUtils.instance.appendWithSeparator(msg, getString(R.string.text_expires_at_x, buf), "\n");
        }

        if (voucher.getBaseType() == 0) {
            String buf = CurrencyFormatter.formatCurrencyWithLabel(textView.getContext(), ModelAccessHolder.factory.getInstance().getBalance(), R.string.text_currency_euro_1, 0, CurrencyFormatter.defaultRounding);
            AndroidUtils.instance.appendWithSeparator(msg, getString(R.string.text_valid_with_x_eur_purchase, buf), "\n");
        }

        if (msg.length() > 0) {
            textView.setText(msg);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws the QR code for the current voucher into the QR view chosen by basicVoucher, and when
     * forShare is true also renders the card to a bitmap and shares it. Encoding runs on a new
     * background thread. The bitmap is applied on the main thread through a Handler on the main
     * looper, since views may only be touched there.
     */
    private void showQrCode(boolean forShare, View dialogContentView) {
        // Generate QR code (this may take a while!)
        TextView textExpirationDate = dialogContentView.findViewById(R.id.text_voucher_detail_expiration);
        // Relies on basicVoucher from setVoucherSizes; a layout without the chosen QR view leaves
        // the method before any work is done or any text is set.
        ImageView imageVoucherQR = dialogContentView.findViewById(basicVoucher ? R.id.image_voucher_qr : R.id.image_voucher_qr_2);

        if (imageVoucherQR == null) {
            return;
        }

        logger.debug("display: " + voucher);

        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(
                () -> {
                    try {
                        // The fragment may be detached, or the voucher cleared, by the time the
                        // thread runs; both checks end the thread quietly.
                        if (getActivity() == null) {
                            return;
                        }
                        if (voucher == null) {
                            return;
                        }
                        logger.debug("display: Creating the code " + voucher.getVoucherNumber() + " as " + qrWidth + "x" + qrHeight);
                        // The bitmap is requested at qrWidth by qrHeight, the same size the QR
                        // view was given in setVoucherSizes.
                        Bitmap bitmap = ee.syrenor.logging.QrCodeGenerator.encodeAsBitmap(imageVoucherQR.getContext(), voucher.getVoucherNumber(), qrWidth, qrHeight);

                        if (bitmap == null) {
                            logger.error("display: Failed to generate the QRCode bitmap!");
                            return;
                        }

                        logger.debug("display: Creating the bitmap " + bitmap.getWidth() + " x " + bitmap.getHeight());

                        // We're done, show the results
                        handler.post(() -> {
                            // Checked again because the fragment can detach between encoding and
                            // the posted run.
                            if (getActivity() == null) {
                                logger.error("display: Failed to get imageVoucherQR!= " + imageVoucherQR);
                                return;
                            }

                            logger.error("display: setImageBitmap(bitmap)  " + imageVoucherQR.getParent());

                            imageVoucherQR.setImageBitmap(bitmap);

                            // Off-screen render: the card is measured with EXACTLY specs at the
                            // share size, laid out at 0,0, and then drawn onto a new canvas.
                            // Without the measure and layout steps, a view that is not attached to
                            // a window would have no size to draw.
                            if (forShare) {
                                final int[] shareSize = ShareImageHelper.getTargetScreenSize(getActivity());
                                FrameLayout root = dialogContentView.findViewById(R.id.card_voucher_details);

                                // Show validity text
                                showValidityText(textExpirationDate);

                                logger.debug("Share bitmap size " + shareSize[0] + "x" + shareSize[1]);
                                // ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 target needs
                                // 8,294,400 bytes.
                                Bitmap b = Bitmap.createBitmap(shareSize[0], shareSize[1], Bitmap.Config.ARGB_8888);
                                Canvas c = new Canvas(b);

                                root.measure(
                                        View.MeasureSpec.makeMeasureSpec(shareSize[0], View.MeasureSpec.EXACTLY),
                                        View.MeasureSpec.makeMeasureSpec(shareSize[1], View.MeasureSpec.EXACTLY)
                                );

                                root.layout(0, 0, shareSize[0], shareSize[1]);
                                root.requestLayout();
                                logger.debug("total size:" + root.getWidth() + "x" + root.getHeight());
                                root.draw(c);// draw live view on passed bitmap

                                final String tempFileName = ShareImageHelper.createTempName(voucher.getVoucherNumber());

                                // A failed share shows a message dialog under tagShareFailed.
                                // Inside the lambdas, this still refers to the fragment, since
                                // lambdas do not rebind it.
                                try {
                                    ShareImageHelper.shareBitmap(getActivity(), b, tempFileName, getString(R.string.text_share_image));
                                } catch (IOException e) {
                                    DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                                            getString(R.string.title_share_failed),
                                            ModelAccessHolder.factory.getInstance().getErrorFormatter().formatError(getString(R.string.err_failed_to_share), e),
                                            getString(R.string.btn_ok)
                                    ), tagShareFailed);
                                }
                            }
                        });

                    } catch (WriterException ignored) {
                        // A WriterException from encoding is only logged; the QR view keeps its
                        // previous image and, in the share path, nothing is shared.
                        logger.error(ignored, "display");
                    }
                }
        ).start();

        // Display validity text
        if (textExpirationDate != null && voucher != null) {
            // Runs on the calling thread right after the thread starts, so the text usually
            // appears before the QR code. It matches showValidityText except that the purchase
            // line is skipped for one payment product code. In the share path, the posted
            // showValidityText call later replaces this text with its own version.
            StringBuilder msg = new StringBuilder();
            if (!TextUtils.isEmpty(voucher.getValidUntil())) {
                Calendar expiresAt = EstonianDateUtils.parseServerTime(voucher.getValidUntil());
                String buf = EstonianDateUtils.formatCalendar(expiresAt, EstonianDateUtils.dateFormat);

                if (buf != null) AndroidUtils.instance.appendWithSeparator(msg, getString(R.string.text_expires_at_x, buf), "\n");
            }
            // The balance line appears only for base type 0, and not for that payment product
            // code.
            if (voucher.getBaseType() == 0 && !TextUtils.equals(getProductCode(), "POCOKK")) {
                String buf = CurrencyFormatter.formatCurrencyWithLabel(textExpirationDate.getContext(), ModelAccessHolder.factory.getInstance().getBalance(), R.string.text_currency_euro_1, 0, CurrencyFormatter.defaultRounding);
                AndroidUtils.instance.appendWithSeparator(msg, getString(R.string.text_valid_with_x_eur_purchase, buf), "\n");
            }

            if (msg.length() > 0) {
                textExpirationDate.setText(msg);
                textExpirationDate.setVisibility(View.VISIBLE);
            } else {
                textExpirationDate.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Replaces the body container's content with the layout for the voucher type, sets the number
     * line from the id argument and fills the type-specific parts. It reads qrWidth and qrHeight,
     * so setVoucherSizes must run first.
     */
    private void setupBody(View dialogRootView) {
        ViewGroup layoutBodyContainer = dialogRootView.findViewById(R.id.layout_voucher_detail_body);
        // Clearing first keeps repeated setup calls, such as a share after the on-screen setup,
        // from stacking bodies.
        layoutBodyContainer.removeAllViews();
        int layoutId = getBodyLayoutId();
        // Unknown types leave the container empty.
        if (layoutId == 0) {
            return;
        }
        // With attachToRoot true, inflate returns the container itself, not the new child.
        View childView = LayoutInflater.from(getActivity()).inflate(layoutId, layoutBodyContainer, true);


        // Set voucher code
        TextView textVoucherDetailsCode = layoutBodyContainer.findViewById(R.id.text_voucher_details_code);
        // The number shown is the id argument, not a field of the loaded voucher, so it is visible
        // before any status arrives.
        String buf = getString(R.string.text_nr_x, getVoucherId());
        textVoucherDetailsCode.setText(buf);

        // Basic product codes use the first price view id and all others use the second.
        ImageView imageVoucherPrice2 = layoutBodyContainer.findViewById(isBasicVoucher() ? R.id.image_voucher_detail_price : R.id.image_voucher_detail_price_2);
        // The icon box is 78% of the QR size in each direction: a 400-pixel code gives 312 by 312.
        int availableWidth = (int) (qrWidth * 0.78f);
        int availableHeight = (int) (qrHeight * 0.78f);

        // getBodyLayoutId returns 0 for types outside 0 to 4, so only those types reach this
        // choice.
        if (getVoucherType() == 0) {
            setupDetailSections(layoutBodyContainer, childView, imageVoucherPrice2, availableWidth, availableHeight);
        } else if (getVoucherType() == 2 ||
                getVoucherType() == 4 ||
                getVoucherType() == 3 ||
                getVoucherType() == 1) {
            setupSingleSection(layoutBodyContainer, imageVoucherPrice2, availableWidth, availableHeight);
        }
    }

    /**
     * Styles the header by product code, then sizes the card and builds the body. The order
     * matters: setVoucherSizes sets qrWidth, qrHeight, screenSize and basicVoucher, which
     * setupBody and getBodyLayoutId read. Used for both the on-screen root and the share layout.
     */
    private void setupHeader(@NonNull View header) {
        if(TextUtils.equals(getProductCode(), "POCOKK")) {
            header.findViewById(R.id.relative_header_background).setBackgroundColor(ContextCompat.getColor(header.getContext(), R.color.background_club_generic_24));
        } else if(TextUtils.equals(getProductCode(), "APOLLOKK")) {
            header.findViewById(R.id.imagePocoPayLogo).setVisibility(View.INVISIBLE);
        } else {
            // Colour value 0 is fully transparent, so other product codes get no header
            // background.
            header.findViewById(R.id.layout_header_background).setBackgroundColor(0);
        }
        setVoucherSizes(header);
        setupBody(header);
    }


    /**
     * The two basic product codes use the first card layout; every other code, including null,
     * uses the second.
     */
    private int getLayoutForProduct(String productCode) {
        return isBkkProduct(productCode) ? R.layout.voucher_detail_fragment_layout : R.layout.voucher_detail_fragment_type_2_layout;
    }

    private boolean isBkkProduct(String prodCode) {
        return TextUtils.equals(prodCode, "BKK5") || TextUtils.equals(prodCode, BaseLoyaltyBonus.PRODUCT_CODE_OTHER);
    }

    /**
     * Requires the fragment to be built through newInstance; without arguments, getArguments()
     * returns null and this throws.
     */
    private String getProductCode() {
        return getArguments().getString("ee.apollocinema.STATE_VOUCHER_PRODUCTCODE");
    }

    private int getBodyLayoutId() {
        switch (getVoucherType()) {
            case 0:
                // Non-basic type 0 picks a portrait or landscape body from screenSize, which is
                // only set once setVoucherSizes has run.
                return isBasicVoucher() ? R.layout.include_voucher_detail_body_1 : (screenSize[0] < screenSize[1] ? R.layout.include_voucher_detail_body_3 : R.layout.include_voucher_detail_body_4);
            case 2:
            case 4:
            case 3:
            case 1:
                return R.layout.include_voucher_detail_body_2;
            default:
                // 0 means no body, and setupBody checks for it.
                return 0;
        }
    }

    /**
     * Maps each type to its icon; unknown types fall back to the generic price drawable, the same
     * as type 0.
     */
    private int getVoucherIcon() {
        switch (getVoucherType()) {
            case 0:
                return R.drawable.ic_five_eur;
            case 2:
                return R.drawable.ic_blender_detail;
            case 4:
                return R.drawable.ic_olearys_logo_large;
            case 3:
                return R.drawable.ic_logo_icecafe_large;
            case 1:
                return R.drawable.ic_cinema_detail_lowered;
            default:
                return R.drawable.ic_five_eur;
        }
    }

    private String getVoucherId() {
        return getArguments().getString("ee.apollocinema.fragment.ARG_VOUHCER_ID");
    }

    /**
     * Bundle.getInt gives 0 when the key is missing, so a missing type is treated as type 0.
     */
    private int getVoucherType() {
        return getArguments().getInt("ee.apollocinema.fragment.ARG_VOUHCER_TYPE");
    }

    /**
     * True when the model's device info does not report a tablet; each section flag below returns
     * false in that case.
     */
    private boolean isNotLoggedIn() {
        return !ModelAccessHolder.factory.getInstance().getDeviceInfo().isTablet();
    }

    /**
     * True for the two payment product codes; each section flag is also false for these.
     */
    private boolean isPaymentProduct() {
        return TextUtils.equals(getProductCode(), "APOLLOKK") || TextUtils.equals(getProductCode(), "POCOKK");
    }

    private boolean isBasicVoucher() {
        return TextUtils.equals("BKK5", getProductCode()) || TextUtils.equals(getProductCode(), BaseLoyaltyBonus.PRODUCT_CODE_OTHER);
    }

    /**
     * True only when the device id equals the locale string from the same device info, the same
     * single comparison used by isCafeOnly and isStoreOnly.
     */
    private boolean isBlenderOnly() {
        if (isNotLoggedIn() || isPaymentProduct()) {
            return false;
        }
        DeviceInfoProvider infoProvider = ModelAccessHolder.factory.getInstance().getDeviceInfo();
        return TextUtils.equals(infoProvider.getDeviceId(), infoProvider.getLocale());
    }

    /**
     * The widest of the flags: true when the device id equals the locale, the OS version or the
     * app version.
     */
    private boolean hasCinemaAccess() {
        if (isNotLoggedIn() || isPaymentProduct()) {
            return false;
        }
        DeviceInfoProvider infoProvider = ModelAccessHolder.factory.getInstance().getDeviceInfo();

        return TextUtils.equals(infoProvider.getDeviceId(), infoProvider.getLocale()) ||
                TextUtils.equals(infoProvider.getDeviceId(), infoProvider.getOsVersion()) ||
                TextUtils.equals(infoProvider.getDeviceId(), infoProvider.getAppVersion());
    }

    /**
     * Same check as the store and blender flags.
     */
    private boolean isCafeOnly() {
        if (isNotLoggedIn() || isPaymentProduct()) {
            return false;
        }
        DeviceInfoProvider infoProvider = ModelAccessHolder.factory.getInstance().getDeviceInfo();
        return TextUtils.equals(infoProvider.getDeviceId(), infoProvider.getLocale());
    }

    /**
     * True when the device id equals the locale or the OS version: wider than the three
     * single-comparison flags and narrower than hasCinemaAccess.
     */
    private boolean isOlearysAllowed() {
        if (isNotLoggedIn() || isPaymentProduct()) {
            return false;
        }
        DeviceInfoProvider infoProvider = ModelAccessHolder.factory.getInstance().getDeviceInfo();
        return TextUtils.equals(infoProvider.getDeviceId(), infoProvider.getLocale()) ||
                TextUtils.equals(infoProvider.getDeviceId(), infoProvider.getOsVersion());
    }

    private boolean isStoreOnly() {
        if (isNotLoggedIn() || isPaymentProduct()) {
            return false;
        }
        DeviceInfoProvider infoProvider = ModelAccessHolder.factory.getInstance().getDeviceInfo();
        return TextUtils.equals(infoProvider.getDeviceId(), infoProvider.getLocale());
    }

    /**
     * Computes the QR size, sizes the card parts for the current screen and orientation, and
     * stores screenSize, basicVoucher, qrWidth and qrHeight for the later setup steps. The card
     * view must exist in the given layout; which other views are touched depends on the branch
     * taken.
     */
    public void setVoucherSizes(@NonNull View dialogContentView) {
        FrameLayout card_voucher_details = dialogContentView.findViewById(R.id.card_voucher_details);
        ViewGroup layout_voucher_detail_body_container = dialogContentView.findViewById(R.id.layout_voucher_detail_body_container);
        ImageView image_voucher_detail_price_2 = dialogContentView.findViewById(R.id.image_voucher_detail_price_2);

        screenSize = ScreenUtils.getScreenSize(getActivity());
        basicVoucher = isBasicVoucher();
        // Portrait means width is less than height, so a square screen counts as landscape.
        boolean isPortrait = screenSize[0] < screenSize[1];
        // Basic and other vouchers use different gap dimensions; the gap feeds both the QR size
        // and the landscape pattern height.
        float minGap = basicVoucher ? getResources().getDimensionPixelSize(R.dimen.voucher_item_gap) : getResources().getDimensionPixelSize(R.dimen.voucher_item_gap_2);

        ImageView layout_pattern_imageview = card_voucher_details.findViewById(R.id.imageViewPattern);

        ImageView image_voucher_detail_price_22 = card_voucher_details.findViewById(R.id.image_voucher_detail_price_2);

        ImageView image_voucher_qr = dialogContentView.findViewById(R.id.image_voucher_qr);

        // Apply scaling of the card to fill all vertical real state on the screen
        int screenHeight = screenSize[1] - ScreenUtils.getToolBarHeight(getActivity()) - AndroidUtils.instance.getStatusBarHeight(dialogContentView.getContext(), ScreenUtils.dpToPixels(dialogContentView.getContext(), 8f));
        // Screen width less 8dp, while screenHeight above is the screen height less the toolbar
        // and status bar. Both are used only for the non-basic icon and pattern sizes.
        int screenWidth = screenSize[0] - ScreenUtils.dpToPixels(dialogContentView.getContext(), 8f) * 1;

        int minCardHeight = getResources().getDimensionPixelSize(R.dimen.voucher_min_height);
        // Only the card height is forced up to the minimum; the pattern sizes below still use the
        // smaller screenHeight.
        if (screenHeight < minCardHeight) {
            card_voucher_details.getLayoutParams().height = minCardHeight;
            logger.debug("setVoucherSizes: Enforcing min card height of " + minCardHeight);
        }

        final float paddingUnits = 0.4f;
        // Takes 40% of the shorter side less two gaps: a 1080x1920 screen with a 40-pixel gap
        // gives (1080 - 80) * 0.4 = 400. That value is then capped by the model's maximum, so a
        // maximum of 350 gives 350.
        qrWidth = (int) ((Math.min(screenSize[0], screenSize[1]) - minGap * 2f) * paddingUnits);
        int qrMaxSize = ModelAccessHolder.factory.getInstance().getQrCodeSettings().getMaxSize(dialogContentView.getContext());
        if (qrWidth > qrMaxSize) {
            logger.debug("setVoucherSizes: QR code size is over the limit, decreasing it from " + qrWidth + " to " + qrMaxSize);
            qrWidth = qrMaxSize;
        }
        qrHeight = qrWidth;

        // Portrait and landscape use different layouts
        if (isPortrait) {
            // The QR view gets qrWidth by qrHeight. A negative bottom margin of half the width
            // (-200 for 400) lets its top half stick out, and the body container gets the same
            // amount of top padding so its content clears the code.
            if (basicVoucher) {
                // Set QR code size
                ((ViewGroup.MarginLayoutParams) image_voucher_qr.getLayoutParams()).width = qrWidth;
                ((ViewGroup.MarginLayoutParams) image_voucher_qr.getLayoutParams()).height = qrHeight;

                logger.debug("setVoucherSizes: QR code parent : " + image_voucher_qr.getParent() + " w:" + ((ViewGroup.MarginLayoutParams) image_voucher_qr.getLayoutParams()).width);

                // Move the code up, so that top half sticks out
                ((ViewGroup.MarginLayoutParams) image_voucher_qr.getLayoutParams()).bottomMargin = (int) (qrWidth / 2f) * -1;
                layout_voucher_detail_body_container.setPadding(layout_voucher_detail_body_container.getPaddingLeft(), (int) (qrWidth / 2f), layout_voucher_detail_body_container.getPaddingRight(), layout_voucher_detail_body_container.getPaddingBottom());

            } else {

                setPatternBackground(layout_pattern_imageview, isPortrait);

                // Apply icon cut
                scaleImageToDrawable(image_voucher_detail_price_22, (int) (screenWidth * .31f), (int) (screenHeight * 0.13f), R.drawable.ic_five_eur_1);

                // The pattern takes 38.4% of screenHeight, and the price image 37% of that at 1.43
                // times as wide as high: a screenHeight of 1700 gives 652, then 241 high by 344
                // wide.
                layout_pattern_imageview.getLayoutParams().height = (int) (screenHeight * 0.384f);
                layout_pattern_imageview.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                // If this lookup and the one through the card return the same view, these explicit
                // sizes replace the ones scaleImageToDrawable set just above.
                image_voucher_detail_price_2.getLayoutParams().height = (int) (layout_pattern_imageview.getLayoutParams().height * 0.37f);
                image_voucher_detail_price_2.getLayoutParams().width = (int) (image_voucher_detail_price_2.getLayoutParams().height * 1.43f);
            }
        } else {
            // Landscape basic vouchers only get the QR size, with no margin shift or body padding,
            // unlike portrait.
            if (basicVoucher) {
                // Set QR code size
                ((ViewGroup.MarginLayoutParams) image_voucher_qr.getLayoutParams()).width = qrWidth;
                ((ViewGroup.MarginLayoutParams) image_voucher_qr.getLayoutParams()).height = qrHeight;

                logger.debug("setVoucherSizes: QR code parent : " + image_voucher_qr.getParent() + " w:" + ((ViewGroup.MarginLayoutParams) image_voucher_qr.getLayoutParams()).width);
            } else {
                // Apply icon cut
                scaleImageToDrawable(image_voucher_detail_price_22, (int) (screenWidth * .15f), (int) (screenHeight * 0.22f), R.drawable.ic_five_eur_1);

                // substracting 2 gaps from layout before calculating percentages
                layout_pattern_imageview.getLayoutParams().height = screenHeight - (int) (2f * minGap);
                // The landscape pattern is screenHeight less two gaps high and 38% of screenWidth
                // plus 3dp wide. The price image is 22% of that height and 1.55 times as wide, so
                // 1700 less 80 gives 1620, then 356 high by 551 wide.
                layout_pattern_imageview.getLayoutParams().width = (int) (screenWidth * 0.38f) + ScreenUtils.dpToPixels(dialogContentView.getContext(), 3f);

                setPatternBackground(layout_pattern_imageview, isPortrait);

                image_voucher_detail_price_2.getLayoutParams().height = (int) (layout_pattern_imageview.getLayoutParams().height * 0.22f);
                image_voucher_detail_price_2.getLayoutParams().width = (int) (image_voucher_detail_price_2.getLayoutParams().height * 1.55f);

            }
        }

        logger.debug("setVoucherSizes: QR code size: " + qrWidth + " " + qrHeight);
        logger.debug("setVoucherSizes: Screen size: " + screenSize[0] + " " + screenSize[1]);
    }

    /**
     * Start loading data, only if the server data is not there or not valid anymore
     *
     * @param forceUpdate - should we force update even if data is valid and present in the model
     */
    public void startLoadLoyaltyDataIfNeeded(boolean forceUpdate) {
        logger.debug("startLoadLoyaltyDataIfNeeded");
        if (refreshing) {
            logger.debug("startLoadLoyaltyDataIfNeeded - no need, already refreshing ..");
            return;
        }

        // Loads when the model's updateFlag(true) returns false, when the load is forced, or when
        // no voucher is known yet. updateFlag is evaluated first, so it runs on every call that
        // gets past the refreshing check, even when forceUpdate is true.
        if (!ModelAccessHolder.factory.getInstance().updateFlag(true)
                || forceUpdate
                || voucher == null
                ) {
            logger.debug("startLoadLoyaltyDataIfNeeded - loading data, forceUpdate: " + forceUpdate);
            refreshing = true;
            // This tag must match the one checked in onLoyaltyStatusUpdate and onRequestFailed,
            // which are the only places that clear refreshing.
            ModelAccessHolder.factory.getInstance().setRequestState("ee.apollocinema.fragment.VoucherDetailsFragment.TAG_REQUEST_GET_LOYALTY_STATUS", true);

        } else {
            logger.debug("startLoadLoyaltyDataIfNeeded - no need, we have up to date in Model ..");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores refreshing under the same key that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            refreshing = savedInstanceState.getBoolean("com.apollo.STATE_IS_REFRESHING");
        }
        // Without this, onCreateOptionsMenu is not called and the share item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.club_voucher_share_menu, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout depends on the product code. setupHeader runs at once, before any voucher is
        // loaded, so the QR view stays empty until a status event arrives.
        rootView = inflater.inflate(getLayoutForProduct(getProductCode()), container, false);
        setupHeader(rootView);
        ModelAccessHolder.factory.getInstance().logError(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ModelAccessHolder.factory.getInstance().logEvent(this);
    }

    /**
     * Event-bus handler. refreshing is cleared only for this fragment's request tag, but the
     * voucher is looked up in every status update.
     */
    @Subscribe
    public void onLoyaltyStatusUpdate(LoyaltyStatusResp loyaltyStatus) {
        logger.debug("onLoyaltyStatusUpdate: " + loyaltyStatus);

        if (loyaltyStatus.isFor("ee.apollocinema.fragment.VoucherDetailsFragment.TAG_REQUEST_GET_LOYALTY_STATUS")) {
            refreshing = false;
        }

        voucher = loyaltyStatus.getLoyaltyStatus().findVoucherById(getVoucherId());
        // A status without this voucher closes the whole activity.
        if (null == voucher) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        // Each update regenerates the QR code on a new thread.
        showQrCode(false, rootView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share layout is inflated with no parent, so it gets layout params by hand; the
        // bitmap size itself comes from the share helper's target size in showQrCode.
        if (item.getItemId() == R.id.menu_club_share) {
            // Inflate special layout with the details

            View dialogContentView = LayoutInflater
                    .from(getActivity())
                    .inflate(isBasicVoucher() ? R.layout.share_basic_voucher_detail_layout : R.layout.share_special_voucher_detail_layout, null);

            dialogContentView.setLayoutParams(new ActionMenuView.LayoutParams(1080, 1920));

            // setupHeader recomputes the screen-based sizes and overwrites qrWidth, qrHeight and
            // basicVoucher with values from the current screen before the share render.
            setupHeader(dialogContentView);
            showQrCode(true, dialogContentView);
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse error) {
        // Only failures tagged for this fragment's request count, and refreshing is cleared
        // whether or not a dialog follows.
        if (error.isFor("ee.apollocinema.fragment.VoucherDetailsFragment.TAG_REQUEST_GET_LOYALTY_STATUS")) {
            refreshing = false;
            logger.debug("onRequestFailed: " + error);
            // The retry and cancel dialog appears only when no voucher has been loaded yet; with a
            // voucher already on screen, the failure is only logged.
            if (voucher == null) {
                DialogUtil.showDialogFragment(
                        this,
                        MessageDialogFragment.newInstance(
                                getString(R.string.title_loyalty_update_failed),
                                ModelAccessHolder.factory.getInstance().getErrorMessageProvider().buildErrorMessage(
                                        getContext(),
                                        getString(R.string.err_loyalty_status_update_failed),
                                        error
                                ),
                                getString(R.string.btn_retry),
                                getString(R.string.btn_cancel),
                                null),
                        "ee.apollocinema.fragment.VoucherDetailsFragment.TAG_REQUEST_GET_LOYALTY_STATUS_FAILED"
                );

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not forced, so an up-to-date model or a pending request skips the load.
        startLoadLoyaltyDataIfNeeded(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate.
        outState.putBoolean("com.apollo.STATE_IS_REFRESHING", refreshing);
    }
}
