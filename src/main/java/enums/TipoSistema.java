/*
 * Two system kinds, each tying an id, display description, two-letter abbreviation, schema list
 * and folder name; FileOperation uses the folder name and abbreviation to build export and import
 * paths and file names. The setters change the one shared constant, so any change is seen by every
 * user for the rest of the run.
 */
package enums;

import bramezo.FileOperation;

public enum TipoSistema {
    SAGRESCONTABIL(1, "Sagres contábil", "BM", FileOperation.ARQUIVOS_XSD_SAGRES_CONTABIL, "contabil"),
    SAGRESFOLHA(2, "Sagres folha", "FP", FileOperation.ARQUIVOS_XSD_SAGRES_FOLHA, "folha");

    private Integer id;
    private String descricao;
    private String abreviatura;
    /**
     * Holds FileOperation's own array, not a copy, so an edit through either side is seen by both.
     */
    private String[] arquivosXSD;
    private String nomeInterno;

    private TipoSistema(Integer id, String descricao, String abreviatura, String[] arquivosXSD, String nomeInterno) {
        this.id = id;
        this.descricao = descricao;
        this.abreviatura = abreviatura;
        this.arquivosXSD = arquivosXSD;
        this.nomeInterno = nomeInterno;
    }

    public Integer getId() {
        return id;
    }
    
    public String getNomeInterno(){
        return nomeInterno;
    }

    public void setNomeInterno(String nomeInterno){
        this.nomeInterno = nomeInterno;
    }
    
    public String[] getArquivosXSD() {
        return arquivosXSD;
    }

    public void setArquivosXSD(String[] arquivosXSD) {
        this.arquivosXSD = arquivosXSD;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getAbreviatura() {
        return abreviatura;
    }

    public void setAbreviatura(String abreviatura) {
        this.abreviatura = abreviatura;
    }

    /**
     * Matching ignores case, so an upper-case description still finds its id; null or an unknown
     * description gives null.
     */
    public static Integer getCodigoByDescricao(String descricao) {
        if (descricao != null) {
            for (TipoSistema tipo : TipoSistema.values()) {
                if (tipo.descricao.equalsIgnoreCase(descricao)) {
                    return tipo.id;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return descricao;
    }

}
