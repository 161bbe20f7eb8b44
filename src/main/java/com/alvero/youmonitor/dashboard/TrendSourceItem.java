/*
 * Abstract sidebar named item that carries a profile node content source for its subclasses.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.TabContentSource;

abstract class TrendSourceItem extends NamedItem {


    final TabContentSource<ProfileNode> source;

    TrendSourceItem(String name, TabContentSource<? extends ProfileNode> source) {
        super(name);
        // The unchecked cast drops the wildcard so the field can be typed exactly.
        this.source = (TabContentSource<ProfileNode>)source;
    }
}
