/*
 * Guesses a file type from its first bytes. It returns an extension for five known signatures, and
 * an empty string when the file can't be read, is too short or matches none of them.
 */
package filetype;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileHelper {
    /** The extension that the file's first bytes show, or an empty string. */
    public static String detectExtension(File file) {
        byte[] head = new byte[4];
        int read;
        try (FileInputStream in = new FileInputStream(file)) {
            read = in.read(head);
        } catch (IOException e) {
            return "";
        }
        // One read may return fewer than 4 bytes, or -1 for an empty file; three bytes are enough
        // for the image checks, while pdf and zip need all four.
        if (read < 3) return "";
        // Masking with 0xFF compares the signed bytes as values from 0 to 255.
        if ((head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N') return "png";
        if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) return "jpg";
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') return "gif";
        if (read == 4 && head[0] == '%' && head[1] == 'P' && head[2] == 'D' && head[3] == 'F') return "pdf";
        if (read == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4) return "zip";
        return "";
    }
}
