/*
 * Validates one XML file of the accounts submission against its descriptor. validar first checks
 * that the file exists and validates it against its XSD. It then fills the count and sum maps and
 * runs the CPF/CNPJ, month and UG checks, appending each problem to one error list. Every value
 * lookup goes back to the file on disk through XmlTiny, reading it once per attribute.
 */
package bramezo;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validação de um arquivo XML da prestação de contas segundo o seu descritor.
 */
public class XML {

    /**
     * ARQUIVO means the file is missing, ESTRUTURA means it breaks the schema, and the other three
     * come from the value checks.
     */
    public enum TipoErro {
        ARQUIVO, ESTRUTURA, CPF_CNPJ, MES, UG
    }

    public static class Erro {

        private final TipoErro tipoErro;
        private final String mensagem;

        public Erro(TipoErro tipoErro, String mensagem) {
            this.tipoErro = tipoErro;
            this.mensagem = mensagem;
        }

        public TipoErro getTipoErro() {
            return tipoErro;
        }

        public String getMensagem() {
            return mensagem;
        }
    }

    /**
     * Named subclass so callers can pass the error list as its own type.
     */
    public static class ListErro extends ArrayList<Erro> {
    }

    private final DescritorArquivo descritor;
    private final File arquivo;
    private final File arquivoXSD;
    /**
     * LinkedHashMap keeps the descriptor's order, which is the row order of the report tables and
     * of the totals window.
     */
    private final Map<DescritorArquivo.Atributo, Integer> conta = new LinkedHashMap<>();
    private final Map<DescritorArquivo.Atributo, BigDecimal> soma = new LinkedHashMap<>();
    private final ListErro erros = new ListErro();

    public XML(DescritorArquivo descritor, String pastaImportacao, String pastaXSD) {
        this.descritor = descritor;
        this.arquivo = new File(pastaImportacao + FileOperation.BARRA + descritor.arquivo + ".xml");
        // The XSD folder is concatenated with no separator, so pastaXSD is expected to end with
        // one.
        this.arquivoXSD = new File(pastaXSD + descritor.arquivo + ".xsd");
    }

    public void validar(int mes, int ug) {
        // A missing file yields exactly one ARQUIVO error and leaves both maps empty.
        if (!arquivo.exists()) {
            erros.add(new Erro(TipoErro.ARQUIVO, "Arquivo não encontrado: " + arquivo.getName()));
            return;
        }
        // Structure errors do not stop validation; counting, summing and the value checks still
        // run on the same file.
        validarEstrutura();
        for (DescritorArquivo.Atributo atributo : descritor.contar) {
            // The count is the number of elements found at the attribute's address.
            conta.put(atributo, valores(atributo).size());
        }
        for (DescritorArquivo.Atributo atributo : descritor.somar) {
            BigDecimal total = BigDecimal.ZERO;
            for (String valor : valores(atributo)) {
                try {
                    // BigDecimal keeps scale, so "1500.50" plus "250.25" gives 1750.75 with no
                    // rounding. Text that is not a number is skipped.
                    total = total.add(new BigDecimal(valor.trim()));
                } catch (NumberFormatException ex) {
                    // valor fora do formato: já apontado pela validação da estrutura
                }
            }
            soma.put(atributo, total);
        }
        // The four checks run in a fixed order, so their errors are appended grouped by check
        // after any structure errors.
        checar(descritor.checarCPFCNPJ, TipoErro.CPF_CNPJ, valor -> cpfCnpjValido(valor, false));
        checar(descritor.checarCPFCNPJ_A9, TipoErro.CPF_CNPJ, valor -> cpfCnpjValido(valor, true));
        checar(descritor.checarMesCompetencia, TipoErro.MES, valor -> mesmoNumero(valor, mes));
        checar(descritor.checarCodigoUG, TipoErro.UG, valor -> mesmoNumero(valor, ug));
    }

