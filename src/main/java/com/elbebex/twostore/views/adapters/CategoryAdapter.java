/*
 * Shows categories in a RecyclerView, each row filled with the thumbnail and name of the
 * CategoryProduct at its position; replace installs a new list by reference and redraws every row.
 */
package com.elbebex.twostore.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbebex.twostore.BO.CategoryProduct;
import com.elbebex.twostore.R;
import com.elbebex.twostore.views.viewHolder.CategoryViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
    /**
     * The screen that shows this list.
     */
    Context context;

    /**
     * Starts as an empty list so the count is 0 until replace swaps in the caller's list.
     */
    public List<CategoryProduct> categories;


    public CategoryAdapter(Context context) {
        this.context = context;
        this.categories = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false);
        CategoryViewHolder vh = new CategoryViewHolder(v);
        return vh;
    }

    public void replace(ArrayList<CategoryProduct> categories){
        this.categories = categories;
        notifyDataSetChanged();
    }
    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        final CategoryProduct category = categories.get(position);
        // Any exception while loading the thumbnail is swallowed, so the row still gets its name
        // on the next line.
        try {
            holder.setImgCategory(category.getThumbnail(),context);
        }catch (Exception e){

        }
        holder.setTxtCategory(category.getName());
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null, e.g. after replace(null), rather than throwing.
        try {
            return categories.size();
        }catch (Exception e){
            return 0;
        }
    }


}
