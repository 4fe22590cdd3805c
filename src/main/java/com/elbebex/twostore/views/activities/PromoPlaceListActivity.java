/*
 * Lists the branches of a promotion, received as a serialised Place list in the intent, as one
 * tappable row per place. Tapping a row opens MapPlaceActivity for that place, and the toolbar's
 * home arrow goes back.
 */
package com.elbebex.twostore.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbebex.twostore.BO.Place;
import com.elbebex.twostore.R;

import java.util.ArrayList;

public class PromoPlaceListActivity extends AppCompatActivity {

    LinearLayout contentBranch;
    ArrayList<Place> place_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_place_list);
        setToolbar();
        // Fixed title text shown in the toolbar.
        setTitle("Atrás");
        contentBranch = (LinearLayout) findViewById(R.id.contentBranch);
        // The list comes straight from the "places" extra; fillBranches iterates it, so the extra
        // must be present.
        place_list = (ArrayList<Place>) getIntent().getSerializableExtra("places");
        fillBranches();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void fillBranches() {
        // Called from onCreate, which is already the UI thread, so the runnable runs immediately;
        // posting it keeps the method usable from other threads too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears earlier rows first so calling fillBranches again rebuilds the list rather
                // than duplicating it.
                contentBranch.removeAllViews();
                for (final Place place : place_list) {
                    LinearLayout branchItem = (LinearLayout) View.inflate(PromoPlaceListActivity.this, R.layout.branch_item, null);
                    TextView txtNameBranch = (TextView) branchItem.findViewById(R.id.txtNameBranch);
                    TextView txtDistanceBranch = (TextView) branchItem.findViewById(R.id.txtDistanceBranch);
                    // The distance field of the shared row layout is hidden, and the place name is
                    // shown in the name field.
                    txtDistanceBranch.setVisibility(View.GONE);
                    txtNameBranch.setText(place.getPlace_name());
                    contentBranch.addView(branchItem);
                    branchItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Returning false leaves long presses unconsumed, so they have no
                            // effect of their own.
                            return false;
                        }
                    });

                    branchItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(PromoPlaceListActivity.this, MapPlaceActivity.class);
                            intent.putExtra("place", place);
                            startActivity(intent);

                        }
                    });

                }
            }
        });
    }
}
