package com.pelterel.lib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The class support basic File System operations.
 */
public final class BaseFileUtil {

    //Configuration file name
    public static final String CONFIGURATION_FILENAME = "my.config";

    /**
     * Private constructor. No need.
     */
    private BaseFileUtil() {

    }

    /**
     * Copy the src to dst.
     *
     * @param src File src
     * @param dst File dst
     * @throws IOException
     */
    public static void copyFile(File src, File dst) throws IOException {
        // The input stream is opened before the output file, so a missing or unreadable source
        // throws before dst is created or truncated.
        FileInputStream inputStream = new FileInputStream(src);
        FileChannel inChannel = inputStream.getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies from offset 0 for the length measured at this moment; bytes appended to src
            // during the copy are not included.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }


    private static boolean testReadWriteFolder(String path) {
        try {
            File folder = new File(path);
            if ((!folder.exists()) || (!folder.isDirectory())
                    || (!folder.canRead()) || (!folder.canWrite()))
                return false;

            // A folder counts only if it is a readable, writable directory that already holds a
            // readable configuration file that is not a directory.
            File configFile = new File(path + File.separator + BaseFileUtil.CONFIGURATION_FILENAME);
            if ((!configFile.exists()) || (configFile.isDirectory()) || (!configFile.canRead()))
                return false;
        } catch (Exception e) {
            // Any failure, including a security exception, is reported as an unusable folder
            // rather than thrown.
            return false;
        }
        return true;
    }


    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if external storage is available to read.
     *
     */
    public static boolean isExternalStorageReadable() {
        // Both mounted and read-only mounted states count as readable.
        String state = Environment.getExternalStorageState();  //DO NOT CACHE, STATE MUST BE ACCURATE!!!
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            return true;
        return false;
    }


    /**
     * Detect if external storage avail or not.
     */
    private static boolean isExternalStorageAvailable() {
        return isExternalStorageReadable() && isExternalStorageWritable();
    }

    /**
     * To determine if a path is "read/write" available or not.
     *
     * @param path
     */
    public static boolean isFolderRW(String path) {
        if (path == null)
            return false;
        try {
            // Any exception while building or checking the File is reported as false.
            return isFolderRW(new File(path));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * To determine if a path is "read/write" available or not.
     *
     * @param pathFile
     */
    public static boolean isFolderRW(File pathFile) {
        if (pathFile == null)
            return false;

        try {
            if ((pathFile.exists()) && (pathFile.isDirectory()) && (pathFile.canRead()) && (pathFile.canWrite()))
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Tries candidates in order: internal files, external documents, internal cache, external
     * cache, external storage root; falls back to internal files even if that failed the check.
     */
    public static File getFilePath(Context context) {
        File dataDir;
        //Check the local data dir  firstly
        dataDir = context.getFilesDir();   //data/data/files
        if (isFolderRW(dataDir))
            return dataDir;

        // When external storage is unavailable dataDir keeps the internal files dir, so the next
        // check repeats the failed one.
        if (isExternalStorageAvailable())
            dataDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

        if (isFolderRW(dataDir))
            return dataDir;

        dataDir = context.getCacheDir(); //Use the cache file
        if (isFolderRW(dataDir))
            return dataDir;

        dataDir = context.getExternalCacheDir();
        if (isFolderRW(dataDir))
            return dataDir;


        dataDir = Environment.getExternalStorageDirectory();
        if (isFolderRW(dataDir))
            return dataDir;
        return context.getFilesDir();
    }

}
