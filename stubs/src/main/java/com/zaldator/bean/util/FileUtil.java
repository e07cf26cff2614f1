package com.zaldator.bean.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import stubs.Host;
import stubs.Out;
import stubs.Store;

/**
 * Stand-in for the platform's FileUtil: sends files to the browser, which here means writing them
 * to the downloads folder and printing where.
 */
public class FileUtil {

    public static void download(InputStream in, String fileName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        Host.download(out.toByteArray(), fileName);
    }

    public static void downloadFile(long filedataId, String fileName) {
        byte[] data = Store.file(filedataId);
        if (data == null) {
            Out.print("message", "ERROR file " + filedataId + " not found");
        } else {
            Host.download(data, fileName);
        }
    }

    public static void fileToRespStream(String filePath, String downloadName) {
        try {
            Host.download(Files.readAllBytes(new File(filePath).toPath()), downloadName);
        } catch (IOException e) {
            Out.print("message", "ERROR " + e.getMessage());
        }
    }

    /**
     * Bytes as text in B, KB, MB or GB with one decimal, e.g. 1536 gives "1.5 KB".
     */
    public static String getFileSizeStr(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format("%.1f %s", size, units[unit]);
    }
}
