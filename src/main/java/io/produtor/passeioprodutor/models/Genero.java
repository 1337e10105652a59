package io.produtor.passeioprodutor.models;

/**
 * Gender of a Usuario, sent by name as Usuario.enGenero.
 */
public enum Genero {
    Masculino,
    Feminino,
    Outro
}
