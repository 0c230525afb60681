/*
 * Byte array request body that reports cumulative upload progress to a listener as it is written
 * in chunks.
 */
package util;

import br.com.raltator.notamil.interfaces.ProgressListener;

import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedByteArray;

public class ProgressiveTypedByteArray extends TypedByteArray {
    public static final int DEFAULT_BUFFER_SIZE = 4096;
    private final ProgressListener mListener;

    public ProgressiveTypedByteArray(String mimeType, byte[] bytes, ProgressListener listener) {
        super(mimeType, bytes);
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] source = getBytes();
        int bytesWritten = 0;
        int bytesRead = 0;
        // Chunks are at most 4096 bytes. Example: 10000 bytes reports 4096, 8192, 10000, then a
        // final zero-length write reports 10000 again and ends the loop. An empty array reports
        // (0, 0) once.
        do {
            bytesRead = Math.min(DEFAULT_BUFFER_SIZE, source.length - bytesWritten);
            out.write(source, bytesWritten, bytesRead);
            bytesWritten += bytesRead;
            mListener.onProgress(bytesWritten, source.length);
        } while (bytesRead > 0);
    }
}
