package com.elbebex.twostore;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import io.conekta.conektasdk.Card;
import io.conekta.conektasdk.Token;

/** Test only: Conekta approving the card, with a token id ending in the card's last four digits. */
@Implements(Token.class)
public class ShadowApprovedToken {
    private Token.CreateToken listener;

    @Implementation
    protected void onCreateTokenListener(Token.CreateToken listener) {
        this.listener = listener;
    }

    @Implementation
    protected void create(Card card) throws Exception {
        JSONObject token = new JSONObject();
        token.put("id", "tok_test_" + card.number.substring(card.number.length() - 4));
        listener.onCreateTokenReady(token);
    }
}
