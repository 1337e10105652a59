package io.produtor.passeioprodutor.models;

/**
 * The CEP service's answer. Fields the service leaves out stay null.
 */
public class ChamadaCep {
    String cep;
    String logradouro;
    String complemento;
    String bairro;
    String localidade;
    String uf;

    public String getLogradouro() {
        return logradouro;
    }

    public String getBairro() {
        return bairro;
    }

    public String getLocalidade() {
        return localidade;
    }

    public String getUf() {
        return uf;
    }
}
