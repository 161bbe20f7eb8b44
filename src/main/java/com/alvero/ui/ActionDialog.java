/*
 * Base panel for dialogs that put a row of action buttons under their content and report how they
 * were closed as an int result code. The constructor creates OK and Cancel actions bound to ok()
 * and cancel(). Either the constructor or a subclass must call setActions exactly once before the
 * panel is shown; setPrefixActions, if used, must come before it. When the panel is added to a
 * displayable hierarchy, addNotify wires the default button into the root pane and moves the
 * focus. setResultCode stores the result and, when a context frame is set, asks that frame's
 * lifecycle listener to close the dialog; prompt and the other show methods open the dialog
 * through the main frame's lifecycle listener.
 */
package com.alvero.ui;

import com.alvero.actions.HelpAction;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionToolBar;
import com.alvero.n.binding.UiContext;
import com.alvero.n.menu.AppFrame;
import com.alvero.n.menu.Counter;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.util.Asserts;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.text.JTextComponent;

public class ActionDialog extends JPanel {

  // text components whose content is not selected when the dialog gets shown
  private static final ComponentSet selector = new ComponentSet();
  /**
   * ok() stores OK_RESULT (0), while cancel() and a newly built dialog hold CANCEL_RESULT (-1).
   */
  public static final int           OK_RESULT = 0;
  public static final int           CANCEL_RESULT = -1;
  public static final int           OTHER_RESULT = 1;
  public static final String        OK_TEXT = "OK";
  /**
   * Frame whose lifecycle listener setResultCode asks to close this dialog; when it is null,
   * setResultCode only stores the code.
   */
  private AppFrame                  context;
  private boolean                   dismissible;
  /**
   * Starts at -1, so a dialog that closes without ok() or cancel() reports CANCEL_RESULT.
   */
  private int                       resultCode;
  private final ActionItem<UiContext> okAction;
  private final ActionItem<UiContext> cancelAction;
  /**
   * Action whose button becomes the root pane's default button; setActions clears it when the
   * installed group does not contain it.
   */
  private ActionItem                defaultAction;
  /**
   * Toolbar that holds the main action buttons; it is null when setActions got an empty group.
   */
  private ActionToolBar             buttonPanel;
  private JComponent                focusComponent;
  /**
   * Extra actions laid out before the main buttons; only setActions reads them, so they must be
   * set before it runs.
   */
  private ActionGroup<?>            prefixActions;
  /**
   * True once setActions has run. addNotify refuses to show a dialog without it, and a second
   * setActions or a late setPrefixActions trips Asserts.fail.
   */
  private boolean                   actionsSet;

  public ActionDialog() {
    this(DialogButtons.OK_CANCEL);
  }

  public ActionDialog(DialogButtons buttons) {
    // The vertical gap between the content and the south button row is one spacing unit converted
    // to pixels.
    super(new BorderLayout(0, Spacing.toPixels(1.0D)));
    // Both actions are created before the null check, so getOkAction and getCancelAction work in
    // every later call, including the setActions call below.
    this.okAction = new OkAction(this);
    this.cancelAction = new CancelAction(this);
    if (buttons == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.dismissible = true;
      this.resultCode = -1;
      // OTHER installs no actions here, so the subclass must call setActions itself before the
      // dialog is shown.
      switch(buttons) {
        case OK_CANCEL:
          // Because setActions runs inside this constructor, createAuxiliaryPanel and any
          // overriding getHelpTopic run before the subclass's own field initializers.
          this.setActions(new ActionGroup(Arrays.asList(this.getOkAction(), this.getCancelAction())));
          break;
        default:
          break;
      }

      // Set after setActions so that it survives the containment check there. With OTHER it is
      // provisional: a later setActions drops it unless that group contains the OK action, as the
      // group of OkOnlyDialog does.
      this.setDefaultAction(this.okAction);
    }
  }

  public final boolean isDismissible() {
    return this.dismissible;
  }

  protected final void setDismissible(boolean dismissible) {
    this.dismissible = dismissible;
  }

  /**
   * Must be called before setActions, which is the only place prefixActions is laid out.
   */
  public final void setPrefixActions(ActionGroup<?> actions) {
    if (actions == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      if (this.actionsSet) {
        Asserts.fail();
      }

      this.prefixActions = actions;
    }
  }

  public final void setActions(ActionGroup<?> group) {
    if (group == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      if (this.actionsSet) {
        Asserts.fail();
      }

      this.actionsSet = true;
      // With an empty group no button row is added at all; FileChooserDialog does this so that
      // only the chooser's own buttons remain.
      List actions = group.getActions();
      if (!actions.isEmpty()) {
        FormBuilder builder = new FormBuilder(4);
        HelpTopic helpTopic = this.createAuxiliaryPanel();
        if (this.prefixActions != null) {
          builder.addFixed(new ActionToolBar(this.prefixActions, 0));
        }

        // The stretch cell goes between the prefix toolbar and the main buttons, and is added only
        // when a prefix toolbar or a help link shares the row.
        if (helpTopic != null || this.prefixActions != null) {
          builder.addStretchCell();
        }

        this.buttonPanel = new ActionToolBar(group, 0);
        builder.addHorizontal(this.buttonPanel);
        if (helpTopic != null) {
          builder.addFixed(HelpAction.createHelpAction(helpTopic, HelpAction.helpTopicIcon, "")).setInsets(0, 10, 0, 0);
        }

        this.add(builder.createPanel(), "South");
      } else {
        this.buttonPanel = null;
      }

      // A default action that has no button in this group is dropped, so updateDefaultButton never
      // looks up a missing button.
      if (!actions.contains(this.defaultAction)) {
        this.defaultAction = null;
      }
    }
  }

