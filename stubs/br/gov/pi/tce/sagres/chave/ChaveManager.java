/*
 * Substituto da biblioteca de chaves do Tribunal (br.gov.pi.tce.sagres.chave),
 * que não está disponível fora do Tribunal. Abre o arquivo da chave e recusa
 * sempre: nenhuma chave é aceita por este substituto.
 */
package br.gov.pi.tce.sagres.chave;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import utils.ChaveInvalidaException;

public class ChaveManager {

    public ChaveManager(String arquivo) throws IOException, ClassNotFoundException, ChaveInvalidaException {
        new FileInputStream(arquivo).close();
        throw new ChaveInvalidaException("Chave de instalação recusada: " + arquivo);
    }

    public ChaveInstalacao descriptografa() throws UnsupportedEncodingException {
        throw new UnsupportedEncodingException("Chave de instalação recusada");
    }
}
