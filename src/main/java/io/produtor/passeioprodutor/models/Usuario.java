/*
 * Holds a user profile: identity documents, contacts with their validation flags, social links,
 * status and role flags, and arrays of Organizador, ContaBancaria and Localizacao. Every field is
 * set and read through a plain accessor with no validation, so the object reflects only what
 * callers put in. Dates and timestamps stay as strings. ProducerMaker subclasses it with its own
 * producer field.
 */
package io.produtor.passeioprodutor.models;

public class Usuario implements IModel{

    String idUsuario;
    String txtNome;
    String txtCpf;
    String txtRg;
    String txtRgOrg;
    /**
     * Kept as a string with no format parsed or enforced; the same holds for tsRegistro, tsCriacao
     * and tsAtualizacao.
     */
    String dtNascimento;
    Genero enGenero;
    String txtEmail;
    /**
     * The validation flags are independent of their values: setTxtEmail and setTxtCelular leave
     * inEmailValidado and inCelularValidado unchanged. A caller that changes a value also decides
     * the flag.
     */
    boolean inEmailValidado;
    String txtTelefone;
    String txtCelular;
    boolean inCelularValidado;
    String uriImagem;
    String uriFacebook;
    String uriTwitter;
    String uriInstagram;
    /**
     * Starts false, so a new instance reports inactive until setInAtivo(true) is called.
     */
    boolean inAtivo;
    String tsRegistro;
    /**
     * The array getters and setters pass the same array reference through, so changes to a
     * returned array show up in this object. An array that was never set is null, not empty.
     */
    Organizador[] lsOrganizadores;

    /**
     * Sets only txtEmail; every other field keeps its Java default of null or false.
     */
    public Usuario(String email) {
        this.txtEmail = email;
    }

    /**
     * Leaves every field at its Java default.
     */
    public Usuario() {

    }

    ContaBancaria[] lsContaBancaria;
    Localizacao[] lsLocalizacao;
    /**
     * These package-private flags default to false. ProducerMaker overrides the producer
     * accessors, so on such an instance this field is not the one isProducer reads.
     */
    boolean producer;
    boolean admin;

    String tsCriacao;
    String tsAtualizacao;

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getTxtNome() {
        return txtNome;
    }

    public void setTxtNome(String txtNome) {
        this.txtNome = txtNome;
    }

    public String getTxtCpf() {
        return txtCpf;
    }

    public void setTxtCpf(String txtCpf) {
        this.txtCpf = txtCpf;
    }

    public String getTxtRg() {
        return txtRg;
    }

    public void setTxtRg(String txtRg) {
        this.txtRg = txtRg;
    }

    public String getTxtRgOrg() {
        return txtRgOrg;
    }

    public void setTxtRgOrg(String txtRgOrg) {
        this.txtRgOrg = txtRgOrg;
    }

    public String getDtNascimento() {
        return dtNascimento;
    }

    public void setDtNascimento(String dtNascimento) {
        this.dtNascimento = dtNascimento;
    }

    public Genero getEnGenero() {
        return enGenero;
    }

    public void setEnGenero(Genero enGenero) {
        this.enGenero = enGenero;
    }

    public String getTxtEmail() {
        return txtEmail;
    }

    public void setTxtEmail(String txtEmail) {
        this.txtEmail = txtEmail;
    }

    public boolean isInEmailValidado() {
        return inEmailValidado;
    }

    public void setInEmailValidado(boolean inEmailValidado) {
        this.inEmailValidado = inEmailValidado;
    }

    public String getTxtTelefone() {
        return txtTelefone;
    }

    public void setTxtTelefone(String txtTelefone) {
        this.txtTelefone = txtTelefone;
    }

    public String getTxtCelular() {
        return txtCelular;
    }

    public void setTxtCelular(String txtCelular) {
        this.txtCelular = txtCelular;
    }

    public boolean isInCelularValidado() {
        return inCelularValidado;
    }

    public void setInCelularValidado(boolean inCelularValidado) {
        this.inCelularValidado = inCelularValidado;
    }

    public String getUriImagem() {
        return uriImagem;
    }

    public void setUriImagem(String uriImagem) {
        this.uriImagem = uriImagem;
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

    public boolean isInAtivo() {
        return inAtivo;
    }

    public void setInAtivo(boolean inAtivo) {
        this.inAtivo = inAtivo;
    }

    public String getTsRegistro() {
        return tsRegistro;
    }

    public void setTsRegistro(String tsRegistro) {
        this.tsRegistro = tsRegistro;
    }

    public Organizador[] getLsOrganizadores() {
        return lsOrganizadores;
    }

    public void setLsOrganizadores(Organizador[] lsOrganizadores) {
        this.lsOrganizadores = lsOrganizadores;
    }

    public ContaBancaria[] getLsContaBancaria() {
        return lsContaBancaria;
    }

    public void setLsContaBancaria(ContaBancaria[] lsContaBancaria) {
        this.lsContaBancaria = lsContaBancaria;
    }

    public Localizacao[] getLsLocalizacao() {
        return lsLocalizacao;
    }

    public void setLsLocalizacao(Localizacao[] lsLocalizacao) {
        this.lsLocalizacao = lsLocalizacao;
    }

    public String getTsCriacao() {
        return tsCriacao;
    }

    public void setTsCriacao(String tsCriacao) {
        this.tsCriacao = tsCriacao;
    }

    public String getTsAtualizacao() {
        return tsAtualizacao;
    }

    public void setTsAtualizacao(String tsAtualizacao) {
        this.tsAtualizacao = tsAtualizacao;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * Overridden in ProducerMaker, which returns its own field instead of this one.
     */
    public boolean isProducer() {
        return producer;
    }

    public void setProducer(boolean producer) {
        this.producer = producer;
    }
}
