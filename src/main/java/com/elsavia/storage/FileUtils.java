/*
 * Reads and writes whole text files by path. writeFile creates any missing parent directories and
 * then overwrites the file. readFile returns the file's text or null. Errors are printed and
 * reported through the return value instead of being thrown.
 */
package com.elsavia.storage;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读写文件工具类
 */

public final class FileUtils {

    public static boolean writeFile(String sPath, String sContent) {
        String sFilePath = sPath;
        boolean result = false;
        // Derives the directory to create. "/sdcard/a/b.txt" gives "/sdcard/a". A bare "b.txt" has
        // no separator, giving "" and skipping directory creation. An existing directory path is
        // kept as is.
        if (!TextUtils.isEmpty(sFilePath)) {
            File file = new File(sPath);
            if (file.exists() && file.isDirectory()) {
            } else {
                int index = sPath.lastIndexOf(File.separator);
                if (index == -1) {
                    sFilePath = "";
                } else {
                    sFilePath = sPath.substring(0, index);
                }
            }
        }
        if (!TextUtils.isEmpty(sFilePath)) {
            File file = new File(sFilePath);
            if (!file.exists() || !file.isDirectory()) {
                // The mkdirs result is not checked; if creation fails, the FileWriter below throws
                // and the method returns false.
                file.mkdirs();
            }
        }
        FileWriter fileWriter = null;
        try {
            // Append is false, so any existing content is replaced.
            fileWriter = new FileWriter(sPath, false);
            fileWriter.write(sContent);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Closing in finally releases the file even when writing failed; a close error is
            // printed but does not change the result.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static String readFile(String sFilePath, String sEncoding) {
        File file = new File(sFilePath);
        // Returns null without opening anything for a missing path or a directory.
        if (!file.exists() || file.isDirectory()) {
            return null;
        }

        BufferedReader reader = null;
        String fileContent = "";
        // 字符缓冲区
        StringBuilder stringBuilder = new StringBuilder(fileContent);
        try {
            // 节点流
            InputStreamReader inputStream = new InputStreamReader(
                    new FileInputStream(file), sEncoding);
            // 缓冲流
            reader = new BufferedReader(inputStream);
            // 读取行字符串
            String line = "";
            // 每读一行，StringBuilder缓存
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so lines are joined with nothing between them:
                // "a\nb" reads back as "ab".
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
