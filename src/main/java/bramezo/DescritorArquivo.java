/*
 * Groups pairs of description and address strings into seven public lists, one per category, next
 * to name, date, version, system id and year fields. Each add method appends one new Atributo to
 * its own list; the lists keep insertion order, accept duplicates and are read by callers straight
 * from the public fields.
 */
package bramezo;

import java.util.ArrayList;
import java.util.List;

public class DescritorArquivo {

    public String arquivo;
    public List<Atributo> contar = new ArrayList<>();
    public List<Atributo> somar = new ArrayList<>();
    public List<Atributo> checarCPFCNPJ = new ArrayList<>();
    public List<Atributo> checarCPFCNPJ_A9 = new ArrayList<>();
    public List<Atributo> compararCPF = new ArrayList<>();
    public List<Atributo> checarMesCompetencia = new ArrayList<>();
    public List<Atributo> checarCodigoUG = new ArrayList<>();
    public String dataAtualizacao;
    public String versaoAtualizacao;
    public Integer idSistema;
    public String ano;

    public void addSomar(String descricao, String endereco) {
        somar.add(new Atributo(descricao, endereco));
    }

    public void addContar(String descricao, String endereco) {
        contar.add(new Atributo(descricao, endereco));
    }

    public void addChecarCPFCNPJ(String descricao, String endereco) {
        checarCPFCNPJ.add(new Atributo(descricao, endereco));
    }

    public void addChecarCPFCNPJ_A9(String descricao, String endereco) {
        checarCPFCNPJ_A9.add(new Atributo(descricao, endereco));
    }

    public void addCompararCPF(String descricao, String endereco) {
        compararCPF.add(new Atributo(descricao, endereco));
    }

    public void addChecarMesCompetencia(String descricao, String endereco) {
        checarMesCompetencia.add(new Atributo(descricao, endereco));
    }

    public void addChecarCodigoUG(String descricao, String endereco) {
        checarCodigoUG.add(new Atributo(descricao, endereco));
    }

    /**
     * Inner, non-static class, so each instance belongs to a DescritorArquivo; code outside needs
     * an enclosing instance to create one, which the add methods supply implicitly.
     */
    public class Atributo {

        public String descricao;
        public String endereco;

        public Atributo(String descricao, String endereco) {
            this.descricao = descricao;
            this.endereco = endereco;
        }

    }

}
