/*
 * Lists the shipping methods the store offers for the cart received in the "carrito" extra and
 * forwards the user to the next checkout screen for the chosen method. onCreate shows a progress
 * dialog and asks WSStore for the methods using the stored config JSON; results come back through
 * the WebServiceProtocol callbacks. A 203 reply with several methods fills a table of clickable
 * rows. A reply with exactly one method skips the table, routes straight on and finishes. Both
 * paths apply the same minimum-purchase check and the same routing by shipping type code.
 */
package com.elbebex.twostore.views.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elbebex.twostore.BO.ShippingCart;
import com.elbebex.twostore.BO.ShippingMethod;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.ws.WSStore;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingMethodsActivity extends AppCompatActivity implements WebServiceProtocol {

    /**
     * Log tag taken from the runtime class name.
     */
    String TAG = getClass().getSimpleName();

    TableLayout tableLayout;
    ProgressDialog pDialg;
    ShippingCart carrito;
    ArrayList<ShippingMethod> shippingMethods;
    /**
     * Assigned in onCreate, so it points at the most recently created instance.
     */
    public static ShippingMethodsActivity shippingMethodsActivity;
    LinearLayout contentMethods;
    TextView txtNoData, txtmsjTipoEnvio, txtmsjTiempoEstimado;
    DAOConfig daoConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_methods);
        daoConfig = new DAOConfig();
        shippingMethodsActivity = this;
        tableLayout = (TableLayout) findViewById(R.id.tableShippingMethod);
        contentMethods = (LinearLayout) findViewById(R.id.contentMethods);
        txtmsjTipoEnvio= (TextView) findViewById(R.id.msjTipoEnvio);
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        txtmsjTiempoEstimado= (TextView) findViewById(R.id.msjTiempoEstimado);


        // The cart stays null when the extra is absent, yet the row click handler and the
        // single-method path both read its total amount.
        if (getIntent().hasExtra("carrito")) {
            carrito = (ShippingCart) getIntent().getSerializableExtra("carrito");
        }

        txtNoData.setVisibility(View.GONE);

        getShippingMethod();
        setToolbar();
    }

    public void getShippingMethod() {

        // Non-cancelable dialog that stays up until fillMethods finishes or an error branch
        // cancels it.
        pDialg = ProgressDialog.show(this, "", "Cargando..", true);

        try {
            // This activity is passed as the WebServiceProtocol listener, so the reply arrives in
            // connectionDidFinishInLoading or connectionDidFailWithError.
            JSONObject jboconfig = daoConfig.getConfigJson();
            WSStore wsStore = new WSStore(ShippingMethodsActivity.this, this);
            wsStore.getShippingMethods(jboconfig);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Métodos de envío");
        }
    }

    public void fillMethods(final ArrayList<ShippingMethod> metodosEnvio) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears earlier rows so that a repeated call replaces the table instead of
                // appending duplicates.
                tableLayout.removeAllViews();
                for (final ShippingMethod metodo : metodosEnvio) {
                    TableRow tableRow = (TableRow) View.inflate(ShippingMethodsActivity.this, R.layout.shipping_item, null);
                    ImageView imgMethod = (ImageView) tableRow.findViewById(R.id.imgShippingMethod);
                    Picasso.with(ShippingMethodsActivity.this).load(metodo.getImage()).fit().into(imgMethod);
                    TextView txtName = (TextView) tableRow.findViewById(R.id.txtShippingName);
                    TextView txtPrice = (TextView) tableRow.findViewById(R.id.txtShippingPrice);
                    TextView txtTime = (TextView) tableRow.findViewById(R.id.txtShippingTime);
                    TextView txtMinimunCost = (TextView) tableRow.findViewById(R.id.txtMinimunCost);

                    // minimum_purchase comes as a string and must be numeric, or parseDouble
                    // throws; "0" hides the label, while "150" shows "Compra mínima: $150".
                    final double minimoCompra = Double.parseDouble(metodo.getMinimum_purchase());

                    if (minimoCompra <= 0) {
                        txtMinimunCost.setVisibility(View.GONE);
                    } else {
                        txtMinimunCost.setText("Compra mínima: $" + metodo.getMinimum_purchase());
                    }

                    txtName.setText(metodo.getName());

                    tableRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean next_view = true;
                            Log.d("monto", carrito.getTotalAmount());
                            // The cart total is also a numeric string; with a total of 120 and a
                            // minimum of 150 the dialog is shown and no screen is opened.
                            Double montoactual = Double.valueOf(carrito.getTotalAmount());

                            if (minimoCompra > 0) {
                                if (montoactual < minimoCompra) {
                                    next_view = false;
                                    messageDialog("Ups", "La compra mínima para este método de envío es de $" + minimoCompra);
                                }

                            }

                            if (next_view) {
                                // Shipping type code 0 opens AddressActivity, 1 opens MapActivity
                                // and 2 opens PlaceListActivity, each with the cart carrying the
                                // selected method; any other code does nothing on click.
                                if (metodo.getShipping_type().getCode() == 0) {
                                    Intent i = new Intent(ShippingMethodsActivity.this, AddressActivity.class);
                                    carrito.setShippingMethodSelected(metodo);
                                    i.putExtra("carrito", carrito);
                                    startActivity(i);
                                } else if (metodo.getShipping_type().getCode() == 1) {
                                    Intent i = new Intent(ShippingMethodsActivity.this, MapActivity.class);
                                    carrito.setShippingMethodSelected(metodo);
                                    i.putExtra("carrito", carrito);
                                    startActivity(i);
                                } else if (metodo.getShipping_type().getCode() == 2) {
                                    Intent i = new Intent(ShippingMethodsActivity.this, PlaceListActivity.class);
                                    carrito.setShippingMethodSelected(metodo);
                                    i.putExtra("carrito", carrito);
                                    startActivity(i);
                                }


                            }
                        }
                    });

                    // Methods without cost show no price at all rather than "$0".
                    if (metodo.isWith_cost()) {
                        txtPrice.setText("MXN $" + metodo.getCost());
                    } else {
                        txtPrice.setText("");
                        txtPrice.setVisibility(View.GONE);
                    }

                    // Both times zero hides the estimate. Otherwise a method without cost shows
                    // only the maximum, such as "3 <period>*", and a method with cost shows the
                    // range, such as "De 1 a 3 <period>*".
                    if (metodo.getMin_delivery_time() == 0 && metodo.getMax_delivery_time() == 0) {
                        txtTime.setText("");
                        txtTime.setVisibility(View.GONE);
                    } else {
                        if (!metodo.isWith_cost()) {
                            txtTime.setText(metodo.getMax_delivery_time() + " " + metodo.getDelivery_period().getName() + "*");
                        } else {
                            txtTime.setText("De " + metodo.getMin_delivery_time() + " a " + metodo.getMax_delivery_time() + " " + metodo.getDelivery_period().getName() + "*");
                        }

                    }

                    tableLayout.addView(tableRow);
                }
                // Runs after every row has been added, so the dialog stays visible until the whole
                // table is built.
                pDialg.cancel();
                txtmsjTipoEnvio.setVisibility(View.VISIBLE);
                txtmsjTiempoEstimado.setVisibility(View.VISIBLE);


            }
        });
    }

    /**
     * Plain dialog with no buttons; it closes through AlertDialog's default cancel behaviour (back
     * key or touch outside).
     */
    public AlertDialog messageDialog(String title, String message) {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(message);

        dialog.show();
        return dialog;
    }

    @Override
    public void connectionDidFinishInLoading(int code, String response, String typeProcess) {
        Log.d(TAG, response);

        // Only code 203 is treated as success; every other code shows the no-data message.
        if (code == 203) {
            try {
                txtNoData.setVisibility(View.GONE);
                contentMethods.setVisibility(View.VISIBLE);

                // Expects a reply shaped as {"c":{"obj":[...]}} whose array elements map onto
                // ShippingMethod fields.
                JSONObject JsonResponse = new JSONObject(response);
                JSONObject c = JsonResponse.getJSONObject("c");
                JSONArray jsonResult = c.getJSONArray("obj");
                Gson gson = new Gson();
                // Gson builds an ArrayList for a Collection target, which is why the cast to
                // ArrayList below holds.
                Type userListType = new TypeToken<Collection<ShippingMethod>>() {
                }.getType();
                shippingMethods = gson.fromJson(jsonResult.toString(), userListType);

                // With a single method the same minimum check and code routing as the row click
                // run without user input; the screen finishes once a screen was opened, or once
                // the minimum's message is closed.
                if (shippingMethods.size() == 1) {
                    boolean next = true;
                    ShippingMethod metodo = shippingMethods.get(0);
                    Double montoactual1 = Double.valueOf(carrito.getTotalAmount());

                    double minimoCompra = Double.parseDouble(metodo.getMinimum_purchase());


                    if (minimoCompra > 0) {
                        if (montoactual1 < minimoCompra) {
                            next = false;
                            messageDialog("Ups", "La compra mínima para este método de envío es de $" + minimoCompra)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    });
                        }

                    }

                    if (next) {

                        if (metodo.getShipping_type().getCode() == 0) {
                            Intent i = new Intent(ShippingMethodsActivity.this, AddressActivity.class);
                            carrito.setShippingMethodSelected(metodo);
                            i.putExtra("carrito", carrito);
                            startActivity(i);
                        } else if (metodo.getShipping_type().getCode() == 1) {
                            Intent i = new Intent(ShippingMethodsActivity.this, MapActivity.class);
                            carrito.setShippingMethodSelected(metodo);
                            i.putExtra("carrito", carrito);
                            startActivity(i);
                        } else if (metodo.getShipping_type().getCode() == 2) {
                            Intent i = new Intent(ShippingMethodsActivity.this, PlaceListActivity.class);
                            carrito.setShippingMethodSelected(metodo);
                            i.putExtra("carrito", carrito);
                            startActivity(i);
                        }
                        finish();
                    }

                } else {
                    // Zero or several methods go to the table; zero leaves it empty apart from the
                    // two messages.
                    fillMethods(shippingMethods);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed success body is handled like a failure: the dialog closes and the
                // no-data text replaces the list.
                pDialg.cancel();
                contentMethods.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);

            }
        }else{
            contentMethods.setVisibility(View.GONE);
            pDialg.cancel();
            txtNoData.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void connectionDidFailWithError(int code, String response, String typeProcess) {
        try {
            // Code 0 gets the generic server error string. Other codes expect an error body
            // {"m":{"detail":...}}, whose detail is shown as a toast.
            if (code != 0) {
                JSONObject Jobject = new JSONObject(response);
                JSONObject JsonMensaje = Jobject.getJSONObject("m");

                Toast.makeText(this, JsonMensaje.getString("detail"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.errorServer), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Runs even when the error body fails to parse, so the dialog always closes on failure.
        pDialg.cancel();
        txtNoData.setVisibility(View.VISIBLE);
    }
}
