package io.produtor.passeioprodutor.models;

/**
 * Classe generica que guarda a propriedade Items (em MAIÚSCULO), já tipada com o model desejado.
 *
 * @param <T> tipo do conteúdo de Items
 */
public class ScanResponse<T> {
    T Items;

    public T getItems() {
        return Items;
    }

    public void setItems(T items) {
        Items = items;
    }
}
