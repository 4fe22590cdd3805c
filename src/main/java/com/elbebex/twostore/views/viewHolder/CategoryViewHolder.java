/*
 * Holds one category tile's image and name for a RecyclerView row; the adapter fills both through
 * the two setters.
 */
package com.elbebex.twostore.views.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbebex.twostore.R;
import com.squareup.picasso.Picasso;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    ImageView imgCategory;
    TextView txtCategory;

    public CategoryViewHolder(View v) {
        super(v);
        this.imgCategory = (ImageView) v.findViewById(R.id.imgCategoryItem);
        this.txtCategory = (TextView) v.findViewById(R.id.txtNameCategory);
    }

    /**
     * Shows the placeholder drawable while the image loads; an exception while starting the load
     * is dropped.
     */
    public void setImgCategory(String url, Context ctx){
        try{
            Picasso.with(ctx)
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .into(this.imgCategory);
        }catch (Exception e){
        }
    }

    public void setTxtCategory(String category){
        this.txtCategory.setText(category);
    }

}
