/*
 * Holds one favorite-product row with a title, a price and an image loaded by Picasso.
 */
package com.elbebex.twostore.views.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbebex.twostore.R;
import com.squareup.picasso.Picasso;

public class FavoriteViewHolder extends RecyclerView.ViewHolder {

    ImageView imgFavorite;
    TextView txtTitle;
    TextView txtPrice;

    public FavoriteViewHolder(View v) {
        super(v);
        this.imgFavorite = (ImageView) v.findViewById(R.id.imgFavoriteItem);
        this.txtPrice = (TextView) v.findViewById(R.id.txtPriceFavoriteItem);
        this.txtTitle = (TextView) v.findViewById(R.id.txtTitleFavoriteItem);
    }

    public void setTxtTitle(String txtTitle) {
        this.txtTitle.setText(txtTitle);
    }

    public void setTxtPrice(String txtPrice) {
        this.txtPrice.setText(txtPrice);
    }

    /**
     * A URL that can't be loaded, such as an empty one, leaves the row without an image rather
     * than with a recycled row's.
     */
    public void setImgFavorite(String url, Context ctx) {
        try{
            Picasso.with(ctx)
                    .load(url)
                    .into(this.imgFavorite);
        }catch (Exception e){
            // Cancelling first stops a request started by an earlier bind of this recycled view
            // from filling it after it is cleared.
            Picasso.with(ctx).cancelRequest(this.imgFavorite);
            this.imgFavorite.setImageDrawable(null);
        }
    }

}
