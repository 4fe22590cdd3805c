// Stand-in for the Conekta SDK's Card (a billing service, not to be had here): the card data.
package io.conekta.conektasdk;

public class Card {
    public final String name;
    public final String number;
    public final String cvc;
    public final String expMonth;
    public final String expYear;

    public Card(String name, String number, String cvc, String expMonth, String expYear) {
        this.name = name;
        this.number = number;
        this.cvc = cvc;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }
}
