package io.produtor.passeioprodutor.models;

/**
 * One date of an event. tsInicio is an ISO timestamp in UTC, e.g. "2027-03-10T22:00:00.000Z".
 */
public class EventoData implements IModel {
    String tsInicio;

    public String getTsInicio() {
        return tsInicio;
    }
}
