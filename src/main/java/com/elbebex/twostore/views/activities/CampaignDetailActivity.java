/*
 * Shows one campaign: its name, description, participating places, a blurred and a plain copy of
 * its image, its daily time window and a tappable list of products. A serialized Campaign in the
 * "promo" extra is rendered at once by init. With only a "campaign_id" extra, getInfoCampaign
 * posts that id plus the stored config, and the success callback parses the reply into the
 * campaign field before calling init. init, fillProducts and every click handler read that one
 * shared field, so it must be set before any of them runs.
 */
package com.elbebex.twostore.views.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elbebex.twostore.BO.Campaign;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.BlurTransform;
import com.elbebex.twostore.utils.DateUtils;
import com.elbebex.twostore.ws.WSCampaigns;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignDetailActivity extends AppCompatActivity {

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d");
    /**
     * Parses the scheduling from_time and to_time strings in init; single-letter fields accept
     * unpadded values, so "9:5:0" and "09:05:00" parse alike.
     */
    SimpleDateFormat simpleDateFormatHrs = new SimpleDateFormat("H:m:s");
    /**
     * Set from the intent or from the server reply; if neither extra is present it stays null and
     * init is never called.
     */
    Campaign campaign;
    public ImageView imgCampana,imgBackgroundPromo;
    public TextView txtDetailCampa,txtHorario;
    public TextView txtPlaceName;
    public final String TAG = getClass().getSimpleName();
    DAOConfig daoConfig;
    /**
     * Holds -1 when the "campaign_id" extra is present but not an int, and that value is still
     * sent as campaign_id.
     */
    int campa_id;
    ProgressDialog pDialog;

    TextView txtNameCampa;

    LinearLayout layoutContentProducts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_detail);
        setToolbar();
        final String HOME_TITLE = "Atrás";
        setTitle(HOME_TITLE);
        txtNameCampa = (TextView)findViewById(R.id.txtnameCampaign);
        txtDetailCampa = (TextView)findViewById(R.id.txtDetailCampaign);
        imgCampana = (ImageView)findViewById(R.id.imgCampaignDetail);
        imgBackgroundPromo = (ImageView)findViewById(R.id.imgBackgroundPromo);
        txtPlaceName = (TextView)findViewById(R.id.txtPlaceNameBillboard);
        layoutContentProducts = (LinearLayout)findViewById(R.id.layoutContentProductsCampaign);
        txtHorario = (TextView)findViewById(R.id.txtfromTotime);
        daoConfig = new DAOConfig();
        // When both extras are present, "promo" wins and no request is made.
        if(getIntent().hasExtra("promo")){
            campaign = (Campaign)getIntent().getSerializableExtra("promo");
            init();
        }else if(getIntent().hasExtra("campaign_id")){
            // Only the id was passed: load the campaign from the server
            campa_id = getIntent().getIntExtra("campaign_id", -1);

            // The passed name fills the header while the request runs; init later overwrites it
            // with the server's name.
            if (getIntent().hasExtra("campaign_name")){
                String campaName = getIntent().getStringExtra("campaign_name");
                txtNameCampa.setText(campaName);
            }
            getInfoCampaign();
        }
    }

    public void getInfoCampaign(){
        // Both callbacks cancel this dialog, so it closes whether the request succeeds or fails.
        pDialog = ProgressDialog.show(CampaignDetailActivity.this,"","Consultando información",true);
        WSCampaigns campaigns = new WSCampaigns(new WebServiceProtocol() {
            @Override
            public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
                Log.d(TAG,response);
               try {
                   JSONObject jsonObject1 = new JSONObject(response);
                   Gson gson = new Gson();
                   // Expects a reply shaped like {"c":{"obj":{...}}}, with Gson mapping "obj" onto
                   // Campaign; a missing key throws JSONException, which is logged, and init is
                   // skipped.
                   JSONObject jsonObjectresponse = jsonObject1.getJSONObject("c");
                   JSONObject jsonObject = jsonObjectresponse.getJSONObject("obj");
                   campaign = gson.fromJson(jsonObject.toString(),Campaign.class);
                   init();
               } catch (JSONException e) {
                   e.printStackTrace();
               }
                // Placed after the catch so the dialog also closes when parsing fails.
                pDialog.cancel();

            }

            @Override
            public void connectionDidFailWithError(int code, String response, String typeProcess) {
                Log.d(TAG,String.valueOf(response));
                // Closed before the error body is read, so a parse failure below cannot leave it
                // showing.
                pDialog.cancel();
                try {
               // A nonzero code means the error body carries a server message under m.detail; code
               // 0, which may come with no text at all, falls back to the generic server error
               // string. A server text that is not JSON shows no toast.
               if(code != 0){
                    JSONObject jsonObject1 = new JSONObject(response);
                    Toast.makeText(CampaignDetailActivity.this,jsonObject1.getJSONObject("m").getString("detail"), Toast.LENGTH_LONG).show();
                    return;
                }else{
                    Toast.makeText(CampaignDetailActivity.this,CampaignDetailActivity.this.getString(R.string.errorServer), Toast.LENGTH_LONG).show();
                }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },this);
        try {
            // The body starts from the stored config JSON, and campaign_id and with_investment are
            // added to it; if building it throws JSONException, getCampaignInfo is not called.
            JSONObject jsonObject = daoConfig.getConfigJson();
            jsonObject.put("campaign_id",campa_id);
            jsonObject.put("with_investment",0);
            campaigns.getCampaignInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires campaign to be non-null. More than one place shows a link text (3 places gives "Ver
     * sucursales participantes"), and exactly one shows that place's name. An empty or null place
     * list throws here, and the label is then hidden.
     */
    public void init(){
        txtNameCampa.setText(campaign.getCampaign_name());
        txtDetailCampa.setText(campaign.getCampaign_description());
        try {
            if(campaign.getPlaces().size()>1){
                txtPlaceName.setText("Ver sucursales participantes");
            }else{
                txtPlaceName.setText(campaign.getPlaces().get(0).getPlace_name());
            }
        }catch (Exception e){
            txtPlaceName.setVisibility(View.GONE);
        }

        // Repeats the size test: with several places it opens PromoPlaceListActivity with the
        // whole list, otherwise MapPlaceActivity with the first place.
        txtPlaceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(campaign.getPlaces().size()>1){
                    Intent intent = new Intent(CampaignDetailActivity.this,PromoPlaceListActivity.class);
                    intent.putExtra("places",campaign.getPlaces());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(CampaignDetailActivity.this,MapPlaceActivity.class);
                    intent.putExtra("place",campaign.getPlaces().get(0));
                    startActivity(intent);
                }
            }
        });
        // The same image URL is loaded twice, once through BlurTransform for the background and
        // once unchanged for the foreground.
        Picasso.with(this).load(campaign.getCampaign_image()).transform(new BlurTransform(this,25)).into(imgBackgroundPromo);
        Picasso.with(this).load(campaign.getCampaign_image()).into(imgCampana);
        try {

            // Text becomes " De <from> a <to> hrs."; any exception, including a null scheduling,
            // is logged and the layout's own text stays.
            Date fromhrs = simpleDateFormatHrs.parse(  campaign.getCampaign_scheduling().getFrom_time());
            Date tohrs = simpleDateFormatHrs.parse(campaign.getCampaign_scheduling().getTo_time());
            DateUtils fromutils = new DateUtils(fromhrs);
            DateUtils toutils = new DateUtils(tohrs);
            txtHorario.setText(" De "+ fromutils.getTime()+" a "+ toutils.getTime()+" hrs.");
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        // A null product list leaves the container untouched, while an empty list clears it and
        // adds no rows.
        if(campaign.getProducts()!=null){
            fillProducts();
        }
    }


    public void fillProducts(){
        // Runs on the UI thread because init can be reached from the request callback; removing
        // existing rows first keeps a second render from duplicating them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutContentProducts.removeAllViews();
                for(final Product prod: campaign.getProducts()){
                    LinearLayout layout = (LinearLayout)View.inflate(CampaignDetailActivity.this, R.layout.search_item,null);
                    ImageView imgItem = (ImageView)layout.findViewById(R.id.imgItemSearch);
                    TextView txttitle = (TextView)layout.findViewById(R.id.txtTitleSearchItem);
                    txttitle.setTextColor(Color.WHITE);
                    txttitle.setText(prod.getName());
                    // Products with no gallery keep the layout's default image; the thumbnail
                    // comes from the gallery's main image.
                    if(prod.getGallery()!=null)
                        Picasso.with(CampaignDetailActivity.this).load(prod.getGallery().getMain_image().getThumbnail()).into(imgItem);

                    layoutContentProducts.addView(layout);
                    // The loop variable is final so each row's listener opens
                    // ProductDetailActivity with its own product id.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CampaignDetailActivity.this,ProductDetailActivity.class);
                            intent.putExtra("id_product",prod.getIdProduct());
                            startActivity(intent);
                        }
                    });

                }
            }
        });
    }

    /**
     * Takes a View so it can serve as an XML onClick handler. It passes the campaign as it is,
     * which is null if loading has not finished. The slide animation is set right after
     * startActivity.
     */
    public void showScheduling(View view){
        try {
            Intent intent = new Intent(CampaignDetailActivity.this, SchedulingDetailActivity.class);
            intent.putExtra("from_campaign",true);
            intent.putExtra("campaign",campaign);
            startActivity(intent);
            overridePendingTransition(R.anim.left_in,R.anim.left_out);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the up arrow enabled in setToolbar and behaves like the back
            // button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setToolbar(){
        // Called in onCreate right after setContentView, because it needs the inflated toolbar
        // view.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final int HOME_BACK_IMAGE = R.drawable.abc_ic_ab_back_material;
            actionBar.setHomeAsUpIndicator(HOME_BACK_IMAGE);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
