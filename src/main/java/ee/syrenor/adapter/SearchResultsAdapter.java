/*
 * Shows product search results, one row per product with a name, an extra header line and an
 * image. setProducts copies the given products into the adapter's own list and stores the query,
 * and onBindViewHolder reads both. When binding, the first case-insensitive match of the query in
 * the name is bolded, a category prefix is styled, and the image starts as a placeholder until
 * PictureLoader delivers a bitmap. There is a single view type, and a tap passes the bound Product
 * to the listener.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ee.syrenor.R;
import ee.syrenor.image.PictureLoader;
import ee.syrenor.network.api.magento.dto.PictureData;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.util.ViewUtils;
import ee.syrenor.util.ValueUtil;

import java.util.ArrayList;
import java.util.Locale;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Context context;
	private final SearchResultListener listener;
	private ArrayList<Product> products;
	private String query;
	
	public SearchResultsAdapter(Context context, ArrayList<Product> products, String query, SearchResultListener listener) {
		this.context = context;
		this.listener = listener;
		
		setProducts(products, query, false);
	}
	
	public interface SearchResultListener {
		public void onProductClick(Product product);
	}
	
	private class SearchResultViewHolder extends RecyclerView.ViewHolder {
		private final ImageView imageView;
		private final TextView nameText;
		private final TextView extraText;
		
		public SearchResultViewHolder(View view) {
			super(view);
			
			imageView = (ImageView) view.findViewById(R.id.image_search_item);
			nameText = (TextView) view.findViewById(R.id.text_search_item_name);
			extraText = (TextView) view.findViewById(R.id.text_search_item_extra);
		}
	}
	
	public Product getItem(int position) {
		return products.get(position);
	}
	
	/**
	 * Tests each start index whose window of the search length still fits in the text, returning
	 * the first case-insensitive match or -1; for example "Big Apple" with "app" returns 4.
	 */
	private static int indexOfIgnoreCase(String text, String search) {
		for (int i = 0; i + search.length() <= text.length(); i++) {
			if (text.regionMatches(true, i, search, 0, search.length())) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * A null or empty products list leaves no rows; the query is stored even then and applies to
	 * later binds.
	 */
	public void setProducts(ArrayList<Product> products, String query, boolean notifyChanged) {
		if (this.products == null) {
			this.products = new ArrayList<Product>();
		}
		
		this.products.clear();
		if (products != null && products.size() > 0){
			this.products.addAll(products);
		}
		
		this.query = query;
		
		if (notifyChanged) {
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getItemCount() {
		return products.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SearchResultViewHolder(LayoutInflater.from(context).inflate(R.layout.search_results_item, parent, false));
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
		final Product product = getItem(position);
		final ValueUtil.ItemDisplayProperties displayProperties = ValueUtil.determineDisplayProperties(product);
		
		final String name = ValueUtil.getMetaLineText(ValueUtil.getProductTitleValue(context, product));
		final SpannableStringBuilder productName = new SpannableStringBuilder(name);
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(query)) {
			// The match ignores case and is made on the original name, so the offsets fit it;
			// for example "abc" found at 4 bolds characters 4 to 7.
			int queryHighlightPosition = indexOfIgnoreCase(name, query);
			if (queryHighlightPosition != -1) {
				int styleSpanEnd = queryHighlightPosition + query.length();
				productName.setSpan(new StyleSpan(Typeface.BOLD), queryHighlightPosition, styleSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// Applied to the same builder after the bold span, so both stylings end up in the shown
		// name.
		ValueUtil.highlightCategoryPrefix(viewHolder.nameText.getContext(), name, productName);
		viewHolder.nameText.setText(productName);
		
		final String extraLine = ValueUtil.buildProductHeaderLine(context, product, displayProperties.displayType);
		// Hides a missing extra line with INVISIBLE, which keeps its layout space, rather than
		// GONE.
		ViewUtils.setTextOrHide(viewHolder.extraText, extraLine, View.INVISIBLE);
		
		PictureLoader.display(context, viewHolder.imageView);
		viewHolder.imageView.setId(position);
		// The background colour and placeholder are reset on every bind, so a recycled row does
		// not show the previous product's image while the new one loads.
		viewHolder.imageView.setBackgroundColor(ContextCompat.getColor(viewHolder.imageView.getContext(), R.color.background_generic_9));
		viewHolder.imageView.setImageResource(displayProperties.placeholderRes);
		
		// Without an image the placeholder and background stay; on success only a non-null bitmap
		// clears the background.
		PictureData imagePicture = product.getImage();
		if (imagePicture != null) {
			PictureLoader.display(viewHolder.imageView.getContext(), PictureLoader.getImageUrl(imagePicture), viewHolder.imageView, displayProperties.placeholderRes, false, true, true, null, true, new PictureLoader.PictureLoadListener() {
				@Override
				public void onError() {
					// Nothing
				}
				
				@Override
				public void onSuccess(Bitmap bitmap) {
					// Check image availability
					if (bitmap != null) {
						// Remove background
						viewHolder.imageView.setBackgroundResource(0);
					}
				}
			});
		}
		
		// Set on click
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			// The product captured here is the one bound to this position, and rebinding installs
			// a new handler.
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onProductClick(product);
				}
			}
		});
	}
}
