/*
 * Shows the user's loyalty card screen. onCreate binds the views, hides the visits section and
 * calls getInfoLealtad, which makes sure a Config row exists and POSTs parameters built from it to
 * the loyalty endpoint through the shared Volley queue. When the response's "m.code" is "203",
 * setElements fills the card image, names, reward progress, wallet, counters and achievements from
 * "c.obj", and rebuilds listAchievents, which fillAchievent then inflates into content_achievent.
 * Once data has loaded, tapping the card frame opens QRLealtadActivity with the whole loyalty
 * object passed as a JSON string. applyLightness is a standalone static helper that builds a tint
 * filter.
 */
package com.elbebex.twostore.views.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.elbebex.twostore.BO.Achievent;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.RoundedTransformation;
import com.elbebex.twostore.ws.core.VolleySingleton;
import com.elbebex.twostore.ws.core.WebConstants;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LealtadActivity extends AppCompatActivity {
    DAOConfig daoConfig = new DAOConfig();
    ImageView imgMiniQr,imgtransparentlealtad;
    ProgressBar progressnextrewards;
    RoundedImageView imgimageCard;
    LinearLayout seccion_visitas, content_achievent;
    TextView txtFirstName, txtLastName, txtvisits_count, txtorders_count, txtnext_reward_count, txtwallet_balance;
    FrameLayout layoutImgLealtad;
    RequestQueue queue;
    LinearLayout layoutWallet;
    /**
     * Written by setElements and read by fillAchievent; it is cleared before each refill so a
     * repeated response does not duplicate rows.
     */
    ArrayList<Achievent> listAchievents = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue must be set before getInfoLealtad runs at the end of onCreate, because that
        // method adds its request to it.
        queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        setContentView(R.layout.activity_lealtad);
        imgimageCard = (RoundedImageView) findViewById(R.id.imgimageCard);
        txtFirstName = (TextView) findViewById(R.id.txtFirstName);
        txtLastName = (TextView) findViewById(R.id.txtLastName);
        txtvisits_count = (TextView) findViewById(R.id.txtvisits_count);
        txtorders_count = (TextView) findViewById(R.id.txtorders_count);
        txtnext_reward_count = (TextView) findViewById(R.id.txtnext_reward_count);
        txtwallet_balance = (TextView) findViewById(R.id.txtwallet_balance);
        layoutWallet = (LinearLayout) findViewById(R.id.layoutWallet);
        imgtransparentlealtad = (ImageView) findViewById(R.id.imgtransparentlealtad);
        imgMiniQr = (ImageView) findViewById(R.id.imgMiniQr);
        progressnextrewards = (ProgressBar) findViewById(R.id.progressnextrewards);
        layoutImgLealtad = (FrameLayout) findViewById(R.id.layoutImgLealtad);
        seccion_visitas = (LinearLayout) findViewById(R.id.seccion_visitas);
        content_achievent = (LinearLayout) findViewById(R.id.content_achievent);
        // The visits section starts hidden; setElements only makes it visible when the server
        // reports a visits count other than "0", and nothing hides it again.
        seccion_visitas.setVisibility(View.GONE);
        try {
            getInfoLealtad();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends a single asynchronous POST and returns at once; the views are filled later from the
     * Volley listener. The declared JSONException is caught and logged by onCreate.
     */
    private void getInfoLealtad() throws JSONException {
        // Make sure a config row exists before building the request parameters
        try {
            if(daoConfig.getConfig() == null){
                new Config().save();
            }
        }catch (Exception ex){
            // A lookup that throws is treated the same as a missing row, so the parameter step
            // below reads a freshly saved Config in either case.
            new Config().save();
        }

        // The map is built once and captured as final; the anonymous request's getParams returns
        // this same map as the POST form body.
        final Map<String, String> params = WebConstants.generarParametros(daoConfig.getConfigJson());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConstants.URL_BASE + WebConstants.URL_LEALTAD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject respuesta;
                        Log.d("response", response);
                        try {
                            respuesta = new JSONObject(response);
                            JSONObject m = respuesta.getJSONObject("m");
                            // Only code "203" counts as success. Any other code is silently
                            // ignored and the screen stays empty. A body without "m", "code" or
                            // "c" throws JSONException, which is only logged.
                            if (m.getString("code").equals("203")) {
                                JSONObject c = respuesta.getJSONObject("c");
                                setElements(c);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are reported only by this toast; the views
                        // keep their empty layout values.
                        Toast.makeText(LealtadActivity.this, getString(R.string.errorServer), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        queue.add(stringRequest);

    }
    /**
     * Delegates to onBackPressed, so it behaves exactly like the system back button.
     */
    public void back(View view) {
        onBackPressed();
    }
    /**
     * Clears the container and then inflates one achievent_item per list entry, so the view always
     * mirrors listAchievents. The work is posted with runOnUiThread, which makes the method safe
     * to call from any thread. The bar max is 100, so percent is read as a 0–100 value and
     * truncated, e.g. 42.7 shows as 42. The pending line joins the pending count and the
     * description with a space, e.g. "3 visits".
     */
    public void fillAchievent(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                content_achievent.removeAllViews();
                for(Achievent achievent : listAchievents){
                    LinearLayout item_achievent = (LinearLayout) View.inflate(LealtadActivity.this, R.layout.achievent_item, null);
                    TextView titleA = (TextView) item_achievent.findViewById(R.id.titleachievent);
                    TextView txtpending = (TextView) item_achievent.findViewById(R.id.txtpendingDescription);
                    ProgressBar progressnextachievement = (ProgressBar) item_achievent.findViewById(R.id.progressnextachievement);
                    progressnextachievement.setMax(100);
                    progressnextachievement.setProgress(achievent.getPercent().intValue());
                    titleA.setText(achievent.getAchievementName());
                    txtpending.setText(achievent.getPending()+" "+achievent.getDescription());
                    content_achievent.addView(item_achievent);
                }
            }
        });

    }
    /**
     * amount is a percentage. A positive value overlays white at alpha 255*amount/100 using
     * SRC_OVER, e.g. 40 gives 102. Zero or a negative value overlays black at alpha
     * -amount*255/100 using SRC_ATOP, which keeps the source's transparent areas, e.g. -20 gives
     * 51, and 0 gives alpha 0, so nothing visible changes. Keep amount within -100..100 so the
     * alpha stays within 0..255.
     */
    public static PorterDuffColorFilter applyLightness(int amount){
        int color;
        if (amount > 0){
            color = 255 * amount / 100;
            color = Color.argb(color, 255, 255, 255);

            return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_OVER);
        } else {
            int alpha;

            alpha = -1 * amount * 255 / 100;
            color = Color.argb(alpha, 0, 0, 0);

            return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
    /**
     * Keys are read in order, and any missing key throws JSONException. When that happens, the
     * fields set so far stay set, the later ones are left untouched, and the error is only logged.
     */
    private void setElements(JSONObject c) {
        try {
            Gson gson = new Gson();
            final JSONObject obj = c.getJSONObject("obj");
            imgMiniQr.setImageDrawable(getResources().getDrawable(R.drawable.qrimg));   //modificar por el QR generado
            obj.getString("card_id");
            // Picasso loads the image asynchronously and shows branch_logo until the download
            // finishes or fails.
            Picasso.with(LealtadActivity.this)
                    .load(obj.getString("card_image"))
                    .placeholder(getResources().getDrawable(R.drawable.branch_logo)) //imagen por default
                    .transform(new RoundedTransformation(30, 5))
                    .into(imgimageCard);

            txtFirstName.setText(obj.getString("first_name"));
            txtLastName.setText(obj.getString("last_name"));
            progressnextrewards.setMax(100);
            progressnextrewards.setProgress(obj.getInt("next_reward_percent"));
            // wallet_balance is read only when wallet_exist is true, so a response without a
            // wallet does not need that key.
            if (!obj.getBoolean("wallet_exist")) {
                layoutWallet.setVisibility(View.GONE);
            } else {
                layoutWallet.setVisibility(View.VISIBLE);
                txtwallet_balance.setText(obj.getString("wallet_balance"));
            }
            JSONArray arrayAchievent = obj.getJSONArray("achievents");
            listAchievents.clear();
            for(int i = 0; i < arrayAchievent.length(); i++){
                Achievent achievent = gson.fromJson(arrayAchievent.getJSONObject(i).toString(), Achievent.class);
                listAchievents.add(achievent);
            }
            // Rendering starts only after the whole array has been parsed into the list.
            fillAchievent();
            final String visits_count = obj.getString("visits_count");
            // The comparison is on the string, so only the literal "0" keeps the section hidden; a
            // value such as "00" would show it.
            if (!visits_count.equals("0")) {
                txtvisits_count.setText(visits_count);
                seccion_visitas.setVisibility(View.VISIBLE);
            }
            txtorders_count.setText(obj.getString("orders_count"));
            txtnext_reward_count.setText(obj.getString("next_reward_count"));
            // The listener is attached only after every earlier key has parsed, so the card cannot
            // be tapped before data arrives. It captures obj and sends its full JSON as the
            // "lealtad" extra.
            layoutImgLealtad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LealtadActivity.this, QRLealtadActivity.class);
                    intent.putExtra("lealtad", obj.toString());
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
