/*
 * Shows the options of an organization's item in a RecyclerView, each row with a name,
 * description, optional price, selected state and either a thumbnail or a color code as its image.
 * replace installs a new list and redraws; each bind sets the price, selection and image again
 * before deciding what to show, so a recycled row does not keep an earlier option's values.
 */
package com.elbebex.twostore.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbebex.twostore.BO.OrgClassifier;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.views.viewHolder.OrgClassifierViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OrgClassifierAdapter extends RecyclerView.Adapter<OrgClassifierViewHolder> {
    /**
     * The screen that shows this list.
     */
    Context context;

    /**
     * Public, starts empty and is swapped wholesale by replace.
     */
    public List<OrgClassifier> orgClassifiers;

    public OrgClassifierAdapter(Context context) {
        this.context = context;
        this.orgClassifiers = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public OrgClassifierViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.org_classifier_item, parent, false);
        OrgClassifierViewHolder vh = new OrgClassifierViewHolder(v);
        return vh;
    }

    public void replace(ArrayList<OrgClassifier> orgClassifiers){
            this.orgClassifiers = orgClassifiers;
            notifyDataSetChanged();
    }
    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(OrgClassifierViewHolder holder, final int position) {
        final OrgClassifier orgClassifier = orgClassifiers.get(position);

        holder.setTxtNameOrgClassifier(orgClassifier.getName());
        try{
            // If setting the description throws, the row gets an empty description instead.
            holder.setTxtDescriptionOrgClass(orgClassifier.getDescription());
        }catch (Exception e){
            holder.setTxtDescriptionOrgClass("");
        }

            String price = orgClassifier.getPrice();

            // Cleared first, so a recycled row keeps no earlier option's price.
            holder.setTxtPriceOrgClassifier("");
            try {
                // A zero price is blanked so no price is shown; a null or non-numeric price is
                // silently skipped.
                if(Double.parseDouble(price) == 0){
                    price = "";
                }
                // E.g. "0.00" is blanked and nothing more is set, while "25.5" is parsed again and
                // shown formatted.
                if(!price.isEmpty()){
                    holder.setTxtPriceOrgClassifier(GenericUtils.getCurrencyNumber(Double.parseDouble(price)));
                }
            }catch (Exception e){

            }

        // Selection is set on every bind, true or false, so a recycled row never keeps another
        // option's state.
        if(orgClassifier.isSelected()){
            holder.classifierSelected(true);
        }else{
            holder.classifierSelected(false);
        }

        // Called with null before any thumbnail or color code, so a row with neither ends with
        // this null call as its last image setting.
        holder.setImgOrgClassifier(null,context,false);

        // Choice order: a non-empty thumbnail wins and is passed with true; otherwise a non-empty
        // color code is passed with false; null or empty in both leaves only the earlier null
        // call. E.g. an empty thumbnail with a color code present uses the color code.
        if(orgClassifier.getThumbnail() == null){
                if(orgClassifier.getColorCode() == null){

                }else{
                    if(orgClassifier.getColorCode().isEmpty()){

                    }else{
                        holder.setImgOrgClassifier(orgClassifier.getColorCode(),context,false);
                    }
                }
        }else{
                if(orgClassifier.getThumbnail().isEmpty()){
                    if(orgClassifier.getColorCode() == null){

                    }else{
                        if(orgClassifier.getColorCode().isEmpty()){

                        }else{
                            holder.setImgOrgClassifier(orgClassifier.getColorCode(),context,false);
                        }
                    }
                }else{
                    holder.setImgOrgClassifier(orgClassifier.getThumbnail(),context,true);
                }
        }

    }

    @Override
    public int getItemCount() {
        try {
            // Returns 0 when the list is null instead of throwing.
            return orgClassifiers.size();
        }catch (Exception e){
            return 0;
        }
    }


}
