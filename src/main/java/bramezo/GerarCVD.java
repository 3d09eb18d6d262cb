/*
 * Builds the monthly validation receipt for one system. It reads every file descriptor from the
 * main import XML, validates only the XML files whose descriptor belongs to the chosen system, and
 * passes their counts and sums to an anonymous Report as two tables. descritoresXML is static and
 * public, so other code and tests use it to find descriptors without building a receipt.
 * Validation runs completely before the Report is constructed, so the tables are complete when the
 * report asks for them.
 */
package bramezo;

import br.gov.pi.tce.sagres.chave.ChaveInstalacao;

import com.itextpdf.text.pdf.PdfPTable;

import enums.TipoSistema;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import report.Report;

/**
 * Gera o Comprovante de Validação de Dados (CVD) de um mês.
 */
public class GerarCVD {

    /**
     * The key supplies the numeric UG used in validation and the key data for the file name. The
     * ug field below is only the text printed in the report.
     */
    private final ChaveInstalacao chave;
    /**
     * One-based month, used both for the competence check and as an index into
     * FileOperation.MESES.
     */
    private final int mes;
    private final String ug;
    private final String nomeArqCVD;
    private final String pastaImportacao;
    private final TipoSistema tipo;

    public GerarCVD(ChaveInstalacao chave, int mes, String ug, String nomeArqCVD, String pastaImportacao,
            TipoSistema tipo) {
        this.chave = chave;
        this.mes = mes;
        this.ug = ug;
        this.nomeArqCVD = nomeArqCVD;
        this.pastaImportacao = pastaImportacao;
        this.tipo = tipo;
    }

    public void go() {
        List<XML> xmls = new ArrayList<>();
        // Descriptors of other systems are skipped; with a type whose id is 1, only entries with
        // sistema="1" are validated.
        for (DescritorArquivo arqDescritor : descritoresXML()) {
            if (arqDescritor.idSistema.equals(tipo.getId())) {
                XML xml = new XML(arqDescritor, pastaImportacao, FileOperation.pastaXSD());
                // Integer.valueOf throws NumberFormatException if the key's UG is not numeric, so
                // the receipt is not generated.
                xml.validar(mes, Integer.valueOf(chave.getUg()));
                xmls.add(xml);
            }
        }
        // The Report is built and then discarded; its overrides supply the header values and the
        // two tables it asks for.
        new Report(nomeArqCVD, "Comprovante de Validação de Dados") {
            @Override
            public String getUnidadeGestora() {
                return ug;
            }

            @Override
            public String getNomeArquivoPrestacaoContas() {
                return FileOperation.getNomeArquivoPC(chave, mes, tipo);
            }

            @Override
            public String getMes() {
                // For a one-based month such as 3, this reads MESES[2]; a month outside 1 to 12
                // throws ArrayIndexOutOfBoundsException.
                return FileOperation.MESES[mes - 1];
            }

            @Override
            public PdfPTable addContagem() {
                return tabela(xmls, true);
            }

            @Override
            public PdfPTable addSomagem() {
                return tabela(xmls, false);
            }
        };
    }

    /**
     * Builds a two-column table with one row per attribute, holding the description and then the
     * value. Rows follow the order of the list of files and then each file's map.
     */
    private static PdfPTable tabela(List<XML> xmls, boolean contagem) {
        PdfPTable table = new PdfPTable(2);
        for (XML xml : xmls) {
            // The wildcard lets one loop handle both the Integer counts and the BigDecimal sums.
            Map<DescritorArquivo.Atributo, ?> valores = contagem ? xml.getConta() : xml.getSoma();
            for (Map.Entry<DescritorArquivo.Atributo, ?> h : valores.entrySet()) {
                table.addCell(h.getKey().descricao);
                table.addCell(String.valueOf(h.getValue()));
            }
        }
        return table;
    }

    /**
     * Lê o Importar.xml: um descritor por arquivo, na ordem do arquivo.
     */
    public static List<DescritorArquivo> descritoresXML() {
        List<DescritorArquivo> descritores = new ArrayList<>();
        try {
            // Any parsing or I/O failure is rethrown below as IllegalStateException, so callers
            // never receive a partial list.
            Element importar = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(FileOperation.getArquivoXMLPrincipal())).getDocumentElement();
            NodeList arquivos = importar.getElementsByTagName("Arquivo");
            for (int i = 0; i < arquivos.getLength(); i++) {
                Element arquivo = (Element) arquivos.item(i);
                DescritorArquivo d = new DescritorArquivo();
                d.arquivo = arquivo.getAttribute("nome");
                // getAttribute returns an empty string when the attribute is absent, so a missing
                // sistema makes Integer.valueOf fail and aborts the whole read.
                d.idSistema = Integer.valueOf(arquivo.getAttribute("sistema"));
                // The year, version and date come from the root element, so every descriptor in
                // one read gets the same three values.
                d.ano = importar.getAttribute("ano");
                d.versaoAtualizacao = importar.getAttribute("versao");
                d.dataAtualizacao = importar.getAttribute("data");
                // "*" matches every descendant element in document order, nested ones included;
                // tags not named in the switch are ignored.
                NodeList regras = arquivo.getElementsByTagName("*");
                for (int j = 0; j < regras.getLength(); j++) {
                    Element regra = (Element) regras.item(j);
                    String descricao = regra.getAttribute("descricao");
                    String endereco = regra.getAttribute("endereco");
                    switch (regra.getTagName()) {
                        case "Contar" -> d.addContar(descricao, endereco);
                        case "Somar" -> d.addSomar(descricao, endereco);
                        case "ChecarCPFCNPJ" -> d.addChecarCPFCNPJ(descricao, endereco);
                        case "ChecarCPFCNPJ_A9" -> d.addChecarCPFCNPJ_A9(descricao, endereco);
                        case "CompararCPF" -> d.addCompararCPF(descricao, endereco);
                        case "ChecarMesCompetencia" -> d.addChecarMesCompetencia(descricao, endereco);
                        case "ChecarCodigoUG" -> d.addChecarCodigoUG(descricao, endereco);
                    }
                }
                descritores.add(d);
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Não foi possível ler " + FileOperation.getArquivoXMLPrincipal(), ex);
        }
        return descritores;
    }
}
