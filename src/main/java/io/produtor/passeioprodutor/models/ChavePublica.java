package io.produtor.passeioprodutor.models;

import java.io.Serializable;

/**
 * An event's RSA public key: modulus n and exponent e as base-10 strings. Serializable, so it
 * travels as an intent extra to EventDetailsActivity.
 */
public class ChavePublica implements IModel, Serializable {
    String n;
    String e;

    public String getN() {
        return n;
    }

    public String getE() {
        return e;
    }
}
