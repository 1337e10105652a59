package io.produtor.passeioprodutor.models;

/**
 * Bank account kept in Usuario.lsContaBancaria; the app only carries it.
 */
public class ContaBancaria implements IModel {
}
