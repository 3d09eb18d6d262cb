/*
 * Builds the folder and file paths the application uses under the working directory, creates those
 * folders, and packs or unpacks the schema files. Per-UG paths follow one layout, working
 * dir/ug/exportacao/system and working dir/ug/importacao/month/system, and the getNome methods
 * compose file names inside it from the key's UG and year plus month and system abbreviation. main
 * and gerarResource zip the schema list from ../xsd, wrap it in a password-protected zip and copy
 * it out; copiarXSD reverses this into working dir/xsd. geraHash writes an MD5 line for an
 * exported zip.
 */
package bramezo;

import br.gov.pi.tce.sagres.chave.ChaveInstalacao;

import enums.TipoSistema;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.ZipException;

import utils.OperadorRC4;
import utils.Zipper;

public class FileOperation {

    /**
     * Relative to the working directory, so the ../xsd and ../instalacao paths depend on where the
     * JVM is started.
     */
    public static final String PATH_BASE = "..";
    public static final String BARRA = System.getProperty("file.separator");
    /**
     * USER_FOLDER and APP_FOLDER both read user.dir, so the per-UG folders and the resource and
     * xsd folders share one root.
     */
    private static final String USER_FOLDER = System.getProperty("user.dir");
    private static final String APP_FOLDER = System.getProperty("user.dir");
    private static final String RESOURCE_FOLDER = APP_FOLDER + BARRA + "resource";
    public static final String BANCO_FOLDER = USER_FOLDER + BARRA + "Banco";
    /**
     * Fourteen entries, matching the month folders 1 to 14 that criarDiretoriosUG creates under
     * importacao.
     */
    public static final String[] MESES = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro", "M13", "M14"};
    private static final String RESOURCE_FOLDER_XSD = PATH_BASE + BARRA + "xsd";
    private static final String TARGET_FOLDER_XSD = RESOURCE_FOLDER_XSD + BARRA + "resource";
    private static final String TARGET_FOLDER_XSD_INSTALACAO = PATH_BASE + BARRA + "instalacao" + BARRA + "arquivos" + BARRA + "resource";
    /**
     * Intermediate plain zip; the password-protected result goes to arquivoDadosFonteFim and is
     * then copied to arquivoDadosAlvoFim.
     */
    private String arquivoDados = FileOperation.RESOURCE_FOLDER + FileOperation.BARRA +"resource1.zip";
    private String arquivoDadosFonteFim = FileOperation.RESOURCE_FOLDER + FileOperation.BARRA +"resource.zip";
    private String arquivoDadosAlvoFim = TARGET_FOLDER_XSD + FileOperation.BARRA +"resource.zip";
    private String arquivoRESOURCE_INSTALACAO = TARGET_FOLDER_XSD_INSTALACAO;
    private static final String SAGRES_CONTABIL = "Sagres contábil";
    private static final String SAGRES_FOLHA = "Sagres folha";
    /**
     * Same texts as the TipoSistema descriptions, so TipoSistema.getCodigoByDescricao maps these
     * two entries to ids 1 and 2.
     */
    public static final String[] TIPOS_PC = {SAGRES_CONTABIL,SAGRES_FOLHA};
    public static final String[] ARQUIVOS_XSD_SAGRES_CONTABIL = {"CadastrosAuxiliares.xsd", "EmpenhoseRP.xsd", "LancamentosContabeis.xsd"};
    public static final String[] ARQUIVOS_XSD_SAGRES_FOLHA = {"CadastrosAuxiliaresSagresFolha.xsd", "Historicos.xsd", "FolhaPagamento.xsd"};
    /**
     * Every file packed into resource.zip and deleted by excluirXSD, covering the schemas of both
     * system types plus Importar.xml.
     */
    public static final String[] ARQUIVOS_XSD = {"CadastrosAuxiliares.xsd",
        "EmpenhoseRP.xsd",
        "LancamentosContabeis.xsd",
        "CadastrosAuxiliaresSagresFolha.xsd",
        "Historicos.xsd",
        "FolhaPagamento.xsd",
        "ContasCorrentes.xsd",
        "Genericos.xsd",
        "TabelasInternas.xsd",
        "Importar.xml"};

    /**
     * mkdirs also creates missing parents; an existing folder is left as is, and only a failed
     * creation raises IOException.
     */
    public static void criarPastaBanco() throws IOException {
        File theDir = new File(FileOperation.BANCO_FOLDER);

        if (!theDir.exists()) {
            boolean result = theDir.mkdirs();
            if (!result) {
                throw new IOException("Impossível cria a pasta: " + FileOperation.BANCO_FOLDER);
            }
        }
    }

