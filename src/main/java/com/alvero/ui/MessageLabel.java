/*
 * setMessage shows plain text as it is. Text containing a newline is turned into centred HTML,
 * with & and < escaped first so they are not read as markup.
 */
package com.alvero.ui;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A centred, muted message that stands in for a view with nothing to show. Line breaks in the
 * message start new lines.
 */
public final class MessageLabel extends JLabel {
    public MessageLabel() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setEnabled(false);
    }

    public void setMessage(final String message) {
        // Null shows an empty label; "a\nb" becomes two centred lines.
        final String text = message == null ? "" : message;
        setText(text.indexOf('\n') < 0 ? text
            : "<html><center>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</center></html>");
    }
}
