/*
 * Wraps one File for two separate uses: gravar replaces the whole file with one string per call,
 * while abrir, nextLine and fechar read it line by line and count the lines read. Reading needs
 * abrir before nextLine and fechar after, with the open flag and the counter as the state those
 * calls share.
 */
package bramezo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ArquivoTexto {
    private File arquivo;
    
    private boolean arquivoAberto = false;
    
    private BufferedReader bufferReader;
    
    private BufferedWriter bufferWriter;
            
    /**
     * Count of non-null lines returned since the last abrir, which resets it to 0; setNumLinha may
     * overwrite it.
     */
    private int numLinha;
 
    public ArquivoTexto(File f){
        this.arquivo = f;
    }
    
    public void gravar(String linha) throws IOException{
        if(arquivo==null){
            throw new IllegalStateException("O atributo de classe 'arquivo' não pode estar nulo.");
        }
        // FileWriter without append mode truncates the file, so each call replaces the previous
        // content.
        bufferWriter = new BufferedWriter(new FileWriter(arquivo));        
        bufferWriter.write(linha, 0, linha.length());
        bufferWriter.flush();
        bufferWriter.close();
    }
  
    public void abrir() throws FileNotFoundException {
        if(arquivo!=null){
            bufferReader =new BufferedReader(new FileReader(arquivo));
            arquivoAberto = true;
            numLinha = 0;
        }else{
            throw new IllegalStateException("O arquivo é nulo.");
        }
    }
   
    /**
     * Call only after abrir, since bufferReader is used here with no check; afterwards nextLine
     * throws IllegalStateException until abrir runs again.
     */
    public void fechar() throws IOException {
        bufferReader.close();
        arquivoAberto = false;
    }
    
    public String nextLine() throws IOException {
        if (arquivoAberto && bufferReader != null) {
            String saida = bufferReader.readLine();
            // End of file yields null and leaves the counter as it was, so three lines then the
            // end leave getNumLinha at 3.
            if(saida!=null){
                numLinha++;
            }
            return saida;
        } else {
            throw new IllegalStateException("O arquivo deve ser aberto, e só depois lido.");
        }
    }

    public int getNumLinha() {
        return numLinha;
    }

    public void setNumLinha(int numLinha) {
        this.numLinha = numLinha;
    }
}
