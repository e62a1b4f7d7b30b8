/*
 * Lists loyalty discounts as RecyclerView rows, each with an image drawn as a checkbox. The
 * selection lives in a map from discount item id to a Boolean. Tapping a row flips its entry,
 * redraws that row's checkbox and sends the whole map to DiscountSelectionListener. In read-only
 * mode the checkboxes are hidden and rows take no clicks. The map given to the constructor is used
 * directly, not copied, so the caller sees the same changes.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ee.syrenor.R;
import ee.syrenor.base.dto.loyalty.Discount;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder> {
    private final Context context;
    private ArrayList<Discount> discounts;
    private DiscountSelectionListener listener;
    /**
     * Keys are discount item ids. A missing key counts as unchecked.
     */
    private HashMap<String, Boolean> checkedStates = new HashMap<>();
    /**
     * Fixed at construction. It decides both checkbox visibility and whether rows respond to
     * clicks.
     */
    private boolean readOnly;

    public DiscountAdapter(
        Context context,
        ArrayList<Discount> discounts,
        HashMap<String, Boolean> checkedStates,
        boolean readOnly,
        DiscountSelectionListener listener
    )
    {
        this.context = context;
        this.listener = listener;
        this.readOnly = readOnly;
        if (checkedStates != null) {
            this.checkedStates = checkedStates;
        }
        setData(discounts, false);
    }

    private void bindCheckbox(DiscountViewHolder holder, final Discount item) {
        if (!readOnly) {
            holder.checkboxView.setVisibility(View.VISIBLE);
            // Updates checkbox state according to our model
            holder.checkboxView.setImageResource(isCodeChecked(item.getDiscountItemId()) ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);
        }
        else {
            holder.checkboxView.setVisibility(View.GONE);
        }
    }

    private void toggleSelection(String code) {
        setChecked(code, !isCodeChecked(code));
    }

    public int indexOfCode(String code) {
        // Returns -1 for a null or empty code or an empty list. Otherwise it returns the first
        // position whose discount code matches, or -1 if none does.
        if (TextUtils.isEmpty(code) || getItemCount() == 0) {
            return -1;
        }

        for (int i = 0; i < discounts.size(); i++) {
            if (TextUtils.equals(discounts.get(i).getDiscountCode(), code)) {
                return i;
            }
        }

        return -1;
    }

    public Discount getDiscount(int index) {
        return discounts.get(index);
    }

    public HashMap<String, Boolean> getCheckedStates() {
        return checkedStates;
    }

    @Override
    public void onBindViewHolder(final DiscountViewHolder holder, int position) {
        final Discount item = discounts.get(position);
        holder.nameView.setText(item.getDiscountDisplayName());
        bindCheckbox(holder, item);

        if (!readOnly) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(item.getDiscountItemId());
                    // Only this row is rebound, without notifyItemChanged, because the checkbox
                    // image is the only part that changes.
                    bindCheckbox(holder, item);
                }
            });
        }
        else {
            // Recycled holders may carry a listener from an earlier bind, so read-only rows clear
            // it and turn off clicks.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            holder.itemView.setFocusable(false);
        }
    }

    public void setChecked(String code, boolean checked) {
        // An unchecked entry is stored as false, not removed, so the map keeps every code the user
        // has touched.
        checkedStates.put(code, checked);
        if (listener != null) {
            // The listener receives this same map instance after every single change.
            listener.onCheckedChanged(getCheckedStates());
        }
    }

    public void setData(ArrayList<Discount> data, boolean refresh) {
        if (discounts == null) {
            discounts = new ArrayList<>();
        }
        discounts.clear();
        if (data != null) {
            discounts.addAll(data);
        }
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public boolean isDiscountChecked(Discount item) {
        return isCodeChecked(item.getDiscountItemId());
    }

    public boolean isCodeChecked(String code) {
        // containsKey is checked first so that a code never seen reads as false.
        return checkedStates.containsKey(code) && checkedStates.get(code);
    }

    @Override
    public int getItemCount() {
        return discounts.size();
    }

    @Override
    public DiscountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        return new DiscountViewHolder(LayoutInflater.from(context).inflate(R.layout.discount_list_item, parent, false));
    }
    

    public static class DiscountViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView checkboxView;

        public DiscountViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text_discount_code);
            checkboxView = (ImageView) itemView.findViewById(R.id.image_discount_checkbox);
        }
    }

    public interface DiscountSelectionListener {
        void onCheckedChanged(HashMap<String, Boolean> checkedStates);
    }
}
