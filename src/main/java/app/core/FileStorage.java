package app.core;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

public abstract class FileStorage {
    /**
     * Resolves a name in the app's private files directory; the file need not exist.
     */
    public static File getFile(Context context, String fileName) {
        return context.getFileStreamPath(fileName);
    }

    /**
     * Resolves a name in a folder under the app's private files directory, creating the folder
     * when missing; the file need not exist.
     */
    public static File getFile(Context context, String folder, String fileName) {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    public static String readFileText(Context context, String fileName, String charsetName) throws UnsupportedEncodingException {
        try {
            return FileIo.readString(context.openFileInput(fileName), charsetName);
        } catch (FileNotFoundException e) {
            // A missing file yields null; an unknown charset still throws.
            return null;
        }
    }

}
