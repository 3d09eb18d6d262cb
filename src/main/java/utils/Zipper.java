/*
 * Writes and reads ZIP files. criarZip streams files into a new archive with java.util.zip, and
 * the caller must call fecharZip afterwards to finish it. addPasswordAndClose and the
 * four-argument descompacta use zip4j for password-protected entries. The two-argument descompacta
 * extracts a plain archive into a folder.
 */
package utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class Zipper {

    /**
     * Left open by criarZip and shared with fecharZip; null once closed.
     */
    private ZipOutputStream zip;

    public void criarZip(File arquivoZip, List<File> arquivos) throws IOException {
        // Overwrites any existing file at arquivoZip.
        zip = new ZipOutputStream(new FileOutputStream(arquivoZip));
        try {
            for (File arquivo : arquivos) {
                // Entries use only the file name, so two files with the same name make
                // ZipOutputStream throw for a duplicate entry.
                zip.putNextEntry(new ZipEntry(arquivo.getName()));
                Files.copy(arquivo.toPath(), zip);
                zip.closeEntry();
            }
        } catch (IOException ex) {
            // On failure the stream is closed before the exception is rethrown; on success it
            // stays open for fecharZip.
            fecharZip();
            throw ex;
        }
    }

    public void criarZip(File arquivoZip, File[] arquivos) throws IOException {
        criarZip(arquivoZip, Arrays.asList(arquivos));
    }

    /**
     * Calling this again, or before any criarZip, does nothing.
     */
    public void fecharZip() {
        if (zip == null) {
            return;
        }
        try {
            zip.close();
        } catch (IOException ex) {
            // A failed close is only printed, and the field is still cleared.
            System.out.println("Não foi possível fechar o arquivo zip: " + ex.getMessage());
        }
        zip = null;
    }

    /**
     * Adds origem as one entry encrypted with ZIP_STANDARD and the given password to the archive
     * at destino, closing the zip4j handle at the end.
     */
    public void addPasswordAndClose(String destino, String origem, String senha) throws IOException {
        ZipParameters parametros = new ZipParameters();
        parametros.setEncryptFiles(true);
        parametros.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (net.lingala.zip4j.ZipFile zipSenha = new net.lingala.zip4j.ZipFile(destino, senha.toCharArray())) {
            zipSenha.addFile(new File(origem), parametros);
        }
    }

    public void descompacta(File arquivoZip, String entrada, String pasta, String senha) throws IOException {
        // Extracts only the named entry; a wrong password makes zip4j throw ZipException.
        try (net.lingala.zip4j.ZipFile zipSenha = new net.lingala.zip4j.ZipFile(arquivoZip, senha.toCharArray())) {
            zipSenha.extractFile(entrada, pasta);
        }
    }

    public void descompacta(File arquivoZip, String pasta) throws IOException {
        try (ZipFile zipFile = new ZipFile(arquivoZip)) {
            for (ZipEntry entrada : zipFile.stream().toList()) {
                File destino = new File(pasta, entrada.getName());
                // Normalized paths stop an entry name such as "../x" from writing outside pasta.
                if (!destino.toPath().normalize().startsWith(new File(pasta).toPath().normalize())) {
                    throw new IOException("Entrada fora da pasta de destino: " + entrada.getName());
                }
                try (InputStream in = zipFile.getInputStream(entrada)) {
                    // Existing files are overwritten; the target folder for each entry is expected
                    // to exist already.
                    Files.copy(in, destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
