/*
 * Holds a product row in a coupon's product list: the product name and a rounded image that can be
 * hidden.
 */
package com.elbebex.twostore.views.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.RoundedTransformation;
import com.squareup.picasso.Picasso;

public class CuponProductViewHolder extends RecyclerView.ViewHolder {

    TextView txtnameProduct;
    View view;
    ImageView imgProduct;

    public CuponProductViewHolder(View v) {
        super(v);
        this.txtnameProduct = (TextView) v.findViewById(R.id.txtNameProduct);
        this.imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
        this.view=v;
    }

    public void setTxtnameProduct(String txtnameProduct) {
        this.txtnameProduct.setText(txtnameProduct);
    }

    /**
     * Loads the image with rounded corners and a placeholder. If starting that load throws, it
     * loads the bundled logosplash drawable with the same rounding instead, so the row still shows
     * an image. An exception in that fallback is not caught and leaves the method.
     */
    public void setImgProduct(String path, Context context){
        try{
            Picasso.with(context)
                    .load(path)
                    .transform(new RoundedTransformation(25, 5))
                    .placeholder(R.drawable.placeholder)
                    .into(this.imgProduct);
        }catch (Exception e) {
            Picasso.with(context)
                    .load(R.drawable.logosplash)
                    .transform(new RoundedTransformation(25, 5))
                    .into(this.imgProduct);
        }
    }

    /**
     * GONE also frees the image's space in the row.
     */
    public void showImgProduc(boolean show) {
        if(show) {
            this.imgProduct.setVisibility(View.VISIBLE);
        }else {
            this.imgProduct.setVisibility(View.GONE);
        }
    }
}
