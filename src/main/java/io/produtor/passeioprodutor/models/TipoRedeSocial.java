/*
 * Lists five social network kinds, the type of RedesSociais.cdTipoRede.
 */
package io.produtor.passeioprodutor.models;

public enum TipoRedeSocial {
    Facebook,
    Twitter,
    Instagram,
    Google,
    Tumblr
}
