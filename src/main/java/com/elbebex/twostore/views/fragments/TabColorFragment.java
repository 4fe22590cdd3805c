/*
 * Tab page that only inflates the fragment_tab_color layout and returns it, with no state,
 * listeners or data loading of its own.
 */
package com.elbebex.twostore.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbebex.twostore.R;

public class TabColorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tab_color, container, false);
        return rootView;
    }
}
