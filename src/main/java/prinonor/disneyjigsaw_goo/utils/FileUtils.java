package prinonor.disneyjigsaw_goo.utils;

import prinonor.disneyjigsaw_goo.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUtils {

    /**
     * Writes (replaces) dir/fileName, creating the folders a name with '/' needs. Null when the
     * write fails.
     */
    public static File writeToFile(File dir, String fileName, byte[] content) {
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.closeStreams(out);
        }
    }

    /**
     * The whole file; an empty array when it does not exist or cannot be read.
     */
    public static byte[] readFileContent(File dir, String fileName) {
        byte[] content = read(new File(dir, fileName));
        return content != null ? content : new byte[0];
    }

    /**
     * The file dir/fileName, whether or not it exists.
     */
    public static File readFile(File dir, String fileName) {
        return new File(dir, fileName);
    }

    /**
     * Writes the content into the app's files directory.
     */
    public static void storeFile(byte[] content, String fileName) {
        writeToFile(App.getContext().getFilesDir(), fileName, content);
    }

    /**
     * File name (without folders) to file content. Files that cannot be read are left out.
     */
    public static Map<String, byte[]> toMapByteArray(List<File> files) {
        Map<String, byte[]> map = new HashMap<>();
        for (File file : files) {
            byte[] content = read(file);
            if (content != null) {
                map.put(file.getName(), content);
            }
        }
        return map;
    }

    /** Null when the file is missing or cannot be opened. */
    private static byte[] read(File file) {
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return StreamUtils.toByteArray(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.closeStreams(in);
        }
    }
}
