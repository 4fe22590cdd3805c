/*
 * Shows products in a RecyclerView in one of two row layouts, chosen when each view holder is
 * created from the "ITDisplayDesign" value read through SharedPreferencesUtil. Binding fills the
 * image, like state, a name cut to 30 characters, the description and the formatted price, and
 * sets two flags on the row: a discount when base and current price differ, and a promotion when
 * the product has campaigns. replace installs a new list and redraws all rows.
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
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.viewHolder.ProductViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {
    /**
     * The screen that shows this list.
     */
    Context context;

    public List<Product> products;
    /**
     * Built from the constructor's context and read on each onCreateViewHolder call.
     */
    SharedPreferencesUtil sharedPreferencesUtil;

    public ProductAdapter(Context context) {
        this.context = context;
        this.products = new ArrayList<>();
        sharedPreferencesUtil = new SharedPreferencesUtil(context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        // create a new view; the layout depends on the stored display design
        String view_type = sharedPreferencesUtil.getStringSharedPreference("ITDisplayDesign");
        View v;
        // Only the exact string "GRID" picks product_item; any other value falls to product_item2,
        // and a null value throws from equals. Views already inflated keep their layout, so a new
        // setting applies only to holders created afterwards.
        if(view_type.equals("GRID")){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_item, parent, false);
        }else{
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_item2, parent, false);
        }

        ProductViewHolder vh = new ProductViewHolder(v);
        return vh;
    }

    public void replace(ArrayList<Product> products){
            this.products = products;
            notifyDataSetChanged();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {
        final Product product = products.get(position);
        // A null gallery or a failure reading its main thumbnail hides the image rather than
        // ending the bind.
        if(product.getGallery() != null){
            try{
                holder.setImgProduct(product.getGallery().getMain_image().getThumbnail(),context);
                holder.showImg();
            }catch (Exception e){
                holder.hideImg();
            }

        }else{
            holder.hideImg();
        }
        holder.setImgLike(product.isI_like());
        String name =product.getName();
        // E.g. a 40-character name becomes its first 30 characters plus "...", 33 in all; a name
        // of exactly 30 stays whole.
        if(name.length() > 30){
            name = name.substring(0,30) + "...";
        }
        // A null base price or any parse failure lands in the catch and shows no discount; e.g.
        // base "200" with price "150" marks a discount, while base "150" with price "150" does
        // not.
        try {
            if (!product.getBase_price().isEmpty()) {
                double mbPrice = Double.parseDouble(product.getBase_price());
                double mrealPrice = Double.parseDouble(product.getPrice());
                if (mbPrice != mrealPrice) {
                    holder.withDesc(true);
                } else {
                    holder.withDesc(false);
                }
            } else {
                holder.withDesc(false);
            }
        }catch (Exception e){
            holder.withDesc(false);
        }
        try{
            // A null campaign list throws inside the try and counts as no promotion.
            if(product.getCampaigns().size() > 0){
                holder.withPromo(true);
            }else{
                holder.withPromo(false);
            }
        }catch (Exception e){
            holder.withPromo(false);
        }

        holder.setTxtDescriptionProductList(product.getDescription());
        holder.setTxtnameProduct(name);
        // This parse is outside any try, so a null or non-numeric price ends the bind; " MXN"
        // follows the formatted number.
        holder.setTxtPrice(GenericUtils.getCurrencyNumber(Double.parseDouble(product.getPrice())) + " MXN");
    }

    @Override
    public int getItemCount() {
        try {
            // A null list gives 0 rather than an exception.
            return products.size();
        }catch (Exception e){
            return 0;
        }
    }


}
