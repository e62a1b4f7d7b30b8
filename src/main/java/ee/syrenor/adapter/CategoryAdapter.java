/*
 * Shows product categories as a RecyclerView of name rows and reports a tapped row's
 * ProductCategory to CategoryClickListener. The list is copied into one internal ArrayList that
 * setData clears and refills.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.syrenor.R;
import ee.syrenor.network.api.magento.dto.ProductCategory;
import ee.syrenor.util.ValueUtil;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private ArrayList<ProductCategory> categories;
    private final CategoryClickListener listener;

    public CategoryAdapter(Context context, ArrayList<ProductCategory> categories, CategoryClickListener listener) {
        this.listener = listener;
        setData(categories, false);
    }

    public ProductCategory getCategory(int position) {
        return categories.get(position);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final ProductCategory category = getCategory(position);
        // Shows the name after ValueUtil.sanitizeValue, not the raw value.
        holder.nameView.setText(ValueUtil.sanitizeValue(category.getName()));
        // The listener captures the category bound at this point, so a recycled row reports its
        // current category.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(category);
                }
            }
        });
    }

    public void setData(ArrayList<ProductCategory> items, boolean refresh) {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        categories.clear();
        // items must not be null: ArrayList.addAll throws NullPointerException on a null argument.
        categories.addAll(items);
        // With refresh=false, which the constructor uses, the RecyclerView is not told about the
        // change.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false));
    }



    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = ((TextView) itemView.findViewById(R.id.text_category_item));
        }
    }

    public interface CategoryClickListener {
        void onCategoryClick(ProductCategory category);
    }

}
