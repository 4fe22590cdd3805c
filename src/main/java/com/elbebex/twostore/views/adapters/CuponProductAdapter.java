/*
 * Shows either products or categories in one RecyclerView, using the same cupon_product_item row
 * for both. forProducts picks the source: replace installs a product list and sets it true,
 * replaceCat installs a category list and sets it false, and both onBindViewHolder and
 * getItemCount read it to decide which list to index. Each row gets an image and a name cut to 13
 * characters plus an ellipsis.
 */
package com.elbebex.twostore.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbebex.twostore.BO.CategoryProduct;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.R;
import com.elbebex.twostore.views.viewHolder.CuponProductViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CuponProductAdapter extends RecyclerView.Adapter<CuponProductViewHolder> {
    /**
     * The screen that shows this list.
     */
    Context context;
    public List<Product> products;
    public List<CategoryProduct> categorias;
    /**
     * Set true by the constructor, so a fresh adapter counts the empty product list.
     */
    boolean forProducts = false;

    public CuponProductAdapter(Context context ) {
        this.context = context;
        this.products = new ArrayList<>();
        categorias = new ArrayList<>();
        forProducts = true;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CuponProductViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cupon_product_item, parent, false);
        CuponProductViewHolder vh = new CuponProductViewHolder(v);
        return vh;
    }

    public void replace(ArrayList<Product> products){
        this.products = products;
        notifyDataSetChanged();
        forProducts = true;
    }

    /**
     * Switches to category mode; the product list is left as it was until the next replace.
     */
    public void replaceCat(ArrayList<CategoryProduct> categoryProducts){
        this.categorias = categoryProducts;
        notifyDataSetChanged();
        forProducts = false;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(CuponProductViewHolder holder, final int position) {


        if(forProducts){
            final Product product = products.get(position);
            // When a product has a gallery but reading its main thumbnail throws, the product's
            // category thumbnail is loaded instead.
            if(product.getGallery() != null){
                try{
                    holder.setImgProduct(product.getGallery().getMain_image().getThumbnail(),context);
                    holder.showImgProduc(true);
                }catch (Exception e){
                    holder.setImgProduct(product.getCategory().getThumbnail(),context);
                }

            }else{
                // Without a gallery, an empty path is passed as the image.
                holder.setImgProduct("",context);
            }

            String name =product.getName();
            // Names longer than 13 characters are cut; e.g. a 20-character name becomes its first
            // 13 characters plus "...", 16 characters in all, while a null name throws here.
            if(name.length() > 13){
                name = name.substring(0,13) + "...";
            }
            holder.setTxtnameProduct(name);
        }else{
            final CategoryProduct categoryProduct = categorias.get(position);
            try{
                // A failure loading the category thumbnail is swallowed, so the name below is
                // still set.
                holder.setImgProduct(categoryProduct.getThumbnail(),context);
            }catch (Exception e){

            }
            String name =categoryProduct.getName();
            if(name.length() > 13){
                name = name.substring(0,13) + "...";
            }

            holder.setTxtnameProduct(name);

        }


    }

    @Override
    public int getItemCount() {
        try {
            // Counts whichever list the flag selects; a null list gives 0.
            if(forProducts){
                return products.size();
            }else{
                return categorias.size();
            }
        }catch (Exception e){
            return 0;
        }
    }


}
