/*
 * Popup view tab titled "Detail" that shows a text report for the event selected in the popup's
 * tree table. The tab applies only when that table's single selection is an Event. createComponent
 * then builds a read-only, wrapping, monospace text area from the event's own description plus the
 * report it produces for the monitoring session read from the context. Both the applicability
 * check and content creation cast the context to DefaultPopup, so any other UiContext type gives a
 * ClassCastException.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.IconCache;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.Asserts;
import com.alvero.util.ReportBuilder;
import com.alvero.views.AbstractView;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.n.popup.DefaultPopup;
import com.alvero.youmonitor.log.Build;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

final class EventDetailTab extends AbstractView {
  @Override
  public boolean isApplicable(UiContext b1) {
    if (b1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return isApplicable((DefaultPopup) b1);
  }

  @Override
  public String getEmptyMessage() {
    String s = "No event selected in the upper table";
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return s;
    }
  }

  @Override
  public String getDescription() {
    String s = "Detailed information about the event selected in the upper table";
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return s;
    }
  }

  @Override
  public Icon getIcon() {
    ImageIcon richIcon = IconCache.loadIcon("/summary.png");
    if (richIcon == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return richIcon;
    }
  }

  public boolean isApplicable(DefaultPopup b1) {
    if (b1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Delegates to the static lookup, which yields null when the popup's component is not a
    // TreeTable or the selected object is not an Event.
    Object selectedEvent = getSelectedEvent(b1);
    return selectedEvent != null;
  }

  public JComponent createContent(DefaultPopup b) {
    if (b == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Build monitoringSession = getSession(b);
    if (monitoringSession == null) {
      Asserts.fail();
    }
    Event event = getSelectedEvent(b);
    if (event == null) {
      Asserts.fail();
    }
    JTextArea textArea = SwingUtils.createTextArea(10, 60);
    // With line wrapping on, long report lines break at the text area width instead of widening
    // the area.
    textArea.setLineWrap(true);
    textArea.setEditable(false);
    SwingUtils.setMonospaceFont(textArea);
    // The empty border adds one spacing unit on the left and right only, so text does not touch
    // the scroll pane edges.
    textArea.setBorder(BorderFactory.createEmptyBorder(0, Spacing.toPixels(1.0), 0, Spacing.toPixels(1.0)));
    ReportBuilder report = event.toReport(monitoringSession);
    // The text is the describe() output, a blank line, then the built report; toReport receives
    // the session, so both lookups above must have succeeded.
    String detailedText = event.describe() + "\n\n" + report.build();
    SwingUtils.setTextAndReveal(textArea, detailedText);
    ContentScrollPane contentScrollPane = new ContentScrollPane(textArea);
    contentScrollPane.setBorder(BorderFactory.createEmptyBorder());
    JPanel detailPanel = new JPanel(new GridBagLayout());
    // Weights of 1.0 with Fill.BOTH let the scroll pane take all the space the panel is given.
    detailPanel.add(contentScrollPane, new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    if (detailPanel == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return detailPanel;
  }

  private Build getSession(UiContext b1) {
    if (b1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return (Build) b1.getValue(ContextKey.MONITORING_SESSION);
  }


  /**
   * Returns null, not an exception, when the context component is not a TreeTable or its single
   * selection is not an Event; isApplicable treats that null as not applicable.
   */
  public static Event getSelectedEvent(UiContext b) {
    if (b == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JComponent component = b.getComponent();
    if (!(component instanceof TreeTable)) {
      return null;
    }
    TreeTable eventTable = (TreeTable) component;
    Object singleSelected = eventTable.getSingleSelected();
    if (singleSelected instanceof Event) {
      Event anEvent = (Event) singleSelected;
      return anEvent;
    } else {
      return null;
    }
  }

  @Override
  public JComponent createComponent(UiContext b1) {
    if (b1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JComponent component = createContent((DefaultPopup) b1);
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return component;
    }
  }

  public EventDetailTab() {
    super("Detail");
  }
}
