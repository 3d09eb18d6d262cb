/*
 * Tests startup support code. One test checks that the update data read from the packaged resource
 * comes back as year, version and date, and that the extracted XSD folder is gone after cleanup.
 * The other checks that copyFile over a larger existing file leaves an exact copy with no trailing
 * bytes.
 */
package bramezo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InicioTest {

    @Test
    void statusBarLeVersaoEDataDoResourceEmpacotado() throws Exception {
        FileOperation.copiarXSD(null);
        String[] dados = MainViewController.lerDataDeAtualizacao();
        FileOperation.excluirXSD();

        // Array order is year, version, date.
        assertArrayEquals(new String[]{"2026", "1.00", "10/12/2026"}, dados);
        assertFalse(new File(FileOperation.pastaXSD()).exists());
    }

    @Test
    void copiaDoResourceSobreArquivoMaiorNaoDeixaSobras(@TempDir Path pasta) throws Exception {
        File destino = pasta.resolve("resource.zip").toFile();
        // The 100000 zero bytes are expected to exceed the resource's size, so any bytes left over
        // would break the byte comparison.
        Files.write(destino.toPath(), new byte[100000]);
        FileOperation.copyFile(new File("resource/resource.zip"), destino);

        assertArrayEquals(Files.readAllBytes(Path.of("resource/resource.zip")), Files.readAllBytes(destino.toPath()));
    }
}
