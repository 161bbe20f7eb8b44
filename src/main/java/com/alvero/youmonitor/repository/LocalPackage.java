/*
 * Repository stored at a local path, read through a LogRepository and shown with the package icon.
 */
package com.alvero.youmonitor.repository;

import com.alvero.ui.IconCache;
import com.alvero.youmonitor.log.LogRepository;
import com.alvero.youmonitor.log.LogSource;

import org.jetbrains.annotations.NotNull;

import java.io.File;

import javax.swing.Icon;

public class LocalPackage extends Repository {
    public LocalPackage(@NotNull File path, @NotNull com.alvero.youmonitor.repository.model.Repository descriptor) {
        super(path, descriptor);
    }

    @Override
    public @NotNull String getDisplayName() {
        String displayName = getDescriptor().displayName;
        // Falls back to the file's last path segment when the descriptor has no display name,
        // unlike the base class, which asks the descriptor's getDisplayName.
        return displayName != null ? displayName : getFile().getName();
    }

    @Override public @NotNull Icon getIcon() {
        return IconCache.loadIcon("/package.png");
    }

    @Override @NotNull
    public LogSource createRoot() {
        return new LogRepository(this);
    }
}
