/*
 * Holds a non-empty search query; refresh creates a SplitTextPanel for the query with
 * PathMode.NONE and sets its title to "Full Text".
 */
package com.alvero.treetable;

import com.alvero.ui.PathMode;
import com.alvero.ui.SplitTextPanel;
import com.alvero.util.StringUtils;

public final class FullTextFilter implements Refreshable {
    private final String query;

    private FullTextFilter(String query) {
        if (query == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.query = query;
    }


    @Override
    public void refresh() {
        new SplitTextPanel(query, PathMode.NONE).setTitle("Full Text");
    }

    /**
     * The constructor is private, so create is the only way to get an instance. It returns null
     * when StringUtils.isEmpty reports the query empty, and callers must handle that null.
     */
    public static FullTextFilter create(String query) {
        if (StringUtils.isEmpty(query)) return null;
        else return new FullTextFilter(query);
    }
}