    private void validarEstrutura() {
        try {
            Validator validator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                    .newSchema(arquivoXSD).newValidator();
            validator.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException ex) {
                }

                @Override
                public void error(SAXParseException ex) {
                    // Each schema error adds one entry and lets validation continue to the next
                    // one.
                    erros.add(new Erro(TipoErro.ESTRUTURA, "Linha " + ex.getLineNumber() + ": " + ex.getMessage()));
                }

                @Override
                public void fatalError(SAXParseException ex) throws SAXException {
                    // Records the fatal error and then throws, which ends validation; the catch
                    // below then skips it so it is not recorded twice.
                    error(ex);
                    throw ex;
                }
            });
            validator.validate(new StreamSource(arquivo));
        } catch (SAXParseException ex) {
            // já registrado pelo ErrorHandler
        } catch (SAXException | IOException ex) {
            // Covers failures outside the document being parsed, such as an unreadable XSD or
            // file.
            erros.add(new Erro(TipoErro.ESTRUTURA, ex.getMessage()));
        }
    }

    /**
     * Every value of every listed attribute is trimmed and tested; each failure adds one error
     * that quotes the untrimmed value.
     */
    private void checar(List<DescritorArquivo.Atributo> atributos, TipoErro tipo, Predicate<String> regra) {
        for (DescritorArquivo.Atributo atributo : atributos) {
            for (String valor : valores(atributo)) {
                if (!regra.test(valor.trim())) {
                    erros.add(new Erro(tipo, atributo.descricao + " inválido: " + valor));
                }
            }
        }
    }

    private static boolean mesmoNumero(String valor, int numero) {
        // Strips leading zeros but keeps at least one digit, so "03" matches 3 and "000" becomes
        // "0".
        return valor.replaceFirst("^0+(?=\\d)", "").equals(String.valueOf(numero));
    }

    /**
     * Parses the file again on each call and returns an empty list if the file cannot be read.
     */
    private List<String> valores(DescritorArquivo.Atributo atributo) {
        List<String> valores = new ArrayList<>();
        new XmlTiny(arquivo, atributo.endereco) {
            @Override
            public boolean onElement(String value) {
                return valores.add(value);
            }
        };
        return valores;
    }

    /**
     * CPF (11 dígitos) ou CNPJ (14 caracteres) pelos dígitos verificadores.
     * Com alfanumerico, os 12 primeiros caracteres do CNPJ podem ser letras
     * de A a Z, cada uma valendo o seu código menos 48.
     */
    public static boolean cpfCnpjValido(String valor, boolean alfanumerico) {
        boolean cpf = valor.matches("\\d{11}");
        boolean cnpj = valor.matches(alfanumerico ? "[0-9A-Z]{12}\\d{2}" : "\\d{14}");
        // Strings made of one repeated character, such as "11111111111", are rejected even though
        // their check digits would pass.
        if (!(cpf || cnpj) || valor.chars().distinct().count() == 1) {
            return false;
        }
        // The two check digits are the last two characters: for a CPF, n is 9 and the tenth digit
        // is checked, then the eleventh with n = 10.
        int n = valor.length() - 2;
        return digitoVerificador(valor, n, cnpj) && digitoVerificador(valor, n + 1, cnpj);
    }

    private static boolean digitoVerificador(String valor, int n, boolean cnpj) {
        int total = 0;
        for (int i = 0; i < n; i++) {
            // Each character counts as its code minus 48, so 'A' is worth 17. CPF weights run from
            // n+1 down to 2. CNPJ weights run from 2 upward from the right, going back to 2 after
            // 9; for n = 12 they are 5,4,3,2,9,8,7,6,5,4,3,2.
            total += (valor.charAt(i) - 48) * (cnpj ? (n - 1 - i) % 8 + 2 : n + 1 - i);
        }
        int resto = total % 11;
        // For "52998224725" the first sum is 295, 295 % 11 is 9, and 11 - 9 = 2 matches the tenth
        // digit. A remainder of 0 or 1 requires a 0.
        return valor.charAt(n) - 48 == (resto < 2 ? 0 : 11 - resto);
    }

    public Map<DescritorArquivo.Atributo, Integer> getConta() {
        return conta;
    }

    public Map<DescritorArquivo.Atributo, BigDecimal> getSoma() {
        return soma;
    }

    public ListErro getErros() {
        return erros;
    }
}
