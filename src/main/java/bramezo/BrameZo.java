/*
 * Starts the JavaFX application by showing an empty 600 by 480 window at once and then loading
 * MainView.fxml into that window's root VBox. The primary stage stays in a static field so other
 * classes can reach it through getStage.
 */
package bramezo;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class BrameZo extends Application {

    /**
     * Set in start; getStage returns null until the JavaFX runtime has called start.
     */
    private static Stage stage;

    public static Stage getStage() {
        return stage;
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        stage = primaryStage;
        VBox root = new VBox();
        stage.setTitle("Validador SAGRES");
        stage.setScene(new Scene(root, 600, 480));
        stage.show();
        // a janela já aparece enquanto initialize pede a chave de instalação
        FXMLLoader loader = new FXMLLoader(getClass().getResource("MainView.fxml"));
        // The FXML content fills the VBox that is already on screen instead of building a new
        // scene.
        loader.setRoot(root);
        loader.load();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
