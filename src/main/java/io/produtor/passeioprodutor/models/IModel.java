package io.produtor.passeioprodutor.models;

/**
 * Marker for the models the server side sends and receives; OnItemClickCallback hands them on.
 */
public interface IModel {
}
