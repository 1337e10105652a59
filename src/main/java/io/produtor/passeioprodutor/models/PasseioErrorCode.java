/*
 * Names fifteen error categories; the constants carry no fields or methods beyond their names and
 * ordinals.
 */
package io.produtor.passeioprodutor.models;

public enum PasseioErrorCode {
    NaoEncontrado,
    SemAutorizacao,
    Recuperacao,
    Criacao,
    Atualizacao,
    Lista,
    Parametro,
    RegraNegocio,
    EnvioEmail,
    Desconhecido,
    UserInput,
    Sincronizacao,
    Conectividade,
    Permissao,
    Invalido
}
