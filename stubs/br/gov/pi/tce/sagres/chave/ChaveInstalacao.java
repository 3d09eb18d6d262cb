/*
 * Substituto da biblioteca de chaves do Tribunal (br.gov.pi.tce.sagres.chave):
 * os dados de uma chave de instalação, como os lêem os chamadores.
 */
package br.gov.pi.tce.sagres.chave;

public class ChaveInstalacao {

    private String ug;
    private String nomeUg;
    private String ano;
    private Integer mesInicioVigencia;

    public String getUg() {
        return ug;
    }

    public String getNomeUg() {
        return nomeUg;
    }

    public String getAno() {
        return ano;
    }

    public Integer getMesInicioVigencia() {
        return mesInicioVigencia;
    }
}
