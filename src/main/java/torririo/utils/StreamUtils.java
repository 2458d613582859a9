/*
 * Copies whatever is left in an input stream into a byte array.
 */
package torririo.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads every byte left in the stream and leaves it open, so on a ZipInputStream it reads to
     * the end of the current entry.
     */
    public static byte[] obtainByteDataFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream, and only its first n bytes are written, so
        // leftovers from an earlier, longer read never reach the output.
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
