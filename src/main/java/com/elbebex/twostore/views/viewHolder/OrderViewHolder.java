/*
 * Binds one order row: organization name and logo, status, date, payment type, cost, a paid or
 * pending label, and a nested list of the order's products. setProducts inflates one
 * product_order_item row per product into contentOrdersLayout. It clears the container first, so a
 * recycled holder shows only the current order.
 */
package com.elbebex.twostore.views.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrderViewHolder extends RecyclerView.ViewHolder {

    TextView txtOrgOrder;
    TextView txtStatusOrderPending;
    TextView txtDateOrder;
    TextView txtCostOrder;
    TextView txtTypePayment;
    TextView txtPaymentOrder;
    View view;
    LinearLayout ordersLayout;
    ImageView imgOrg;

    public OrderViewHolder(View v) {
        super(v);
        this.view = v;
        this.ordersLayout = (LinearLayout) v.findViewById(R.id.contentOrdersLayout);
        this.txtStatusOrderPending = (TextView) v.findViewById(R.id.txtStatusOrderPending);
        this.txtDateOrder = (TextView) v.findViewById(R.id.txtDateOrder);
        this.txtTypePayment = (TextView) v.findViewById(R.id.txtTypePayment);
        this.txtCostOrder = (TextView) v.findViewById(R.id.txtCostOrder);
        this.txtOrgOrder = (TextView) v.findViewById(R.id.txtOrgOrder);
        this.txtPaymentOrder = (TextView) v.findViewById(R.id.txtPaymentOrder);
        this.imgOrg=(ImageView) v.findViewById(R.id.imgLogoOrgPedido);

    }

    public void setProducts(ArrayList<Product> products, Context ctx) {

        this.ordersLayout.removeAllViews();

        for (Product p : products) {
            // Each product row is a fresh inflation with no parent, added to the container below
            // once it is filled.
            LinearLayout l = (LinearLayout) LinearLayout.inflate(ctx, R.layout.product_order_item, null);

            ImageView imgProductOrderItem = (ImageView) l.findViewById(R.id.imgProductOrderItem);
            TextView txtNameProductOrderItem = (TextView) l.findViewById(R.id.txtNameProductOrderItem);
            TextView txtNumberProductOrderItem = (TextView) l.findViewById(R.id.txtNumberProductOrderItem);

            try {
                
                // Any exception in the main image chain, such as a missing gallery or main image,
                // leaves that row's image empty while the name and quantity are still set.
                Picasso.with(ctx)
                        .load(p.getGallery().getMain_image().getUrl())
                        .into(imgProductOrderItem);
            } catch (Exception e) {}


            // Concatenating with an empty string turns the quantity into text; an int passed to
            // setText directly would be looked up as a resource id.
            txtNumberProductOrderItem.setText(p.getQuantity() + "");
            txtNameProductOrderItem.setText(p.getName());

            this.ordersLayout.addView(l);
        }
    }

    public void setTxtStatusOrderPending(String txtStatusOrderPending) {
        // The label adds its own "Status: " prefix, so callers pass only the status value.
        this.txtStatusOrderPending.setText("Status: " + txtStatusOrderPending);
    }

    public void setTxtOrgOrder(String txtOrgOrder) {
        this.txtOrgOrder.setText(txtOrgOrder);
    }

    /**
     * An exception while starting the load is dropped, and the logo keeps its previous image.
     */
    public void setImgOrg(String url, Context ctx) {
        try {
            Picasso.with(ctx)
                    .load(url)
                    .into(this.imgOrg);
        } catch (Exception e) {
        }
    }


    public void setTxtDateOrder(String txtDateOrder) {
        this.txtDateOrder.setText(txtDateOrder);
    }

    public void setTxtTypePayment(String txtTypePayment) {
        this.txtTypePayment.setText(txtTypePayment);
    }

    public void setTxtCostOrder(String txtCostOrder) {
        this.txtCostOrder.setText(txtCostOrder);
    }

    /**
     * true shows "Pagado" in green and false shows "Pendiente de pago" in red. Both branches set
     * text and color, so a recycled row never keeps the other state's color.
     */
    public void setTxtPaymentOrder(boolean pagado) {
        if (pagado) {
            this.txtPaymentOrder.setText("Pagado");
            this.txtPaymentOrder.setTextColor(Color.GREEN);
        } else {
            this.txtPaymentOrder.setText("Pendiente de pago");
            this.txtPaymentOrder.setTextColor(Color.RED);
        }
    }

}
