/*
 * Shows a member's loyalty status as a vertical list: one progress row per bonus programme, then
 * that programme's vouchers, with separator rows between programmes. updateStatus flattens a
 * LoyaltyStatus into the bonuses list, and getItemViewType maps each entry to an integer type from
 * 0 to 6. onCreateViewHolder and onBindViewHolder switch on that same number to pick the layout
 * and the binder. Each binder also records the measured height of the first row of its type in
 * viewTypeHeights. getTotalHeight sums those cached heights row by row, so the list's full height
 * is known without laying it out. setupSizes must run before any binding because measuring reads
 * contentPadding and viewTypeHeights.
 */
package ee.syrenor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.logging.Logger;

import ee.syrenor.base.dto.loyalty.BaseLoyaltyBonus;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.syrenor.base.dto.loyalty.ProductBonus;
import ee.syrenor.base.dto.loyalty.PurchaseBonus;
import ee.syrenor.base.dto.loyalty.TicketBonus;
import ee.syrenor.network.api.base.inter.BaseAPIModelAccess;
import ee.syrenor.resources2.ColorResources;
import ee.syrenor.resources2.DimenResources;
import ee.syrenor.resources2.GeneralStrings;
import ee.syrenor.res.LayoutResources;
import ee.syrenor.resources2.ResourceIds;
import ee.syrenor.resources2.ViewIds;
import ee.syrenor.resources2.VoucherStrings;
import ee.syrenor.ui.ItemProgressView;
import ee.syrenor.ui.PurchaseProgressView;
import ee.syrenor.util.ScreenUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class LoyaltyAdapter extends MeasuredAdapter {

	private final Context context;
	private final BaseAPIModelAccess api;

	private ArrayList<BaseLoyaltyBonus> bonuses;

	private final VoucherClickListener listener;

	/**
	 * Two values from the screen size helper, used as left and right padding when a row is
	 * measured.
	 */
	private int[] contentPadding;
	/**
	 * Cached row height per view type, indexed by the numbers getItemViewType returns; zero means
	 * that type has not been measured yet.
	 */
	private int[] viewTypeHeights;

	public LoyaltyAdapter(Context context, BaseAPIModelAccess api, LoyaltyStatus status,
					VoucherClickListener listener) {
		this.context = context;
		this.listener = listener;
		this.api = api;

		// Sizes are set up before the list is filled, so any later bind can measure rows.
		setupSizes();
		updateStatus(status, false);
	}

	/**
	 * Builds and binds a throwaway holder inside a detached FrameLayout only so that the bind step
	 * measures and caches this type's height. Errors are logged and swallowed, which leaves that
	 * type's height at zero.
	 */
	private void forceMeasureView(int viewType, int position) {
		try {
			RecyclerView.ViewHolder holder = createViewHolder(new FrameLayout(context), viewType);
			bindViewHolder(holder, position);
		} catch (Throwable t) {
			Logger.getLogger(LoyaltyAdapter.class).error(t, "forceMeasureView");
		}
	}

	/**
	 * Only the first view bound for each type is measured. Every later row of that type is counted
	 * with this same height.
	 */
	private void measureIfNeeded(int viewType, View view) {
		if (viewTypeHeights[viewType] == 0) {
			ScreenUtils.measureView(view, contentPadding[0], 0, contentPadding[1], 0);
			viewTypeHeights[viewType] = view.getMeasuredHeight();

			Logger.getLogger(LoyaltyAdapter.class).debug("measureIfNeeded - viewType: " + viewType + ", height: " + viewTypeHeights[viewType]);
		}
	}

	/**
	 * Shared by view types 3, 5 and 6, which differ only in the cache slot and the plural string
	 * used for the goal text.
	 */
	private void bindProgressBonus(int viewType, LoyaltyAdapter.ProgressViewHolder holder, int stringId, int position) {
		ProductBonus bonus = (ProductBonus) getBonus(position);

		if (bonus.getCurrentProductCount() != null && bonus.getTargetProductCount() != null) {
			holder.progressView.setProgress(bonus.getCurrentProductCount().floatValue(), bonus.getTargetProductCount().floatValue());
		}

		//Toggle goal text visibility
		BigDecimal goal = null;
		// Goal is what remains to the target, floored at zero: a target of 10 with 7 collected
		// gives 3, while 12 collected gives 0 rather than -2. If either count fails the check,
		// goal stays null.
		if (api.getNumberUtilGateway().isNotNegativeValue(bonus.getCurrentProductCount()) && api.getNumberUtilGateway().isNotNegativeValue(bonus.getTargetProductCount())) {
			goal = bonus.getTargetProductCount().subtract(bonus.getCurrentProductCount());

			if (goal.compareTo(BigDecimal.ZERO) < 0) {
				goal = BigDecimal.ZERO;
			}
		}
		if (api.getNumberUtilGateway().isNotNegativeValue(goal)) {
			// The integer part of the goal picks the plural form; the number shown is formatted
			// with no decimals, rounding up.
			holder.goalText.setText(context.getResources().getQuantityString(stringId,
							goal.intValue(), api.getNumberUtilGateway().formatCurrency(context, goal, 0, RoundingMode.UP)));
			holder.goalText.setVisibility(View.VISIBLE);
		} else {
			holder.goalText.setVisibility(View.INVISIBLE);
		}

		// The caller's view type is passed through so each of the three product row types keeps
		// its own cached height.
		measureIfNeeded(viewType, holder.itemView);
	}

	private void bindPurchaseBonus(LoyaltyAdapter.PurchaseViewHolder holder, int position) {
		PurchaseBonus bonus = (PurchaseBonus) getBonus(position);

		if (bonus.getCurrentSum() != null && bonus.getTargetSum() != null) {
			holder.progressView.setProgress(bonus.getCurrentSum().floatValue(), bonus.getTargetSum().floatValue());
		}

		//Toggle goal text visibility
		BigDecimal goal = null;
		// Same floored remainder as for product counts, but over sums: a target of 50.00 with
		// 32.40 spent gives 17.60, shown with the currency unit, no decimals and rounded up to 18.
		if (api.getNumberUtilGateway().isNotNegativeValue(bonus.getCurrentSum()) && api.getNumberUtilGateway().isNotNegativeValue(bonus.getTargetSum())) {
			goal = bonus.getTargetSum().subtract(bonus.getCurrentSum());

			if (goal.compareTo(BigDecimal.ZERO) < 0) {
				goal = BigDecimal.ZERO;
			}
		}
		if (api.getNumberUtilGateway().isNotNegativeValue(goal)) {
			holder.goalText.setText(context.getString(GeneralStrings.text_x_until_next_voucher,
							api.getNumberUtilGateway().formatCurrencyWithUnit(context, goal, GeneralStrings.text_currency_euro_1,
											0, RoundingMode.UP)));
			holder.goalText.setVisibility(View.VISIBLE);
		} else {
			holder.goalText.setVisibility(View.INVISIBLE);
		}

		// The fixed number must match the type getItemViewType gives purchase rows, or the height
		// would be cached in the wrong slot.
		measureIfNeeded(1, holder.itemView);
	}

	private void bindSeparator(LoyaltyAdapter.SeparatorViewHolder holder) {
		measureIfNeeded(4, holder.itemView);
	}

	private void bindTicketBonus(LoyaltyAdapter.TicketViewHolder holder, int position) {
		TicketBonus bonus = (TicketBonus) getBonus(position);

		if (bonus.getCurrentTicketCount() != null && bonus.getTargetTicketCount() != null) {
			holder.progressView.setProgress(bonus.getCurrentTicketCount().floatValue(), bonus.getTargetTicketCount().floatValue());
		}

		//Toggle goal text visibility
		BigDecimal goal = BigDecimal.ZERO;
		if (api.getNumberUtilGateway().isNotNegativeValue(bonus.getCurrentTicketCount()) && api.getNumberUtilGateway().isNotNegativeValue(bonus.getTargetTicketCount())) {
			goal = bonus.getTargetTicketCount().subtract(bonus.getCurrentTicketCount());

			if (goal.compareTo(BigDecimal.ZERO) < 0) {
				goal = BigDecimal.ZERO;
			}
		}
		if (api.getNumberUtilGateway().isNotNegativeValue(goal)) {
			holder.goalText.setText(context.getResources().getQuantityString(VoucherStrings.text_x_until_next_ticket,
							goal.intValue(), api.getNumberUtilGateway().formatCurrency(context, goal, 0, RoundingMode.UP)));
			holder.goalText.setVisibility(View.VISIBLE);
		} else {
			holder.goalText.setVisibility(View.INVISIBLE);
		}

		measureIfNeeded(2, holder.itemView);
	}

	private void bindVoucher(LoyaltyAdapter.VoucherViewHolder holder, int position) {
		final LoyaltyVoucher voucher = (LoyaltyVoucher) getBonus(position);

		String voucherTypeAsText = api.getUIUtilGateway().getVoucherLabel(context, voucher.getBaseType());
		int icon = ResourceIds.ic_apollo_giftcard_item;
		// Base types -1 and 0, and any value not listed, keep the default icon set above.
		switch (voucher.getBaseType()) {
			case -1:
			case 0: icon = ResourceIds.ic_apollo_giftcard_item; break;
			case 1: icon = ResourceIds.ic_cinema_giftcard_item; break;
			case 2: icon = ResourceIds.ic_blender_giftcard_item; break;
			case 3: icon = ResourceIds.ic_icecream_giftcard_item; break;
			case 4: icon = ResourceIds.ic_olearys_giftcard_item; break;
		}
		holder.typeImage.setImageResource(icon);

		StringBuilder typeAndCodeVoucher = new StringBuilder(voucherTypeAsText);
		if (!TextUtils.isEmpty(voucher.getVoucherNumber())) {
			typeAndCodeVoucher.append(" ");
			typeAndCodeVoucher.append(voucher.getVoucherNumber());
		}
		holder.typeAndCodeText.setText(typeAndCodeVoucher);

		// The stored date is parsed and then reformatted for display. INVISIBLE rather than GONE
		// keeps the line's space whether or not a date is shown.
		if (!TextUtils.isEmpty(voucher.getValidUntil())) {
			String dateWithGMTZone = api.getTimeUtilGateway().formatDate(api.getTimeUtilGateway().parseDate(voucher.getValidUntil()));
			SpannableStringBuilder expiresDate = new SpannableStringBuilder(context.getString(GeneralStrings.text_expires_at_x, dateWithGMTZone));
			holder.expiresText.setText(expiresDate);
			holder.expiresText.setVisibility(View.VISIBLE);
		} else {
			holder.expiresText.setVisibility(View.INVISIBLE);
		}

		// The listener is set again on every bind so that a recycled holder opens the voucher now
		// bound to it.
		holder.openButton.setOnClickListener(view -> {
			if (listener != null) {
				listener.onLoyaltyVoucherPressed(voucher);
			}
		});

		measureIfNeeded(0, holder.itemView);
	}

	/**
	 * Null or empty voucher lists add nothing.
	 */
	private void addVouchers(@Nullable ArrayList<LoyaltyVoucher> vouchers) {
		if (vouchers != null && vouchers.size() > 0) {
			bonuses.addAll(vouchers);
		}
	}

	private void setupSizes() {
		// The cast requires the context passed to the constructor to be an Activity.
		contentPadding = ScreenUtils.getScreenSize((Activity) context, api.getDimenFormFieldMaxWidth());
		// Seven slots, one for each view type from 0 to 6.
		viewTypeHeights = new int[7];

	}

	@Override
	public int getTotalHeight() {
		// An empty list reports zero height, without the extra bottom padding.
		if (bonuses.size() == 0) {
			return 0;
		}

		int result = 0;
		// Adds the cached height of each row's type, measuring first any type not yet seen. For
		// example, one purchase row of 200 px and two voucher rows of 120 px give 440 px before
		// the bottom padding.
		for (int i = 0; i < getItemCount(); i++) {
			if (viewTypeHeights[getItemViewType(i)] == 0) {
				forceMeasureView(getItemViewType(i), i);
			}
			result += viewTypeHeights[getItemViewType(i)];
		}
		result += context.getResources().getDimensionPixelSize(DimenResources.loyalty_list_bottom_padding_extra);
		return result;
	}

	public BaseLoyaltyBonus getBonus(int position) {
		return bonuses.get(position);
	}

	/**
	 * Rebuilds the list from scratch in a fixed order: purchase, ticket, product, then the two
	 * further product bonuses, each followed by its own vouchers. A separator is added only when
	 * something already precedes the group, so a purchase bonus with two vouchers plus a ticket
	 * bonus gives purchase, voucher, voucher, separator, ticket. Cached row heights are kept
	 * across rebuilds.
	 */
	public void updateStatus(@Nullable LoyaltyStatus status, boolean notifyDataSetChanged) {
		if (bonuses == null) {
			bonuses = new ArrayList<>();
		}
		bonuses.clear();

		// A null status leaves the list empty.
		if (status != null) {
			if (status.getPurchaseBonus() != null) {
				bonuses.add(status.getPurchaseBonus());

				addVouchers(status.getPurchaseBonus().getVouchers());
			}

			if (status.getTicketBonus() != null) {
				if (bonuses.size() > 0) {
					bonuses.add(new SeparatorBonus());
				}
				bonuses.add(status.getTicketBonus());

				addVouchers(status.getTicketBonus().getVouchers());
			}

			if (status.getProductBonus() != null) {
				if (bonuses.size() > 0) {
					bonuses.add(new SeparatorBonus());
				}
				bonuses.add(status.getProductBonus());

				addVouchers(status.getProductBonus().getVouchers());
			}

			if (status.getOLearysProductBonus() != null) {
				if (bonuses.size() > 0) {
					bonuses.add(new SeparatorBonus());
				}
				bonuses.add(status.getOLearysProductBonus());

				addVouchers(status.getOLearysProductBonus().getVouchers());
			}

			if (status.getIceCafeProductBonus() != null) {
				if (bonuses.size() > 0) {
					bonuses.add(new SeparatorBonus());
				}
				bonuses.add(status.getIceCafeProductBonus());

				addVouchers(status.getIceCafeProductBonus().getVouchers());
			}
		}

		if (notifyDataSetChanged) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return bonuses.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Anything not matched by the checks below, such as a LoyaltyVoucher, falls through to
		// type 0.
		if (getBonus(position) instanceof PurchaseBonus) {
			return 1;
		}
		if (getBonus(position) instanceof TicketBonus) {
			return 2;
		}
		// Product bonuses are split by base type: 3 maps to 5, 4 maps to 6, and any other value
		// maps to 3.
		if (getBonus(position) instanceof ProductBonus) {
			final BaseLoyaltyBonus productBonus = getBonus(position);
			if (((ProductBonus) productBonus).getBaseType() == 3){
				return 5; // ice cafe view
			}
			if (((ProductBonus) productBonus).getBaseType() == 4){
				return 6; // olearys view
			}
			return 3; // blender view
		}
		if (getBonus(position) instanceof SeparatorBonus) {
			return 4;
		}
		return 0;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// Each branch casts to the holder class that onCreateViewHolder creates for the same
		// number, so the two switches must stay in step.
		if (getItemViewType(position) == 1) {
			bindPurchaseBonus((LoyaltyAdapter.PurchaseViewHolder) holder, position);
		} else if (getItemViewType(position) == 2) {
			bindTicketBonus((LoyaltyAdapter.TicketViewHolder) holder, position);
		} else if (getItemViewType(position) == 3) {
			bindProgressBonus(getItemViewType(position), (LoyaltyAdapter.ProgressViewHolder) holder, VoucherStrings.text_x_until_next_blender, position);
		} else if (getItemViewType(position) == 0) {
			bindVoucher((LoyaltyAdapter.VoucherViewHolder) holder, position);
		} else if (getItemViewType(position) == 4) {
			bindSeparator((LoyaltyAdapter.SeparatorViewHolder) holder);
		} else if (getItemViewType(position) == 5) {
			bindProgressBonus(getItemViewType(position), (LoyaltyAdapter.ProgressViewHolder) holder, VoucherStrings.text_x_until_next_ice_cafe, position);
		} else if (getItemViewType(position) == 6) {
			bindProgressBonus(getItemViewType(position), (LoyaltyAdapter.ProgressViewHolder) holder, VoucherStrings.text_x_until_next_olearys, position);
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == 1) {
			return new LoyaltyAdapter.PurchaseViewHolder(
							LayoutInflater.from(context).inflate(LayoutResources.loyalty_purchases_item, parent, false));
		} else if (viewType == 2) {
			return new LoyaltyAdapter.TicketViewHolder(
							LayoutInflater.from(context).inflate(LayoutResources.loyalty_tickets_item, parent, false));
		} else if (viewType == 3) {
			return new LoyaltyAdapter.BlenderViewHolder(
							LayoutInflater.from(context).inflate(LayoutResources.loyalty_blender_item, parent, false));
		} else if (viewType == 0) {
			return new LoyaltyAdapter.VoucherViewHolder(
							LayoutInflater.from(context).inflate(LayoutResources.loyalty_voucher_item, parent, false));
		}  else if (viewType == 4) {
			return new LoyaltyAdapter.SeparatorViewHolder(
							LayoutInflater.from(context).inflate(LayoutResources.loyalty_separator_item, parent, false));
		} else if (viewType == 5) {
			return new LoyaltyAdapter.IceCafeViewHolder(
							LayoutInflater.from(context).inflate(LayoutResources.loyalty_ice_cafe_item, parent, false));
		} else if (viewType == 6) {
			return new LoyaltyAdapter.OLearysViewHolder(
							LayoutInflater.from(context).inflate(LayoutResources.loyalty_o_learys_item, parent, false));
		} else {
			// Any type outside 0 to 6 fails at once instead of producing an unbound row.
			throw new RuntimeException("Unknown view type: " + viewType);
		}
	}

	/**
	 * Row for view type 5; it only supplies the icons and colours that ProgressViewHolder applies.
	 */
	public class IceCafeViewHolder extends ProgressViewHolder {
		IceCafeViewHolder(View view) {
			super(view);
		}

		@Override
		protected int inactiveIconRes() {
			return ResourceIds.ic_icecafe_inactive;
		}

		@Override
		protected int activeIconRes() {
			return ResourceIds.ic_icecafe_active;
		}

		@Override
		protected int fullIconRes() {
			return ResourceIds.ic_icecream_full;
		}

		@Override
		protected int emptyColorRes() {
			return ColorResources.club_progress_empty_color;
		}

		@Override
		protected int lineColorRes() {
			return ColorResources.club_ice_cafe_color_line;
		}
	}

	/**
	 * Row for view type 6.
	 */
	public class OLearysViewHolder extends ProgressViewHolder {
		OLearysViewHolder(View view) {
			super(view);
		}

		@Override
		protected int inactiveIconRes() {
			return ResourceIds.ic_olearys_inactive;
		}

		@Override
		protected int activeIconRes() {
			return ResourceIds.ic_olearys_active;
		}

		@Override
		protected int fullIconRes() {
			return ResourceIds.ic_olearys_full;
		}

		@Override
		protected int emptyColorRes() {
			return ColorResources.club_progress_empty_color;
		}

		@Override
		protected int lineColorRes() {
			return ColorResources.club_olearys_color_line;
		}
	}

	/**
	 * Row for view type 3.
	 */
	public class BlenderViewHolder extends ProgressViewHolder {
		BlenderViewHolder(View view) {
			super(view);
		}

		@Override
		protected int inactiveIconRes() {
			return ResourceIds.ic_blender_inactive;
		}

		@Override
		protected int activeIconRes() {
			return ResourceIds.ic_blender_active;
		}

		@Override
		protected int fullIconRes() {
			return ResourceIds.ic_blender_full;
		}

		@Override
		protected int emptyColorRes() {
			return ColorResources.club_progress_empty_color;
		}

		@Override
		protected int lineColorRes() {
			return ColorResources.club_blender_color_line;
		}
	}

	/**
	 * Row for view type 2, bound by bindTicketBonus.
	 */
	public class TicketViewHolder extends ProgressViewHolder {
		TicketViewHolder(View view) {
			super(view);
		}

		@Override
		protected int inactiveIconRes() {
			return ResourceIds.ic_cinema_inactive;
		}

		@Override
		protected int activeIconRes() {
			return ResourceIds.ic_cinema_active;
		}

		@Override
		protected int fullIconRes() {
			return ResourceIds.ic_cinema_full;
		}

		@Override
		protected int emptyColorRes() {
			return ColorResources.club_progress_empty_color;
		}

		@Override
		protected int lineColorRes() {
			return ColorResources.club_ticket_color_line;
		}
	}

	/**
	 * The constructor calls the abstract resource methods while the subclass is still being built.
	 * Their results must therefore be constants that do not depend on subclass fields.
	 */
	public abstract class ProgressViewHolder extends RecyclerView.ViewHolder {
		final TextView goalText;
		final ItemProgressView progressView;

		ProgressViewHolder(View view) {
			super(view);

			this.goalText = view.findViewById(ViewIds.text_loyalty_next_goal);
			this.progressView = view.findViewById(ViewIds.progress_products);
			this.progressView.setLabelText(view.getContext().getString(GeneralStrings.text_for_free));

			this.progressView.setEmptyLineColorRes(emptyColorRes());
			this.progressView.setProgressLineColorRes(lineColorRes());
			this.progressView.setProgressDrawables(inactiveIconRes(), activeIconRes(), fullIconRes());
			this.progressView.setProgressLineHeight(progressView.getContext().getResources().getDimensionPixelSize(
							DimenResources.club_progress_line_height));
		}

		@DrawableRes
		protected abstract int inactiveIconRes();
		@DrawableRes
		protected abstract int activeIconRes();
		@DrawableRes
		protected abstract int fullIconRes();
		@ColorRes
		protected abstract int emptyColorRes();
		@ColorRes
		protected abstract int lineColorRes();
	}

	/**
	 * Declared non-static because it reads the adapter's api to give the progress view its number
	 * formatter.
	 */
	public class PurchaseViewHolder extends RecyclerView.ViewHolder {
		final TextView goalText;
		final PurchaseProgressView progressView;

		PurchaseViewHolder(View view) {
			super(view);

			this.goalText = view.findViewById(ViewIds.text_loyalty_next_goal);
			this.progressView = view.findViewById(ViewIds.progress_purchase);
			this.progressView.setNumberUtilGateway(api.getNumberUtilGateway());
			this.progressView.setLabelText(view.getContext().getString(GeneralStrings.text_club_gift_card));
			this.progressView.setProgressLineColorRes(ColorResources.background_color_club_2);
			this.progressView.setTargetDrawable(ResourceIds.ic_apollo_full);
		}

	}

	/**
	 * Layout-only row; binding it just measures it.
	 */
	public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
		SeparatorViewHolder(View view) {
			super(view);
		}
	}

	public static class VoucherViewHolder extends RecyclerView.ViewHolder {
		final TextView typeAndCodeText;
		final TextView expiresText;
		final Button openButton;
		final ImageView typeImage;

		VoucherViewHolder(View view) {
			super(view);

			this.typeAndCodeText = view.findViewById(ViewIds.text_voucher_type_and_code);
			this.expiresText = view.findViewById(ViewIds.text_voucher_expires);
			this.openButton = view.findViewById(ViewIds.button_voucher_open);
			this.typeImage = view.findViewById(ViewIds.image_voucher_type);
		}
	}

	/**
	 * Marker entry that gives each separator a position in bonuses and maps to view type 4; it
	 * carries no data.
	 */
	private static class SeparatorBonus extends BaseLoyaltyBonus {
	}

	/**
	 * The adapter accepts a null listener, in which case voucher taps do nothing.
	 */
	public interface VoucherClickListener {
		void onLoyaltyVoucherPressed(LoyaltyVoucher voucher);
	}
}