    /**
     * Copia o arquivo de chave para a pasta do banco, caso ainda não exista lá.
     * @param arquivoChave caminho do arquivo de chave.
     * @return true se o arquivo foi copiado; false se já existia na pasta do banco.
     * @throws IOException 
     */
    public static boolean copiarChave(String arquivoChave) throws IOException {
        File fo = new File(arquivoChave);
        String arqDest = BANCO_FOLDER + BARRA + fo.getName();
        File fd = new File(arqDest);
        // The copy in the Banco folder keeps the source's file name, and a file already there is
        // never overwritten.
        boolean r = fd.exists();

        if (!r) {
            copyFile(fo, fd);
        }

        return !r;
    }

    /**
     * destFile may already exist; its old content is discarded before the copy.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            // Mode rw opens the source for writing as well, so it must be writable, and
            // RandomAccessFile creates it empty if it is missing.
            source = new RandomAccessFile(sourceFile, "rw").getChannel();

            destination = new RandomAccessFile(destFile, "rw").getChannel();
            // Truncating first leaves no trailing bytes from a longer earlier file: copying 10
            // bytes over a 50-byte file leaves 10 bytes.
            destination.truncate(0);

            long position = 0;

            long count = source.size();

            source.transferTo(position, count, destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Retorna a pasta de exportação do tipo de sistema, criando-a caso não exista.
     */
    public static File pastaExportacao(String path, ChaveInstalacao chave, TipoSistema tipoSistema) {
        // mkdir creates only the last level, so path/ug/exportacao must already exist, as
        // criarDiretoriosUG makes it; the File is returned whether or not creation succeeded.
        File f = new File(path + FileOperation.BARRA + chave.getUg() + FileOperation.BARRA + "exportacao" + FileOperation.BARRA + tipoSistema.getNomeInterno());

        if (!f.exists()) {
            f.mkdir();
        }

        return f;
    }

    /**
     * Ends with a separator so callers append names directly, as getNomeArquivoCVD and
     * getPastaImportacao do.
     */
    public static String pastaXMLUG(ChaveInstalacao chave) {
        return USER_FOLDER + FileOperation.BARRA + chave.getUg() + FileOperation.BARRA;
    }

    /**
     * <b>Sempre utilize este método para pegar o nome do arquivo de CVDigital.</b>
     *
     * @param chave
     * @param mes mês do arquivo.
     * @param tipoSistemaSelecionado tipo de sistema da prestação de contas.
     * @return string do caminho do arquivo do cvd.
     */
    public static String getNomeArquivoCVD(ChaveInstalacao chave, int mes, TipoSistema tipoSistemaSelecionado) {
        // The month is not zero-padded here, unlike getNomeArquivoPC: with UG 201, year 2023,
        // month 3 and SAGRESCONTABIL the name ends in cvd20120233BM.pdf.
        return pastaXMLUG(chave) + "exportacao" + FileOperation.BARRA + tipoSistemaSelecionado.getNomeInterno() + FileOperation.BARRA + "cvd" + chave.getUg() + chave.getAno() + mes + tipoSistemaSelecionado.getAbreviatura() + ".pdf";
    }

    /**
     * Order matters because every step uses mkdir, which needs its parent: the UG folder, then
     * exportacao, then its children. System subfolders are made only along with a new exportacao
     * or month folder, so systems added to the list later get none here when those parents already
     * exist.
     */
    public static void criarDiretoriosUG(String ug, ArrayList<TipoSistema> listaTiposSistemas) {
        File dir = new File(FileOperation.USER_FOLDER + FileOperation.BARRA + ug);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File exportacao = new File(dir.getAbsolutePath() + FileOperation.BARRA + "exportacao");
        if (!exportacao.exists()) {
            exportacao.mkdir();
            for(TipoSistema tiposSistema : listaTiposSistemas) {   
                File exportacaoTipoSistema = new File(dir.getAbsolutePath() + FileOperation.BARRA + "exportacao" + FileOperation.BARRA + tiposSistema.getNomeInterno());
                exportacaoTipoSistema.mkdir();
            }
        }

        File importacao = new File(dir.getAbsolutePath() + FileOperation.BARRA + "importacao");
        if (!importacao.exists()) {
            importacao.mkdir();
        }

        // f runs from 1 to 14, one folder per MESES entry, named by number.
        for (int f = 1; f < 15; f++) {
            File mes = new File(importacao.getAbsolutePath() + FileOperation.BARRA + String.valueOf(f));
            if (!mes.exists()) {
                mes.mkdir();
                for(TipoSistema tiposSistema : listaTiposSistemas) {
                    File mesTipoSistema = new File(importacao.getAbsolutePath() + FileOperation.BARRA + String.valueOf(f) + FileOperation.BARRA + tiposSistema.getNomeInterno());
                    mesTipoSistema.mkdir();
                }
            }
        }
    }

