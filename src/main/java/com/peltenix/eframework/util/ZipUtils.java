/*
 * Extracts every file entry of a zip archive into a target directory, creating the directory and
 * each entry's parent folders as needed. Entries are read in turn, and each one that passes the
 * path check is streamed into its own file through a 1 MB buffer. The archive is closed in a
 * finally block whether the work finishes or fails.
 */
package com.peltenix.eframework.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <pre>
 *     @desp : 解压缩文件辅助类
 * </pre>
 */
public class ZipUtils {

    /**
     * Failures to open, read or write are thrown as IOException once the archive has been closed;
     * files written before the failure remain.
     */
    public static void unzip(File zipFile, String targetDir) throws IOException {
        File targetDirFile = new File(targetDir);
        // 如果解压缩文件目录不存在
        if (!targetDirFile.exists()) {
            // 创建目录
            targetDirFile.mkdirs();
        }
        // 创建zip档的ZipFile
        ZipFile zip = new ZipFile(zipFile);
        // 取得zip中的条目枚举
        Enumeration<?> enumeration = zip.entries();
        // 当前条目
        ZipEntry entry = null;
        // zip中的条目输入流
        InputStream input = null;
        // File文件输出流
        OutputStream output = null;
        // 目标文件
        File targetFile = null;
        // 每次读取的字节数
        int count = -1;
        try {
            // 将zip文件内容循环解压缩并存入文件
            while (enumeration.hasMoreElements()) {
                // 获取zip中的一个条目
                entry = (ZipEntry) enumeration.nextElement();
                // 目录条目跳过
                if (entry.isDirectory()) {
                    // Folders come from the parent paths of the file entries, so directory entries
                    // need no handling of their own.
                    continue;
                }
                // 获取当前条目的InputStream
                input = zip.getInputStream(entry);
                /*
                 * 定义存档路径：entry.getName() 含相对路径，如 data/db/res.db，
                 * 所以写文件前需要先建立其父目录
                 */
                String path = targetDir + File.separator + entry.getName();
                path = new String(path.getBytes(), "utf-8");
                targetFile = new File(path);
                // 跳过会写到目标目录之外的条目
                if (!targetFile.getCanonicalPath().startsWith(targetDirFile.getCanonicalPath() + File.separator)) {
                    // For example, with targetDir /data/out the entry ../x resolves to /data/x,
                    // which lacks the prefix /data/out/ and is skipped, its stream closed first.
                    input.close();
                    continue;
                }
                // An existing file is kept here and then overwritten, because FileOutputStream
                // truncates it when opened.
                if (!targetFile.exists()) {
                    // 建立父级目录
                    File parent = targetFile.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // 创建档案
                    targetFile.createNewFile();
                }

                // 提供FileOutputStream对象，档案输出流
                output = new FileOutputStream(targetFile);
                // 将条目内容写入输出流，缓冲区大小为1MB
                byte[] buffer = new byte[1024 * 1024];
                // 只要档案未读完
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                }

                // Each entry's streams are closed before the next entry is opened, so at most one
                // pair is open at a time.
                input.close();
                output.close();
            }
        } finally {
            // 解压完成或出错时都关闭zip档（连同其条目输入流）和最后打开的文件输出流
            try {
                zip.close();
            } finally {
                if (output != null) {
                    // output may still refer to a stream that was already closed; closing a
                    // FileOutputStream a second time has no effect.
                    output.close();
                }
            }
        }
    }
}
