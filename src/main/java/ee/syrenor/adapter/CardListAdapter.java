/*
 * Shows saved EveryPay payment tokens as card rows, followed by one placeholder row that renders
 * the "add card" footer. Each card row has its own ListPopupWindow of actions, and the chosen
 * action is reported through CardActionListener with the token id. The adapter caches one measured
 * height per view type; getTotalHeight sums these so bindFooter can stretch the footer to fill the
 * rest of the attached RecyclerView. The popup that is currently shown is tracked so setData can
 * dismiss it before the list is replaced. The Context must be an Activity, because initFormWidths
 * casts it.
 */
package ee.syrenor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.everypay.sdk.model.CardType;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.network.api.base.inter.NamedObject;
import ee.syrenor.network.api.magento.dto.EveryPayToken;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.util.AppUtil;

import java.util.ArrayList;

/**
 * Lists saved payment cards, each with a popup of card actions, followed by an "add card" footer.
 */
public class CardListAdapter extends MeasuredAdapter {
    private final Context context;
    /**
     * Holds the tokens plus a trailing AddCardPlaceholder. The element type is NamedObject so both
     * kinds fit in one list.
     */
    private ArrayList<NamedObject> items;
    /**
     * Set only while attached, via onAttachedToRecyclerView, and used when the footer is
     * stretched.
     */
    private RecyclerView recyclerView;
    /**
     * Position of the default card within items. It is reset to 0 on every setData.
     */
    private int defaultIndex;
    private final CardActionListener listener;
    private final int popupWidth;
    private final int popupHorizontalOffset;
    private final int popupVerticalOffset;
    private Logger log = Logger.getLogger(CardListAdapter.class);
    /**
     * Holds the two width values that measureItem passes to AppUtil.measureView.
     */
    private int[] formWidths;
    /**
     * A value of 0 means not measured yet. Every card shares the single height stored at index 0.
     */
    private int[] itemHeights;
    /**
     * The popup currently open, if any, so that setData can close it.
     */
    private ListPopupWindow popup;
    

    public CardListAdapter(Context context, ArrayList<EveryPayToken> items, CardActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.popupWidth = context.getResources().getDimensionPixelSize(R.dimen.window_popup_width);
        this.popupHorizontalOffset = context.getResources().getDimensionPixelSize(R.dimen.window_popup_horizontal_offset);
        this.popupVerticalOffset = context.getResources().getDimensionPixelSize(R.dimen.window_popup_vertical_offset);
        initFormWidths();
        this.setData(items, false);
    }

    private void measureItem(int index, View view, boolean forceMeasure) {
        // Cards are measured only the first time (the height is still 0). The footer passes
        // forceMeasure because its height can change on each bind.
        if (forceMeasure || itemHeights[index] == 0) {
            AppUtil.measureView(view, formWidths[0], 0, formWidths[1], 0);
            itemHeights[index] = view.getMeasuredHeight();
        }
    }

    private void dismissPopup(ListPopupWindow popup) {
        if (popup != null) {
            popup.dismiss();
        }
        // Cleared even when the argument is null or is not the tracked popup.
        this.popup = null;
    }

    private void bindCard(final CardViewHolder holder, final EveryPayToken item, final int index) {
        final CardType cardType = AppUtil.getCardType(item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.numberView.setText(item.getName());
            // Letter spacing comes from resources; older versions pad the characters with spaces instead
            TypedValue typedValue = new TypedValue();
            // Passing true resolves resource references, and getFloat reads the dimen as a plain
            // float spacing value.
            holder.numberView.getResources().getValue(R.dimen.letter_spacing_card, typedValue, true);
            holder.numberView.setLetterSpacing(typedValue.getFloat());
        }
        else {
            if (!TextUtils.isEmpty(item.getName())) {
                StringBuilder sb = new StringBuilder();
                // Each character is appended through AppUtil.appendWithSeparator with a two-space
                // separator, so spacing is imitated with text.
                for (int i = 0; i < item.getName().length(); i++) {
                    AppUtil.appendWithSeparator(sb, String.valueOf(item.getName().charAt(i)), "  ");
                }
                holder.numberView.setText(sb.toString());
            }
        }

        if (index == defaultIndex) {
            // Highlight default credit card with "Default card"
            holder.typeView.setText(R.string.text_default_card);
            holder.typeView.setTextColor(ContextCompat.getColor(holder.typeView.getContext(), R.color.text_generic_1));
        }
        else {
            // Fall back to the raw type name when the card type is not recognized
            holder.typeView.setText(cardType != null ? cardType.toString() : AppUtil.replaceText(item.getType(), "_", " "));
            holder.typeView.setTextColor(ContextCompat.getColor(holder.typeView.getContext(), R.color.text_generic_11));
        }

        if (!TextUtils.isEmpty(item.getYear()) && !TextUtils.isEmpty(item.getMonth())) {
            StringBuilder sb = new StringBuilder();
            // A one-character month gets a leading zero, so "7" becomes "07". Longer months pass
            // through unchanged.
            AppUtil.appendWithSeparator(sb, item.getMonth().length() == 1 ? "0" + item.getMonth() : item.getMonth(), null);
            // Display 2-digit years
            AppUtil.appendWithSeparator(sb, item.getYear().length() == 4 ? item.getYear().substring(2, 4) : item.getYear(), holder.expiresView.getContext().getString(R.string.text_separator_1));
            holder.expiresView.setText(sb.toString());
            // Highlight expired card
            holder.expiresView.setTextColor(ContextCompat.getColor(holder.expiresView.getContext(),
                    item.isExpired(SessionManager.getInstance(holder.expiresView.getContext()).getCurrentTime()) ? R.color.text_generic_7 : R.color.text_generic_19));
        }
        else {
            holder.expiresView.setText(R.string.text_na);
        }

        // Card type icon
        if (cardType != null) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(cardType.getIconId());
        }
        else {
            // INVISIBLE rather than GONE, so the row keeps its layout when the icon is missing.
            holder.iconView.setVisibility(View.INVISIBLE);
        }

