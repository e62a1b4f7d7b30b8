/*
 * Shows shipping options in a RecyclerView as single-choice radio rows, followed by a footer with
 * a confirm button. Multi-region options get an expandable area with region and terminal spinners,
 * and the price comes from the chosen terminal. Selection lives in selectionStates, a map keyed by
 * option id that starts as the map the caller passed in and is read back through
 * getSelectionStates. Radio listeners write to that map, spinners read it when rows are bound, and
 * the footer reads it on confirm. The tracked radioButtons list lets checking one row uncheck
 * every other bound row.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rey.material.widget.Spinner;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.network.api.magento.dto.ShippingOption;
import ee.syrenor.network.api.magento.dto.ShippingOptionPlace;
import ee.syrenor.network.api.magento.dto.ShippingOptionRegion;
import ee.syrenor.network.api.magento.dto.ShippingOptionState;
import ee.syrenor.util.CurrencyFormatUtils;
import ee.syrenor.util.ViewAnimations;
import ee.syrenor.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"UnusedParameters", "WeakerAccess"}) public class ShippingAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Logger log = Logger.getLogger(this);

    // Called from the confirm click with the selected terminal id for multi-region options, or the
    // option's single-region code otherwise. It is only called when that code is non-empty.
    public interface TerminalListener {
        void onTerminalSelected(String code);
    }

    /**
     * Placeholder option appended to the list so that the footer
     * is handled in its own view holder
     */
    private class ShippingFooterOption extends ShippingOption {
    }

    // The adapter keeps the bound instance's confirmButton in its own field, so selection changes
    // can enable or disable it.
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final View confirmButton;

        public FooterViewHolder(View v) {
            super(v);
            confirmButton = v.findViewById(R.id.button_shipping_confirm);
        }
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        public final RadioButton radioButton;
        public final TextView titleText;
        public final TextView descriptionText;
        public final TextView priceText;

        public OptionViewHolder(View v) {
            super(v);
            radioButton = (RadioButton) v.findViewById(R.id.radio_shipping_option);
            titleText = (TextView) v.findViewById(R.id.text_shipping_line_1);
            descriptionText = (TextView) v.findViewById(R.id.text_shipping_line_2);
            priceText = (TextView) v.findViewById(R.id.text_shipping_price);
        }
    }

    // An option row with an extra area below it. For checked rows the area opens to height; for
    // unchecked rows it stays at zero.
    public static class ExpandedViewHolder extends OptionViewHolder {
        public final View expandableContainer;
        public final int height;
        private final Spinner regionSpinner;
        private final Spinner terminalSpinner;

        public ExpandedViewHolder(View v, int height, int type) {
            super(v);
            this.height = height;

            LinearLayout parent = (LinearLayout) v.findViewById(R.id.layout_shipping_item_container);
            // TYPE_EXPANDABLE inflates the generic expanded layout, and any other type inflates
            // the store variant. Both are added to the row's container and must contain the
            // container and spinner ids looked up below.
            if (type == TYPE_EXPANDABLE) {
                LayoutInflater.from(v.getContext()).inflate(
                        R.layout.shipping_option_expanded, parent, true);
            } else {
                LayoutInflater.from(v.getContext()).inflate(
                        R.layout.shipping_option_store_expanded, parent, true);
            }

            expandableContainer = v.findViewById(
                    R.id.layout_shipping_expandable_container);
            regionSpinner = (Spinner) v.findViewById(R.id.spinner_shipping_info_area);
            terminalSpinner = (Spinner) v.findViewById(
                    R.id.spinner_shipping_info_parcel_terminal);
        }

        /**
         * Checked grows the area from 0 to height and unchecked shrinks it from height to 0. For
         * example, with height 200 and checked true it goes 0→200. With animate false the duration
         * is 0, so the view jumps to its final height.
         */
        public void animateExpansion(boolean checked, boolean animate) {
            int startHeight = checked ? 0 : height;
            int endHeight = checked ? height : 0;

            long duration = animate ? ANIMATION_DURATION : 0;
            ViewAnimations.animateHeight(expandableContainer, startHeight, endHeight,
                    duration, null);
        }
    }

    // View types 0 to 3 are the values getItemViewType returns and onCreateViewHolder and
    // onBindViewHolder switch on.
    private static final long ANIMATION_DURATION = 300L;
    private static final int TYPE_EXPANDABLE = 1;
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_SHOPPING = 3;

    private final Context context;
    // Holds the filtered options plus one ShippingFooterOption as the last item, so positions line
    // up with getItemCount.
    private ArrayList<ShippingOption> options;
    // Radio buttons of the rows currently bound. Recycled rows are removed in onViewRecycled.
    private ArrayList<RadioButton> radioButtons;
    private final TerminalListener listener;
    private final int expandedHeight;
    // The footer button that is currently bound, or null once it has been recycled or before the
    // footer is first bound.
    private View confirmButton;
    // Selection state per option id. It is replaced by a new map when it is null, or when it is
    // empty and getState is called with createIfNeeded true.
    private HashMap<String, ShippingOptionState> selectionStates;

    public ShippingAdapter(Context context, ArrayList<ShippingOption> options,
            HashMap<String, ShippingOptionState> selectionStates,
            TerminalListener listener) {
        this.context = context;
        this.selectionStates = selectionStates;
        this.listener = listener;
        expandedHeight = context.getResources().getDimensionPixelSize(
                R.dimen.shipping_expanded_height);
        // The constructor passes false, so no change notification is sent here.
        setOptions(options, false);
    }

    private ShippingOption getOption(int position) {
        return options.get(position);
    }

    // Linear search by id over options, footer placeholder included. Returns null for an empty id
    // or an empty list.
    private ShippingOption findOption(String shippingOptionId) {
        if (TextUtils.isEmpty(shippingOptionId) || options == null
                || options.size() == 0) {
            return null;
        }
        for (ShippingOption o : options) {
            if (TextUtils.equals(o.getId(), shippingOptionId)) {
                return o;
            }
        }
        return null;
    }

    // Resolves a place id through the terminal spinner's adapter, so it only finds places of the
    // region currently shown. Returns null for a null holder or an empty id.
    private ShippingOptionPlace findPlace(
            ExpandedViewHolder h, String selectedId) {
        if (h == null || TextUtils.isEmpty(selectedId)) {
            return null;
        }
        NamedSpinnerAdapter adapter = (NamedSpinnerAdapter) h.terminalSpinner.getAdapter();
        int index = adapter.indexOfId(selectedId);
        ShippingOptionPlace place = (ShippingOptionPlace) adapter.getItem(index);
        return place;
    }

    // fills the terminal spinner with the places of the given region
    // and returns the id of the selected place
    private String bindRegionSpinner(ExpandedViewHolder h, ShippingOptionRegion region,
            String selectedId) {
        if (region == null) {
            return null;
        }
        // A recycled holder already has an adapter, which is refilled with setItems; a fresh
        // holder gets a new adapter.
        NamedSpinnerAdapter adapter = (NamedSpinnerAdapter) h.terminalSpinner.getAdapter();
        if (adapter == null) {
            adapter = new NamedSpinnerAdapter(context, region.getPlaces());
            h.terminalSpinner.setAdapter(adapter);
        } else {
            adapter.setItems(region.getPlaces(), true);
        }
        // When the wanted id isn't among the region's places, the spinner keeps whatever position
        // it had. The returned id is read from that position either way.
        if (!TextUtils.isEmpty(selectedId)) {
            int index = adapter.indexOfId(selectedId);
            if (index != -1) {
                h.terminalSpinner.setSelection(index);
            }
        }
        int index = h.terminalSpinner.getSelectedItemPosition();
        String placeId = adapter.getIdAt(index);
        return placeId;
    }

    // Changes the regions in place and returns the same list. Each region's places become a new
    // list holding only non-null places with a non-empty name. For example, [A, null, place with
    // empty name] becomes [A].
    private ArrayList<ShippingOption> filterEmptyPlaces(ArrayList<ShippingOption> options) {
        if (options == null) {
            return null;
        }
        for (ShippingOption so : options) {
            if (options == null) {
                break;
            }
            ArrayList<ShippingOptionRegion> regions = so.getRegion();
            if (regions == null) {
                continue;
            }
            for (ShippingOptionRegion region : regions) {
                ArrayList<ShippingOptionPlace> places = region.getPlaces();
                if (places == null) {
                    continue;
                }
                ArrayList<ShippingOptionPlace> newList = new ArrayList<>();
                for (ShippingOptionPlace place : places) {
                    if (place != null && !TextUtils.isEmpty(place.getName())) {
                        newList.add(place);
                    }
                }
                region.setPlaces(newList);
            }
        }
        return options;
    }

    // Called when a row is recycled, so that updateCheckedState no longer unchecks a radio that
    // may be rebound to another option.
    private void removeRadioButton(RadioButton rb) {
        if (rb == null || radioButtons == null) {
            return;
        }
        radioButtons.remove(rb);
    }

    // Runs the plain option binding first, then adds the expandable parts. getState with
    // createIfNeeded true adds an unchecked entry to selectionStates for each expandable option
    // that gets bound.
    private void bindExpandedViewHolder(
            final ExpandedViewHolder h, int position) {
        bindOptionViewHolder(h, position);

        final ShippingOption option = options.get(position);

        ShippingOptionState state = getState(option, true);
        log.debug("onBindViewHolderForExpandableShippingOption: " + state);

        // Replaces the listener bindOptionViewHolder just set. The new one animates the area and
        // still calls onOptionChecked.
        h.radioButton.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton radioButton,
                            boolean isChecked) {
                        h.animateExpansion(isChecked, true);
                        onOptionChecked(isChecked, option, h);
                    }
                });

        // Sets the height at once, with no animation, so a reused holder doesn't keep the open or
        // closed height of the option it showed before.
        h.animateExpansion(state != null && state.isChecked(), false);

        //reset data so that no spinner listener is triggered while
        // rebinding (because we own the state now)
        h.regionSpinner.setOnItemSelectedListener(null);
        h.terminalSpinner.setOnItemSelectedListener(null);

        // The region adapter is reused when the holder has one, as bindRegionSpinner does for
        // terminals.
        NamedSpinnerAdapter regionSpinnerAdapter;
        regionSpinnerAdapter = h.regionSpinner.getAdapter() != null ?
                ((NamedSpinnerAdapter) h.regionSpinner.getAdapter()) : null;
        if (regionSpinnerAdapter == null) {
            regionSpinnerAdapter = new NamedSpinnerAdapter(
                    context, option.getRegion());
            h.regionSpinner.setAdapter(regionSpinnerAdapter);
        } else {
            regionSpinnerAdapter.setItems(option.getRegion(), true);
        }

        boolean bound = false;
        String placeId = null;
        // Restores a saved region. If its id is still in the adapter, the region is selected, its
        // terminals are filled with the saved terminal preferred, and the resolved ids are written
        // back, since the saved terminal may no longer exist.
        if (state != null && !TextUtils.isEmpty(state.getRegionId())) {
            int regionIndex = regionSpinnerAdapter
                    .indexOfIdOrDefault(state.getRegionId(), -1);
            if (regionIndex != -1) {
                bound = true;
                h.regionSpinner.setSelection(regionIndex);
                ShippingOptionRegion region = (ShippingOptionRegion)
                        regionSpinnerAdapter.getItem(regionIndex);
                placeId = bindRegionSpinner(h, region, state.getTerminalId());
                state.setRegionId(region.getId());
                state.setTerminalId(placeId);
            }
        }

        // Without a usable saved region, the spinner's current region is used and terminals are
        // filled with no preference. Those ids are stored so the state matches what the row shows.
        if (!bound) {
            int regionIndex = h.regionSpinner.getSelectedItemPosition();
            ShippingOptionRegion region = (ShippingOptionRegion)
                    regionSpinnerAdapter.getItem(regionIndex);
            placeId = bindRegionSpinner(h, region, null);
            if (state != null) {
                state.setRegionId(region.getId());
                state.setTerminalId(placeId);
            }
        }

        // Listeners are attached only after the setSelection calls above, so restoring the state
        // doesn't fire them. A region change refills the terminals with none preferred, stores the
        // region and its first resolved terminal, and shows that terminal's price.
        h.regionSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            Spinner spinner, View view, int position, long id) {
                        log.debug("spinnerRegion onItemSelected: " + position);
                        NamedSpinnerAdapter adapter = (NamedSpinnerAdapter)
                                spinner.getAdapter();
                        ShippingOptionRegion region = (ShippingOptionRegion)
                                adapter.getItem(position);
                        String placeId = bindRegionSpinner(h, region, null);
                        ShippingOptionState state = getState(option, true);
                        if (state != null) {
                            state.setRegionId(region.getId());
                            state.setTerminalId(placeId);
                        }

                        //noinspection ConstantConditions
                        ShippingOptionPlace place =
                                findPlace(h, placeId);
                        bindPlacePrice(h, place);
                    }
                });
        // A terminal change stores the place id in the option's state and shows that place's
        // price.
        h.terminalSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            Spinner spinner, View view, int position, long id) {
                        log.debug("spinnerParcelTerminal onItemSelected: " + position);
                        //noinspection ConstantConditions
                        NamedSpinnerAdapter adapter =
                                (NamedSpinnerAdapter) spinner.getAdapter();
                        ShippingOptionPlace place = (ShippingOptionPlace)
                                adapter.getItem(spinner.getSelectedItemPosition());
                        String placeId = place.getId();
                        ShippingOptionState state = getState(option, true);
                        //noinspection ConstantConditions
                        state.setTerminalId(placeId);

                        bindPlacePrice(h, place);
                    }
                });

        // The first price comes from the terminal resolved above. For multi-region rows
        // bindOptionViewHolder leaves the price alone.
        ShippingOptionPlace place = findPlace(h, placeId);
        bindPlacePrice(h, place);
    }

    // Shows the euro-formatted place price. With no price the text is made INVISIBLE, so the row
    // keeps its layout. A null holder or place leaves the text unchanged.
    private void bindPlacePrice(ExpandedViewHolder h, ShippingOptionPlace place) {
        if (h == null || place == null) {
            return;
        }
        if (place.getPrice() != null) {
            h.priceText.setText(CurrencyFormatUtils.formatEuro(context, place.getPrice()));
            h.priceText.setVisibility(View.VISIBLE);
        } else {
            h.priceText.setVisibility(View.INVISIBLE);
        }
    }

    private void bindFooterViewHolder(
            FooterViewHolder h, int position) {
        // Recorded before updateConfirmButton so that setConfirmEnabled reaches this button.
        confirmButton = h.confirmButton;
        h.confirmButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            //notify selected shipping changed
                            ShippingOption so = getSelectedOption();
                            ShippingOptionState state = getState(so, false);
                            log.debug("onShippingOptionConfirmClicked: " + state);
                            String code = null;
                            // Multi-region options send the terminal stored in their state;
                            // single-region options send their own code.
                            if (so.isMultiRegion()) {
                                code = state.getTerminalId();
                            } else {
                                code = so.getSingleRegionCode();
                            }
                            if (!TextUtils.isEmpty(code)) {
                                listener.onTerminalSelected(code);
                            }
                        }
                    }
                });
        // The button is enabled only when a checked state exists and its id matches an option in
        // the list.
        updateConfirmButton();
    }

    // Shared by plain and expanded rows. The price is set here only for single-region options;
    // multi-region rows get theirs from bindPlacePrice.
    private void bindOptionViewHolder(final OptionViewHolder h, int position) {
        final ShippingOption option = getOption(position);
        ShippingOptionState state = getState(option, false);

        h.titleText.setText(option.getCarrierName());
        ViewUtils.setTextOrHide(h.descriptionText, option.getDescription(), View.GONE);
        if (!option.isMultiRegion()) {
            if (option.getPrice() != null) {
                h.priceText.setText(CurrencyFormatUtils.formatEuro(
                        context, option.getPrice()));
                h.priceText.setVisibility(View.VISIBLE);
            } else {
                h.priceText.setVisibility(View.INVISIBLE);
            }
        }

        //first reset state for radio button
        //as it might trigger listener when you set checked from adapter
        h.radioButton.setOnCheckedChangeListener(null);
        // Unchecked first, so a row with no stored state shows unchecked and not the value left
        // from its previous option.
        h.radioButton.setChecked(false);
        if (state != null) {
            h.radioButton.setChecked(state.isChecked());
        }
        trackRadioButton(h.radioButton);

        // A tap only ever checks the radio. Tapping a row that is already checked does nothing, so
        // there is always at most one choice and never none once picked.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!h.radioButton.isChecked()) {
                    h.radioButton.setChecked(!h.radioButton.isChecked());
                }
            }
        });
        h.radioButton.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton radioButton,
                            boolean isChecked) {
                        onOptionChecked(isChecked, option, h);
                    }
                });
    }

    // Keeps a single choice. Every tracked radio except exclude is unchecked, which fires their
    // listeners with false, so expanded rows collapse. Then only the entry for checkedId is marked
    // checked in the map. If no entry matched, a checked one is added. For example, {a: checked,
    // b} with "c" checked becomes a and b unchecked plus a new checked c.
    private void updateCheckedState(String checkedId, RadioButton exclude) {
        if (radioButtons != null) {
            for (RadioButton rb : radioButtons) {
                if (rb == exclude) {
                    continue;
                }
                rb.setChecked(false);
            }
        }

        boolean found = false;
        if (!TextUtils.isEmpty(checkedId) && selectionStates != null) {
            for (String id : selectionStates.keySet()) {
                ShippingOptionState state = selectionStates.get(id);
                state.setIsChecked(TextUtils.equals(checkedId, id));
                found = found ? true : TextUtils.equals(checkedId, id);
            }
        }

        if (!found) {
            ShippingOptionState state =
                    new ShippingOptionState(checkedId, true);
            if (selectionStates == null) {
                selectionStates = new HashMap<>();
            }
            selectionStates.put(checkedId, state);
        }

    }

    // Does nothing until a footer is bound.
    private void setConfirmEnabled(boolean enabled) {
        if (confirmButton == null) {
            return;
        }
        confirmButton.setEnabled(enabled);
    }

    // Only reacts to checking. Unchecks happen as a result of another option being checked, which
    // has already updated the state.
    private void onOptionChecked(boolean isChecked, ShippingOption option, OptionViewHolder h) {
        if (isChecked) {
            updateCheckedState(option.getId(), h.radioButton);
            setConfirmEnabled(true);
        }
    }

    // The contains check avoids duplicates, because a holder bound again adds the same radio.
    private void trackRadioButton(RadioButton rb) {
        if (radioButtons == null) {
            radioButtons = new ArrayList<>();
        }
        if (!radioButtons.contains(rb)) {
            radioButtons.add(rb);
        }
    }

    private void updateConfirmButton() {
        setConfirmEnabled(getSelectedOption() != null);
    }

    // Returns the option of the first checked entry in the map's iteration order. Returns null
    // when none is checked or when the id isn't in the current options.
    public ShippingOption getSelectedOption() {
        if (selectionStates == null) {
            return null;
        }
        for (String id : selectionStates.keySet()) {
            ShippingOptionState state = selectionStates.get(id);
            if (state.isChecked()) {
                return findOption(state.getShippingOptionId());
            }
        }
        return null;
    }

    // With createIfNeeded false it only reads, and returns null if there is no map or entry. With
    // true, a null or empty map is replaced by a new one, and a missing option gets a new
    // unchecked entry.
    public ShippingOptionState getState(ShippingOption option, boolean createIfNeeded) {
        if (option == null) {
            return null;
        }
        if (!createIfNeeded && (selectionStates == null || selectionStates.size() == 0)) {
            return null;
        }
        if (selectionStates == null || selectionStates.size() == 0) {
            selectionStates = new HashMap<>();
        }
        if (!selectionStates.containsKey(option.getId()) && createIfNeeded) {
            selectionStates.put(option.getId(), new ShippingOptionState(option.getId(), false));
        }
        return selectionStates.get(option.getId());
    }

    // The same list instance is cleared and refilled. A null input leaves it empty, with no
    // footer, and otherwise the footer placeholder is added after the filtered options.
    public void setOptions(ArrayList<ShippingOption> options, boolean notifyChange) {
        if (this.options == null) {
            this.options = new ArrayList<>();
        }
        this.options.clear();
        if (options != null) {
            this.options.addAll(filterEmptyPlaces(options));
            this.options.add(new ShippingFooterOption());
        }
        if (notifyChange) {
            notifyDataSetChanged();
        }
    }

    public HashMap<String, ShippingOptionState> getSelectionStates() {
        return selectionStates;
    }

    @Override
    public int getItemCount() {
        // The count includes the footer placeholder.
        return options.size();
    }

    @Override
    public int getItemViewType(int position) {
        ShippingOption option = getOption(position);
        if (option instanceof ShippingFooterOption) {
            return TYPE_FOOTER;
        } else {
            if (option.isMultiRegion()) {
                if (!TextUtils.isEmpty(option.getName()) && option.getName().equals("shopshipping")) {
                    return TYPE_SHOPPING;
                } else {
                    return TYPE_EXPANDABLE;
                }
            } else {
                return TYPE_DEFAULT;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        int type = getItemViewType(position);
        // Shopping and expandable rows share the same binding and differ only in the layout their
        // holder inflated.
        if (type == TYPE_EXPANDABLE || type == TYPE_SHOPPING) {
            bindExpandedViewHolder((ExpandedViewHolder) h, position);
        } else if (type == TYPE_FOOTER) {
            bindFooterViewHolder((FooterViewHolder) h, position);
        } else {
            bindOptionViewHolder((OptionViewHolder) h, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both expandable types inflate the common item layout and pass viewType, so
        // ExpandedViewHolder adds the matching expanded part.
        if (viewType == TYPE_EXPANDABLE || viewType == TYPE_SHOPPING) {
            View v = LayoutInflater.from(context).inflate(
                    R.layout.shipping_option_item, parent, false);
            return new ExpandedViewHolder(v, expandedHeight, viewType);
        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(context).inflate(
                    R.layout.shipping_footer, parent, false);
            return new FooterViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(
                    R.layout.shipping_option_item, parent, false);
            return new OptionViewHolder(v);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder h) {
        super.onViewRecycled(h);
        // The footer field is cleared only if it still points at the recycled button. A recycled
        // option row's radio is dropped from tracking until it is bound again.
        if (h instanceof FooterViewHolder) {
            if (((FooterViewHolder) h).confirmButton == confirmButton) {
                confirmButton = null;
            }
        } else if (h instanceof OptionViewHolder) {
            removeRadioButton(((OptionViewHolder) h).radioButton);
        }
    }
}
