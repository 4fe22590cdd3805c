package com.elbebex.twostore;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * The device's own AbsSpinner: it tells its listener of a selection once laid out, with the
 * selected row's view, where Robolectric's default shadow tells it at once with none.
 */
@Implements(AbsSpinner.class)
public class ShadowAbsSpinnerAsDevice extends ShadowAdapterView {
}
