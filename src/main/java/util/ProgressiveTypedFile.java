/*
 * File request body that streams the file in 4096-byte chunks and reports the cumulative bytes
 * sent and the file length after each chunk.
 */
package util;

import br.com.raltator.notamil.interfaces.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

public class ProgressiveTypedFile extends TypedFile {

    private static final int BUFFER_SIZE = 4096;
    private final ProgressListener listener;

    public ProgressiveTypedFile(String mimeType, File file, ProgressListener listener) {
        super(mimeType, file);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstr) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        final FileInputStream instr = new FileInputStream(super.file());
        long transferred = 0;
        try {
            int read;
            // Runs until read returns -1 at end of file, so an empty file makes no writes and no
            // progress calls.
            while ((read = instr.read(buffer)) != -1) {
                transferred += read;
                outstr.write(buffer, 0, read);
                // The file length is queried again for each chunk instead of being cached.
                listener.onProgress(transferred, super.file().length());

            }
        } finally {
            // Closing in finally releases the file even when a write or the listener throws.
            instr.close();
        }
    }
}
