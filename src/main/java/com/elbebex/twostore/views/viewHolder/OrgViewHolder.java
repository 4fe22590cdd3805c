/*
 * Binds one organization row: name, description, rounded logo, and either a closed label or icons
 * for the delivery options it offers. setIcons switches between the open and closed states, so it
 * sets every icon and the label on each call.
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

public class OrgViewHolder extends RecyclerView.ViewHolder {


    TextView txtNameOrgItem;
    TextView txtDescriptionOrgItem;
    TextView txtCloseOrg;
    ImageView imgOrgItem;
    /**
     * Delivery icons, found as imgBox, imgShop and imgMoto. setIcons is the only place here that
     * shows or hides them.
     */
    ImageView parcel_shipping, ipickup_shipping, localized_shipping;

    public OrgViewHolder(View v) {
        super(v);
        this.txtNameOrgItem = (TextView) v.findViewById(R.id.txtNameOrgItem);
        this.txtDescriptionOrgItem = (TextView) v.findViewById(R.id.txtDescriptionOrgItem);
        this.txtCloseOrg = (TextView) v.findViewById(R.id.txtCloseOrg);
        this.imgOrgItem = (ImageView) v.findViewById(R.id.imgOrgItem);
        this.parcel_shipping = (ImageView) v.findViewById(R.id.imgBox);
        this.ipickup_shipping = (ImageView) v.findViewById(R.id.imgShop);
        this.localized_shipping = (ImageView) v.findViewById(R.id.imgMoto);
    }

    public void setTxtNameOrgItem(String txtNameOrgItem) {
        this.txtNameOrgItem.setText(txtNameOrgItem);
    }

    /**
     * Loads the logo with rounded corners through RoundedTransformation.
     */
    public void setImgOrgItem(String url, Context ctx) {
        Picasso.with(ctx)
                .load(url)
                .transform(new RoundedTransformation(50, 5))
                .into(imgOrgItem);
    }

    public void showImgOrg(boolean show) {
        if (!show) {
            this.imgOrgItem.setVisibility(View.GONE);
        } else {
            this.imgOrgItem.setVisibility(View.VISIBLE);
        }
    }

    public void setTxtDescriptionOrgItem(String txtDescriptionOrgItem) {
        this.txtDescriptionOrgItem.setText(txtDescriptionOrgItem);
    }

    /**
     * When open, it hides the closed label and shows each icon only if its flag is true. When
     * closed, it shows the label and hides all three icons whatever the flags say, so open = false
     * with pickup = true still shows no pickup icon. Each branch sets all four views, so no state
     * carries over from a recycled row.
     */
    public void setIcons(boolean paquetería, boolean pickup, boolean localized, boolean open) {

        if (open) {
            this.txtCloseOrg.setVisibility(View.GONE);

            if (paquetería) {
                this.parcel_shipping.setVisibility(View.VISIBLE);
            } else {
                this.parcel_shipping.setVisibility(View.GONE);
            }
            if (pickup) {
                this.ipickup_shipping.setVisibility(View.VISIBLE);
            } else {
                this.ipickup_shipping.setVisibility(View.GONE);
            }

            if (localized) {
                this.localized_shipping.setVisibility(View.VISIBLE);
            } else {
                this.localized_shipping.setVisibility(View.GONE);
            }
        } else {
            this.localized_shipping.setVisibility(View.GONE);
            this.ipickup_shipping.setVisibility(View.GONE);
            this.parcel_shipping.setVisibility(View.GONE);
            this.txtCloseOrg.setVisibility(View.VISIBLE);
        }


    }


}
