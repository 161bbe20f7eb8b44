/*
 * Tab pane for the connection dialog whose tabs are never closable; it keeps a reference to that
 * dialog.
 */
package com.alvero.attach.ui;

import com.alvero.ui.TabPane;

class ConnectionTabs extends TabPane {
    final ConnectionDialog dialog;

    ConnectionTabs(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean isTabClosable(int selection) {
        return false;
    }
}
