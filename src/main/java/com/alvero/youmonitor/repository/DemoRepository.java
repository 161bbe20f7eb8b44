/*
 * Provides a built-in sample repository backed by a zip bundled as a classpath resource.
 * Constructing it copies that resource into a temporary file marked for deletion on JVM exit, and
 * that file becomes the repository path. Its log tree is served through a ZipLogSource opened over
 * the file. I/O failures in both steps are logged and rethrown as CleanupException.
 */
package com.alvero.youmonitor.repository;

import com.alvero.setup.ResourceLoader;
import com.alvero.ui.IconCache;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.youmonitor.log.LogSource;
import com.alvero.youmonitor.log.ZipLogSource;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.Icon;

public class DemoRepository extends Repository {
    public DemoRepository() {
        // Extraction runs before the superclass constructor, so each construction extracts the zip
        // again; the fixed id makes all demo instances equal under Repository.equals.
        super(extractDemoZip(), new com.alvero.youmonitor.repository.model.Repository("ok84v7b1j9otTy5j", "Demo"));
    }

    @Override
    public @NotNull Icon getIcon() {
        return IconCache.loadIcon("/demo_repository.png");
    }

    private static @NotNull File extractDemoZip() {
        File tempFile;

        // 1. create temp file
        try {
            tempFile = FileUtils2.createTempFileNamed("youmonitor-demo", ".zip");
            tempFile.deleteOnExit();
            Log.info("Create tempFile=" + tempFile);
        }
        catch (IOException ex) {
            String message = "Cannot create temporary file: " + ex.getMessage();
            Log.info(message);
            throw new CleanupException(message);
        }

        // 2. extract
        try (InputStream in = ResourceLoader.openResource("/demo_repository.zip")) {
            // A missing resource goes to Asserts.fail instead of the CleanupException path below.
            if (in == null)
                Asserts.fail();
            try (OutputStream out = new FileOutputStream(tempFile)) {
                FileUtils.copy(in, out);
                Log.info("Copied to file=" + tempFile + "; size=" + tempFile.length());
            }
        }
        catch (IOException ex) {
            String message = "Cannot extract demo repository: " + ex.getMessage();
            Log.info(message);
            throw new CleanupException(message);
        }

        return tempFile;
    }

    @NotNull
    public ZipLogSource openVfs() {
        try {
            // Opens a new zip view on every call; createRoot has no other source, so every root
            // comes from here.
            ZipLogSource vfs = new ZipLogSource(this);
            Log.info("Create vfs=" + vfs);
            return vfs;
        }
        catch (IOException ex) {
            String message = "Cannot open demo repository: " + ex.getMessage();
            Log.info(message);
            throw new CleanupException(message);
        }
    }

    @Override
    @NotNull
    public LogSource createRoot() {
        return openVfs();
    }
}
