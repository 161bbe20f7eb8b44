/*
 * Immutable holder that groups a name with a sidebar label item and a selector panel in public
 * final fields.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.n.sidebar.NamedItem;
import com.alvero.n.sidebar.SelectorPanel;

class TrendMenuEntry {

    public final String name;
    public final NamedItem label;
    public final SelectorPanel content;

    public TrendMenuEntry(String name, NamedItem label, SelectorPanel content) {
        this.name = name;
        this.label = label;
        this.content = content;
    }

}
