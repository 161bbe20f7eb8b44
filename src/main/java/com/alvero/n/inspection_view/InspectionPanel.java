/*
 * Base panel for one inspection. Subclasses supply option controls, a result view, a progress pane
 * and a result counter. This class lays out the options, validates them and launches the
 * background run. The constructor calls createOptions and createView, so those overrides run
 * before the subclass's own field initializers. A run, as triggered by NumberOption's Enter key,
 * goes through validateOptions, which sets ignoreFiltered, and then start, which marks the state
 * IN_PROGRESS and starts an InspectionThread. That thread writes result and state back, so those
 * fields are shared with the event dispatch thread.
 */
package com.alvero.n.inspection_view;

import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.ProgressTracker;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class InspectionPanel extends JPanel implements Inspectable {
    protected final SnapshotDatabase project;
    final String inspectionKey;
    /**
     * Set once from createOptions. The constructor reads its length, so createOptions must return
     * an array, possibly empty, never null.
     */
    private final OptionControl[] options;

    protected static final String RUN_HINT = "Run inspection to see the results";

    private JPanel optionsPanel;
    private final String title;
    /**
     * Not null-checked, but start and InspectionThread call it unconditionally, so it must be
     * non-null before any run.
     */
    final InspectionsPanel callbacks;
    /**
     * Reset and set by validateOptions, then read by InspectionThread when it calls countResults.
     */
    boolean ignoreFiltered;
    /**
     * Written by start on the caller's thread and later by the inspection thread's event-queue
     * task.
     */
    public InspectionState state;
    /**
     * Assigned from countResults on the inspection thread. If the run is cancelled with
     * CancelledException, it keeps its previous value.
     */
    public int result;

    public InspectionPanel(String newTitle, SnapshotDatabase newProject, String newInspectionKey, InspectionsPanel newCallbacks) {
        super(new GridBagLayout());
        if (newTitle == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (newProject == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if (newInspectionKey == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");

        this.title = newTitle;
        this.callbacks = newCallbacks;
        this.state = InspectionState.NOT_CALCULATED;
        project = newProject;
        inspectionKey = newInspectionKey;

        options = createOptions();
        // With no options, optionsPanel stays null and getOptionsPanel returns null.
        if (options.length != 0) { // If we have options
            JPanel optionsPanel = new JPanel(new GridBagLayout());
            // Each option gets its own row i in column 0, with 10 pixels of space below and to the
            // right.
            for (int i = 0; i < options.length; i++) {
                optionsPanel.add(options[i].getComponent(),
                    new LayoutConstraints(0, i, 1, 1,
                        0.0, 0.0,
                        Anchor.NORTHWEST, Fill.NONE,
                        new Insets(0, 0, 10, 10))
                );
            }
            // A filler label at column options.length, row 1 (for example, column 3 for three
            // options). Its weightx 1.0 absorbs spare width, so the options stay packed at the
            // left.
            optionsPanel.add(new JLabel(),
                new LayoutConstraints(options.length, 1, 1, 1,
                    /*weightx=*/ 1.0, 0.0,
                    Anchor.NORTHWEST, Fill.NONE)
            );

            // The local variable shadows the field, so the finished panel must be stored
            // explicitly here.
            this.optionsPanel = optionsPanel;
        }

        // The view fills row 3 across two columns with both weights 1.0. It is tagged with the
        // concrete subclass before being added. The options panel is not added here; it is only
        // exposed through getOptionsPanel.
        JComponent view = createView();
        add(
            UsageStatistics.tagComponentByClass(view, getClass()),
            new LayoutConstraints(0, 3, 2, 1,
                1.0, 1.0,
                Anchor.CENTER, Fill.BOTH)
        );
    }

    public final String getTitle() {
        String result = title;
        if (result == null)
            throw new IllegalStateException("Method must not return null");
        return result;
    }

    public final String getTitleText() {
        String result = getTitle();
        if (result == null)
            throw new IllegalStateException("Method must not return null");
        return result;
    }

    /**
     * Sets IN_PROGRESS and refreshes the tree and toolbar before the thread starts, so the UI
     * shows the running state before any result. It does not validate, so callers call
     * validateOptions first to make ignoreFiltered current. restoreFilter0 is passed to the thread
     * and decides whether setRunning(false) is called when the run ends. Returns the started
     * thread.
     */
    public final Thread start(boolean restoreFilter0) {
        state = InspectionState.IN_PROGRESS;
        callbacks.repaintTree();
        callbacks.setRunning(true);
        callbacks.updateToolbar();

        Thread thread = new InspectionThread(this, "YJP-InspectionThread-" + hashCode(), restoreFilter0);
        thread.start();
        return thread;
    }

    // virtual
    protected String getEmptyMessage() {
        String result = "Nothing matching the criteria found";
        if (result == null)
            throw new IllegalStateException("Method must not return null");
        return result;
    }

    /**
     * Checks options in order. For each NumberOption, text that cannot be parsed gives "Value must
     * be a number", and otherwise checkValue decides. The first error throws a CleanupException
     * whose cleanup selects this inspection and focuses that field. Options after the failing one
     * are not visited, so ignoreFiltered stays false if its option comes later.
     */
    protected final void validateOptions() {
        // Reset first so that a panel without an IgnoreFilteredOption always runs with false.
        ignoreFiltered = false;
        for (OptionControl option : options) {
            if (option instanceof NumberOption) {
                NumberOption numberOption = (NumberOption) option;
                String error;
                try {
                    // Integer.parseInt throws NumberFormatException for non-numeric text or values
                    // outside the int range; it is caught just below.
                    error = numberOption.checkValue(numberOption.getIntValue());
                } catch (Exception exception) {
                    error = "Value must be a number";
                }

                if (error != null) {
                    // The focusable component is looked up before throwing so the cleanup lambda
                    // can capture it.
                    final JComponent f = SwingUtils.findFocusableComponent((Component) option.getComponent());
                    throw new CleanupException(
                        error,
                        null,
                        () -> {
                            callbacks.selectInspection(InspectionPanel.this);
                            if (f == null) Asserts.fail();
                            f.requestFocus();
                        }
                    );
                }
            }
            if (option instanceof IgnoreFilteredOption) {
                IgnoreFilteredOption filteredOption = (IgnoreFilteredOption) option;
                ignoreFiltered = filteredOption.isChecked();
            }
        }
    }

    // virtual
    protected abstract JComponent createView();

    // Callback: always called when the inspection thread starts
    // its text will be changed in EDT to "Inspection has been canceled" or protected String getEmptyMessage()
    protected abstract ContentScrollPane createProgressListener();

    // Implementation hook: description
    protected abstract String getDescription();

    // Implementation hooks
    // May be called in any thread
    // If we get canceled, result is undefined
    // will be called after the progress helper
    protected abstract int countResults(boolean ignoreFiltered0);

    /**
     * Runs on the inspection thread. It hooks the current thread's ProgressTracker to the idle
     * timer and adds a listener. Each progress change posts a message such as "Analyzing... 42%"
     * to the pane.
     */
    void runWithProgress(ContentScrollPane progressListener) {
        ProgressTracker tracker = ProgressTracker.getCurrent();
        tracker.setTimer(callbacks.getIdle());
        // The Swing pane is updated through EventQueue.invokeLater because the listener fires on
        // the inspection thread.
        tracker.addChangeListener(event -> EventQueue.invokeLater(() -> progressListener.setMessage("Analyzing... " + tracker.getProgress() + "%")));
    }

    /**
     * Null when createOptions returned an empty array.
     */
    public final JPanel getOptionsPanel() {
        return optionsPanel;
    }

    // Implementation hook
    protected abstract OptionControl[] createOptions();
}