    public static String getPastaExportacao(ChaveInstalacao chave, TipoSistema tipoSistema) {
        return pastaExportacao(USER_FOLDER, chave, tipoSistema).getAbsolutePath();
    }

    /**
     * Retorna o nome(com o caminho até o arquivo do zip do Xml).    
     * <b>Sempre utilize este método para pegar o nome do arquivo do Zip.</b>
     * @param chave
     * @param mes mês do arquivo.
     * @param tipoSistemaSelecionado tipo de sistema da prestação de contas.
     * @return nome com o caminho.
     */
    public static String getNomeArquivoPC(ChaveInstalacao chave, int mes, TipoSistema tipoSistemaSelecionado) {

        chave.getMesInicioVigencia();
        
        // Months below 10 get a leading zero: UG 201, month 3, year 2023 and SAGRESFOLHA give
        // 201032023FP.zip, while month 12 gives 201122023FP.zip.
        return getPastaExportacao(chave, tipoSistemaSelecionado) + FileOperation.BARRA + chave.getUg() + ((mes >= 10) ? mes : "0" + mes) + chave.getAno() + tipoSistemaSelecionado.getAbreviatura() + ".zip";
    }

    public static String getArquivoXMLPrincipal() {
        return pastaXSD() + "Importar.xml";
    }

    /**
     * Package-private; the month is used unpadded, so month 3 maps to importacao/3/ followed by
     * the system folder.
     */
    static String getPastaImportacao(ChaveInstalacao chave, int mes, TipoSistema tipoSistema) {
        return pastaXMLUG(chave) + "importacao" + FileOperation.BARRA + mes + FileOperation.BARRA + tipoSistema.getNomeInterno();
    }
    
    /**
     * Runs the same packing as main's first two steps plus the first copy, using the instance path
     * fields; errors are printed, not thrown.
     */
    public void gerarResource() {
        List<File> fls = new ArrayList<File>();
        for (String fileName : ARQUIVOS_XSD) {
            fileName = RESOURCE_FOLDER_XSD + FileOperation.BARRA + fileName;
            fls.add(new File(fileName));                
        }
                       
        
        Zipper zip = new Zipper();
        try {     
            // O resultado é o arquivo arquivoDados
            zip.criarZip(new File(arquivoDados), fls);
            zip.fecharZip();
                                 
            // Gera o arquivo final protegido por senha
            zip.addPasswordAndClose(arquivoDadosFonteFim, arquivoDados, "123");     
            
            File resourceSource = new File(arquivoDadosFonteFim);
            File resourceTarget = new File(arquivoDadosAlvoFim);
            new File(arquivoRESOURCE_INSTALACAO);
            // copyFile creates the target file but not its folders, so ../xsd/resource must
            // already exist or the IOException branch runs.
            FileOperation.copyFile(resourceSource, resourceTarget);
            
        } catch (ZipException ex) {     
            System.out.println(" ");
            System.out.println("Não foi possível gerar o arquivo com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");            
            ex.printStackTrace();
        } catch (IOException ex) {            
            System.out.println("  ");
            System.out.println("Não foi possível gerar o arquivo com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");
            ex.printStackTrace();
        }
    
    }

    /**
     * Build-time entry point, to be run where ../xsd holds every listed file; the numbered steps
     * run in order because each consumes the previous step's output.
     */
    public static void main(String[] args) {
        
        // 1)Gerar o resource1.zip  -> Gerado em ../RESOURCE
        String arquivoDados = RESOURCE_FOLDER + BARRA + "resource1.zip";                    
        // 2)Resource1.zip transformar em resource.zip -> Gerado em ../RESOURCE
        String arquivoDadosFonteFim = RESOURCE_FOLDER + BARRA + "resource.zip";
        // 3)resource.zip -> copiado pra  ../xsd/resource/resource.zip       
        String arquivoDadosAlvoFim = TARGET_FOLDER_XSD + BARRA + "resource.zip";
        String arquivoDadosAlvoInstalaçao = TARGET_FOLDER_XSD_INSTALACAO + BARRA + "resource.zip";
                
        // 1)     
        List<File> fls = new ArrayList<File>();
        for (String fileName : ARQUIVOS_XSD) {
            fileName = RESOURCE_FOLDER_XSD + BARRA + fileName;
            fls.add(new File(fileName));                
        }
                       
        
        Zipper zip = new Zipper();
        try {               
            zip.criarZip(new File(arquivoDados), fls);
            zip.fecharZip();
                                 
            //2)
            zip.addPasswordAndClose(arquivoDadosFonteFim, arquivoDados, "123");     
            
                            
            // 3)
            File resourceSource = new File(arquivoDadosFonteFim);
            File resourceTarget = new File(arquivoDadosAlvoFim);
            File resourceInstalacao = new File(arquivoDadosAlvoInstalaçao);            
            FileOperation.copyFile(resourceSource, resourceTarget);
            // The same protected zip also goes to the installation folder, a copy only main makes.
            FileOperation.copyFile(resourceSource, resourceInstalacao);
            
        } catch (ZipException ex) {     
            System.out.println(" ");
            System.out.println("Não foi possível gerar o arquivo com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");            
            ex.printStackTrace();
        } catch (IOException ex) {            
            System.out.println("  ");
            System.out.println("Não foi possível gerar o arquivo com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");
            ex.printStackTrace();
        }        
    
    }

