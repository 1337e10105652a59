/*
 * Bundles an item's string id, three int values and an EventoData reference. Its getters and
 * setters keep the snake_case field names.
 */
package io.produtor.passeioprodutor.models;

public class ReservaItem implements IModel {
    String id_reserva_item;
    int id_pagamento_forma;
    /**
     * Held by reference: the getter returns the very EventoData object that was passed to the
     * setter.
     */
    EventoData obj_evento_data;
    /**
     * Stored as a bare int, so any value is accepted and no allowed set of codes is enforced here.
     * Like the other int fields, it reads 0 until set.
     */
    int en_situacao;
    int sequencial_ingresso;


    public String getId_reserva_item() {
        return id_reserva_item;
    }

    public void setId_reserva_item(String id_reserva_item) {
        this.id_reserva_item = id_reserva_item;
    }

    public int getId_pagamento_forma() {
        return id_pagamento_forma;
    }

    public void setId_pagamento_forma(int id_pagamento_forma) {
        this.id_pagamento_forma = id_pagamento_forma;
    }

    public EventoData getObj_evento_data() {
        return obj_evento_data;
    }

    public void setObj_evento_data(EventoData obj_evento_data) {
        this.obj_evento_data = obj_evento_data;
    }

    public int getEn_situacao() {
        return en_situacao;
    }

    public void setEn_situacao(int en_situacao) {
        this.en_situacao = en_situacao;
    }

    public int getSequencial_ingresso() {
        return sequencial_ingresso;
    }

    public void setSequencial_ingresso(int sequencial_ingresso) {
        this.sequencial_ingresso = sequencial_ingresso;
    }
}
