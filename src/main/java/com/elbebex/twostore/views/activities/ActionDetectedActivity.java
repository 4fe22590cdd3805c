package com.elbebex.twostore.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elbebex.twostore.R;

/**
 * Shows what a beacon near the open app points to. The message is the string resource named by
 * loc-key, else the text itself, as in a notification; "Ver" opens it as a tapped notification
 * would.
 */
public class ActionDetectedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_detected);
        String mensaje = getIntent().getStringExtra("mensaje");
        int id = getResources().getIdentifier(getIntent().getStringExtra("loc-key"), "string", getPackageName());
        ((TextView) findViewById(R.id.txtMensaje)).setText(id != 0 ? getString(id) : mensaje);
    }

    public void open(View v) {
        Intent intent = new Intent(this, MainStoreActivity.class);
        intent.putExtra("from_push", true);
        intent.putExtra("cat", getIntent().getStringExtra("CAT"));
        intent.putExtra("cda", getIntent().getStringExtra("CDA"));
        try {
            intent.putExtra("id", Integer.parseInt(getIntent().getStringExtra("ID")));
        } catch (NumberFormatException e) {
            intent.putExtra("id", -1);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public void close(View v) {
        finish();
    }
}
