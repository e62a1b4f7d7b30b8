/*
 * Adds text filtering to NamedSpinnerAdapter. ListFilter builds a filtered copy of the inherited
 * items list, and publishResults stores it in filteredItems. While filteredItems is null no filter
 * has run, and getCount, getItem and indexOfId fall back to the full list. After the first filter
 * they work on the filtered list, and an empty constraint yields a copy of every item.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import ee.syrenor.network.api.base.inter.FilterableDto;
import ee.syrenor.network.api.base.inter.NamedObject;
import ee.syrenor.util.AppUtil;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * Filterable spinner list
 */
public class FilterableAdapter extends NamedSpinnerAdapter implements Filterable {
    /**
     * Null until the first filter result is published. After that it holds the matching items in
     * their original order.
     */
    protected ArrayList<NamedObject> filteredItems;
    protected ListFilter filter;

    public FilterableAdapter(Context context, ArrayList<? extends NamedObject> items) {
        super(context, items);
    }

    @Override
    public int indexOfId(String targetId) {
        if (filteredItems != null) {
            // Once a filter has run, an empty result means no id can match, even if the full list
            // holds it.
            if (filteredItems.size() == 0) {
                return -1;
            }

            ArrayList<NamedObject> target = filteredItems;
            int index = -1;
            for (int i = 0; i < target.size(); i++) {
                if (TextUtils.equals(target.get(i).getId(), targetId)) {
                    index = i;
                    break;
                }
            }
            return index;
        }
        else {
            return super.indexOfId(targetId);
        }
    }

    @Override
    public int getCount() {
        if (filteredItems != null) {
            return filteredItems.size();
        }
        else {
            return super.getCount();
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ListFilter();
        }
        return filter;
    }

    @Override
    public NamedObject getItem(int position) {
        // Positions outside the filtered list fall back to the parent's getItem.
        if (filteredItems != null && filteredItems.size() > position && position >= 0) {
            return filteredItems.get(position);
        }
        else {
            return super.getItem(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    private class ListFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs performFiltering on a worker thread, so the shared items list can change
            // while it is being read.
            logger.debug("performFiltering: " + constraint);

            FilterResults results = new FilterResults();
            ArrayList<NamedObject> items = new ArrayList<>();

            try {
                if (TextUtils.isEmpty(constraint)) {
                    items.addAll(FilterableAdapter.this.items);
                }
                else {
                    for (final NamedObject item : FilterableAdapter.this.items) {
                        // NOTE: items that are not FilterableDto are skipped
                        if (item instanceof FilterableDto && AppUtil.containsText(((FilterableDto) item).getValueForTextFilter(), constraint.toString())) {
                            items.add(item);
                        }
                    }
                }
            }
            catch (ConcurrentModificationException e) {
                // If the list changes mid-iteration, the matches gathered so far are still
                // published rather than discarded.
                logger.debug("performFiltering", e);
            }

            results.values = items;
            results.count = items.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread. Replacing filteredItems here, then notifying,
            // keeps count and item lookups consistent for the views.
            filteredItems = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }
}
