/*
 * Receives the model item of a tapped list row; any IModel type is accepted.
 */
package io.produtor.passeioprodutor.adapters.interfaces;

import io.produtor.passeioprodutor.models.IModel;

public interface OnItemClickCallback {
    <T extends IModel> void OnItemClick(T item);
}
