package io.produtor.passeioprodutor.models;

/**
 * The event entered on EventRegistrationActivity, field by field as the form holds it.
 */
public class CadastroEvento implements IModel {
    String inicio_evento;
    String termino_evento;
    String nome_evento;
    String local_evento;
    String cep_evento;
    String endereco_evento;
    String complemento_evento;
    String cidade_evento;
    String descricao_evento;
    String fuso_horario;
    String estado_evento;
    String organizador_evento;

    public void setInicio_evento(String inicio_evento) {
        this.inicio_evento = inicio_evento;
    }

    public void setTermino_evento(String termino_evento) {
        this.termino_evento = termino_evento;
    }

    public void setNome_evento(String nome_evento) {
        this.nome_evento = nome_evento;
    }

    public void setLocal_evento(String local_evento) {
        this.local_evento = local_evento;
    }

    public void setCep_evento(String cep_evento) {
        this.cep_evento = cep_evento;
    }

    public void setEndereco_evento(String endereco_evento) {
        this.endereco_evento = endereco_evento;
    }

    public void setComplemento_evento(String complemento_evento) {
        this.complemento_evento = complemento_evento;
    }

    public void setCidade_evento(String cidade_evento) {
        this.cidade_evento = cidade_evento;
    }

    public void setDescricao_evento(String descricao_evento) {
        this.descricao_evento = descricao_evento;
    }

    public void setFuso_horario(String fuso_horario) {
        this.fuso_horario = fuso_horario;
    }

    public void setEstado_evento(String estado_evento) {
        this.estado_evento = estado_evento;
    }

    public void setOrganizador_evento(String organizador_evento) {
        this.organizador_evento = organizador_evento;
    }
}
