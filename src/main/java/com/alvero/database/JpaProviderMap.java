/*
 * A LazyMap that builds a JpaTechnology for a name on demand, bound to the provider it was
 * constructed with.
 */
package com.alvero.database;

import com.alvero.probes.LazyMap;
import org.jetbrains.annotations.NotNull;

class JpaProviderMap extends LazyMap<String, JpaTechnology> {

    final JpaProvider provider;

    public JpaProviderMap(final JpaProvider provider) {
        this.provider = provider;
    }

    @Override
    @NotNull
    protected JpaTechnology calculateValue(@NotNull final String name) {
        // Called through LazyMap for a name. Each result takes this map's provider, which sets its
        // prefix and tag.
        return new JpaTechnology(name, provider);
    }
}
