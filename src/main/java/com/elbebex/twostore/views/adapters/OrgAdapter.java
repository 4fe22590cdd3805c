/*
 * Lists organizations in a RecyclerView; each row shows the logo when one exists, the name, an
 * "activity/specialization" line and icons set from four boolean flags on the organization.
 * replace installs a new list by reference and redraws every row.
 */
package com.elbebex.twostore.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbebex.twostore.BO.Organization;
import com.elbebex.twostore.R;
import com.elbebex.twostore.views.viewHolder.OrgViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OrgAdapter extends RecyclerView.Adapter<OrgViewHolder> {
    /**
     * Static, so every instance shares it and it holds the context from the most recent
     * constructor call.
     */
    static Context context;

    public List<Organization> organizations;

    public OrgAdapter(Context context) {
        this.context = context;
        this.organizations = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public OrgViewHolder onCreateViewHolder(ViewGroup parent,
                                            int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.organization_item, parent, false);
        OrgViewHolder vh = new OrgViewHolder(v);
        return vh;
    }

    public void replace(ArrayList<Organization> orgs){
        this.organizations = orgs;
        notifyDataSetChanged();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(OrgViewHolder holder, final int position) {
        final Organization organization = organizations.get(position);


        // Only a null logo hides the image; an empty string still counts as present and is passed
        // to the holder.
        if(organization.getOrganization_logo() != null){
            holder.setImgOrgItem(organization.getOrganization_logo(),context);
            holder.showImgOrg(true);
        }else{
            holder.showImgOrg(false);
        }
        holder.setTxtNameOrgItem(organization.getOrganization_name());
        // Joined with a slash; e.g. activity "Food" and specialization "Bakery" give
        // "Food/Bakery", and a null part prints as "null".
        holder.setTxtDescriptionOrgItem(organization.getOrganization_activity()+"/"+organization.getOrganization_specialization());
        // Passes the parcel, pickup, localized shipping and availability flags in that order,
        // which the holder's parameters must follow.
        holder.setIcons(organization.isOrganization_parcel_shipping(),organization.isOrganization_ipickup_shipping(),organization.isOrganization_localized_shipping(),organization.isOrganization_available());
    }

    @Override
    public int getItemCount() {
        try {
            // A null list gives 0 rather than an exception.
            return organizations.size();
        }catch (Exception e){
            return 0;
        }
    }


}
