/*
 * Binds one shopping-cart row and turns its taps into cart requests. The constructor caches the
 * row's views and hides both discount prices. The adapter then fills text, image and prices
 * through the setters, builds the option list with setClassifiers followed by setUserComment, and
 * calls setActions with the row's product and position. A tap either goes back to the listener
 * through extraAction with a string key, or builds a JSON request from the stored config plus the
 * product's ids. That request goes out through a new WSCartProduct, which is given the same
 * listener, to add one unit, remove one unit or remove the row's whole quantity.
 */
package com.elbebex.twostore.views.viewHolder;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.BO.OrgClassifier;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.ws.WSCartProduct;
import com.elbebex.twostore.ws.core.WebServiceProtocolCart;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CartViewHolder extends RecyclerView.ViewHolder {
    TextView txtTitle;
    TextView txtPrice;
    TextView txtQuantity;
    /**
     * Supplies the base request for every cart call: getConfigJson for the two remove paths and
     * getConfig for addCart. One instance is created per holder and reused across binds.
     */
    DAOConfig daoConfig;
    LinearLayout contentClassifiers;
    private TextView txtFinalPrice,txtOriginalPrice;
    ImageView imgCart;
    ImageView imgDelete;
    private ImageView addItem;
    private ImageView removeItem;
    LinearLayout layoutDetail;
    private ProgressDialog pDialog;

    public CartViewHolder(View v) {
        super(v);

        imgCart = (ImageView) v.findViewById(R.id.imgCartItem);
        txtPrice = (TextView) v.findViewById(R.id.txtPriceCartItem);
        txtTitle = (TextView) v.findViewById(R.id.txtTitleCartItem);
        txtQuantity = (TextView) v.findViewById(R.id.txtAmountCartItem);
        imgDelete = (ImageView) v.findViewById(R.id.deleteItemCart);
        layoutDetail=(LinearLayout) v.findViewById(R.id.layoutDetail);
        addItem=(ImageView)v.findViewById(R.id.addItemCart);
        removeItem=(ImageView)v.findViewById(R.id.removeItemCart);
        txtFinalPrice=(TextView)v.findViewById(R.id.txtFinalPrice);
        txtOriginalPrice=(TextView)v.findViewById(R.id.txtOriginalPrice);
        // Both discount prices start hidden and only show once their setter is called; CartAdapter
        // hides them again for a row without a discount, so it shows just txtPrice.
        txtFinalPrice.setVisibility(View.GONE);
        txtOriginalPrice.setVisibility(View.GONE);

        contentClassifiers = (LinearLayout) v.findViewById(R.id.contentClassifiers);
        daoConfig = new DAOConfig();

        txtTitle.setTypeface(null,Typeface.BOLD);

    }
    /**
     * Replaces all five click listeners on each call, and each listener captures this bind's
     * product and position. It must therefore run on every bind, or a recycled row would act on
     * the product it showed before. The row body and the image both ask the listener to open the
     * product detail for position.
     */
    public void setActions(final Context ctx, final WebServiceProtocolCart listener,final Product p,final int position ){

        layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.extraAction("goProductDetalle",position);
            }
        });
        imgCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.extraAction("goProductDetalle",position);
            }
        });

        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress key reaches the listener before the request starts, so progress can
                // show while the web call runs. The key strings must match what the listener
                // checks.
                listener.extraAction("showProgressAdd",null);
                addCart(ctx,p,listener);
            }
        });

        removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.extraAction("showProgressDel",null);
                removeCart(ctx,p,listener);

            }
        });

        this.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same progress key as the minus button, since both lead to a remove
                // request; this one differs only in the quantity it sends.
                listener.extraAction("showProgressDel",null);
                try {
                JSONObject config = daoConfig.getConfigJson();
                WSCartProduct wsProduct = new WSCartProduct(listener, ctx);

                String clasificadores = "";
                // Joins the selected classifier ids with commas and no trailing comma. For ids 4,
                // 7 and 9, total is 3: a comma follows i = 1 and i = 2 but not i = 3, giving
                // "4,7,9". An empty selection sends an empty string.
                int total = p.getSelected_classifiers().size();
                int i = 1;
                for (OrgClassifier orgClassifier : p.getSelected_classifiers()) {
                    clasificadores += orgClassifier.getId();
                    if (i < total) {
                        clasificadores += ",";
                    }
                    i++;
                }
                Log.d("clasificadores",clasificadores);

                //configuración para clasificadores y producto

                try{
                    config.put("user_comment",p.getUser_comment());
                }catch (Exception e){    }

                config.put("org_classifiers", clasificadores);
                config.put("product_id", p.getIdProduct());
                // size_id and color_id are sent only when the product has them; otherwise the keys
                // are left out.
                if (p.getSize() != null) {
                    config.put("size_id", p.getSize().getId());
                }
                if (p.getColor() != null) {
                    config.put("color_id", p.getColor().getId());
                }

                // Asks to remove the product's whole quantity, unlike removeCart, which sends 1.
                config.put("quantity", p.getQuantity());
                wsProduct.removeCart(config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
        });

        }

    /**
     * Builds the same payload as the delete button, with the same classifier joining and optional
     * size and color, but fixes quantity at 1. Each tap of the minus button therefore removes one
     * unit.
     */
    public void removeCart(Context ctx,Product p,WebServiceProtocolCart listener){
        try {
            JSONObject config = daoConfig.getConfigJson();
            WSCartProduct wsProduct = new WSCartProduct(listener, ctx);

            String clasificadores = "";
            int total = p.getSelected_classifiers().size();
            int i = 1;
            for (OrgClassifier orgClassifier : p.getSelected_classifiers()) {
                clasificadores += orgClassifier.getId();
                if (i < total) {
                    clasificadores += ",";
                }
                i++;
            }
            Log.d("clasificadores",clasificadores);

            //configuración para clasificadores y producto
            config.put("org_classifiers", clasificadores);
            config.put("product_id", p.getIdProduct());
            try{
                config.put("user_comment",p.getUser_comment());
            }catch (Exception e){    }
            if (p.getSize() != null) {
                config.put("size_id", p.getSize().getId());
            }
            if (p.getColor() != null) {
                config.put("color_id", p.getColor().getId());
            }

            config.put("quantity", 1);
            wsProduct.removeCart(config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the remove paths, turns the Config object into JSON with Gson, so the request carries
     * Config's serialized fields, and it sends no size_id or color_id. The outer catch also keeps
     * failures outside the JSON work, such as from getConfig or the WSCartProduct constructor,
     * from reaching the click handler.
     */
    public void addCart(Context ctx,Product p,WebServiceProtocolCart listener){
        try{
            Config c =  daoConfig.getConfig();
            Gson gson = new Gson();
            String clasificadores="";
            WSCartProduct wsProduct = new WSCartProduct(listener, ctx);

            try {
                JSONObject config = new JSONObject(gson.toJson(c));

                config.put("product_id", p.getIdProduct());

                //concatenar id´s
                for(OrgClassifier orgClassifier:p.getSelected_classifiers()){
                    // Appends a comma after every id, then cuts the last character: ids 4 and 7
                    // give "4,7," and then "4,7". The isEmpty check keeps an empty selection at
                    // "", where substring(0, -1) would throw.
                    clasificadores+= orgClassifier.getId()+",";
                }

                if(!clasificadores.isEmpty()){
                    clasificadores=clasificadores.substring(0,clasificadores.length()-1);
                }

                try{
                    config.put("user_comment",p.getUser_comment());
                }catch (Exception e){    }

                    // Always one unit per tap of the plus button.
                    config.put("quantity", 1);
                    config.put("org_classifiers", clasificadores);


                    wsProduct.addCart(config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the container first because the holder is recycled, then adds one horizontal row per
     * classifier. Each row has a bold "group name: " label from o.getClassifier() and the option
     * name as its value. An empty list leaves the container empty.
     */
    public void setClassifiers(ArrayList<OrgClassifier> orgClassifiers, Context ctx){
        this.contentClassifiers.removeAllViews();

        for(OrgClassifier o : orgClassifiers){
                     //contenedor principal
            LinearLayout layout= new LinearLayout(ctx);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

                    //label
            TextView txtLabel = new TextView(ctx);
            txtLabel.setTypeface(null,Typeface.BOLD);
            txtLabel.setText(o.getClassifier().getName()+": ");
            //valor
            TextView txtValue = new TextView(ctx);
            txtValue.setText(o.getName());

            //crear fila
            layout.addView(txtLabel);layout.addView(txtValue);

            //agregar al contenedor de classifiers
            this.contentClassifiers.addView(layout);

        }
    }
    /**
     * Appends a "Comentario: " row to the same container without clearing it, so in each bind it
     * must run after setClassifiers. Called first, its row gets removed; called twice, it adds two
     * rows.
     */
    public void setUserComment(String comment,Context ctx){


            //contenedor principal
            LinearLayout layout= new LinearLayout(ctx);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));


        TextView txtLabel = new TextView(ctx);
        txtLabel.setTypeface(null,Typeface.BOLD);
        txtLabel.setText("Comentario"+": ");
        //valor
        TextView txtValue = new TextView(ctx);
        txtValue.setText(comment);

        //crear fila
        layout.addView(txtLabel);layout.addView(txtValue);

        //agregar al contenedor de classifiers
        this.contentClassifiers.addView(layout);
    }

    public void setTxtAmount(String txtAmount) {
        this.txtQuantity.setText(txtAmount);
    }

    public void setTxtTitle(String txtTitle) {
        this.txtTitle.setText(txtTitle);
    }

    public void setTxtPrice(String txtPrice) {
        this.txtPrice.setText(txtPrice);
    }

    public void setTxtFinalPrice(String txtPrice) {
        // The view becomes visible on any call, even with an empty string, and stays visible until
        // something hides it again.
        this.txtFinalPrice.setVisibility(View.VISIBLE);
        this.txtFinalPrice.setText(txtPrice);
    }

    public void setTxtOriginalPrice(String txtPrice) {
        this.txtOriginalPrice.setVisibility(View.VISIBLE);
        this.txtOriginalPrice.setText(txtPrice);
        // ORs the strike-through flag into the existing paint flags, so other flags are kept and
        // repeated calls change nothing.
        this.txtOriginalPrice.setPaintFlags(this.txtOriginalPrice.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * An exception while starting the load is dropped, and the view keeps whatever image it showed
     * before.
     */
    public void setImgCart(String url, Context ctx) {
        try{
            Picasso.with(ctx)
                    .load(url)
                    .into(this.imgCart);
        }catch (Exception e){
        }
    }

    public void showCartImg(boolean show) {
        if(show) {
            this.imgCart.setVisibility(View.VISIBLE);
        }else{
            this.imgCart.setVisibility(View.GONE);
        }
    }
}
