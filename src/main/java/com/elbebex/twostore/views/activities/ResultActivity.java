/*
 * Displays the activity_result layout with no further logic; it reads no extras and handles no
 * input.
 */
package com.elbebex.twostore.views.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elbebex.twostore.R;

public class ResultActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
	}

}
