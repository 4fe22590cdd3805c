/*
 * Holds one coupon row: company image, title, name, a scope label and a button. The scope label's
 * layout text is captured once as a prefix. setTxtAplicapara then rebuilds the label from that
 * prefix, with a scope chosen by an integer code.
 */
package com.elbebex.twostore.views.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbebex.twostore.R;
import com.squareup.picasso.Picasso;

public class CouponViewHolder extends RecyclerView.ViewHolder {

    ImageView imgEmpresa;
    TextView txtTitleCupon;
    TextView txtNameCupon;
    TextView txtAplicapara;
    // The label's layout text, which each bind's scope follows.
    String aplicaparaPrefix;
    Button btnUtilizar;

    public CouponViewHolder(View v) {
        super(v);
        this.imgEmpresa = (ImageView) v.findViewById(R.id.imgEmpresa);
        this.txtTitleCupon =(TextView) v.findViewById(R.id.txtTitleCupon);
        this.txtNameCupon =(TextView) v.findViewById(R.id.txtNameCupon);
        this.txtAplicapara =(TextView) v.findViewById(R.id.txtAplicapara);
        // Read once, before any bind changes the label, so each setTxtAplicapara starts from the
        // layout text. Reading the label on each bind instead would stack the scope texts, giving
        // the prefix plus two endings.
        this.aplicaparaPrefix = this.txtAplicapara.getText().toString();
        this.btnUtilizar =(Button) v.findViewById(R.id.btnUtilizar);
    }

    /**
     * An exception while starting the load is dropped.
     */
    public void setImgEmpresa(String url, Context ctx) {
        try{
            Picasso.with(ctx)
                    .load(url)
                    .into(this.imgEmpresa);
        }catch (Exception e){    }
    }

    public void setTxtTitleCupon(String txtTitleCupon) {
        this.txtTitleCupon.setText(txtTitleCupon);
    }
    public void setTxtNameCupon(String txtNameCupon) {
        this.txtNameCupon.setText(txtNameCupon);
    }

    /**
     * Adds a scope to the label's layout text: 2 = all products, 1 = specific categories, 0 =
     * specific products. Any other value leaves the text unchanged.
     */
    public void setTxtAplicapara(int valor) {

        //prefix "aplicar para.."

        String txt="";
        switch (valor){
            case 2:
                txt=aplicaparaPrefix+" Todos los productos.";
            break;
            case 1:
                txt=aplicaparaPrefix+" Categorías específicas.";
                break;
            case 0:
                txt=aplicaparaPrefix+" Productos específicos.";
                break;
            default:
                // Returning before setText means a recycled row keeps the scope text of its
                // previous bind.
                return;
        }

        this.txtAplicapara.setText(txt);
    }


}
