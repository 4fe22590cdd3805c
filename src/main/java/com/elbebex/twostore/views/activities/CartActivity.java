package com.elbebex.twostore.views.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.elbebex.twostore.R;
import com.elbebex.twostore.views.fragments.ShoppingCartFragment;

/**
 * Hosts the shopping cart. The static instance lets the pay screen close it once the order is
 * placed.
 */
public class CartActivity extends AppCompatActivity {

    public static CartActivity cartActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        cartActivity = this;
        setToolbar();
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.cart_content, new ShoppingCartFragment()).commit();
        }
    }

    private void setToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Carrito");
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
