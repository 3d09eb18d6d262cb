package constants;

/**
 * Constantes com as informações do layout vigente.
 */
public class VersaoConstants {

    /**
     * Not final, so any class can reassign these values at runtime.
     */
    public static String VERSAO_SAGRES = "1.00";
    
    public static String ANO_SAGRES = "2023";

}
