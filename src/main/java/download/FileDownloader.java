package download;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

public final class FileDownloader {
    /** Writes the decoded base64 payload of a data: URL to path. */
    public static void save(String data, String path) throws IOException {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }
}
