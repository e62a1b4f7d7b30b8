/*
 * Shows recent searches as a list under a single header row. setHistory puts a RecentHeaderItem
 * holding the localized header label first and then the given entries. A null list gives no rows
 * at all, while an empty list gives a header alone. getItemViewType returns 1 for the header and 0
 * for entries, and the create and bind methods switch on the same codes. Tapping an entry passes
 * its SearchHistory to the listener.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.syrenor.R;
import ee.syrenor.dto.SearchHistory;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Context context;
	private final SearchHistoryListener listener;
	
	private ArrayList<SearchHistory> items;
	
	public SearchHistoryAdapter(Context context, ArrayList<SearchHistory> values, SearchHistoryListener listener) {
		this.context = context;
		this.listener = listener;
		
		setHistory(values, false);
	}
	
	public interface SearchHistoryListener {
		public void onHistoryClick(SearchHistory value);
	}
	
	/**
	 * The click handler keeps the entry bound at this time, and each rebind of the holder installs
	 * a new handler for the new entry.
	 */
	private void bindHistoryItem(HistoryItemViewHolder holder, int position) {
		final SearchHistory currentItem = getItem(position);
		
		holder.historyText.setText(currentItem.getValue());
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHistoryClick(currentItem);
				}
			}
		});
	}
	
	private void bindHeader(HistoryHeaderViewHolder holder, int position) {
		RecentHeaderItem header = (RecentHeaderItem) getItem(position);
		
		holder.titleText.setText(header.getValue());
	}
	
	/**
	 * Used only as a marker subclass, so the header can sit in the same list as the entries; its
	 * value is the header label.
	 */
	private class RecentHeaderItem extends SearchHistory {
		public RecentHeaderItem(String label) {
			super(label);
		}
	}
	
	public SearchHistory getItem(int position) {
		return items.get(position);
	}
	
	/**
	 * Reuses one list instance; invokeUpdate true notifies RecyclerView once the adapter is
	 * attached.
	 */
	public void setHistory(ArrayList<SearchHistory> values, boolean invokeUpdate) {
		if (items == null) {
			items = new ArrayList<SearchHistory>();
		}
		
		items.clear();
		
		if (values != null) {
			items.add(new RecentHeaderItem(context.getString(R.string.text_recently_searched)));
			items.addAll(values);
		}
		
		if (invokeUpdate) {
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		SearchHistory obj = getItem(position);
		// Only the synthetic header is a RecentHeaderItem; caller-supplied entries always map to
		// type 0.
		if (obj instanceof RecentHeaderItem) {
			return 1;
		} else {
			return 0;
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		
		if (viewType == 0) {
			bindHistoryItem((HistoryItemViewHolder) holder, position);
		} else if (viewType == 1) {
			bindHeader((HistoryHeaderViewHolder) holder, position);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			return new HistoryItemViewHolder(LayoutInflater.from(context).inflate(R.layout.search_history_item, parent, false));
		} else if (viewType == 1) {
			return new HistoryHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.search_history_header, parent, false));
		}
		
		return null;
	}
	
	public static class HistoryItemViewHolder extends RecyclerView.ViewHolder {
		public final TextView historyText;
		
		public HistoryItemViewHolder(View v) {
			super(v);
			
			historyText = (TextView) v.findViewById(R.id.text_search_history);
		}
	}
	
	public static class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {
		public final TextView titleText;
		
		public HistoryHeaderViewHolder(View v) {
			super(v);
			
			titleText = (TextView) v.findViewById(R.id.text_search_history_title);
		}
	}
}
