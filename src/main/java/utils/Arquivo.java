package utils;

/**
 * Senha com que o pacote da prestação de contas é selado.
 */
public class Arquivo {

    private static final String SENHA = "sagres";

    /**
     * Sealing and opening must use this same value, or opening throws ZipException.
     */
    public String get() {
        return SENHA;
    }
}
