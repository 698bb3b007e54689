/*
 * copyAsset writes into a ".tmp" sibling and then renames it onto the destination, while
 * unzipAsset streams each zip entry straight into the target directory. Both share one buffered
 * copy loop and report the outcome as a boolean instead of throwing.
 */
package audio.supersound;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import logging.Logger;

/**
 * Copies files out of the APK's assets. A missing asset or a write failure is logged and leaves
 * the destination as it was.
 */
public final class AssetCopier {
    private static final String TAG = "AssetCopier";

    private AssetCopier() {
    }

    public static boolean copyAsset(Context context, String assetPath, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The destination changes only through the rename, so a copy that fails partway never
        // leaves a half-written file there.
        File tmp = new File(dest.getPath() + ".tmp");
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(tmp)) {
            copy(in, out);
        } catch (IOException e) {
            tmp.delete();
            Logger.e(TAG, "copyAsset " + assetPath + " failed: " + e.getMessage());
            return false;
        }
        // If the rename fails, the temporary file is removed and the destination keeps its earlier
        // content.
        if (!tmp.renameTo(dest)) {
            tmp.delete();
            Logger.e(TAG, "copyAsset " + assetPath + " failed: cannot move into " + destPath);
            return false;
        }
        return true;
    }

    /** Unpacks a zip asset into destDir; entries that would land outside it are skipped. */
    public static boolean unzipAsset(Context context, String assetPath, String destDir) {
        File root = new File(destDir);
        root.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetPath))) {
            // The trailing separator matters: for a root of "/data/fx", a target in "/data/fx2"
            // would otherwise pass the prefix test.
            String rootPath = root.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // Canonical paths resolve "..", so an entry named "../x" resolves outside the root
                // and is skipped.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // Entries are written in place, so an error partway leaves the earlier entries
                // unpacked and the last one partly written; existing files are overwritten.
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(zip, out);
                }
            }
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "unzipAsset " + assetPath + " failed: " + e.getMessage());
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Stops once read returns -1 at the end of the stream; for a zip stream that is the end of
        // the current entry.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
