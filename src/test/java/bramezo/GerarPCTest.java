/*
 * End-to-end test of building a sealed submission package. It copies valid accounting XML files
 * into the import folder, zips them, generates the receipt PDF and the hash file, and seals
 * everything into a password-protected archive. It then checks the receipt totals, the package
 * name, that a wrong password is refused, the entry order and the exact hash content. Static state
 * such as MainViewController.versaoAtualizacao is set before the hash is generated.
 */
package bramezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.pi.tce.sagres.chave.ChaveInstalacao;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import enums.TipoSistema;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import net.lingala.zip4j.exception.ZipException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.Arquivo;
import utils.Zipper;

class GerarPCTest {

    /**
     * Fixed key: UG 123456, year 2026, which the expected package name and folders are built from.
     */
    static class ChaveTeste extends ChaveInstalacao {

        @Override
        public String getUg() {
            return "123456";
        }

        @Override
        public String getNomeUg() {
            return "UG de teste";
        }

        @Override
        public String getAno() {
            return "2026";
        }
    }

    @AfterAll
    static void limpar() throws Exception {
        FileOperation.excluirXSD();
        try (Stream<Path> arquivos = Files.walk(Path.of(FileOperation.pastaXMLUG(new ChaveTeste())))) {
            // Reverse order deletes files before the folders that contain them.
            arquivos.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    void geraPacoteSeladoComArquivosHashECVD(@TempDir Path saida) throws Exception {
        ChaveInstalacao chave = new ChaveTeste();
        TipoSistema tipo = TipoSistema.SAGRESCONTABIL;
        int mes = 3;
        FileOperation.criarDiretoriosUG(chave.getUg(), new ArrayList<>(List.of(TipoSistema.values())));
        String pastaImportacao = FileOperation.getPastaImportacao(chave, mes, tipo);
        List<File> xmls = new ArrayList<>();
        for (String xsd : tipo.getArquivosXSD()) {
            String nome = xsd.replace(".xsd", ".xml");
            // Files.copy fails if the target already exists, so the import folder must start
            // without these files.
            xmls.add(Files.copy(Path.of("src/test/resources/contabil/ok", nome), Path.of(pastaImportacao, nome)).toFile());
        }

        // a mesma sequência de MainViewController.handleGerarPC
        File arquivoZip = new File(FileOperation.getPastaExportacao(chave, tipo) + FileOperation.BARRA + "arquivos.zip");
        Zipper z = new Zipper();
        z.criarZip(arquivoZip, xmls);
        z.fecharZip();
        FileOperation.copiarXSD(null);
        // Index 1 of the update data is the version, which ends up in hash.txt as "1.00".
        MainViewController.versaoAtualizacao = MainViewController.lerDataDeAtualizacao()[1];
        String nomeArqCVD = FileOperation.getNomeArquivoCVD(chave, mes, tipo);
        new GerarCVD(chave, mes, "123456 - UG de teste", nomeArqCVD, pastaImportacao, tipo).go();
        // Built from the key's UG 123456, month 03 and year 2026 followed by "BM".
        String nomeZip = "123456032026BM.zip";
        // The digest is taken from arquivos.zip before it is packaged, to compare with the hash
        // file later.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(arquivoZip.toPath()));
        File arquivoHash = FileOperation.geraHash(chave, arquivoZip, nomeZip, tipo);
        File arquivoDados = new File(FileOperation.getPastaExportacao(chave, tipo) + FileOperation.BARRA + "dados.zip");
        String nomeArquivoPC = FileOperation.getNomeArquivoPC(chave, mes, tipo);
        Zipper zip = new Zipper();
        // The order given here is the entry order asserted below.
        zip.criarZip(arquivoDados, new File[]{arquivoZip, arquivoHash, new File(nomeArqCVD)});
        zip.fecharZip();
        zip.addPasswordAndClose(nomeArquivoPC, arquivoDados.getAbsolutePath(), new Arquivo().get());

        String cvd = PdfTextExtractor.getTextFromPage(new PdfReader(nomeArqCVD), 1);
        for (String total : new String[]{"Quantidade de credores 2", "Quantidade de empenhos 2",
            "Quantidade de lançamentos 2", "Valor dos empenhos 1750.75", "Valor dos lançamentos 200.00"}) {
            // These totals match the XML fixtures: two credits for 1500.50 and 250.25 would add up
            // to 1750.75.
            assertTrue(cvd.contains(total), total + " em " + cvd);
        }
        assertEquals(FileOperation.getPastaExportacao(chave, tipo) + FileOperation.BARRA + nomeZip, nomeArquivoPC);
        // A wrong password must fail before any extraction.
        assertThrows(ZipException.class, () -> new Zipper().descompacta(new File(nomeArquivoPC), "dados.zip",
                saida.toString(), "outra"));
        new Zipper().descompacta(new File(nomeArquivoPC), "dados.zip", saida.toString(), new Arquivo().get());
        try (ZipFile dados = new ZipFile(saida.resolve("dados.zip").toFile())) {
            assertEquals(List.of("arquivos.zip", "hash.txt", new File(nomeArqCVD).getName()),
                    dados.stream().map(e -> e.getName()).toList());
            // The hash file holds the lowercase hex MD5, the package name and the version, joined
            // with no separators.
            assertEquals(HexFormat.of().formatHex(md5) + nomeZip + "1.00",
                    new String(dados.getInputStream(dados.getEntry("hash.txt")).readAllBytes()));
        }
    }
}
