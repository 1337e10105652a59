package io.produtor.passeioprodutor.models;

/**
 * What TicketCheckIn and TicketCheck receive: the producer's id, the event and the ticket.
 */
public class ValidaIngresso implements IModel {
    String idUsuario;
    String idEvento;
    String idIngresso;

    public ValidaIngresso(String idUsuario, String idEvento, String idIngresso) {
        this.idUsuario = idUsuario;
        this.idEvento = idEvento;
        this.idIngresso = idIngresso;
    }
}
