// Stand-in for the Conekta SDK's Token (a billing service, not to be had here): it answers unpaid,
// so every card is declined with an error object that holds no token id.
package io.conekta.conektasdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {

    public interface CreateToken {
        void onCreateTokenReady(JSONObject data);
    }

    private final Activity activity;
    private CreateToken listener;

    public Token(Activity activity) {
        this.activity = activity;
    }

    public void onCreateTokenListener(CreateToken listener) {
        this.listener = listener;
    }

    public void create(Card card) {
        final JSONObject error = new JSONObject();
        try {
            error.put("object", "error");
            error.put("type", "processing_error");
            error.put("message", "The card was declined");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onCreateTokenReady(error);
            }
        });
    }
}
