/*
 * Opens plain list windows for one validated file: one with its counts and sums, or one with its
 * errors. Each call creates a new independent Stage instead of reusing an open window.
 */
package bramezo;

import java.math.BigDecimal;
import java.util.Map;

import javafx.scene.Scene;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

/**
 * Janelas de totais e de erros de um arquivo validado.
 */
public class Results {

    public void showTotais(XML xml) {
        ListView<String> lista = new ListView<>();
        // Counts are listed before sums, each group in the insertion order of the XML's maps.
        for (Map.Entry<DescritorArquivo.Atributo, Integer> h : xml.getConta().entrySet()) {
            lista.getItems().add(h.getKey().descricao + ": " + h.getValue());
        }
        for (Map.Entry<DescritorArquivo.Atributo, BigDecimal> h : xml.getSoma().entrySet()) {
            lista.getItems().add(h.getKey().descricao + ": " + h.getValue());
        }
        mostrar("Totais", lista);
    }

    public void showErros(XML.ListErro erros) {
        ListView<String> lista = new ListView<>();
        // Entries appear in the order the errors were recorded, shown as type followed by message.
        for (XML.Erro erro : erros) {
            lista.getItems().add(erro.getTipoErro() + " - " + erro.getMensagem());
        }
        mostrar("Erros", lista);
    }

    private void mostrar(String titulo, ListView<String> lista) {
        // Every call opens a separate non-modal window; earlier windows stay open.
        Stage stage = new Stage();
        stage.setTitle(titulo);
        stage.setScene(new Scene(lista, 600, 400));
        stage.show();
    }
}
