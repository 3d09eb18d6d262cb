/*
 * Checked exception carrying only a message, thrown when an installation key is refused.
 */
package utils;

public class ChaveInvalidaException extends Exception {

    public ChaveInvalidaException(String mensagem) {
        super(mensagem);
    }
}
