/*
 * Extends Usuario with an emailMake string and its own producer field, which the overridden
 * accessors use instead of the one inherited from Usuario.
 */
package io.produtor.passeioprodutor.models;

public class ProducerMaker extends Usuario implements IModel {


    private boolean producer;
    private String emailMake;

    @Override
    public boolean isProducer() {
        return producer;
    }

    @Override
    public void setProducer(boolean producer) {
        this.producer = producer;
    }

    public String getEmailMake() {
        return emailMake;
    }

    public void setEmailMake(String emailMake) {
        this.emailMake = emailMake;
    }
}
