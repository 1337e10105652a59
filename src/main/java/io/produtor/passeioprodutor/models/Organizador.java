/*
 * Describes an organizer by name, description and five link strings (image, site and three social
 * profiles). Each is kept and returned exactly as given through its own getter and setter pair.
 */
package io.produtor.passeioprodutor.models;

public class Organizador implements IModel {
    /**
     * The fields are package-private, so code in this package can bypass the accessors, and every
     * field starts as null.
     */
    String txtNome;
    String txtDescricao;
    /**
     * The uri fields are plain strings: nothing here parses them or checks that they are
     * well-formed.
     */
    String uriImagem;
    String uriSite;
    String uriFacebook;
    String uriTwitter;
    String uriInstagram;

    public String getTxtNome() {
        return txtNome;
    }

    public void setTxtNome(String txtNome) {
        this.txtNome = txtNome;
    }

    public String getTxtDescricao() {
        return txtDescricao;
    }

    public void setTxtDescricao(String txtDescricao) {
        this.txtDescricao = txtDescricao;
    }

    public String getUriImagem() {
        return uriImagem;
    }

    public void setUriImagem(String uriImagem) {
        this.uriImagem = uriImagem;
    }

    public String getUriSite() {
        return uriSite;
    }

    public void setUriSite(String uriSite) {
        this.uriSite = uriSite;
    }

    public String getUriFacebook() {
        return uriFacebook;
    }

    public void setUriFacebook(String uriFacebook) {
        this.uriFacebook = uriFacebook;
    }

    public String getUriTwitter() {
        return uriTwitter;
    }

    public void setUriTwitter(String uriTwitter) {
        this.uriTwitter = uriTwitter;
    }

    public String getUriInstagram() {
        return uriInstagram;
    }

    public void setUriInstagram(String uriInstagram) {
        this.uriInstagram = uriInstagram;
    }
}
