package com.draratix.android.sdk.utility;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Utility class for reading lines from an InputStream. Uses a buffer to lessen calls to read().
 * Only UTF-8 is supported.
 */
final class LineReader implements Closeable {
    private final InputStream stream;
    private byte[] buffer;
    private int position;
    int bufferLength;
    final Charset charset;

    /**
     * Constructor. Creates a LineReader with default buffer size (8K).
     * @param stream     the InputStream to read lines from.
     * @param charset    the Charset used to decode data.
     */
    public LineReader(final InputStream stream, final Charset charset) {
        this(stream, charset, (byte) 0);
    }

    /**
     * Constructor. Creates a LineReader with an 8K buffer.
     * @param stream     the InputStream to read lines from.
     * @param charset    the Charset used to decode data.
     */
    private LineReader(final InputStream stream, final Charset charset, final byte flag) {
        if (stream == null || charset == null) {
            throw new NullPointerException();
        }

        // Scanning raw bytes for '\n' and '\r' works in UTF-8 because bytes of multi-byte
        // sequences are never below 0x80.
        if (!charset.equals(Charsets.UTF_8)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.stream = stream;
        this.charset = charset;
        buffer = new byte[8192];
    }

    /**
     * Read the next chunk of data from the stream.
     * @throws IOException if reading failed, EOFException at the end of the stream.
     */
    private void fillBuffer() throws IOException {
        // A read may return fewer bytes than the buffer holds. The end of the stream surfaces as
        // EOFException rather than a null line.
        final int read = stream.read(buffer, 0, buffer.length);

        if (read == -1) {
            throw new EOFException();
        }

        position = 0;
        bufferLength = read;
    }

    /**
     * Reads the next line of text from the underlying stream.
     * @return the next line from the stream.
     * @throws IOException if the reader is closed or reading failed, EOFException at the end of the stream.
     */
    public final String readLine() throws IOException {
        // stream is final and is the lock for both readLine and close, so a close cannot null the
        // buffer mid-read.
        synchronized (stream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }

            if (position >= bufferLength) {
                fillBuffer();
            }

            // Try to find LF in the buffer
            for (int lf = position; lf != bufferLength; lf++) {
                if (buffer[lf] == '\n') {
                    // The lf != position check keeps the CR test from looking at a byte before the
                    // current line. For example, "ab\r\n" yields "ab".
                    final int cr = (lf != position && buffer[lf - 1] == '\r') ? lf - 1 : lf;
                    final String res = new String(buffer, position, cr - position, charset.name());
                    position = lf + 1;
                    return res;
                }
            }

            // Line isn't in buffer, need to buffer more data from source
            // NB: keep simple estimation of initial size - existing buffer does not contain any \n
            final ByteArrayOutputStream bufferOut = new ByteArrayOutputStream(bufferLength - position + 80) {
                @Override
                public final String toString() {
                    // This strips a CR that sat at the end of one chunk while its LF began the
                    // next.
                    final int cr = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, cr, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }

            };

            while (true) {
                bufferOut.write(buffer, position, bufferLength - position);
                // Setting -1 first means that if fillBuffer throws, the next readLine refills
                // instead of rereading bytes already copied. A final line with no trailing LF is
                // never returned; EOFException is thrown and its bytes are dropped.
                bufferLength = -1;
                fillBuffer();

                // Check if buffer contains LF
                for (int lf = position; lf != bufferLength; lf++) {
                    if (buffer[lf] == '\n') {

                        // lf == position means the LF is the first byte of the new chunk, so there
                        // is nothing more to copy.
                        if (lf != position) {
                            bufferOut.write(buffer, position, lf - position);
                        }
                        position = lf + 1;

                        return bufferOut.toString();
                    }
                }
            }
        }
    }

    /**
     * Closes the reader, by closing the underlying stream.
     * @throws IOException if closing the stream failed.
     */
    @Override
    public final void close() throws IOException {
        synchronized (stream) {
            // A second close is a no-op. readLine after close throws IOException.
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }
}
