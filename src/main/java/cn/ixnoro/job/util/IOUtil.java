/*
 * Stream helpers: null-safe closes that ignore IOException, and copy loops that move data through
 * an 8 KB buffer until the end of the stream. readToString is built on the character copy. The
 * copy methods neither close nor flush the streams passed to them.
 */
package cn.ixnoro.job.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class IOUtil {

    public static void closeQuietly(OutputStream output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    public static void closeQuietly(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    public static String readToString(InputStream input) throws IOException {
        StringWriter sw = new StringWriter();
        copy(input, sw);
        LogUtil.log("Http Response:", sw.toString());
        return sw.toString();
    }

    public static void copy(final InputStream input, final Writer output) throws IOException {
        // Decodes the bytes with the platform default charset.
        InputStreamReader in = new InputStreamReader(input);
        copy(in, output);
    }

    public static int copy(final Reader input, final Writer output) throws IOException {
        final char[] buffer = new char[8 * 1024];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        // Returns -1 when more than Integer.MAX_VALUE characters were copied, because the count no
        // longer fits in an int.
        return (count > Integer.MAX_VALUE) ? -1 : (int) count;
    }

    public static int copy(final InputStream input, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[8 * 1024];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        // Here the long count is cast directly, so past Integer.MAX_VALUE only its low 32 bits are
        // returned.
        return (int) count;
    }
}
