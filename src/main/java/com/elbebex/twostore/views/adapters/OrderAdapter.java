/*
 * Shows orders in a RecyclerView: replace installs a list of Order objects and redraws, and each
 * bound row is filled with the order's date, status text, payment method name, formatted payment
 * amount, paid flag, products, and its organization's name and logo.
 */
package com.elbebex.twostore.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbebex.twostore.BO.Order;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.views.viewHolder.OrderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> {
    /**
     * The screen that shows this list.
     */
    Context context;

    /**
     * Public and held by reference; starts empty so the count is 0 until replace.
     */
    public List<Order> orders;


    public OrderAdapter(Context context) {
        this.context = context;
        this.orders = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item, parent, false);
        OrderViewHolder vh = new OrderViewHolder(v);
        return vh;
    }

    public void replace(ArrayList<Order> ordersNew){
        this.orders = ordersNew;
        this.notifyDataSetChanged();
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(OrderViewHolder holder, final int position) {
        final Order order = orders.get(position);


        // No step here is guarded: a null payment method or organization makes its chained getter
        // throw during the bind.
        holder.setTxtDateOrder(order.getDate());
        holder.setTxtStatusOrderPending(order.getStrStatus());
        holder.setTxtTypePayment(order.getPayment_method().getName());
        // The amount goes through GenericUtils.getCurrencyNumber, the same formatter the product
        // lists use for prices.
        holder.setTxtCostOrder(GenericUtils.getCurrencyNumber((order.getPayment_amount())));
        holder.setTxtPaymentOrder(order.is_paid());
        // Passes the order's product list and the context on to the holder.
        holder.setProducts(order.getProducts(),context);
        holder.setTxtOrgOrder(order.getOrganization().getOrganization_name());
        holder.setImgOrg(order.getOrganization().getOrganization_logo(),context);

    }

    @Override
    public int getItemCount() {
        try {
            // Returns 0 when the list is null instead of throwing.
            return orders.size();
        }catch (Exception e){
            return 0;
        }
    }


}
