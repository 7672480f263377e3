/*
 * Blocking helpers that read a stream in full and write bytes, strings or a JPEG to files. A read
 * failure gives a null result; a write failure is logged and swallowed, so callers receive no
 * exception.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public abstract class FileIo {

    static public byte[] readAllBytes(InputStream input) {
        byte[] bytes;

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        try {
            // Reads in 1024-byte chunks until read returns a non-positive count, which is -1 at
            // end of stream.
            byte[] data = new byte[1024];
            int nRead;
            while ((nRead = input.read(data)) > 0) {
                buffer.write(data, 0, nRead);
            }

            bytes = buffer.toByteArray();
        } catch (Exception e) {
            // Any exception, not only IOException, turns the result into null.
            AppLog.logException(e.getMessage(), e);
            bytes = null;
        } finally {
            // The input stream is closed here too, so callers cannot reuse it.
            try {
                buffer.close();
                input.close();
            } catch (IOException e) {
                AppLog.logException(e.getMessage(), e);
            }
        }
        return bytes;
    }

    static public String readString(InputStream input, String charsetName) throws UnsupportedEncodingException {

        byte[] bytes = readAllBytes(input);

        // A read error yields null, as readAllBytes does.
        return bytes == null ? null : new String(bytes, charsetName);

    }

    static public void saveBitmap(File pathFile, Bitmap bitmap) {
        try {
            if (!pathFile.exists())
                pathFile.createNewFile();

            FileOutputStream outStream = new FileOutputStream(pathFile);

            // Quality 100 is JPEG's highest setting, whatever extension the file name has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
            AppLog.logException(e.getMessage(), e);
        }
    }

    static public void writeBytes(File pathFile, byte[] data) {
        // Opened without append, so any existing content is replaced.
        try (FileOutputStream outStream = new FileOutputStream(pathFile)) {
            outStream.write(data);
            outStream.flush();
        } catch (IOException e) {
            AppLog.logException(e.getMessage(), e);
        }
    }

    static public void writeBytesAppend(File pathFile, byte[] data, Boolean append) {
        // append is unboxed here, so a null value throws NullPointerException before the file is
        // opened.
        try (FileOutputStream outStream = new FileOutputStream(pathFile, append)) {
            outStream.write(data);
            outStream.flush();
        } catch (IOException e) {
            AppLog.logException(e.getMessage(), e);
        }
    }

    static public void writeString(File pathFile, String data) {
        // getBytes uses the platform default charset.
        writeBytes(pathFile, data.getBytes());
    }

    static public void writeStringAppend(File pathFile, String data, Boolean append) {
        writeBytesAppend(pathFile, data.getBytes(), append);
    }

}
