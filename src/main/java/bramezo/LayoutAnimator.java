/*
 * Animates nodes in an observable list, such as a layout's children. Each node added to the list
 * fades in over 300 ms. From then on, every change to its layoutY plays a slide from the old
 * position to the new one.
 */
package bramezo;

import javafx.animation.FadeTransition;
import javafx.animation.TranslateTransition;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Anima as linhas de uma lista de nós: surgem aos poucos quando entram e
 * deslizam até a nova posição quando se movem.
 */
public class LayoutAnimator {

    private static final Duration DURACAO = Duration.millis(300);

    public void observe(ObservableList<Node> nodes) {
        nodes.addListener((ListChangeListener<Node>) mudanca -> {
            // One change event can hold several batches; next advances through each of them.
            while (mudanca.next()) {
                for (Node node : mudanca.getAddedSubList()) {
                    FadeTransition fade = new FadeTransition(DURACAO, node);
                    fade.setFromValue(0);
                    fade.setToValue(1);
                    fade.play();
                    // This listener stays on the node for as long as the node exists, so the node
                    // keeps sliding after later moves as well.
                    node.layoutYProperty().addListener((obs, antes, depois) -> {
                        TranslateTransition t = new TranslateTransition(DURACAO, node);
                        // The node starts offset back to where it was and moves to zero. A move
                        // from y=100 to y=60 starts at +40 and slides up to its new spot.
                        t.setFromY(antes.doubleValue() - depois.doubleValue());
                        t.setToY(0);
                        t.play();
                    });
                }
            }
        });
    }
}
