// Stand-in for the Conekta SDK (a billing service, not to be had here): it takes the public key
// and collects nothing.
package io.conekta.conektasdk;

import android.app.Activity;

public class Conekta {

    public static void setPublicKey(String key) {
    }

    public static void collectDevice(Activity activity) {
    }
}
