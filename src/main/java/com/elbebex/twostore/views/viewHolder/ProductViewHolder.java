/*
 * Holds the views of one product row in a RecyclerView list and gives the adapter setters to fill
 * them. The constructor looks up each view once and saves the price text's colours before anything
 * can change them, so withDesc can later restore them. Visibility and colour must be set again on
 * every bind, because a recycled holder keeps whatever state its last row left. The description
 * view may be missing from the layout, and the calls that touch it or load the image swallow their
 * exceptions.
 */
package com.elbebex.twostore.views.viewHolder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbebex.twostore.Application.AppTwoStore;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.RoundedTransformation;
import com.squareup.picasso.Picasso;

public class ProductViewHolder extends RecyclerView.ViewHolder {
    TextView txtnameProduct, txtPrice,txtDescriptionProductList;
    ImageView imgLike, imgnoLike, imgProduct,imgDesc;
    // The layout's price colour, which a row without a discount goes back to.
    ColorStateList priceColors;

    public ProductViewHolder(View itemView) {
        super(itemView);
        txtnameProduct = (TextView) itemView.findViewById(R.id.txtNameProduct);
        txtPrice = (TextView) itemView.findViewById(R.id.txtPriceProduct);
        // This must run here, before any withDesc call recolours the price, so the saved value is
        // the colour set the layout defined.
        priceColors = txtPrice.getTextColors();
        try {
            // findViewById returns null when the layout has no view with this id, so the field can
            // stay null; setTxtDescriptionProductList handles that with its own catch.
            txtDescriptionProductList = (TextView) itemView.findViewById(R.id.txtDescriptionProductList);
        } catch (Exception e) {

        }
        imgLike = (ImageView) itemView.findViewById(R.id.imgLike);
        imgnoLike = (ImageView) itemView.findViewById(R.id.imgnoLike);
        imgProduct = (ImageView) itemView.findViewById(R.id.imgProduct);
        imgDesc = (ImageView) itemView.findViewById(R.id.imgDesc);

    }

    public void setTxtnameProduct(String txtnameProduct) {
        this.txtnameProduct.setText(txtnameProduct);
    }

    public void setTxtPrice(String txtPrice) {
        this.txtPrice.setText(txtPrice);
    }

    /**
     * Exactly one of imgLike and imgnoLike is shown; the other is GONE, so it takes no space in
     * the row.
     */
    public void setImgLike(boolean isLike) {
        if (isLike) {
            imgLike.setVisibility(View.VISIBLE);
            imgnoLike.setVisibility(View.GONE);
        } else {
            imgLike.setVisibility(View.GONE);
            imgnoLike.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A discount shows the price in the like colour; no discount restores the layout's colour.
     */
    public void withDesc(boolean isDesc){
        if (isDesc){
            imgDesc.setVisibility(View.VISIBLE);
            txtPrice.setTextColor(AppTwoStore.getSugarContext().getResources().getColor(R.color.colorLike));
        }else {
            imgDesc.setVisibility(View.GONE);
            txtPrice.setTextColor(priceColors);
        }
    }

    /**
     * This toggles the same imgDesc view as withDesc but never touches the price colour, so the
     * text keeps whatever colour the last withDesc call on this holder set.
     */
    public void withPromo(boolean isPromo){
        if (isPromo){
            imgDesc.setVisibility(View.VISIBLE);
        }else {
            imgDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Picasso loads the image asynchronously into imgProduct, showing the placeholder drawable
     * until it arrives and applying RoundedTransformation with the arguments given; an exception
     * while building or starting the request is caught and ignored, so binding carries on.
     */
    public void setImgProduct(String url, Context context) {
        try {
            Picasso.with(context)
                    .load(url)
                    .transform(new RoundedTransformation(25, 5))
                    .placeholder(R.drawable.placeholder)
                    .into(imgProduct);
        } catch (Exception e) {

        }
    }

    /**
     * GONE also removes the image's space from the layout; because holders are recycled, a later
     * row that needs the image must call showImg.
     */
    public void hideImg(){
        imgProduct.setVisibility(View.GONE);
    }

    public void showImg(){
        imgProduct.setVisibility(View.VISIBLE);
    }

    /**
     * When the layout has no description view, the field is null and the NullPointerException from
     * setText is caught, so the call does nothing for such rows.
     */
    public void setTxtDescriptionProductList(String description){
        try {
            txtDescriptionProductList.setText(description);
        } catch (Exception e) {

        }
    }
}
