/*
 * Feeds a spinner from a list of named objects, showing each name in both the closed view and the
 * drop-down, and maps between list positions and object ids. The list is the adapter's own copy,
 * replaced through setItems. Both view methods reuse recycled rows through a holder kept in the
 * row's tag.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.network.api.base.inter.NamedObject;

import java.util.ArrayList;

public class NamedSpinnerAdapter extends BaseAdapter {

    protected Logger logger = Logger.getLogger(this);

    private final Context context;
    /**
     * Zero means no override: applyTextColor then leaves the layout's own text color in place.
     */
    @ColorInt
    private final int textColor;

    /**
     * Set up by the constructor through setItems and never null afterwards, so getCount needs no
     * check.
     */
    protected ArrayList<NamedObject> items;

    public NamedSpinnerAdapter(final Context context, final ArrayList<? extends NamedObject> items) {
        this(context, items, 0);
    }

    public NamedSpinnerAdapter(final Context context, final ArrayList<? extends NamedObject> items, @ColorInt final int textColor) {
        this.context = context;
        this.textColor = textColor;
        setItems(items, false);
    }

    private static class SpinnerViewHolder {
        public TextView textView;
    }

    private void applyTextColor(final TextView textView) {
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
    }

    /**
     * Linear scan using TextUtils.equals, which is null-safe, so a null id matches an item whose
     * id is null. With duplicate ids the first match wins; -1 means not found.
     */
    public int indexOfId(final String id) {
        if (items == null || items.size() == 0) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getId(), id)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfIdOrDefault(final String id, final int defaultIndex) {
        final int index = indexOfId(id);
        // Falls back to defaultIndex when the id is not found.
        return index == -1 ? defaultIndex : index;
    }

    public String getIdAt(final int position) {
        // Out-of-range positions give null instead of throwing; for example, position 3 in a
        // three-item list returns null.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position).getId();
    }

    /**
     * A null list empties the adapter. The constructor passes callNotify false because no view has
     * read the data yet.
     */
    public void setItems(final ArrayList<? extends NamedObject> items, final boolean callNotify) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        if (callNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(final int position, View view, final ViewGroup parent) {
        SpinnerViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.generic_spinner_dropdown_item, parent, false);
            holder = new SpinnerViewHolder();
            holder.textView = view.findViewById(R.id.text1);
            // The color is applied only when a row is inflated, since recycled rows already carry
            // it and it never changes here.
            applyTextColor(holder.textView);
            // The holder is stored under the R.id.text1 key, and the else branch reads it back
            // with that same key.
            view.setTag(R.id.text1, holder);
        } else {
            holder = (SpinnerViewHolder) view.getTag(R.id.text1);
        }
        final NamedObject item = getItem(position);
        holder.textView.setText(item.getName());
        return view;
    }

    @Override
    public NamedObject getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so an id holds only until setItems changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        SpinnerViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.generic_spinner_item, parent, false);
            holder = new SpinnerViewHolder();
            holder.textView = view.findViewById(R.id.text1);
            applyTextColor(holder.textView);
            view.setTag(R.id.text1, holder);
        } else {
            holder = (SpinnerViewHolder) view.getTag(R.id.text1);
        }
        final NamedObject item = getItem(position);
        holder.textView.setText(item.getName());
        return view;
    }
}
