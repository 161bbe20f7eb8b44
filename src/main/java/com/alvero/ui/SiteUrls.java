/*
 * Builds site addresses by appending a path to the configured yk.site property, or to a built-in
 * default address when that property is empty.
 */
package com.alvero.ui;

import com.alvero.snapshot.ConfigProperties;
import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

public final class SiteUrls {

    public static @NotNull String siteUrl(@NotNull String path) {
        // The path must be empty or start with a slash, so plain concatenation never needs a
        // separator.
        if (!path.startsWith("/") && !path.isEmpty()) Asserts.fail();
        String ykSite = getConfiguredSite();
        String site = StringUtils.defaultIfEmpty(ykSite, "https://www.vendor.example");
        return site + path;
    }

    /**
     * True only when no site is configured, although siteUrl still works by falling back to the
     * default.
     */
    public static boolean isSiteUnset() {
        return getConfiguredSite().isEmpty();
    }

    private static @NotNull String getConfiguredSite() {
        return ConfigProperties.getString("yk.site", "");
    }
}
