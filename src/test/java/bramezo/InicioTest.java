package bramezo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.junit.jupiter.api.Test;

class InicioTest {

    @Test
    void statusBarLeVersaoEDataDoResourceEmpacotado() throws Exception {
        FileOperation.copiarXSD(null);
        String[] dados = MainViewController.lerDataDeAtualizacao();
        FileOperation.excluirXSD();

        assertArrayEquals(new String[]{"2026", "1.00", "10/12/2026"}, dados);
        assertFalse(new File(FileOperation.pastaXSD()).exists());
    }
}
