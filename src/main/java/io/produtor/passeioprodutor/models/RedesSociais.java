/*
 * Pairs a TipoRedeSocial with a URI string, through package-private fields only.
 */
package io.produtor.passeioprodutor.models;

public class RedesSociais implements IModel {

    TipoRedeSocial cdTipoRede;
    String uriRede;
}
