/*
 * Base for input streams that wrap another stream, resolve a charset name at construction and let
 * subclasses tally bytes through addBytesRead; marking is disabled.
 */
package app.io.charset;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public abstract class CharsetInputStream extends FilterInputStream {
    public long bytesRead;
    public final byte[] singleByte;

    public CharsetInputStream(InputStream inputStream, String str) {
        super(inputStream);
        this.singleByte = new byte[1];
        int ignored = E4.a_2.a;
        Charset charsetDefaultCharset = Charset.defaultCharset();
        if (str != null) {
            // A null name keeps the platform default; an unknown or malformed name makes
            // Charset.forName throw, so construction fails.
            charsetDefaultCharset = Charset.forName(str);
        }
        if (charsetDefaultCharset == null) {
            Charset.defaultCharset();
        }
    }

    public final void addBytesRead(long count) {
        // The -1 end-of-stream result is not added, so reads returning 5 and then -1 leave
        // bytesRead at 5.
        if (count != -1) {
            this.bytesRead += count;
        }
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public synchronized void mark(int i) {
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public boolean markSupported() {
        // With mark and reset both doing nothing, callers must check this before trying to reread.
        return false;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public final int read() throws IOException {
        byte[] buffer = this.singleByte;
        // Single-byte reads go through the three-argument read, so a subclass override of it sees
        // them too. The & 255 turns a byte of -1 into 255, which keeps it distinct from the -1 end
        // marker.
        return read(buffer, 0, 1) != -1 ? buffer[0] & 255 : -1;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public synchronized void reset() {
    }
}
