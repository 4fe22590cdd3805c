/*
 * Binds one selectable classifier option: a name, a price, an optional description, and a preview.
 * The preview is either an image loaded from a URL or a solid color swatch. classifierSelected
 * recolors the whole row to mark the current choice.
 */
package com.elbebex.twostore.views.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbebex.twostore.R;
import com.squareup.picasso.Picasso;

public class OrgClassifierViewHolder extends RecyclerView.ViewHolder {

    TextView txtNameOrgClassifier;
    TextView txtPriceOrgClassifier;
    TextView txtDescriptionOrgClass;
    View v;
    ImageView imgOrgClassifier;

    public OrgClassifierViewHolder(View v) {
        super(v);
        this.txtNameOrgClassifier = (TextView) v.findViewById(R.id.txtNameOrgClassifier);
        this.txtPriceOrgClassifier = (TextView) v.findViewById(R.id.txtPriceOrgClassifier);
        this.txtDescriptionOrgClass = (TextView) v.findViewById(R.id.txtDescriptionOrgClass);
        this.imgOrgClassifier = (ImageView) v.findViewById(R.id.imgOrgClassifier);
        this.v = v;
    }

    /**
     * Paints the whole item view, primaryApp when selected and primary_white otherwise, so calling
     * it on every bind also clears a recycled row's highlight.
     */
    public void classifierSelected(boolean selected) {
        if (selected) {
            this.v.setBackgroundColor(v.getResources().getColor(R.color.primaryApp));
        } else {
            this.v.setBackgroundColor(v.getResources().getColor(R.color.primary_white));
        }
    }

    public void setTxtNameOrgClassifier(String txtNameOrgClassifier) {
        this.txtNameOrgClassifier.setText(txtNameOrgClassifier);
    }

    public void setTxtPriceOrgClassifier(String txtPriceOrgClassifier) {
        this.txtPriceOrgClassifier.setText(txtPriceOrgClassifier);
    }

    public void setTxtDescriptionOrgClass(String txtDescriptionOrgClass) {

        // An empty description hides the view and any other text shows it; null would throw at
        // isEmpty.
        if(txtDescriptionOrgClass.isEmpty()){
            this.txtDescriptionOrgClass.setVisibility(View.GONE);
        }else{
            this.txtDescriptionOrgClass.setVisibility(View.VISIBLE);
        }
        this.txtDescriptionOrgClass.setText(txtDescriptionOrgClass);
    }

    /**
     * displayColor holds an image URL when is_display_image is true and a color string otherwise;
     * null hides the preview in both cases.
     */
    public void setImgOrgClassifier(String displayColor, Context ctx,boolean is_display_image) {

        if (displayColor == null) {
            this.imgOrgClassifier.setVisibility(View.GONE);
        } else {
            this.imgOrgClassifier.setVisibility(View.VISIBLE);
            if (is_display_image) {
                Picasso.with(ctx).load(displayColor).into(this.imgOrgClassifier);
            } else {
                try {
                    // A recycled row drops the image of an earlier option, which would cover the
                    // swatch.
                    Picasso.with(ctx).cancelRequest(this.imgOrgClassifier);
                    this.imgOrgClassifier.setImageDrawable(null);
                    // Color.parseColor accepts forms such as "#FF0000". An unparsable string
                    // throws, and the catch then hides the preview.
                    this.imgOrgClassifier.setBackgroundColor(Color.parseColor(displayColor));

                } catch (Exception e) {
                    e.printStackTrace();
                    this.imgOrgClassifier.setVisibility(View.GONE);
                }
            }
        }


    }
}
