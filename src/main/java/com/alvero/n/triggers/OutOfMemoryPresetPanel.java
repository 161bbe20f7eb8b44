/*
 * A dialog with two sections: text about memory snapshots taken on OutOfMemoryError together with
 * the current status, and a trigger editor filled by parsing triggersText. When OK is pressed,
 * each method listener is checked before super.ok() runs. An invalid method pattern or instance-of
 * type throws a CleanupException whose callback selects the faulty listener. A class pattern that
 * starts with "*:" raises one warning that can send the user back to editing. getListeners reads
 * the edited listeners back from the same editor the constructor creates.
 */
package com.alvero.n.triggers;

import com.alvero.Natives;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.LineSeparator;
import com.alvero.ui.StyledLabel;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.WrapLabel;
import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.runtime.Agent;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class OutOfMemoryPresetPanel extends ActionDialog {
  public OutOfMemoryPresetPanel(String   status,
                                String   triggersText,
                                String   editorParameter){
    // All three arguments are required; status is shown as text, triggersText seeds the editor,
    // and editorParameter goes straight to the TriggerEditorPanel constructor.
    if (status == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (triggersText == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    if (editorParameter == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    JPanel mainPanel = new JPanel(new GridBagLayout());

    JPanel memoryPanel = new JPanel(new GridBagLayout());

    // The memory section sits above the triggers section (row arguments 1 and 3) and stretches
    // horizontally. Its 20-pixel bottom inset keeps the two sections apart.
    mainPanel.add(memoryPanel,

                   new LayoutConstraints(0,
                                         1,
                                         1,
                                         1,
                                         1,
                                         0,
                                         Anchor.CENTER,
                                         Fill.HORIZONTAL,
                                         new Insets(0, 0, 20, 0)));

    // The title and the separator below it span two columns, so they cover both the "Current
    // status:" label and the status text.
    memoryPanel.add(new StyledLabel("Capture Snapshot on OutOfMemoryError"),

                   new LayoutConstraints(0,
                                         0,
                                         2,
                                         1,
                                         0,
                                         0,
                                         Anchor.WEST,
                                         Fill.NONE,
                                         new Insets(0, 5, 3, 5)));

    memoryPanel.add(new LineSeparator(),

                   new LayoutConstraints(0,
                                         1,
                                         2,
                                         1,
                                         1,
                                         0,
                                         Anchor.WEST,
                                         Fill.HORIZONTAL,
                                         new Insets(0, 0, 10, 0)));

    // The explanation is one string broken by \n into four lines and passed to SwingUtil.label
    // with a null second argument.
    memoryPanel.add(SwingUtil.label(

                                          "JVM can dump memory snapshot if application fails with java.lang.OutOfMemoryError.\n" +

                                          "If such snapshot is created when the profiler is connected, you'll be notified.\n" +

                                          "Otherwise you can manually open such snapshots via \"File | Open Snapshot...\"\n" +

                                          "(the snapshots are created in profiled application working directory).",

                                          null),

                   new LayoutConstraints(0,
                                         2,
                                         2,
                                         1,
                                         1,
                                         0,
                                         Anchor.WEST,
                                         Fill.NONE,
                                         new Insets(0, 5, 10, 5)));

    // The caption and the status text share a row, and both are anchored NORTHWEST so they stay
    // top-aligned when the status wraps onto several lines.
    memoryPanel.add(new JLabel("Current status:"),

                   new LayoutConstraints(0,
                                         3,
                                         1,
                                         1,
                                         0,
                                         0,
                                         Anchor.NORTHWEST,
                                         Fill.NONE,
                                         new Insets(0, 5, 0, 10)));

    // Only the status column has a non-zero weight, so it takes up the extra width. WrapLabel can
    // then wrap long status text.
    memoryPanel.add(new WrapLabel(status),

                   new LayoutConstraints(1,
                                         3,
                                         1,
                                         1,
                                         1,
                                         0,
                                         Anchor.NORTHWEST,
                                         Fill.NONE,
                                         new Insets(0, 0, 0, 5)));

    JPanel triggersPanel = new JPanel(new GridBagLayout());

    // Unlike the other placements, this call passes no Insets.
    mainPanel.add(triggersPanel, new LayoutConstraints(0, 3, 1, 1, 1, 0, Anchor.CENTER, Fill.HORIZONTAL));

    triggersPanel.add(new StyledLabel("Advanced Triggers"),

                   new LayoutConstraints(0,
                                         0,
                                         2,
                                         1,
                                         0,
                                         0,
                                         Anchor.WEST,
                                         Fill.NONE,
                                         new Insets(0, 5, 3, 5)));

    triggersPanel.add(new LineSeparator(),

                   new LayoutConstraints(0,
                                         1,
                                         2,
                                         1,
                                         1,
                                         0,
                                         Anchor.WEST,
                                         Fill.HORIZONTAL,
                                         new Insets(0, 0, 10, 0)));

    // The editor is built from the listeners parsed out of triggersText. It is the only object
    // that ok() and getListeners() read from later.
    myTriggerEditor = new TriggerEditorPanel(EventListener.parse(triggersText), editorParameter);

    // Both weights are 1 and the fill is BOTH, so the editor grows in both directions while the
    // header rows keep their natural size.
    triggersPanel.add(myTriggerEditor,

                   new LayoutConstraints(1,
                                         3,
                                         1,
                                         1,
                                         1,
                                         1,
                                         Anchor.NORTHWEST,
                                         Fill.BOTH,
                                         new Insets(0, 5, 20, 5)));


    add(mainPanel, BorderLayout.CENTER);
  }

  @Override
  protected HelpTopic createAuxiliaryPanel(){
    // The auxiliary panel links to the triggers help topic.
    return HelpTopics.triggers;
  }

  @Override
  public void ok(){
    // The flag makes sure at most one "too generic" warning appears per OK press, even if several
    // listeners use "*:".
    boolean warned = false;

    EventListener[] listeners = getListeners();

    // Only MethodListener entries are checked; other listener types pass straight through to
    // super.ok().
    for (EventListener listener : listeners) {
      if (listener instanceof MethodListener) {
        final MethodListener methodListener = (MethodListener)listener;

        String  pattern = methodListener.myMethodPattern;

        // A null result means the pattern passed; anything else is the message shown to the user.
        String             patternError = Natives.validateMethodPattern(pattern);

        if (patternError != null) {
          // Throwing here stops the loop before super.ok(). The callback selects this listener so
          // the user lands on the faulty entry.
          throw new CleanupException("Invalid method pattern '" + pattern + "': " + patternError,

                                     null,

                                     () -> myTriggerEditor.selectListener(methodListener));
        }

        // The instance-of field is checked the same way: null means acceptable, otherwise the
        // returned text becomes the error message.
        String       typeError = Agent.validateJavaTypeOrEmpty(methodListener.myInstanceOf, true);

        if (typeError != null) {
          throw new CleanupException(typeError,

                                     null,

                                     () -> myTriggerEditor.selectListener(methodListener));
        }

        // warn only once about a class pattern that matches every loaded class
        if (!warned && StringUtils.replace(pattern, " ", "").startsWith("*:")) {
          warned = true;

          // Spaces are removed before the test, so " * : foo()" becomes "*:foo()" and triggers the
          // warning, while "com.x.*:foo()" does not. Option 0, "Return to Editing", is the
          // default. Any result other than 1 ("Continue Anyway") selects the listener and returns
          // without calling super.ok().
          if (Dialogs.showChoiceDialogDefaultIcon("The specified class name pattern '*' is too generic.\n" +

                                                    "Using such pattern will require processing of all loaded classes, which can take much time.\n\n" +

                                                    "It is strongly recommended to use a more specific pattern.",

                                                    "Sample App 2019.1-b117",

                                                    new String[] { "Return to Editing", "Continue Anyway" },

                                                    0) != 1) {
            myTriggerEditor.selectListener(methodListener);

            return;
          }
        }
      }
    }

    // Reached only when every method listener passed validation and no warning was declined.
    super.ok();
  }

  /**
   * Reads the listeners live from the editor, so the result reflects the user's latest edits.
   */
  public EventListener[] getListeners(){
    return myTriggerEditor.getListeners();
  }

  private final TriggerEditorPanel myTriggerEditor;
}
