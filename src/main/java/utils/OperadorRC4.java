/*
 * Reads the whole file into a byte array with Files.readAllBytes; a missing or unreadable file
 * throws IOException.
 */
package utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class OperadorRC4 {

    public static byte[] getBytesFromFile(File arquivo) throws IOException {
        return Files.readAllBytes(arquivo.toPath());
    }
}
