package io.produtor.passeioprodutor.models;

/**
 * A ticket as TicketCheckIn and TicketCheck return it.
 */
public class Ingresso implements IModel {
    String idIngresso;

    public String getIdIngresso() {
        return idIngresso;
    }
}
