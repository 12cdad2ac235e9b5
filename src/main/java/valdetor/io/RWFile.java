/*
 * Reads a whole file into memory, as raw bytes or as UTF-8 text built from those bytes, so both
 * calls fail the same way on an unreadable file.
 */
package valdetor.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads whole files. Read errors go to the caller.
 */
public class RWFile {

    public static byte[] readBytes(File f) throws IOException
    {
        return Files.readAllBytes(f.toPath());
    }

    // The bytes are decoded as UTF-8
    public static String readString(File f) throws IOException
    {
        return new String(readBytes(f), StandardCharsets.UTF_8);
    }
}
