package io.produtor.passeioprodutor.models;

/**
 * An event of the signed-in producer, as the EventList function returns it.
 */
public class Evento implements IModel {
    String idEvento;
    String txtNome;
    EventoData[] lsData;
    int qtMaxIngressosPorData;
    String txtTimezone;
    String uriImagem;
    Organizador objOrganizador;
    ChavePublica objChavePublica;

    public String getIdEvento() {
        return idEvento;
    }

    public String getTxtNome() {
        return txtNome;
    }

    public EventoData[] getLsData() {
        return lsData;
    }

    public int getQtMaxIngressosPorData() {
        return qtMaxIngressosPorData;
    }

    public String getTxtTimezone() {
        return txtTimezone;
    }

    public String getUriImagem() {
        return uriImagem;
    }

    public Organizador getObjOrganizador() {
        return objOrganizador;
    }

    public ChavePublica getObjChavePublica() {
        return objChavePublica;
    }
}