        // Pick list of actions to display in context menu
        final ArrayList<String> itemList = new ArrayList<>();
        // Only a card that is not the default one can be made default
        if (defaultIndex != index) {
            itemList.add(context.getString(R.string.btn_make_default));
        }
        // Every card offers removal. On the default card it is the only entry and sits at position
        // 0.
        itemList.add(context.getString(R.string.btn_remove_card));
        holder.setPopupItems(itemList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action is matched by its label, not its position, because positions shift
                // when "make default" is absent. An unknown position yields null, which matches
                // neither label, so only the dismiss runs.
                String action = holder.getAdapterItem(position);
                log.debug("dropdown onItemClick: " + action);
                // Handle removed card
                if (TextUtils.equals(action, context.getString(R.string.btn_remove_card)) && listener != null) {
                    listener.onRemoveCard(item.getId());
                }
                else if (TextUtils.equals(action, context.getString(R.string.btn_make_default)) && listener != null) {
                    listener.onMakeDefaultCard(item.getId());
                }
                // Dismisses and forgets the popup on every click, whether or not an action fired.
                dismissPopup(holder.popup);
            }
        });
        // A recycled holder gets a new listener on each bind, and the popup belongs to the holder,
        // so a click always opens the menu of the card bound now.
        holder.popupAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(holder.popup);
            }
        });
        // The first card bound sets the shared card height, and later cards reuse it.
        measureItem(0, holder.itemView, false);
    }

    private void bindFooter(CardFooterViewHolder holder) {
        holder.addCardButton.setText(R.string.text_add_a_new_credit_card);
        holder.addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddCardClicked();
                }
            }
        });
        // Set initial height before measuring
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The footer must be measured before forceLastItemToFill, because getTotalHeight includes
        // the footer's own cached height.
        measureItem(1, holder.itemView, true);
        // Passes the sum of cached row heights and the account header height. When no RecyclerView
        // is attached, recyclerView is null here.
        AppUtil.forceLastItemToFill(holder.itemView, recyclerView, getTotalHeight(), holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.account_header_height));
        // Measure again, as forceLastItemToFill may have changed the footer height
        measureItem(1, holder.itemView, true);
    }

    private void initFormWidths() {
        // Throws ClassCastException if the adapter was built with a Context that is not an
        // Activity.
        formWidths = AppUtil.getScreenSize((Activity) context, R.dimen.form_field_max_width);
        // Measured heights per view type: card and footer
        itemHeights = new int[2];
    }

    private void showPopup(ListPopupWindow popup) {
        if (popup == null) {
            return;
        }

        // Offsets and height are set again on each show, before show() is called.
        popup.setHorizontalOffset(popupHorizontalOffset);
        popup.setVerticalOffset(popupVerticalOffset);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.show();

        // Recorded only after show(), so dismissPopup and setData act on the popup that is
        // actually visible.
        this.popup = popup;
    }

    @Override
    public int getTotalHeight() {
        // The list is empty only when there are no cards, because the footer placeholder is added
        // only after at least one card.
        if (items.size() == 0) {
            return 0;
        }

        int height = 0;
        for (int i = 0; i < getItemCount(); i++) {
            // The view type doubles as the itemHeights index. For example, three cards of 200 and
            // a footer of 300 give 3×200+300 = 900. An unmeasured type adds 0.
            height += itemHeights[getItemViewType(i)];
        }

        return height;
    }

    public void setData(ArrayList<EveryPayToken> items, boolean refresh) {
        // Closed first, so a popup opened for an old card does not stay over the replaced rows.
        dismissPopup(popup);

        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.clear();

        defaultIndex = 0;
        if (items != null && items.size() > 0) {
            this.items.addAll(items);

            // Pick index of default credit card
            defaultIndex = AppUtil.getDefaultTokenIndex(items);
        }

        if (this.items.size() > 0) {
            // Null or empty input leaves zero rows, with no add-card footer either.
            this.items.add(new AddCardPlaceholder());
        }

        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not an EveryPayToken, which here means the placeholder, gets footer
        // type 1. Cards get type 0.
        if (!(items.get(position) instanceof EveryPayToken)) {
            return 1;
        }
        else {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            // The position is passed as the index so bindCard can compare it with defaultIndex.
            bindCard((CardViewHolder) holder, (EveryPayToken) items.get(position), position);
        }
        else if (getItemViewType(position) == 1) {
            bindFooter((CardFooterViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_item, parent, false), popupWidth);
        }
        else if (viewType == 1) {
            return new CardFooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_footer, parent, false));
        }

        // Not reached for this adapter's own types, since getItemViewType returns only 0 or 1.
        return null;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }
    

    /**
     * Marks the footer position only. Its id and name are both null.
     */
    private class AddCardPlaceholder extends NamedObject {
        @Override
        public String getId() {
            return null;
        }

        @Override
        public String getName() {
            return null;
        }
    }

    /**
     * Receives clicks from the footer and from the card popups. Ids come from EveryPayToken.getId,
     * and every call is skipped while the listener is null.
     */
    public interface CardActionListener {
        void onAddCardClicked();
        void onRemoveCard(String id);
        void onMakeDefaultCard(String id);
    }
    
    /**
     * Each holder creates its popup once in the constructor and reuses it. Its actions and click
     * listener are replaced on every bind.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        private final TextView numberView;
        private final TextView typeView;
        private final TextView expiresView;
        private final ImageView iconView;
        private ListPopupWindow popup;
        private final FrameLayout popupAnchor;
        private ArrayAdapter<String> adapter;
        private ArrayList<String> items;

        public CardViewHolder(View itemView, int popupWidth) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.text_card_list_number);
            typeView = (TextView) itemView.findViewById(R.id.text_card_list_type);
            expiresView = (TextView) itemView.findViewById(R.id.text_card_list_expires);
            iconView = (ImageView) itemView.findViewById(R.id.image_card_list_icon);
            popupAnchor = (FrameLayout) itemView.findViewById(R.id.layout_card_list_popup);
            setupPopup(popupWidth, popupAnchor);
        }

        public String getAdapterItem(int position) {
            if (adapter != null && position < adapter.getCount()) {
                return adapter.getItem(position);
            }
            return null;
        }

        /**
         * Modal and anchored to the popupAnchor frame inside the row. It is shown only through
         * CardListAdapter.showPopup.
         */
        public void setupPopup(int popupWidth, View popupAnchor) {
            popup = new ListPopupWindow(itemView.getContext());
            popup.setWidth(popupWidth);
            popup.setAnchorView(popupAnchor);
            popup.setModal(true);
            popup.setListSelector(popupAnchor.getContext().getResources().getDrawable(R.drawable.pressed_foreground_1));
            popup.setWidth(popupWidth);
        }

        public void setPopupItems(ArrayList<String> items, AdapterView.OnItemClickListener listener) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.clear();
            // Null or empty input leaves the popup with no entries.
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            if (adapter == null) {
                // The ArrayAdapter wraps this.items itself, so later calls refill that same list
                // and just call notifyDataSetChanged.
                adapter = new ArrayAdapter<>(itemView.getContext(), R.layout.popup_list_item, R.id.text_popup, this.items);
                popup.setAdapter(adapter);
            }
            else {
                adapter.notifyDataSetChanged();
            }
            // Replaced on each bind so the click handler refers to the card bound now, not to one
            // bound earlier.
            popup.setOnItemClickListener(listener);
        }
    }

    public static class CardFooterViewHolder extends RecyclerView.ViewHolder {
        private final Button addCardButton;

        public CardFooterViewHolder(View itemView) {
            super(itemView);
            addCardButton = (Button) itemView.findViewById(R.id.button_card_list_add_card);
        }
    }
}
