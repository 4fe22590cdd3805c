/*
 * Lists coupon campaigns in a RecyclerView: replace stores a list of Campaign objects and redraws,
 * and each bound row shows the campaign image, the campaign name, the organization's name and the
 * discount's applicable type.
 */
package com.elbebex.twostore.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbebex.twostore.BO.Campaign;
import com.elbebex.twostore.R;
import com.elbebex.twostore.views.viewHolder.CouponViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponViewHolder> {
    /**
     * Static, so every instance shares it and it holds the context passed to the most recent
     * constructor call.
     */
    static Context context;

    /**
     * Starts empty and is swapped wholesale by replace; the adapter keeps the caller's list
     * itself.
     */
    public List<Campaign> cupons;

    public CouponAdapter(Context context) {
        this.context = context;
        this.cupons = new ArrayList<>();
    }

    public void replace(ArrayList<Campaign> couponsN){
        this.cupons = couponsN;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_coupon_item, parent, false);
        CouponViewHolder vh = new CouponViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(CouponViewHolder holder, final int position) {
        final Campaign cupon = cupons.get(position);




        // None of these steps is guarded: a campaign with a null organization or null discount
        // makes its chained getter throw during the bind.
        holder.setImgEmpresa(cupon.getCampaign_image(),context);
        holder.setTxtNameCupon(cupon.getCampaign_name());
        holder.setTxtTitleCupon(cupon.getOrganization().getOrganization_name());
        holder.setTxtAplicapara(cupon.getCampaign_discount().getApplicable_type());

    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rather than an exception.
        try {
            return cupons.size();
        }catch (Exception e){
            return 0;
        }
    }


}
