/*
 * Shows product availability as one RecyclerView list in which each area header is followed by its
 * location rows. setData flattens the nested ProductAvailability objects into a single mixed list,
 * so getItem, getItemViewType and onBindViewHolder can all work by position. View types are the
 * layout resource ids, and onCreateViewHolder inflates by comparing against those same ids. An
 * area with one special location folds that location's state into its header and adds no row of
 * its own. The two holder types report divider flags to SkippableDividerDecoration.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.syrenor.R;
import ee.syrenor.decoration.SkippableDividerDecoration;
import ee.syrenor.network.api.magento.dto.ProductAvailability;
import ee.syrenor.network.api.magento.dto.ProductAvailabilityBase;
import ee.syrenor.network.api.magento.dto.ProductAvailabilityLocation;

import java.util.ArrayList;

public class AvailabilityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Flattened rows, rebuilt by setData. Each entry is either a ProductAvailability header or a
     * ProductAvailabilityLocation row, and its class decides the view type.
     */
    private ArrayList<ProductAvailabilityBase> items;
    private app.logging.Logger log;

    public AvailabilityAdapter(Context context, ArrayList<ProductAvailability> items) {
        this.log = app.logging.Logger.getLogger(this);
        this.context = context;
        // Fills the list without notifying observers, since refresh is false.
        this.setData(items, false);
    }

    private ProductAvailabilityBase getItem(int position) {
        return items.get(position);
    }

    private void bindLocationText(TextView stateView, ProductAvailabilityLocation item) {
        stateView.setText(item.getAvailability());
        // Color text_generic_17 marks a location that is available or orderable, and
        // text_generic_7 marks any other state.
        stateView.setTextColor(ContextCompat.getColor(context, item.isAvailableOrOrderable() ? R.color.text_generic_17: R.color.text_generic_7));
    }

    private void bindHeader(HeaderViewHolder header, int position) {
        // The cast holds because getItemViewType gives this holder type only to
        // ProductAvailability entries.
        final ProductAvailability item = (ProductAvailability) getItem(position);
        header.areaView.setText(item.getArea());

        // Areas with a single location show that location's state in the header itself
        if (item.isSpecialOneLocationArea()) {
            header.stateView.setVisibility(View.VISIBLE);
            // get(0) cannot fail, because setData drops any area whose locations are null or
            // empty.
            bindLocationText(header.stateView, (ProductAvailabilityLocation) item.getLocations().get(0));
        }
        else {
            // GONE must be set explicitly: a recycled header may still show a state left over from
            // an earlier special area.
            header.stateView.setVisibility(View.GONE);
        }

        // Single location areas get different vertical spacing
        header.itemView.setPadding(header.itemView.getPaddingLeft(),
                context.getResources().getDimensionPixelSize(item.isSpecialOneLocationArea() ? R.dimen.margin_generic_2a : R.dimen.margin_generic_2),
                header.itemView.getPaddingRight(),
                context.getResources().getDimensionPixelSize(!item.isSpecialOneLocationArea() ? R.dimen.margin_generic_0 : R.dimen.margin_generic_2a)
        );
    }

    private void bindItem(ItemViewHolder itemHolder, int position) {
        final ProductAvailabilityLocation item = (ProductAvailabilityLocation) getItem(position);
        itemHolder.locationView.setText(item.getName());
        bindLocationText(itemHolder.stateView, item);
    }

    /**
     * We structure data as single list with mixed type items - {@link ProductAvailability} and {@link ProductAvailabilityLocation},
     * so we can do {@code onBindViewHolder} properly with single {@code getItem}
     */
    public void setData(ArrayList<ProductAvailability> items, boolean refresh) {
        // The same list instance is kept and cleared on every call, never replaced.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.clear();
        if (items != null) {
            for (final ProductAvailability item : items) {
                // Example input [A with two locations, B that is special, C with no locations]
                // becomes [A, A1, A2, B]. C is logged and dropped.
                if (item.getLocations() != null && item.getLocations().size() >= 1) {
                    this.items.add(item);
                    // Skip {@link ProductAvailabilityLocation} list for special one location areas
                    if (!item.isSpecialOneLocationArea()) {
                        for (final ProductAvailabilityLocation item2 : item.getLocations()) {
                            this.items.add(item2);
                        }
                    }
                }
                else {
                    log.error("setData - ProductAvailability item missing locations: " + item);
                }
            }
        }

        // Pass refresh=true once the adapter is attached so the RecyclerView redraws the rebuilt
        // list.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns layout ids as view types, so the example list above gives header, item, item,
        // header.
        if (getItem(position) instanceof ProductAvailability) {
            return R.layout.availability_list_header;
        }
        else {
            return R.layout.availability_list_item;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class rather than the view type. A holder of any other class is
        // left unbound.
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder, position);
        }
        else if (holder instanceof ItemViewHolder){
            bindItem((ItemViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.availability_list_header) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.availability_list_header, parent, false));
        }
        else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.availability_list_item, parent, false));
        }
    }

    /**
     * Area header row. isDividerEnabled returns true, so SkippableDividerDecoration is told to
     * draw a divider at headers.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder implements SkippableDividerDecoration.DividerFilter {
        public final TextView areaView;
        public final TextView stateView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            areaView = (TextView) itemView.findViewById(R.id.text_availability_area);
            stateView = (TextView) itemView.findViewById(R.id.text_availability_state);
        }

        @Override
        public boolean isDividerEnabled() {
            return true;
        }
    }

    /**
     * Location row under a header. It returns false, so the decoration skips dividers between
     * locations of the same area.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements SkippableDividerDecoration.DividerFilter {
        public final TextView locationView;
        public final TextView stateView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            locationView = (TextView) itemView.findViewById(R.id.text_availability_location);
            stateView = (TextView) itemView.findViewById(R.id.text_availability_state);
        }

        @Override
        public boolean isDividerEnabled() {
            return false;
        }
    }
}