  /**
   * Asks the button toolbar to refresh its actions' contexts; does nothing when no button row
   * exists.
   */
  public final void refreshButtons() {
    if (this.buttonPanel != null) {
      this.buttonPanel.refreshContexts();
    }

  }

  private void updateDefaultButton() {
    // Before the dialog is shown there is no displayable toolbar, so this does nothing; addNotify
    // calls it again once the toolbar is displayable.
    if (this.buttonPanel == null || !this.buttonPanel.isDisplayable()) {
      ;
    } else {
      JRootPane rootPane = this.buttonPanel.getRootPane();
      if (this.defaultAction != null) {
        rootPane.setDefaultButton(this.buttonPanel.getButton(this.defaultAction));
      } else {
        rootPane.setDefaultButton(null);
      }

    }
  }

  public void addNotify() {
    super.addNotify();
    // A dialog that never called setActions is rejected when it is shown, with a RuntimeException
    // that names its class.
    if (!this.actionsSet) {
      throw new RuntimeException("no actions set in: " + this.getClass().getName());
    } else {
      this.updateDefaultButton();
      // The focus goes to the explicit focus component when it is displayable, otherwise to the
      // button of the default action.
      if (this.focusComponent != null && this.focusComponent.isDisplayable()) {
        SwingUtils.focusComponent(this.focusComponent);
        JTextComponent textComponent;
        if (this.focusComponent instanceof JTextComponent) {
          textComponent = (JTextComponent)this.focusComponent;
        } else if (this.focusComponent instanceof TextComboBox) {
          textComponent = ((TextComboBox)this.focusComponent).getTextComponent();
        } else {
          textComponent = null;
        }

        // The text of the focused field is selected so that typing replaces it, unless the field
        // was registered through selectAll(JTextComponent).
        if (textComponent != null && !selector.containsComponent(textComponent)) {
          textComponent.selectAll();
        }
      } else if (this.defaultAction != null && this.buttonPanel != null) {
        SwingUtils.focusComponent(this.buttonPanel.getButton(this.defaultAction));
      }

    }
  }

  protected final void setButtonsCentered(boolean centered) {
    if (this.buttonPanel != null) {
      this.buttonPanel.setCentered(centered);
    }

  }

  /**
   * Stores the code first and then closes the dialog through the context frame's lifecycle
   * listener; without a context only the code changes.
   */
  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
    AppFrame frame = this.context;
    if (frame == null) {
      ;
    } else {
      frame.getLifecycleListener().closeDialog(this);
    }
  }

  public final int getResultCode() {
    return this.resultCode;
  }

  /**
   * Takes effect at once only when the buttons are already displayable; otherwise addNotify
   * applies it.
   */
  public final void setDefaultAction(ActionItem action) {
    this.defaultAction = action;
    this.updateDefaultButton();
  }

  /**
   * OkAction calls this. Subclasses override it to do work before closing and call super.ok() only
   * when that work succeeds, as AnnotateSnapshotDialog does.
   */
  public void ok() {
    this.setResultCode(0);
  }

  public void cancel() {
    this.setResultCode(-1);
  }

  public final ActionItem<UiContext> getOkAction() {
    ActionItem<UiContext> action = this.okAction;
    if (action == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return action;
    }
  }

  public final ActionItem<UiContext> getCancelAction() {
    ActionItem<UiContext> action = this.cancelAction;
    if (action == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return action;
    }
  }

  /**
   * The help topic linked beside the buttons; subclasses override this or getHelpTopic.
   */
  protected HelpTopic createAuxiliaryPanel() {
    return getHelpTopic();
  }

  protected HelpTopic getHelpTopic() {
    return null;
  }

  /**
   * While the yjp.check.focusable property is true, which is its default, a component that is not
   * focusable trips Asserts.fail. Passing null clears the focus component.
   */
  public final void setFocusComponent(JComponent component) {
    if (component != null && ConfigProperties.getBoolean("yjp.check.focusable", true) && !component.isFocusable()) {
      Asserts.fail();
    }

    this.focusComponent = component;
  }

  // registers a text component whose content stays unselected when it gets the focus on show
  public static void selectAll(JTextComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      selector.addComponent(component);
    }
  }

  public final AppFrame getContext() {
    return this.context;
  }

  public final void setContext(AppFrame context) {
    this.context = context;
  }

  public final Counter showDialog(String title) {
    return prompt(title);
  }

  /**
   * Opens the dialog through the main frame's lifecycle listener, not through context, and wraps
   * the returned code in a Counter; callers compare its value with OK_RESULT, which is 0.
   */
  public final Counter prompt(String title) {
    if (title == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      int result = MainFrameManager.getInstance().getMainFrame().getLifecycleListener().showDialog(this, title);
      return new Counter(result);
    }
  }

  /**
   * Passes option and flag unchanged to the main frame's lifecycle listener and returns its raw
   * result code.
   */
  public final int promptWithDefault(String title, int option, boolean flag) {
    if (title == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      return MainFrameManager.getInstance().getMainFrame().getLifecycleListener().showDialogWithOptions(this, title, option, flag);
    }
  }

  /**
   * Shows the dialog at the given point and returns nothing; the outcome is left in resultCode by
   * ok() or cancel().
   */
  public final void showAt(String title, Point location, int option) {
    if (title == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (location == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      MainFrameManager.getInstance().getMainFrame().getLifecycleListener().showDialogAt(this, title, location, option);
    }
  }
}
