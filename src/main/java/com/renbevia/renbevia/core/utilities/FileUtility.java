package com.renbevia.renbevia.core.utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtility {

    public static class DirStats {
        /**
         * The newest last-modified time of the directory and everything under it; 0 when it
         * does not exist.
         */
        public long lastModified;
    }

    /**
     * The plain files directly inside dir; empty when dir is missing or not a directory.
     */
    public static List<File> getFilesInDir(File dir) {
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    files.add(child);
                }
            }
        }
        return files;
    }

    /**
     * Deletes file, and for a directory everything under it first. A symbolic link is removed
     * without touching what it points to. True when nothing is left.
     */
    public static boolean deleteRecursively(File file) {
        for (File child : listRealChildren(file)) {
            deleteRecursively(child);
        }
        return file.delete() || !file.exists();
    }

    public static DirStats dirStats(File dir) {
        DirStats stats = new DirStats();
        collectStats(dir, stats);
        return stats;
    }

    private static void collectStats(File file, DirStats stats) {
        stats.lastModified = Math.max(stats.lastModified, file.lastModified());
        for (File child : listRealChildren(file)) {
            collectStats(child, stats);
        }
    }

    /**
     * The entries of a directory; none for a plain file or a link to a directory.
     */
    private static File[] listRealChildren(File file) {
        File[] children = isSymbolicLink(file) ? null : file.listFiles();
        return children == null ? new File[0] : children;
    }

    private static boolean isSymbolicLink(File file) {
        try {
            File parent = file.getParentFile();
            File inCanonicalParent = parent == null
                    ? file.getAbsoluteFile()
                    : new File(parent.getCanonicalFile(), file.getName());
            return !inCanonicalParent.getCanonicalFile().equals(inCanonicalParent.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }
}
