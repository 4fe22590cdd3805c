/*
 * Shows the payment options allowed by the cart's selected shipping method and forwards the cart
 * to OrderPayActivity. onCreate reads the cart from the intent and reveals one button for each
 * payment method code. Code 1 also fetches the saved cards through WSCart; its callback builds
 * clickable rows in fillCards or reports the problem through responseError. Cash and terminal
 * choices add flags to the intent, while choosing a card first writes that card into the cart. The
 * card list is fetched again on a swipe only when cards are enabled, and on resume only after the
 * 'fromNewCard' flag has been set.
 */
package com.elbebex.twostore.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elbebex.twostore.BO.ShippingCard;
import com.elbebex.twostore.BO.ShippingCart;
import com.elbebex.twostore.BO.ShippingMethod;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.ws.WSCart;
import com.elbebex.twostore.ws.core.WebServiceProtocol;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity que muestra los metodos de pago que soporta la tienda
 *
 */

public class PaymentMethodActivity extends AppCompatActivity {

    final String TAG = getClass().getSimpleName();

    private SharedPreferencesUtil spu;
    /**
     * Cart taken from the 'carrito' extra. Choosing a card changes it, and every option forwards
     * it to OrderPayActivity. It stays null when the extra is absent.
     */
    ShippingCart carrito;
    LinearLayout cardListLayout;

    //Data Access Object
    public static DAOConfig daoConfig;
    public static ArrayList<ShippingCard> card_list;
    public static PaymentMethodActivity paymentMethodActivity;

    //Widgets
    Button btnAddCard,btnTerminal,btnTerminalAMEX,btnEfectivo;
    View progressBar;
    SwipeRefreshLayout mswipeRefreshLayout;

