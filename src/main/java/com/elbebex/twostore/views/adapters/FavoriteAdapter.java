/*
 * Holds favorite products for a RecyclerView and supports whole-list replacement plus single-item
 * add and remove, each paired with the matching notify call so the RecyclerView can animate the
 * change. Each bound row shows the formatted price, the main gallery thumbnail and the product
 * name.
 */
package com.elbebex.twostore.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.views.viewHolder.FavoriteViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteViewHolder> {
    Context context;

    public List<Product> products;


    public FavoriteAdapter(Context context) {
        this.context = context;
        this.products = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorite_item, parent, false);
        FavoriteViewHolder vh = new FavoriteViewHolder(v);
        return vh;
    }

    /**
     * Removes from the list before notifying, so the count the RecyclerView reads already reflects
     * the removal; the range change then rebinds rows that moved up, e.g. removing index 2 of 5
     * leaves 4 items and rebinds from index 2. An out-of-range position throws from List.remove.
     */
    public void removeAt(int position) {
        this.products.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, products.size());
    }

    /**
     * Appends at the end, so the new index is size minus 1; e.g. adding to 3 items notifies index
     * 3.
     */
    public void addItem(Product product){
        this.products.add(product);
        notifyItemInserted(products.size()-1);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, final int position) {
        final Product product = products.get(position);
        // The price is parsed before the guarded image step, so a null or non-numeric price throws
        // out of the bind.
        holder.setTxtPrice(GenericUtils.getCurrencyNumber(Double.parseDouble(product.getPrice())));
        try{
            // A null gallery or main image throws inside the try and is ignored, leaving the title
            // to be set next.
            holder.setImgFavorite(product.getGallery().getMain_image().getThumbnail(),context);
        }catch(Exception e){

        }
        holder.setTxtTitle(product.getName());

    }

    /**
     * Stores the caller's list by reference, so later removeAt and addItem calls change that same
     * list.
     */
    public void replace(ArrayList<Product> productsF){
        this.products = productsF;
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        try {
            // Returns 0 when the list is null instead of throwing.
            return products.size();
        }catch (Exception e){
            return 0;
        }
    }


}
