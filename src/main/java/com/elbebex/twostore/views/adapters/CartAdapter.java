/*
 * Feeds cart rows to a RecyclerView: replace swaps in a product list and redraws every row, and
 * onBindViewHolder fills each recycled CartViewHolder from the Product at its position. Prices
 * arrive as strings, are parsed to doubles, formatted by GenericUtils.getCurrencyNumber and
 * compared to decide which extra price lines show. The listener given at construction is passed to
 * every row together with its product and position.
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
import com.elbebex.twostore.views.viewHolder.CartViewHolder;
import com.elbebex.twostore.ws.core.WebServiceProtocolCart;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartViewHolder> {
    /**
     * The screen that shows this list.
     */
    Context context;

    /**
     * Starts empty so getItemCount returns 0 before the first replace; replace stores the caller's
     * list by reference, so later edits to that list reach the screen only after another notify
     * call.
     */
    public List<Product> products = new ArrayList<>();
    private int lastPosition = -1;
    WebServiceProtocolCart listener;

    public CartAdapter(Context context,WebServiceProtocolCart listener) {
        this.context = context;
        this.listener = listener;
        products = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_item, parent, false);
        CartViewHolder vh = new CartViewHolder(v);
        return vh;
    }
    /**
     * Redraws every row, since notifyDataSetChanged gives the RecyclerView no finer description of
     * what changed.
     */
    public void replace(ArrayList<Product> cart){
        products = cart;
        notifyDataSetChanged();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(CartViewHolder holder, final int position) {
        // The position comes from the RecyclerView and stays below getItemCount, so it indexes the
        // current list directly.
        final Product product = products.get(position);

        holder.setTxtTitle(product.getName());
        if(product.getGallery() != null){
            // Any exception while reading the main image thumbnail, such as a null main image in
            // the chained call, hides the image instead of ending the bind.
            try{
                holder.setImgCart(product.getGallery().getMain_image().getThumbnail(),context);
                holder.showCartImg(true);
            }catch (Exception e){
                holder.showCartImg(false);
            }

        }else{
            holder.showCartImg(false);
        }
        // A null or non-numeric price string makes parseDouble throw out of this bind, since none
        // of these parses is inside a try.
        double mprice = Double.parseDouble(product.getPrice());
        double mPrecioUnidad =  Double.parseDouble(product.getUnit_price());
        double mPrecioBase = Double.parseDouble(product.getBase_price());

        String price = GenericUtils.getCurrencyNumber(mprice);
        String priceunit = GenericUtils.getCurrencyNumber(mPrecioUnidad);
        String priceBase = GenericUtils.getCurrencyNumber(mPrecioBase);

        // The unit price is the main line; e.g. unit 150.0 and price 120.0 show both lines, while
        // equal values hide the final price.
        holder.setTxtPrice("MXN "+priceunit);
        // A final price shows only when it differs from the unit price; otherwise a recycled row
        // hides an older row's final price.
        if(mPrecioUnidad != mprice){
            holder.setTxtFinalPrice("MXN "+price);
        } else {
            holder.itemView.findViewById(R.id.txtFinalPrice).setVisibility(View.GONE);
        }

        // The base price is shown without the MXN prefix and only when it differs from the price;
        // e.g. base 200 with price 150 shows it, base 150 with price 150 hides it.
        if(mPrecioBase != mprice){
            holder.setTxtOriginalPrice(priceBase);
        } else {
            holder.itemView.findViewById(R.id.txtOriginalPrice).setVisibility(View.GONE);
        }
        // The product and its bind-time position go to the row together with the listener, so the
        // row's actions have both.
        holder.setActions(context,listener,product,position);
        holder.setClassifiers(product.getSelected_classifiers(),context);
        // A null comment makes isEmpty throw, which the empty catch swallows; an empty comment is
        // skipped in the same way, and neither reaches setUserComment.
        try{
            if(!product.getUser_comment().isEmpty()){
                holder.setUserComment(product.getUser_comment(),context);
            }
        }catch (Exception e){

        }
        // The quantity becomes text by string concatenation.
        holder.setTxtAmount(product.getQuantity()+"");
    }

    @Override
    public int getItemCount() {
        // The catch returns 0 when the list is null, such as after replace(null), instead of
        // throwing.
        try {
            return products.size();
        }catch (Exception e){
            return 0;
        }

    }
}
