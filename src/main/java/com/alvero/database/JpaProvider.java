/*
 * Lists JPA providers. Each constant builds its display prefix and tag from its title and owns a
 * lazy map that creates a JpaTechnology for each entity name under that provider.
 */
package com.alvero.database;

import com.alvero.probes.LazyMap;
import org.jetbrains.annotations.NotNull;

public enum JpaProvider {
    HIBERNATE("JPA/Hibernate"),
    ECLIPSE_LINK("JPA/EclipseLink"),
    DATA_NUCLEUS("JPA/DataNucleus"),
    OPEN_JPA("JPA/OpenJPA"),
    ;

    final LazyMap<String, JpaTechnology> technologies;
    final String prefix;
    final String tag;

    JpaProvider(@NotNull final String title) {
        // The map keeps a reference to this constant. For HIBERNATE, the prefix becomes
        // "(JPA/Hibernate) " and the tag "[JPA/Hibernate]".
        technologies = new JpaProviderMap(this);
        prefix = '(' + title + ") ";
        tag = '[' + title + ']';
    }
}
