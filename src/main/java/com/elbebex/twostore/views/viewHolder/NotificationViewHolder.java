/*
 * Holds one notification row: a title, a date, and an arrow label shown or hidden from a promo
 * string.
 */
package com.elbebex.twostore.views.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elbebex.twostore.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    TextView txttitleNoti;
    TextView txtDateNoti;
    TextView txtgoPromo;

    public NotificationViewHolder(View v) {
        super(v);
        this.txttitleNoti=(TextView)v.findViewById(R.id.txttitleNoti);
        this.txtDateNoti=(TextView)v.findViewById(R.id.txtDateNoti);
        this.txtgoPromo=(TextView)v.findViewById(R.id.txtgoPromo);
    }

    public void setTitle(String txtTitle) {
        this.txttitleNoti.setText(txtTitle);
    }

    public void setTxtDateNoti(String dateNoti) {
        this.txtDateNoti.setText(dateNoti);
    }

    /**
     * Only the exact string "0" hides the arrow. Any other value, including an empty string, shows
     * it, and null throws a NullPointerException.
     */
    public void showhideArrow(String promo) {
        if(promo.equals("0")){
            this.txtgoPromo.setVisibility(View.GONE);
        }else{
            this.txtgoPromo.setVisibility(View.VISIBLE);
        }
    }
}
