/*
 * Mutable holder for a year, a latest-version string and a URL; the empty constructor and setters
 * allow filling it one field at a time, and toString prints all three.
 */
package dto;

public class VersaoDTO {
    private int ano;
    private String ultimaVersao;
    private String url;

    public VersaoDTO() {}

    public VersaoDTO(int ano, String ultimaVersao, String url) {
        this.ano = ano;
        this.ultimaVersao = ultimaVersao;
        this.url = url;
    }
    
    public int getAno() {
        return ano;
    }

    public void setAno(int ano) {
        this.ano = ano;
    }

    public String getUltimaVersao() {
        return ultimaVersao;
    }

    public void setUltimaVersao(String ultimaVersao) {
        this.ultimaVersao = ultimaVersao;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() { 
        return "VersaoDTO{" + "ano=" + ano + ", ultimaVersao=" + ultimaVersao + ", url=" + url + '}';
    }
}