    /**
     * Two-stage extraction mirroring the packing: the protected resource.zip yields resource1.zip,
     * which is then unpacked into xsdFolder and deleted.
     */
    public static void copiarXSD(MainViewController mainView) throws ZipException, DataFormatException, IOException {

        String arq = System.getProperty("user.dir") + BARRA + "resource" + BARRA + "resource.zip";
        String xsdFolder = System.getProperty("user.dir") + BARRA + "xsd" + BARRA;
        File diretorio = new File(xsdFolder);        
        if(!diretorio.exists()) {
            new File(xsdFolder).mkdirs();
        }                
        System.out.println("Arquivo zip: " + arq); 
        System.out.println("xsdFolder: " + xsdFolder);
        Zipper zip = new Zipper();
        
        String arquivoZip = "resource1.zip";
        // Relies on the names and password used when packing: arquivoZip matches the intermediate
        // file name, and the password matches the one passed to addPasswordAndClose.
        zip.descompacta(new File(arq), arquivoZip, xsdFolder, "123");
        zip.descompacta(new File(xsdFolder + arquivoZip), xsdFolder);
        
        // Exclui o arquivo intermediário resource1.zip da pasta xsd
        new File(xsdFolder + arquivoZip).delete(); 
    }

    /**
     * Deletes each listed file, then tries the xsd folder itself; File.delete removes a folder
     * only when it is empty, so any extra file keeps it, and every failure is ignored.
     */
    public static void excluirXSD() {        
        // Exclui arquivos dentro da pasta xsd
        for (String fileName : ARQUIVOS_XSD) {
            fileName = pastaXSD() + fileName;
            new File(fileName).delete();
        } 
        
        // Exclui o arquivo Importar.xml
        new File(getArquivoXMLPrincipal()).delete();
        
        // Se diretorio estiver igual a vazio (tentar excluir)
        new File(pastaXSD()).delete();
    }
    
    /**
     * The same folder copiarXSD fills, built from user.dir and ending with a separator.
     */
    public static String pastaXSD() {
        return APP_FOLDER + BARRA + "xsd" + BARRA;
    }

    /**
     * Turns the first 16 bytes, the length of an MD5 digest, into 32 lowercase hex digits, high
     * nibble first; & 0xFF maps negative bytes into 0 to 255. Example: byte -85 becomes 171,
     * 171/16 = 10 gives a and 171%16 = 11 gives b, so "ab". Fewer than 16 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String converteMd5(byte[] codigo) {
        String hexDigits = "0123456789abcdef";

        StringBuffer sbuffer = new StringBuffer();

        for (int i = 0; i < 16; ++i) {
            int j = codigo[i] & 0xFF;
            sbuffer.append(hexDigits.charAt(j / 16));
            sbuffer.append(hexDigits.charAt(j % 16));
        }

        return String.valueOf(sbuffer);
    }
    
    /**
     * Hashes the whole zip in memory and writes one line into hash.txt in the system's export
     * folder, replacing any earlier one: the hex digest, then nomeArquivo, then the version, with
     * no separators. Returns that file, or null when hashing or writing fails.
     */
    public static File geraHash(ChaveInstalacao chave, File arquivoZip, String nomeArquivo, TipoSistema tipoSistema) {
        try {
            File saida = new File(getPastaExportacao(chave, tipoSistema) + FileOperation.BARRA + "hash.txt");
            byte[] arq = OperadorRC4.getBytesFromFile(arquivoZip);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] resultado = md5.digest(arq);

            String hash = converteMd5(resultado);
            ArquivoTexto arqTexto = new ArquivoTexto(saida);

            arqTexto.gravar(hash + nomeArquivo+MainViewController.versaoAtualizacao);
            return saida;
        } catch (NoSuchAlgorithmException ex) {
            return null;
        
        } catch (IOException ex) {            
            System.out.println("Não foi possível gerar o arquivo Hash com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");            
            return null;
        }
        
        
    }
    
}
