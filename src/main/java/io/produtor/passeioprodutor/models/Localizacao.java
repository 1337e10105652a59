/*
 * Holds one place's name, two address lines, txtCep, a numeric city id and a map flag. Plain
 * getters and setters expose them, with no checks or conversion.
 */
package io.produtor.passeioprodutor.models;

public class Localizacao implements IModel {
    String txtNome;
    String txtEndereco;
    String txtEnderecoAdicional;
    String txtCep;
    /**
     * Kept as a long id, not an object reference, and reads 0 until setIdCidade is called.
     */
    long idCidade;
    /**
     * Defaults to false, so a new instance reports false from isInExibeMapa until
     * setInExibeMapa(true) is called.
     */
    boolean inExibeMapa;

    public String getTxtNome() {
        return txtNome;
    }

    public void setTxtNome(String txtNome) {
        this.txtNome = txtNome;
    }

    public String getTxtEndereco() {
        return txtEndereco;
    }

    public void setTxtEndereco(String txtEndereco) {
        this.txtEndereco = txtEndereco;
    }

    public String getTxtEnderecoAdicional() {
        return txtEnderecoAdicional;
    }

    public void setTxtEnderecoAdicional(String txtEnderecoAdicional) {
        this.txtEnderecoAdicional = txtEnderecoAdicional;
    }

    public String getTxtCep() {
        return txtCep;
    }

    public void setTxtCep(String txtCep) {
        this.txtCep = txtCep;
    }

    public long getIdCidade() {
        return idCidade;
    }

    public void setIdCidade(long idCidade) {
        this.idCidade = idCidade;
    }

    public boolean isInExibeMapa() {
        return inExibeMapa;
    }

    public void setInExibeMapa(boolean inExibeMapa) {
        this.inExibeMapa = inExibeMapa;
    }
}
