package abid.pricereminder.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Writes the provided data to a local file with the provided name.
     *
     * @param name The name to store the file with
     */
    public static void writeFile(Context context, String name, byte[] data) {
        // The stream is closed whether or not the write succeeds.
        try (FileOutputStream stream = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            stream.write(data);
        } catch (IOException e) {
            Log.e("FileUtils", "Could not store file '" + name + "'", e);
        }
    }

    /**
     * Deletes the file locally for the name provided
     *
     * @param name The name of the file to delete
     */
    public static boolean deleteFile(Context context, String name) {
        // Looks in the same private files directory that openFileOutput writes to. Returns false
        // when the file is absent.
        File file = new File(context.getFilesDir(), name);

        return file.delete();
    }
}
