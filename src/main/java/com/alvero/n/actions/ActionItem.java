/*
 * Base Swing action whose display data and state are kept as entries in the AbstractAction value
 * table, so registered listeners hear about them as property change events. The name setters keep
 * NAME, the marked name, the mnemonic key and the displayed mnemonic index consistent, and boolean
 * flags read false when absent. When fired, actionPerformed looks up the current UiContext, runs
 * the beforeAction hook chain so the action can refresh its enabled state, and only then, if
 * enabled, records usage and runs performAction. ContextType fixes the context type subclasses
 * receive; the cast from the factory's context is unchecked.
 */
package com.alvero.n.actions;

import com.alvero.report.UsageStatistics;
import com.alvero.ui.ClientProperty;
import com.alvero.ui.IconCache;
import com.alvero.ui.SwingUtil;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public abstract class ActionItem<ContextType extends UiContext> extends AbstractAction {
  /**
   * Table keys for values beyond AbstractAction's standard ones; listeners such as
   * ButtonPropertyListener match on these exact strings.
   */
  public static final String NAME_AND_MNEMONIC_KEY = "ykNameAndMnemonic";
  public static final String DISPLAYED_MNEMONIC_INDEX_KEY = "ykDisplayedMnemonicIndex";
  public static final String PRESSED_KEY = "ykPressed";
  public static final String FOCUSABLE_KEY = "ykFocusable";
  public static final String OWN_SIZED_KEY = "ykOwnSized";
  public static final String CHECKED_KEY = "ykChecked";
  public static final String ICON_SIZE_KEY = "ykIconSize";
  private static final String PEER_KEY = "ykPeer";
  /**
   * Read directly by ButtonMouseHandler: when TRUE, a left click leaves the open toolbar popup in
   * place.
   */
  public static final String DO_NOT_CANCEL_POPUP_KEY = "ykDoNotCancelPopupOnClick";
  /**
   * Read by ToolbarButton's constructor and handed to TooltipManager as the tooltip anchor.
   */
  public static final String TOOLTIP_POSITION_KEY = "ykTooltipPosition";

  public static final ClientProperty<String> STRING_REGISTRY = new ClientProperty<>();

  @NotNull
  private final ActionType actionType;

  public boolean repaintOnChange = true;

  public ActionItem() {
    this(ActionType.PLAIN);
  }

  /**
   * Every action starts focusable; actionType stays fixed for the life of the instance and gates
   * the pressed and checked accessors.
   */
  public ActionItem(@NotNull ActionType actionType) {
    this.actionType = actionType;
    setFocusable2(true);
  }

  @NotNull
  public final ActionType getActionType() {
    return actionType;
  }

  @Nullable
  public final String getName2() {
    return (String)getValue(NAME);
  }

  /**
   * Plain name without a mnemonic marker: NAME and NAME_AND_MNEMONIC_KEY both receive the text,
   * and the mnemonic key and displayed index are reset to -1.
   */
  public final void setName(@Nullable String name) {
    putNameValue(name);
    putValue(NAME_AND_MNEMONIC_KEY, name);
    putDisplayedMnemonicIndex(-1);
  }

  // Callers name the name, description and accelerator setters in several ways; each alias
  // below is one of them.

  public final void setText(@Nullable String text) {
    setName(text);
  }

  public final void setTitle(@Nullable String title) {
    setName(title);
  }

  public final void setLabel(@Nullable String label) {
    setName(label);
  }

  public final void setDescription(@Nullable String description) {
    setShortDescription(description);
  }

  public final void setTooltip(@Nullable String tooltip) {
    setShortDescription(tooltip);
  }

  public final void setHint(@Nullable String hint) {
    setShortDescription(hint);
  }

  public final void setAccelerator(@Nullable KeyStroke acceleratorKey) {
    setAcceleratorKey(acceleratorKey);
  }

  /**
   * Writes NAME and clears any mnemonic, so a new name never keeps the mnemonic of the previous
   * text.
   */
  private void putNameValue(@Nullable String name) {
    putValue(NAME, name);
    putMnemonicKey(-1);
    putDisplayedMnemonicIndex(-1);
  }

  @Nullable
  public final String getShortDescription() {
    return (String)getValue(SHORT_DESCRIPTION);
  }

  public final void setShortDescription(@Nullable String shortDescription) {
    putValue(SHORT_DESCRIPTION, shortDescription);
  }

  @Nullable
  public final String getNameAndMnemonic() {
    return (String)getValue(NAME_AND_MNEMONIC_KEY);
  }

  /**
   * Stores the marked text as given, then derives the plain NAME by stripping the marker; when
   * SwingUtil finds a mnemonic index, both the key and the displayed index are set, otherwise they
   * stay -1 from putNameValue. Null clears the name and mnemonic and stores null as the marked
   * text.
   */
  public final void setNameAndMnemonic(@Nullable String nameAndMnemonic) {
    putValue(NAME_AND_MNEMONIC_KEY, nameAndMnemonic);
    if (nameAndMnemonic != null) {
      putNameValue(SwingUtil.stripMnemonic(nameAndMnemonic));

      int mnemonicIndex = SwingUtil.mnemonicIndex(nameAndMnemonic);
      if (mnemonicIndex != -1) {
        putMnemonicKey(SwingUtil.mnemonicKey(nameAndMnemonic));
        putDisplayedMnemonicIndex(mnemonicIndex);
      }
    } else {
      putNameValue((String)null);
    }
  }

  /**
   * -1 stands for no mnemonic when the entry is absent; getDisplayedMnemonicIndex uses the same
   * default.
   */
  public final int getMnemonicKey() {
    Integer key = (Integer)getValue(MNEMONIC_KEY);
    return key != null ? key : -1;
  }

  private void putMnemonicKey(int key) {
    putValue(MNEMONIC_KEY, key);
  }

  public final int getDisplayedMnemonicIndex() {
    Integer key = (Integer)getValue(DISPLAYED_MNEMONIC_INDEX_KEY);
    return key != null ? key : -1;
  }

  private void putDisplayedMnemonicIndex(int key) {
    putValue(DISPLAYED_MNEMONIC_INDEX_KEY, key);
  }

  @Nullable
  public final KeyStroke getAcceleratorKey() {
    return (KeyStroke)getValue(ACCELERATOR_KEY);
  }

  public final void setAcceleratorKey(@Nullable KeyStroke acceleratorKey) {
    putValue(ACCELERATOR_KEY, acceleratorKey);
  }

  @Nullable
  public final Icon getSmallIcon() {
    return (Icon)getValue(SMALL_ICON);
  }

  /**
   * Loads the icon through IconCache and stores it as SMALL_ICON, the icon ToolbarButton paints.
   */
  public final void setSmallIconPath(@NotNull String fileName) {
    setSmallIcon(IconCache.loadIcon(fileName));
  }

  public final void setSmallIcon(@Nullable Icon icon) {
    putValue(SMALL_ICON, icon);
  }

  @Nullable
  public final Dimension getIconSize() {
    return (Dimension)getValue(ICON_SIZE_KEY);
  }

  /**
   * Null lets ToolbarButton fall back to its default 22 by 22 size.
   */
  public final void setIconSize(@Nullable Dimension iconSize) {
    putValue(ICON_SIZE_KEY, iconSize);
  }

  /**
   * Only PLAIN actions may use the pressed flag; ToolbarButton shades its background while it is
   * true.
   */
  public final boolean isPressed() {
    if (actionType != ActionType.PLAIN) Asserts.fail();
    Boolean value = (Boolean)getValue(PRESSED_KEY);
    return value != null && value;
  }

  public final void setPressed(boolean pressed) {
    if (actionType != ActionType.PLAIN) Asserts.fail();
    putValue(PRESSED_KEY, pressed);
  }

  public final boolean isFocusable() {
    Boolean value = (Boolean)getValue(FOCUSABLE_KEY);
    return value != null && value;
  }

  public final void setFocusable2(boolean focusable) {
    putValue(FOCUSABLE_KEY, focusable);
  }

  public final boolean isOwnSized() {
    Boolean value = (Boolean)getValue(OWN_SIZED_KEY);
    return value != null && value;
  }

  public final void setOwnSized(boolean ownSized) {
    putValue(OWN_SIZED_KEY, ownSized);
  }

  /**
   * Only CHECK and RADIO actions carry a checked flag; an absent entry reads as false.
   */
  public final boolean isChecked() {
    if (actionType != ActionType.CHECK && actionType != ActionType.RADIO) Asserts.fail();
    Boolean value = (Boolean)getValue(CHECKED_KEY);
    return value != null && value;
  }

  public final void setChecked(boolean checked) {
    if (actionType != ActionType.CHECK && actionType != ActionType.RADIO) Asserts.fail();
    putValue(CHECKED_KEY, checked);
  }

  @Nullable
  public final JComponent getPeer() {
    return (JComponent)getValue(PEER_KEY);
  }

  public final void setPeer(@Nullable JComponent peer) {
    putValue(PEER_KEY, peer);
  }

  /**
   * The two hook forms are joined here: beforeAction runs updateEnabled, then updateState, then
   * onSelectionChanged; performAction runs perform. A subclass overrides whichever it uses.
   */
  public void beforeAction(@NotNull ContextType context) {
    updateEnabled(context);
  }

  public void updateEnabled(@NotNull ContextType context) {
    updateState(context);
  }

  public void updateState(@NotNull ContextType context) {
    onSelectionChanged(context);
  }

  public void onSelectionChanged(@NotNull ContextType context) {
  }

  public void performAction(@NotNull ContextType context) {
    perform(context);
  }

  public void perform(@NotNull ContextType context) {
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void actionPerformed(ActionEvent e) {
    // The context is looked up at the moment the action fires rather than stored in the action.
    UiContext context = ContextFactory.current().getContext();
    // beforeAction runs first so updateEnabled can switch the action off before isEnabled is
    // checked; a disabled action is neither counted nor performed.
    beforeAction((ContextType)context);
    if (isEnabled()) {
      UsageStatistics.current().recordUsage(this);
      performAction((ContextType)context);
    }
  }

  public boolean isKeepOpenOnClick() {
    return false;
  }

  /**
   * Borrows the marked name, description and accelerator from a fresh instance of actionClass;
   * icon, size and state are left as they are.
   */
  public final void setActionClass(@NotNull Class<? extends ActionItem> actionClass) {
    copyPropertiesFrom(ActionUtils.createAction(actionClass));
  }

  public final void copyPropertiesFrom(@NotNull ActionItem oldAction) {
    // Goes through setNameAndMnemonic so NAME and the mnemonic are rederived from the copied
    // marked text.
    setNameAndMnemonic(oldAction.getNameAndMnemonic());
    setShortDescription(oldAction.getShortDescription());
    setAcceleratorKey(oldAction.getAcceleratorKey());
  }

  @Override
  public synchronized void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
    super.addPropertyChangeListener(listener);

    // After adding, prunes ActionPropertyListener entries whose itemRef no longer yields a menu
    // item, so stale menu listeners do not pile up as new ones register; the loop walks the array
    // returned by getPropertyChangeListeners, so removing inside it is allowed.
    for (PropertyChangeListener otherListener : changeSupport.getPropertyChangeListeners()) {
      if (otherListener instanceof ActionPropertyListener) {
        JMenuItem otherMenuItem = ((ActionPropertyListener)otherListener).itemRef.get();
        if (otherMenuItem == null) {
          changeSupport.removePropertyChangeListener(otherListener);
        }
      }
    }
  }
}
