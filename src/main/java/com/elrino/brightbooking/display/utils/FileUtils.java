/*
 * Filesystem and asset helpers: resolving the storage root, creating, emptying and deleting
 * directory trees, converting between files, strings and bytes, extracting a zip bundled in the
 * app assets, and moving files. Several methods catch exceptions, print them and report failure
 * through a false or null result. Others, such as unzipToDirectory and copyFile, let IOException
 * propagate. Deletion recurses through deleteDirectoryOrFile and clearContentOfDirectory calling
 * each other. Stream copying in copyFile and unzipToDirectory goes through one buffered loop that
 * flushes but leaves closing to the caller.
 */
package com.elrino.brightbooking.display.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static String getStorageDirectoryPath(Context context) {
        String path = null;
        // Below API 29 the path is a subfolder named after the package in shared external storage.
        // From API 29 it is the app-specific external files directory, where scoped storage
        // applies.
        if (Build.VERSION.SDK_INT < 29) {
            path = Environment.getExternalStorageDirectory().getPath() + "/com.elrino.brightbooking.display";
        } else {
            path = context.getExternalFilesDir("").getPath();
        }

        Log.d("brightbooking-device", "Storage directory: " + path + " (sdk version: " + Build.VERSION.SDK_INT + ")");
        return path;
    }

    /**
     * Returns true if the directory already existed or mkdirs created it. clear only takes effect
     * when the directory exists, and it empties the directory without removing it.
     */
    public static boolean createDirectories(File directory, Boolean clear) {
        if (directory.exists() && clear) {
            clearContentOfDirectory(directory);
        }

        boolean pathAvailable = false;
        if (!directory.exists()) {
            try {
                // mkdirs returns false when any level cannot be created, which becomes the result.
                pathAvailable = directory.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pathAvailable = true;
        }

        return pathAvailable;
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory. For a plain
     * file, clearContentOfDirectory does nothing and the file is deleted directly.
     */
    public static boolean deleteDirectoryOrFile(File directoryOrFile)
    {
        boolean deleted = false;

        try
        {
            clearContentOfDirectory(directoryOrFile);
            deleted = directoryOrFile.delete();
            Log.d("brightbooking-device", "Deleting " + directoryOrFile + " (successful: " + deleted + ")");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return deleted;
    }

    //empties a folder in a safe way, without having to worry about 'nulls' and 'directory-ness'
    public static boolean clearContentOfDirectory(File directory)
    {
        // Mutually recursive with deleteDirectoryOrFile, so subtrees are removed depth-first. It
        // returns true whether or not individual deletions succeed, and listFiles can return null
        // on an I/O error, which is skipped.
        if(directory.isDirectory())
        {
            File[] files = directory.listFiles();
            if(files != null) {
                for(File child : files) {
                    deleteDirectoryOrFile(child);
                }
            }
        }
        return true;
    }

    public static void stringToFile(String fileName, String string) {
        // The file is truncated and rewritten, not appended to, using the platform default
        // charset. Failures are only printed.
        File file = new File(fileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             OutputStreamWriter streamWriter = new OutputStreamWriter(fileOutputStream)) {
            streamWriter.write(string);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] fileToBytes(File file) {
        byte[] buffer = null;

        try {
            // The buffer is sized to the file length cast to int, and readFully fills it exactly.
            // Any exception, including a file that cannot be opened, yields null.
            buffer = new byte[(int) file.length()];
            BufferedInputStream f = null;
            f = new BufferedInputStream(new FileInputStream(file));
            DataInputStream in = new DataInputStream(f);
            in.readFully(buffer);
            in.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return buffer;
    }


    /**
     * Each line gets "\n" appended, including the last one, so "a\r\nb" becomes "a\nb\n". Closing
     * the reader also closes the given stream.
     */
    private static String streamToString(InputStream inputStream) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;

        StringBuilder jsonBuilder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            jsonBuilder.append(line).append("\n");
        }
        reader.close();
        return jsonBuilder.toString();
    }

    /**
     * Returns null if the file cannot be opened or read.
     */
    public static String fileToString(String fileName) {
        File file = new File(fileName);
        String string = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            string = streamToString(fis);

            fis.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return string;
    }

    /**
     * filePath is resolved inside the app's bundled assets, not the filesystem. Returns null on
     * any failure.
     */
    public static String assetToString(Context context, String filePath) {
        String string = null;
        try {
            InputStream inputStream = assetToInputStream(context, filePath);
            string = streamToString(inputStream);
            inputStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return string;
    }

    /**
     * The zip is read from the assets, and its entries are written below dstDirPath, replacing
     * existing files. Directory entries are not created directly; each file's parent directory is
     * created on demand instead.
     */
    public static void unzipToDirectory(Context context, String zipFilePath, String dstDirPath) throws IOException {
        ensureDir(dstDirPath);

        InputStream inputStream = assetToInputStream(context, zipFilePath);

        try (ZipInputStream zipStream = new ZipInputStream(inputStream)) {
            ZipEntry ze;

            while ((ze = zipStream.getNextEntry()) != null) {
                // Backslashes are normalized to "/" so that the endsWith("/") test below
                // recognizes directory entries whatever separator the archive uses.
                String dstFilePath = (dstDirPath + File.separator + ze.getName()).replace("\\", "/");

                if (!dstFilePath.endsWith("/")) {
                    String dstDirParentPath = Objects.requireNonNull(new File(dstFilePath).getParent());
                    ensureDir(dstDirParentPath);

                    // Opened with append set to false, so existing files are overwritten. The
                    // entry is closed before the next getNextEntry.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(dstFilePath, false)) {
                        writeToOutputStreamBuffered(zipStream, fileOutputStream, 8092);
                        zipStream.closeEntry();
                    }
                }
            }
        }
    }

    public static void ensureDir(String directoryPath) {
        File dirFile = new File(directoryPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }


    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        writeToOutputStreamBuffered(in, out, 8092);
    }

    /**
     * Returns false without touching anything if dest exists and overwrite is false. Otherwise it
     * replaces any existing target and returns false only when the move throws IOException.
     */
    public static boolean moveFile(String src, String dest, boolean overwrite) {
        File srcFile = new File(src);

        File destFile = new File(dest);
        if((destFile.exists()) == true && overwrite == false)
        {
            Log.i("brightbooking-device", "File: " + srcFile.getName() + " at source:" + src + ", could not be moved to destination: " + dest + ". Because file already exists and overwrite is Off");
            return false;
        }

        try {
            Files.move(Paths.get(src), Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        catch (IOException e)
        {
            Log.e("brightbooking-device", "File " + src + ", could not be moved to destination " + dest, e);
        }

        return false;
    }

    /**
     * The path is looked up through the AssetManager, so it is relative to the assets root.
     */
    private static InputStream assetToInputStream(Context context, String zipFilePath) throws IOException {
        AssetManager assetManager = context.getAssets();
        return assetManager.open(zipFilePath);
    }

    private static void writeToOutputStreamBuffered(InputStream in, OutputStream out, int buffer) throws IOException {
        int read;
        byte[] bytes = new byte[buffer];

        // read returns -1 at end of stream, which ends the loop. Each chunk writes exactly the
        // number of bytes read.
        while ((read = in.read(bytes, 0, bytes.length)) >= 0) {
            out.write(bytes, 0, read);
        }

        // Only flushes. Both streams stay open for the caller.
        out.flush();
    }
}
