package com.peltenix.eframework.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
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
            out.putNextEntry(new ZipEntry("tpl/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("tpl/info.json"));
            out.write("{\"a\":1}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("tpl/img/1.png"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        File target = folder.newFolder("out");
        ZipUtils.unzip(zip, target.getPath());
        assertEquals("{\"a\":1}", new String(Files.readAllBytes(new File(target, "tpl/info.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(3, new File(target, "tpl/img/1.png").length());
    }
}
