// Stand-in for the Conekta SDK (a billing service, not to be had here): it keeps the public key
// and collects nothing.
package io.conekta.conektasdk;

import android.app.Activity;

public class Conekta {
    private static String publicKey;

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    public static String getPublicKey() {
        return publicKey;
    }

    public static void collectDevice(Activity activity) {
    }
}
