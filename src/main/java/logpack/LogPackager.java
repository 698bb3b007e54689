/*
 * Zips the log directory into a file beside it and hands that zip to the upload service. Callers
 * set source, and optionally outputName, before submit. Submit packs on the calling thread, then
 * gives the request to the uploader.
 */
package logpack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fileupload.UploadApi;
import fileupload.UploadRequest;
import fileupload.UploadService;
import logging.Logger;
import service.ServiceLocator;

/**
 * Packs the log directory into one zip beside it and hands the zip to the upload service.
 */
public class LogPackager {

    private static final String TAG = "LogPackager";

    /**
     * The path of the directory to pack, which must be set before submit; with no source, nothing
     * is packed.
     */
    private String source;
    private String outputName = "log.zip";

    public void setSource(String source) {
        this.source = source;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    /** Packs, then uploads with the request; a failure of either is reported to its callback. */
    public void submit(UploadRequest request) {
        File zip = pack();
        UploadApi uploader = ServiceLocator.get(UploadService.class);
        // The callback gets null when there is no zip. It gets the zip's path when a zip was made
        // but no upload service is registered.
        if (zip == null || uploader == null) {
            Logger.warn(TAG, "nothing uploaded, zip:" + zip + " uploader:" + uploader);
            if (request.callback != null) {
                request.callback.onFailure(zip == null ? null : zip.getPath());
            }
            return;
        }
        request.filePath = zip.getPath();
        uploader.upload(request);
    }

    /** The zip of every file under the source directory, or null if there is none. */
    File pack() {
        if (source == null) {
            return null;
        }
        File dir = new File(source);
        File[] files = dir.listFiles();
        // listFiles returns null when source is not a directory or can't be read.
        if (files == null || files.length == 0) {
            return null;
        }
        // The zip goes in the parent folder, so it is never one of the files it packs.
        File zip = new File(dir.getAbsoluteFile().getParentFile(), outputName);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                add(out, file, "");
            }
        } catch (IOException e) {
            Logger.error(TAG, "pack failed", e);
            // A half-written zip is deleted, so no broken file is left behind.
            zip.delete();
            return null;
        }
        return zip;
    }

    /**
     * An entry's name is its path under the source folder, for example "sub/app.log". A folder is
     * recognised because listFiles is non-null, and an empty folder adds no entry.
     */
    private static void add(ZipOutputStream out, File file, String prefix) throws IOException {
        String name = prefix + file.getName();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(out, child, name + "/");
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
