/*
 * Reports a file's size in whole kilobytes, or -1 when the path is missing or names a directory.
 */
package com.zy.audio.utils;

import java.io.File;

public class FileUtils {
    /**
     * 获取文件大小并转换为KB
     *
     * @param filePath 文件路径
     * @return 文件大小（KB）
     */
    public static long getFileSizeInKB(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            // Integer division truncates, so a 1500-byte file gives 1 and anything under 1024
            // bytes gives 0.
            return file.length() / 1024;
        } else {
            return -1; // 文件不存在或不是一个文件
        }
    }
}
