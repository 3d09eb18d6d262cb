/*
 * Tests XML validation against the fixtures in src/test/resources/contabil. The XSD files are
 * extracted once before all tests and removed after them. One test checks the totals of every
 * system-1 file in the ok folder, one checks that the faulty files produce each error type once,
 * and one runs the CPF and CNPJ rule directly.
 */
package bramezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class XMLTest {

    /**
     * Relative path, so tests must run from the project root.
     */
    private static final String CONTABIL = "src/test/resources/contabil/";

    @BeforeAll
    static void extrairXSD() throws Exception {
        FileOperation.copiarXSD(null);
    }

    @AfterAll
    static void excluirXSD() {
        FileOperation.excluirXSD();
    }

    /**
     * Validates with month 3 and UG 123456, the values the fixtures are written for; a name with
     * no descriptor fails the test.
     */
    private static XML validar(String arquivo, String pasta) {
        for (DescritorArquivo descritor : GerarCVD.descritoresXML()) {
            if (descritor.arquivo.equals(arquivo)) {
                XML xml = new XML(descritor, CONTABIL + pasta, FileOperation.pastaXSD());
                xml.validar(3, 123456);
                return xml;
            }
        }
        throw new AssertionError(arquivo);
    }

    @Test
    void mesContabilValidoContaESoma() {
        Map<String, Object> totais = new LinkedHashMap<>();
        for (DescritorArquivo descritor : GerarCVD.descritoresXML()) {
            if (descritor.idSistema == 1) {
                XML xml = validar(descritor.arquivo, "ok");
                assertTrue(xml.getErros().isEmpty(), descritor.arquivo);
                // Totals are keyed by description, so two attributes sharing a description would
                // overwrite each other here.
                xml.getConta().forEach((atributo, valor) -> totais.put(atributo.descricao, valor));
                xml.getSoma().forEach((atributo, valor) -> totais.put(atributo.descricao, valor));
            }
        }
        // Map equality ignores order, but BigDecimal equality includes scale, so the sum must be
        // exactly 200.00 and not 200.0.
        assertEquals(Map.of("Quantidade de credores", 2, "Quantidade de empenhos", 2,
                "Valor dos empenhos", new BigDecimal("1750.75"), "Quantidade de lançamentos", 2,
                "Valor dos lançamentos", new BigDecimal("200.00")), totais);
    }

    @Test
    void arquivoComErrosDaUmErroDeCadaTipo() {
        List<XML.TipoErro> tipos = new ArrayList<>();
        for (XML.Erro erro : validar("EmpenhoseRP", "erro").getErros()) {
            tipos.add(erro.getTipoErro());
        }
        // The expected order is the order in which validar runs its steps: structure, CPF/CNPJ,
        // month, then UG.
        assertEquals(List.of(XML.TipoErro.ESTRUTURA, XML.TipoErro.CPF_CNPJ, XML.TipoErro.MES, XML.TipoErro.UG), tipos);

        XML.ListErro ausente = validar("CadastrosAuxiliares", "erro").getErros();
        assertEquals(1, ausente.size());
        // A missing file produces only the ARQUIVO error, with no value checks after it.
        assertEquals(XML.TipoErro.ARQUIVO, ausente.get(0).getTipoErro());
    }

    @Test
    void regraCPFCNPJ() {
        assertTrue(XML.cpfCnpjValido("52998224725", false));
        assertTrue(XML.cpfCnpjValido("11222333000181", false));
        // Letters are allowed only in the first twelve characters and only with alfanumerico set.
        assertTrue(XML.cpfCnpjValido("12ABC34501DE35", true));
        // Without alfanumerico a 14-character value must be all digits, so the regex rejects it
        // before any digit check.
        assertFalse(XML.cpfCnpjValido("12ABC34501DE35", false));
        assertFalse(XML.cpfCnpjValido("11222333000182", true));
        // Changing the last check digit from 5 to 6 fails the second check.
        assertFalse(XML.cpfCnpjValido("52998224726", true));
        assertFalse(XML.cpfCnpjValido("11111111111", true));
    }
}
