/*
 * Loads a folder-based template into an NvsTemplateVO. loadTemplate joins the template storage
 * directory with the given name and clears and evicts the cached resources for that path. It then
 * accepts the folder only if it exists, is a directory and has a name starting with
 * "redcut_template", and parses the first ".json" entry with Gson. A parsed template gets its
 * absolute folder path, the font file names found in the app's assets "fonts" folder, a
 * not-built-in flag, and a replaceable flag on each shot. Every failure returns null, and the
 * result, null included, is also kept in the template field.
 */
package com.peltenix.efilmeditcore.nvs.help;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.peltenix.ebusinessbase.SessionApplication;
import com.peltenix.efilmeditcore.util.path.StoragePaths;
import com.peltenix.efilmeditcore.nvs.data.NvsTemplateVO;
import com.peltenix.efilmeditcore.util.cache.CacheManager;
import com.peltenix.eframework.util.FileUtil;
import com.peltenix.eframework.util.GsonHelper;
import com.peltenix.eframework.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板加载器 加载文件夹形式的模板
 */
public class NvsTemplateLoader {

    private FontScanner fontScanner;
    private LoadCallback listener;
    /**
     * Holds the result of the most recent loadTemplate call, which is null when that load failed.
     */
    private NvsTemplateVO template;

    public NvsTemplateLoader() {
        this.fontScanner = new FontScanner();
        this.listener = new LoadCallback();
    }

    /**
     * Lists an assets directory and keeps only font file names; it returns null when listing
     * throws or yields no array, and an empty list when nothing matches.
     */
    private static class FontScanner {
        private List<String> listFontFiles(String directory) {
            AssetManager assets = SessionApplication.getInstance().getAssets();
            try {
                String[] allFiles = assets.list(directory);
                return filterFontFiles(allFiles);
            } catch (Exception e) {
                LogUtil.error(e.getMessage());
                return null;
            }
        }

        private List<String> filterFontFiles(String[] files) {
            if (files == null) return null;
            List<String> fontFiles = new ArrayList<>();
            for (String file : files) {
                // The test lower-cases the name and checks the last three letters with no dot, so
                // "Title.TTF" and "Body.otf" both pass, while "font.woff" does not.
                if (file.toLowerCase().endsWith("ttf") || file.toLowerCase().endsWith("otf")) {
                    fontFiles.add(file);
                }
            }
            return fontFiles;
        }
    }

    private static class LoadCallback {
        public void onLoaded(String folder) {

        }
    }

    /**
     * 加载模板
     *
     * @param templateName 一级文件夹
     * @return 模板实体
     */
    public NvsTemplateVO loadTemplate(String templateName) {
        // For templateName "a" the path is the template directory, then the platform separator,
        // then "a"; null or empty names are not checked here and only fail the folder checks
        // later.
        String dir = StoragePaths.getTemplateDir() + File.separator + templateName;
        // Runs before the folder is checked, so the cache entries for this path are cleared even
        // when the load then returns null.
        clearResourceCache(dir); // 清除该目录的资源缓存
        File folder = new File(dir);
        template = loadTemplateDir(folder);
        listener.onLoaded(templateName);
        return template;
    }

    /**
     * Calls clearCache and then evictCache for the same path, each with the same five numeric
     * kinds; the numbers are passed through to CacheManager unchanged.
     */
    private void clearResourceCache(String path) {
        CacheManager cacheManager = CacheManager.getInstance();
        cacheManager.clearCache(2, path);
        cacheManager.clearCache(16, path);
        cacheManager.clearCache(5, path);
        cacheManager.clearCache(6, path);
        cacheManager.clearCache(4, path);
        cacheManager.evictCache(2, path);
        cacheManager.evictCache(16, path);
        cacheManager.evictCache(5, path);
        cacheManager.evictCache(6, path);
        cacheManager.evictCache(4, path);
    }

    private boolean isTemplateDir(File folder) {
        if (folder == null) {
            return false;
        }
        if (!folder.exists()) {
            return false;
        }
        if (!folder.isDirectory()) {
            return false;
        }
        // Only the folder's own name is tested: "redcut_template_01" passes, while
        // "my_redcut_template" fails even if it holds a valid json file.
        return folder.getName().startsWith("redcut_template");
    }

    private NvsTemplateVO loadTemplateDir(File folder) {
        if (!isTemplateDir(folder)) {
            return null;
        }
        // Uses the first name ending in ".json" in the order File.list returns, and that order is
        // not guaranteed, so a folder with several json files may yield any one of them.
        String jsonFileName = findJsonFile(folder.list());
        if (jsonFileName == null) {
            return null;
        }
        // The path is the folder's string form plus the file name, which is the same directory
        // that was just listed.
        String jsonString = FileUtil.readFileText(folder + File.separator + jsonFileName);
        // A null result, for example from unreadable or malformed text, ends the load without
        // running initTemplate.
        NvsTemplateVO template = (NvsTemplateVO) GsonHelper.fromJsonNoException(jsonString, NvsTemplateVO.class);
        if (template == null) {
            return null;
        }
        initTemplate(template, folder);
        return template;
    }

    private String findJsonFile(String[] files) {
        for (String fileName : files) {
            if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".json")) {
                return fileName;
            }
        }
        return null;
    }

    private void updateShotInfos(NvsTemplateVO template) {
        List<NvsTemplateVO.ShotInfo> shotInfos = template.getShotInfos();
        if (shotInfos == null || shotInfos.isEmpty()) {
            return;
        }
        // Null entries are skipped, and each remaining shot is replaceable exactly when its source
        // is null or empty; a shot whose source is already set in the json stays fixed.
        for (int i = 0; i < shotInfos.size(); i++) {
            NvsTemplateVO.ShotInfo info = shotInfos.get(i);
            if (info == null) {
                continue;
            }
            // 置位能被替换的镜头
            info.setCanPlaced(TextUtils.isEmpty(info.getSource()));

        }
    }

    /**
     * The font list comes from the app's assets and not from the template folder, so every
     * template loaded here gets the same font names, or null if listing failed.
     */
    private void initTemplate(NvsTemplateVO template, File folder) {
        template.setFolderPath(folder.getAbsolutePath());
        // 扫描assets里的字体。
        template.setAssertFontName(fontScanner.listFontFiles("fonts"));
        // Each template that passes through this loader is marked as not built in.
        template.setIsBuildInTemp(false);
        updateShotInfos(template);
    }
}