    /**
     * Para saber si se pueden ver las tarjetas de credito
     */
    boolean methodCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);

        spu = new SharedPreferencesUtil(this);
        btnEfectivo = (Button) findViewById(R.id.btnEfectivo);
        btnAddCard = (Button) findViewById(R.id.btnAddCard);
        btnTerminal = (Button) findViewById(R.id.btnTerminal);
        btnTerminalAMEX = (Button) findViewById(R.id.btnTerminalAMEX);

        progressBar = findViewById(R.id.cards_progress);
        // The add-card button and the spinner start hidden and are shown only when the card method
        // is enabled below.
        btnAddCard.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        paymentMethodActivity = this;
        daoConfig = new DAOConfig();
        card_list = new ArrayList<>();

        cardListLayout = (LinearLayout) findViewById(R.id.listCards);

        mswipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_cards);


        mswipeRefreshLayout.setColorSchemeResources(R.color.primaryApp);
        // Pull-to-refresh fetches the cards again only when cards are enabled; otherwise the
        // refresh indicator is stopped at once so it does not keep spinning.
        mswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if(methodCard) {
                    getCardList();
                }else{
                    mswipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        setToolbar();
        setTitle("Pago");

        // Without the 'carrito' extra the loop is skipped and none of the option buttons is made
        // visible here.
        if(getIntent().hasExtra("carrito")){
            carrito = (ShippingCart) getIntent().getSerializableExtra("carrito");

            // Each payment method code of the selected shipping method reveals one option: 0 cash,
            // 1 saved cards, 2 Visa/Mastercard terminal, 3 American Express terminal; other codes
            // are ignored. A repeated code repeats its branch, which for code 1 means a second
            // card fetch.
            for(ShippingMethod.PaymentMethod pm:carrito.getShippingMethodSelected().getPayment_methods()){
                if(pm.getCode() == 0){
                    btnEfectivo.setVisibility(View.VISIBLE);
                }else if(pm.getCode() == 1) {

                   // Cards are offered only when a non-empty public key is stored in preferences.
                   // The spinner shown here is hidden again by either web-service callback.
                   if(!spu.getStringSharedPreference("public_key_conekta").isEmpty()) {
                       methodCard = true;
                       progressBar.setVisibility(View.VISIBLE);
                       btnAddCard.setVisibility(View.VISIBLE);
                       getCardList();
                   }
                }else if(pm.getCode() == 2)
                    btnTerminal.setVisibility(View.VISIBLE);
                else if(pm.getCode() == 3)
                    btnTerminalAMEX.setVisibility(View.VISIBLE);
            }
        }
    }

    public void goCash(View v){

        // Sends the cart with a cash flag and a display name. No card is set on the cart along
        // this path.
        Intent i = new Intent(this, OrderPayActivity.class);
        i.putExtra("carrito",carrito);
        i.putExtra("cash",true);
        i.putExtra("nameMethodPay","Efectivo");
        startActivity(i);
    }

    public void goTerminal(View v){

        Intent i = new Intent(this, OrderPayActivity.class);
        i.putExtra("carrito",carrito);
        i.putExtra("terminal",true);
        i.putExtra("nameMethodPay","Terminal Visa/Mastercard");
        // The terminal code equals the payment method code that made this button visible in
        // onCreate: 2 here and 3 for AMEX.
        i.putExtra("codeTerminal",2);
        startActivity(i);
    }

    public void goTerminalAMEX(View v){

        Intent i = new Intent(this, OrderPayActivity.class);
        i.putExtra("carrito",carrito);
        i.putExtra("terminal",true);
        i.putExtra("nameMethodPay","Terminal American Express");
        i.putExtra("codeTerminal",3);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button, and returning true marks the item as
        // handled.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Para instaciar la toolbar y agregar propiedas a esta misma
     *
     */
    private void setToolbar() {
        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        //obtener
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Obtener del servicio web las tarjetas guardadas y mostrarlas
     *
     */
    public void getCardList(){

        try {

            // If reading the stored configuration throws, nothing is sent and the exception is
            // only printed.
            JSONObject configJson = daoConfig.getConfigJson();

            WSCart wsCart = new WSCart(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int operationCode, String responseString, String typeProcess) {

                    // Any code other than 207 is treated as a list response and parsed from c.obj.
                    // With 207 the rows already on screen are left unchanged.
                    if (operationCode != 207) {

                        JSONObject response = null;
                        try {
                            response = new JSONObject(responseString);
                            JSONArray jsonArrayObjects = response.getJSONObject("c").getJSONArray("obj");

                            Gson gson = new Gson();

                            // TypeToken keeps the generic element type so Gson builds ShippingCard
                            // objects rather than maps; for example, an obj array with two entries
                            // gives a two-item list.
                            Type type = new TypeToken<Collection<ShippingCard>>() {}.getType();
                            ArrayList<ShippingCard> card_list = gson.fromJson(jsonArrayObjects.toString(), type);

                            fillCards(card_list);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs whether or not parsing succeeded, so it ends both the first-load
                    // spinner and any swipe refresh.
                    progressBar.setVisibility(View.GONE);
                    mswipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void connectionDidFailWithError(int operationCode, String responseString, String typeProcess) {
                    // On failure the add-card button is hidden but keeps its layout space
                    // (INVISIBLE, not GONE). responseError then shows the message and stops the
                    // spinners.
                    btnAddCard = (Button) findViewById(R.id.btnAddCard);
                    btnAddCard.setVisibility(View.INVISIBLE);
                    responseError(operationCode,responseString,typeProcess);
                }
            },this);

            wsCart.getCardList(configJson);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Escuchar eventos del boton agregar tarjeta (btnAddCard)
     *
     */
    public void addCard(View v){
        startActivity(new Intent(this,NewCardActivity.class));
    }

    /**
     * Se ejecuta cada vez que resumimos una actividad
     *
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferencesUtil spu =  new SharedPreferencesUtil(this);
        // Reloads the cards only when the 'fromNewCard' preference is true, then clears the flag
        // so later resumes do not fetch again.
        if(spu.getBooleanSharedPreference("fromNewCard")){
            getCardList();
            spu.saveBooleanSharedPreference("fromNewCard",false);
        }
    }

    /**
     * Llenar el LinearLayout con los componentes que contendrán las tarjetas guardadas
     *
     */
    public void fillCards(final ArrayList<ShippingCard> cards){

        // runOnUiThread lets the web-service callback call this method from any thread; when
        // already on the UI thread the block runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Clears the previous rows first so a refresh replaces the list instead of adding
                // to it.
                cardListLayout.removeAllViews();

                for (int i = 0; i < cards.size(); i++) {

                    final ShippingCard card = cards.get(i);

                    LinearLayout item = (LinearLayout)View.inflate(PaymentMethodActivity.this, R.layout.card_list_item, null);

                    TextView txtBrandCardItem = (TextView) item.findViewById(R.id.txtBrandCardItem);
                    TextView txtCardNumberItem = (TextView) item.findViewById(R.id.txtCardNumberItem);

                    txtBrandCardItem.setText(card.getBrand() + ":");
                    // Only the last four digits are shown; for example, last4 '4242' gives
                    // 'XXXX-XXXX-XXXX-4242'.
                    txtCardNumberItem.setText("XXXX-XXXX-XXXX-" + card.getLast4());

                    cardListLayout.addView( item );

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Choosing a card stores the card and its id on the cart before
                            // forwarding it. Unlike the cash and terminal paths, no extra flags
                            // are added to the intent.
                            carrito.setCard(card);
                            carrito.setTokenConekta(card.getId());

                            Intent i = new Intent(PaymentMethodActivity.this,OrderPayActivity.class);
                            i.putExtra("carrito",carrito);
                            startActivity(i);


                        }
                    });

                }
            }
        });

    }

    /**
     * Code 0 shows a generic server error, 406 stays silent, and any other code shows the
     * "m.detail" text from the response body, which only that case parses; a body that does not
     * parse skips the toast.
     */
    public void responseError(int operationCode, String responseString, String typeProcess){

        JSONObject response = null;
        try {

            switch (operationCode){
                case 0:
                    Toast.makeText(this,getString(R.string.errorServer),Toast.LENGTH_LONG).show();
                    break;

                case 406:
                    break;

                default:
                    response = new JSONObject(responseString);
                    Toast.makeText(this,response.getJSONObject("m").getString("detail"),Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached for every operation code, including when the body fails to parse, so the
        // spinners stop even when no toast is shown.
        progressBar.setVisibility(View.GONE);
        mswipeRefreshLayout.setRefreshing(false);
    }
}
