/*
 * Puts a count badge onto the action_settings menu item's layered icon, reusing the badge layer
 * when it already holds one.
 */
package com.elbebex.twostore.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;

import com.elbebex.twostore.R;

public class GUIUtils {

    /**
     * Updates the badge count on the menu item icon in the ActionBar.
     */
    public static void setCartBadge( Menu menu, Context context, String count) {

        // Any failure, such as a missing item or an icon that is not a LayerDrawable, is swallowed
        // and leaves the menu unchanged.
        try {
            LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.action_settings).getIcon();


            setBadgeCount(context, icon, count);
        }catch (Exception e){

        }

    }

    private static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        try {
            BadgeDrawable badge;

            // Reuse drawable if possible
            Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
            // Reusing the existing badge keeps one BadgeDrawable per icon instead of allocating a
            // new one on every update.
            if (reuse != null && reuse instanceof BadgeDrawable) {
                badge = (BadgeDrawable) reuse;
            } else {
                badge = new BadgeDrawable(context);
            }

            badge.setCount(count);
            // mutate gives this icon its own state, so swapping the layer does not leak into other
            // drawables loaded from the same resource.
            icon.mutate();
            icon.setDrawableByLayerId(R.id.ic_badge, badge);

        }catch(Exception e){

        }

    }


}
