package cn.com.ixvolio.online.helper;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileDeleteUtil {

    /**
     * Deletes the file or directory with all its content; null or missing is ignored.
     */
    public static void deleteFile(File file) throws IOException {
        if (file != null && file.exists()) {
            FileUtils.forceDelete(file);
        }
    }
}
