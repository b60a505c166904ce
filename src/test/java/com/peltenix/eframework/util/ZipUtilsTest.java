/*
 * Tests ZipUtils.unzip on archives written in a JUnit temporary folder. The first checks the
 * extracted content of an archive with a folder entry and nested files. The second checks, through
 * the process's /proc/self/fd links, that no descriptor stays open on the archive. It checks this
 * both after a good extraction and after the same archive's entry data is corrupted so extraction
 * throws.
 */
package com.peltenix.eframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unzipWritesFilesAndFolders() throws Exception {
        File zip = folder.newFile("t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The trailing slash marks a directory entry.
            out.putNextEntry(new ZipEntry("tpl/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("tpl/info.json"));
            out.write("{\"a\":1}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            // There is no entry for tpl/img/, so unzip has to create that folder before writing
            // the file.
            out.putNextEntry(new ZipEntry("tpl/img/1.png"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        File target = folder.newFolder("out");
        ZipUtils.unzip(zip, target.getPath());
        assertEquals("{\"a\":1}", new String(Files.readAllBytes(new File(target, "tpl/info.json").toPath()), StandardCharsets.UTF_8));
        // Three bytes were written, so a length of 3 shows the whole entry was copied.
        assertEquals(3, new File(target, "tpl/img/1.png").length());
    }

    /** How many of this process's open file descriptors point at the file (Linux). */
    private static int openHandles(File file) throws IOException {
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // Each fd entry is a symlink to the open file's path. The archive path is made
                // canonical so both sides resolve the same way.
                if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) {
                    count++;
                }
            } catch (IOException gone) {
            }
        }
        return count;
    }

    @Test
    public void unzipClosesTheArchiveOnSuccessAndOnAReadError() throws Exception {
        File zip = folder.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("some template text".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        ZipUtils.unzip(zip, folder.newFolder("ok").getPath());
        assertEquals(0, openHandles(zip));

        // Garbles the entry's compressed data, which starts after its 30-byte local header,
        // its name and its extra field.
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            // Offset 26 of the first local header holds the name length and then the extra-field
            // length, each two little-endian bytes. reverseBytes turns readShort's big-endian
            // value into them. For example, the name a.txt is 5 bytes, so with an extra length of
            // 0 the data starts at 35.
            file.seek(26);
            int start = 30 + Short.reverseBytes(file.readShort()) + Short.reverseBytes(file.readShort());
            file.seek(start);
            // Overwriting the start of the compressed data makes reading the entry fail, so unzip
            // should throw IOException.
            file.write(new byte[]{-1, -1, -1, -1});
        }
        try {
            ZipUtils.unzip(zip, folder.newFolder("bad").getPath());
            // Reached only if unzip did not throw.
            fail();
        } catch (IOException expected) {
        }
        // The archive must be closed on the failure path too.
        assertEquals(0, openHandles(zip));
    }
}
