/*
 * Displays the user's referral code and the coupons it gives and gets, read once from a JSON
 * string stored in shared preferences under "invitejson", and shares an invite message built from
 * the same object. onCreate parses the string into invitejson and fills the views, and share later
 * reuses that object to fill its message template.
 */
package com.elbebex.twostore.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CodigoReferidoActivity extends AppCompatActivity{

    TextView txtdescription,txtDa,txtRecibe,txtCodigo;
    String description;
    String  code_user;
    SharedPreferencesUtil spu;
    JSONObject invitejson;
    Button btnShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codigo_referido);
        txtdescription = (TextView) findViewById(R.id.txtdescription);
        txtDa =(TextView)findViewById(R.id.txtDa);
        txtRecibe = (TextView)findViewById(R.id.txtRecibe);
        txtCodigo = (TextView)findViewById(R.id.txtCodigo);
        btnShare = (Button)findViewById(R.id.btnShareCode);
        spu = new SharedPreferencesUtil(CodigoReferidoActivity.this);
        description = getResources().getString(R.string.text_refer);
        try {
            // Needs the keys code_user, coupon_give and coupon_get; a missing key or a value that
            // is not JSON throws JSONException, which stops filling at that point and leaves
            // earlier views set.
            invitejson = new JSONObject(spu.getStringSharedPreference("invitejson"));
            code_user = invitejson.getString("code_user");
            txtCodigo.setText(code_user);
            txtDa.setText("Da: "+invitejson.getString("coupon_give"));
            txtRecibe.setText("Recibe: "+invitejson.getString("coupon_get"));
            // Fills the @@give and @@get placeholders of the text_refer resource; with coupon_give
            // "X", "@@give" becomes "X".
            description = description.replace("@@give",invitejson.getString("coupon_give"));
            description = description.replace("@@get",invitejson.getString("coupon_get"));
            txtdescription.setText(description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares nothing when invitejson failed to parse in onCreate, since there is no code to share.
     */
    public void share(View view) {
        if (invitejson == null) {
            return;
        }
        String message = "Conoce Restaurante. Descarga la app en {appurl}, regístrate con el código {code} y obtén un cupón de '{give}'";
        try {
            // Replacement stops at the first missing key, and the message is still shared with the
            // remaining placeholders shown as literal text, for example "{code}".
            message  = message.replace("{appurl}",invitejson.getString("link_invite"));
            message  = message.replace("{code}",invitejson.getString("code_user"));
            message  = message.replace("{give}",invitejson.getString("coupon_give"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Plain-text ACTION_SEND is wrapped in a chooser so the user picks which app sends it.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareSub = "Compartir";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sharingIntent, "Comparte tu código"));
    }

}
