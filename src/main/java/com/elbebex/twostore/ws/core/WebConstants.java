/*
 * Holds the server base address, read from app resources, and the endpoint paths meant to follow
 * it. WebConnection puts URL_BASE in front of every url it is given. The class also offers a
 * static copy of the conversion from JSON to form parameters.
 */
package com.elbebex.twostore.ws.core;

import com.elbebex.twostore.Application.AppTwoStore;
import com.elbebex.twostore.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebConstants {
    /**
     * Read from a string resource through AppTwoStore's context when the class is first
     * initialized, so that context must exist by then. This value is not a compile-time constant,
     * so reading it triggers that initialization. The literal paths below are inlined into callers
     * and do not trigger it.
     */
    public static final String URL_BASE = AppTwoStore.getSugarContext().getResources().getString(R.string.url_base);
    /**
     * Each path starts and ends with a slash and is joined as it stands, so URL_BASE + URL_LOGIN
     * gives the base followed by "/security/login/".
     */
    public static final String URL_LOGIN = "/security/login/";
    public static final String URL_REGISTER = "/security/register/";
    public static final String URL_REFRESH_DEVICE = "/security/refresh-device/";
    public static final String URL_GETCAMPAIGN = "/campaign/list/";
    public static final String URL_GETCAMPAIGN_INFO = "/campaign/info/";
    public static final String URL_LEALTAD = "/gamification/user-achievements/state/";
    public static final String URL_PRODUCTSLIST = "/store/products/";
    public static final String URL_PRODUCTSCATEGORY = "/store/product/categories/";
    public static final String URL_ACTIVITYLIST = "/business/activity/list/";
    public static final String URL_ORGANIZATION_INFO = "/business/organization/info/";
    public static final String URL_NOTIFICATIONS = "/account/notifications/";
    public static final String URL_PLACE_LIST = "/business/place/list/";
    public static final String URL_PLACE_DETAIL = "/business/place/";
    public static final String URL_BEACON = "/beacon/beacon/";
    public static final String URL_LIKE = "/store/user/product/like/";
    public static final String URL_WISHLIST = "/store/wishlist/";
    public static final String URL_PRODUCT_DETAIL = "/store/product/detail/";
    public static final String URL_SHOPPING_CART = "/store/product/update/shopping/cart/";
    public static final String URL_SHOPPING_CART_DETAIL = "/store/product/shopping/cart/detail/";
    public static final String URL_PAY_CART = "/store/pay/user/shopping-cart/";
    public static final String URL_GET_ORDER_LIST = "/store/order/history/list/";
    public static final String URL_GET_SHIPPING_METHODS = "/store/shipping/methods/";
    public static final String URL_UPDATE_ACCOUNT= "/account/update/info/";
    public static final String URL_ADD_CARD= "/conekta/credit/card/add/";
    public static final String URL_GET_CARD_LIST= "/conekta/credit/card/list/";
    public static final String URL_APPLYCOUPON = "/campaign/coupon/apply/";
    public static final String URL_SAVECAMPAIGN = "/campaign/coupon/save/";
    public static final String URL_MYCOUPON_LIST = "/campaign/my/coupons/";
    public static final String URL_DEACTIVATECOUPON = "/campaign/coupon/deactivate/";
    public static final String URL_ORDER_DETAIL = "/store/user/order/detail/";
    public static final String URL_SEARCH = "/search/";
    public static final String URL_ORGS_FILTER = "/appstore/app/organizations/filter/";
    public static final String URL_ORGS_INSTALLED = "/appstore/app/organizations/installed/";
    public static final String URL_QR = "/qr/code/info/";


    /**
     * Does the same conversion as WebConnection's private copy: each top-level key becomes a
     * string entry, and a JSONException stops the copy with the pairs gathered so far. Being
     * public and static, it can be used without a WebConnection.
     */
    public static  HashMap<String, String> generarParametros(JSONObject req) {
        HashMap<String, String> params = new HashMap<String, String>();
        Iterator<String> keys = req.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                String value = req.getString(key);
                params.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


}
