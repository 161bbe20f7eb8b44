/*
 * Editing panel for a set of event listeners and the actions attached to them. The left side is a
 * tree table over TriggerTree. The right-hand "Options" panel is handed, together with the tree,
 * to ContentRefresher. createEditor builds a form whose controls write straight into an Action's
 * or listener's fields by reflection and notify the model. The listeners list is the shared state:
 * setListeners replaces its contents, the menu actions edit the lists returned by getActions2, and
 * refresh brings the tree back in line after either change.
 */
package com.alvero.n.triggers;

import com.alvero.Natives;
import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.Serialization;
import com.alvero.probes.triggers.UILabel;
import com.alvero.probes.triggers.UILabelInstanceOf;
import com.alvero.probes.triggers.UILabelMessage;
import com.alvero.probes.triggers.UILabelMethodPattern;
import com.alvero.probes.triggers.UILabelSnapshotFileName;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.EmptyAction;
import com.alvero.probes.triggers.actions.RecordMethodInvocationAction;
import com.alvero.probes.triggers.macros.Macro;
import com.alvero.probes.triggers.macros.MacroOption;
import com.alvero.probes.triggers.macros.MacroProcessor;
import com.alvero.probes.triggers.macros.MethodContextMacro;
import com.alvero.runtime.Agent;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.InsertMacroAction;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.Orientation;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SplitPane;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.ViewContext;
import com.alvero.export.ExportName;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.treetable.ChangeKind;
import com.alvero.treetable.SelectionSummary;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.util.CollectionUtils;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

final class TriggerEditorPanel extends JPanel {
  /**
   * Menu actions read this tree's single selection to decide which node they act on.
   */
  final TreeTable<Object> actionTree;
  final TriggerTree model;
  /**
   * The list of triggers being edited. setListeners refills it in place, and getListeners returns
   * it as a new array.
   */
  final ArrayList<EventListener> listeners = new ArrayList<>();
  /**
   * Default shown in an empty snapshot-name field; text equal to it is stored as empty.
   */
  private final String defaultNamePattern;

  public TriggerEditorPanel(
      @Nonnull final EventListener[] probes, @Nonnull final String defaultPattern) {
    super(new BorderLayout());
    if (probes == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (defaultPattern == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    defaultNamePattern = defaultPattern;

    final SplitPane split = new SplitPane(Orientation.LEFT_AND_RIGHT);
    split.setPreferredSize(new Dimension(950, 380));
    split.setProportion(0.6);

    model = new TriggerTree(this);
    actionTree =
        new TreeTable<>(
            model,
            "triggers",
            "Use popup menu to add triggers",
            ExportName.EMPTY);
    actionTree.getHeader().setVisible(false);
    final TableScrollPane scroll = new TableScrollPane(actionTree);
    scroll.setMinimumSize(new Dimension(10, 10));
    split.setFirstComponent(scroll);

    final JPanel right =
        SwingUtils.createBorderedPanel(
            new BorderLayout(), BorderFactory.createTitledBorder("Options"));
    split.setSecondComponent(right);

    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(split, BorderLayout.CENTER);

    // One action group feeds both the key bindings on the tree and its popup menu, so every item
    // added here is reachable both ways.
    final ActionGroup popupMenu = new ActionGroup<>();
    popupMenu.addAction(TriggerEditorPanel.this.addTriggerMenu());
    popupMenu.addAction(addActionMenu());
    popupMenu.addSeparator();
    popupMenu.addAction(templatesMenu());
    popupMenu.addSeparator();
    popupMenu.addAction(new MoveActionUpAction(TriggerEditorPanel.this));
    popupMenu.addAction(new MoveDownAction(TriggerEditorPanel.this));
    popupMenu.addSeparator();
    popupMenu.addAction(new RemoveAction(TriggerEditorPanel.this));
    popupMenu.addSeparator();
    popupMenu.addAction(new DuplicateActionAction(TriggerEditorPanel.this));
    popupMenu.addAction(new DuplicateTriggerAction(TriggerEditorPanel.this));
    popupMenu.addSeparator();
    popupMenu.addAction(new ExportTriggersAction(TriggerEditorPanel.this));
    popupMenu.addAction(new ExportSelectedTriggerAction(TriggerEditorPanel.this));
    popupMenu.addAction(new ImportTriggersAction(TriggerEditorPanel.this));

    SwingUtils.bindKeyActions(actionTree.getTree(), popupMenu);
    PopupMenus.setPopupMenu(actionTree, popupMenu);

    // The refresher receives the tree and the still-empty options panel, and it is refreshed only
    // after setListeners so that the first display reflects the loaded listeners.
    final SelectionSummary<Object> refresher =
        new ContentRefresher(TriggerEditorPanel.this, actionTree, right);

    add(panel, BorderLayout.CENTER);

    // This call must come after the tree and model exist, because setListeners refreshes and
    // expands the tree.
    setListeners(probes);

    refresher.refresh();
  }

  /**
   * Builds a new submenu on every call, with one item per class in EventListener.ALL_CLASSES.
   * TriggerContextMenuHandler also calls it, so each popup gets its own item instances.
   */
  final ActionGroup<ViewContext> addTriggerMenu() {
    final ActionGroup<ViewContext> m = new ActionGroup<>();
    m.setNameAndMnemonic("Add Trigger on Event");
    m.setPopup(true);
    for (final Class<? extends EventListener> c : EventListener.ALL_CLASSES)
      m.addAction(new NewListenerAction(TriggerEditorPanel.this, c));
    return m;
  }

  /**
   * A fixed list of preset triggers, split by separators into timer snapshots, heap and non-heap
   * thresholds, CPU usage and an exception example. The last two presets also receive a
   * description text.
   */
  final ActionGroup<ViewContext> templatesMenu() {
    final ActionGroup<ViewContext> m = new ActionGroup<>();
    m.setNameAndMnemonic("Templates");
    m.setPopup(true);

    m.addAction(
        new TimerPerformanceSnapshotPreset(
            TriggerEditorPanel.this, "Periodically Capture Performance Snapshot"));
    m.addAction(
        new TimerMemorySnapshotPreset(
            TriggerEditorPanel.this, "Periodically Capture Memory Snapshot"));
    m.addAction(
        new TimerHprofSnapshotPreset(
            TriggerEditorPanel.this, "Periodically Capture HPROF Snapshot"));

    m.addSeparator();

    m.addAction(
        new HeapMemorySnapshotPreset(
            TriggerEditorPanel.this, "Capture Memory Snapshot on High Heap Memory Usage"));
    m.addAction(
        new HeapHprofSnapshotPreset(
            TriggerEditorPanel.this, "Capture HPROF Snapshot on High Heap Memory Usage"));

    m.addAction(
        new NonHeapMemorySnapshotPreset(
            TriggerEditorPanel.this,
            "Capture Memory Snapshot on High Non-Heap Memory Usage"));
    m.addAction(
        new NonHeapHprofSnapshotPreset(
            TriggerEditorPanel.this, "Capture HPROF Snapshot on High Non-Heap Memory Usage"));

    m.addSeparator();

    m.addAction(
        new CpuUsagePreset(
            TriggerEditorPanel.this,
            "Perform CPU sampling on High CPU Usage",
            "If CPU usage reaches specified threshold, perform the following actions:\n"
                + " - start CPU sampling\n"
                + " - wait until either the CPU usage drops below the threshold or specified time elapses\n"
                + " - capture performance snapshot and stop CPU sampling"));

    m.addSeparator();

    m.addAction(
        new ConcurrentModificationPreset(
            TriggerEditorPanel.this,
            "Dump all threads on particular exception",
            "Dump all threads when ConcurrentModificationException happens,\n"
                + "in order to understand what other threads are doing.\n\n"
                + "This is just an example. You can easily customize the exception class and the actions to take."));

    return m;
  }

  /**
   * Three method-recording items come first, followed by every Action class in
   * ALL_CLASSES_WITH_SEPARATORS, where a null entry stands for a separator.
   */
  final ActionGroup<ViewContext> addActionMenu() {
    final ActionGroup<ViewContext> m = new ActionGroup<>();
    m.setNameAndMnemonic("Add Action to Trigger");
    m.setPopup(true);
    m.addAction(new PrintMethodInvocationItem(TriggerEditorPanel.this));
    m.addAction(new PrintMethodEnteredItem(TriggerEditorPanel.this));
    m.addAction(new RecordMethodInvocationItem(TriggerEditorPanel.this));
    m.addSeparator();
    for (Class<? extends Action> c : Action.ALL_CLASSES_WITH_SEPARATORS) {
      if (c == null) {
        m.addSeparator();
        continue;
      }
      // RecordMethodInvocationAction is kept out of the generic list because
      // RecordMethodInvocationItem is added above. EmptyAction is listed only when
      // ConfigProperties.isInternal() is true.
      if ((c.equals(RecordMethodInvocationAction.class))
          || ((c.equals(EmptyAction.class)) && (!ConfigProperties.isInternal()))) continue;
      m.addAction(new AddActionItem(TriggerEditorPanel.this, c));
    }
    return m;
  }

  @Nonnull
  final JComponent createEditor(
      @Nullable final Object target, boolean forceSingleExecutionTimeForRecordMethod) {
    if (!(target instanceof Action) && !(target instanceof EventListener)) {
      return new JLabel("");
    }
    FormBuilder b = new FormBuilder(2, 5);
    for (Field field : Serialization.getFields(target)) {
      final Class<?> c = field.getType();
      try {
        if (target instanceof MethodListener) {
          // For method listeners, the trigger-count field gets no row, and a caption about
          // RecordMethodInvocation is placed before myFillThis.
          if ("myMaxTriggerCount".equals(field.getName())) {
            continue;
          }
          if ("myFillThis".equals(field.getName())) {
            b.addRowSpanningText("Action RecordMethodInvocation (if present) will record:")
                .insets(0, 10, 0, 0);
            b.addBlankRow();
          }
        }
        if ((c.equals(String.class)) || (c.equals(Long.TYPE)) || (c.equals(Integer.TYPE))) {
          final JTextComponent text;
          final boolean isMessage = field.getAnnotation(UILabelMessage.class) != null;
          final boolean isPattern = field.getAnnotation(UILabelMethodPattern.class) != null;
          final boolean isInstanceOf = field.getAnnotation(UILabelInstanceOf.class) != null;

          // A field may carry at most one of the message, method-pattern and instance-of
          // annotations, because each one selects its own editor or validator.
          if ((isMessage ? 1 : 0) + (isPattern ? 1 : 0) + (isInstanceOf ? 1 : 0) > 1) Asserts.fail();

          final boolean isSnapshot = field.getAnnotation(UILabelSnapshotFileName.class) != null;

          ArrayList<Hyperlink> extras = new ArrayList<>();
          if (isMessage) {
            JTextArea t = SwingUtils.createDefaultTextArea();
            SwingUtils.setMonospaceFont(t);
            text = t;
            ArrayList<ActionItem<? super ViewContext>> items = new ArrayList<>();
            // Each macro class is read by reflection for its static NAME and OPTIONS fields. A
            // missing NAME throws the lookup exception wrapped, and missing or empty OPTIONS throw
            // a RuntimeException that names the class.
            for (Class<? extends Macro> macroClass : MacroProcessor.ALL_CLASSES) {
              if ((!forceSingleExecutionTimeForRecordMethod)
                  && (MethodContextMacro.class.isAssignableFrom(macroClass))) continue;
              final String name;
              try {
                final Field nameField = macroClass.getDeclaredField("NAME");
                nameField.setAccessible(true);
                name = (String) nameField.get(null);
              } catch (Exception e) {
                throw new RuntimeException(e);
              }
              if (name == null) Asserts.fail();
              MacroOption[] options = null;
              try {
                final Field optionsField = macroClass.getDeclaredField("OPTIONS");
                optionsField.setAccessible(true);
                options = (MacroOption[]) optionsField.get(null);
              } catch (Exception ignored) {
              }
              if (options == null)
                throw new RuntimeException("No options for " + macroClass.getName());
              if (options.length == 0)
                throw new RuntimeException(
                    "Empty options array for " + macroClass.getName());
              final String text2 = "${" + name + "}";
              final String name1 = "Insert Macro " + text2;
              // With one option, the item is titled "Insert Macro ${NAME}". With several options,
              // each item is titled by its own text and the items are grouped in a submenu under
              // that title. For example, NAME x with options a and b gives the items ${x a} and
              // ${x b}.
              final boolean isSingle = options.length == 1;
              ArrayList<ActionItem<? super ViewContext>> optionItems = new ArrayList<>();
              for (MacroOption option : options) {
                final String text3 =
                    "${" + name + (option.myOption.isEmpty() ? "" : " " + option.myOption) + "}";
                InsertTextAction a = new InsertTextAction(isSingle ? name1 : text3, text3, t);
                a.setShortDescription(option.myDescription);
                optionItems.add(a);
              }

              if (optionItems.size() == 1) {
                items.add(optionItems.get(0));
              } else {
                ActionGroup<ViewContext> g = new ActionGroup<>(optionItems);
                g.setName(name1);
                g.setPopup(true);
                items.add(g);
              }
            }

            // Single items and submenus are sorted together by name, ignoring case.
            items.sort(
                (a, b1) -> {
                  String s1 = a.getName2();
                  String s2 = b1.getName2();
                  if (s1 == null) Asserts.fail();
                  if (s2 == null) Asserts.fail();
                  return s1.compareToIgnoreCase(s2);
                });
            final ActionGroup<ViewContext> p = new ActionGroup<>(items);
            PopupMenus.setPopupMenu(t, p);
            extras.add(SwingUtils.createPopupButton("Insert macro...", p));
          } else {
            JTextField f = SwingUtils.createDefaultTextField();
            text = f;

            if (isSnapshot) {
              // Snapshot file-name fields get the shared macro menu, both as a popup and as a
              // button, plus a link that refills the field with defaultNamePattern.
              ActionGroup<ViewContext> m = InsertMacroAction.createMacroMenu(f, true);
              PopupMenus.setPopupMenu(f, m);
              extras.add(SwingUtils.createPopupButton("Insert macro...", m));
              extras.add(
                  new Hyperlink(
                      "Revert to default",
                      "Fill the field with the default name pattern",
                      e -> f.setText(defaultNamePattern)));
            }
          }
          // Only pattern and instance-of fields get an error line. It holds a single space rather
          // than empty text, so the row keeps its height while there is no error.
          final JLabel errLabel = isPattern || isInstanceOf ? new JLabel(" ") : null;
          SwingUtils.onTextChanged(
              text,
              () -> {
                String newValue = text.getText();
                // Text equal to the default pattern is stored as empty, which matches the load
                // step below that shows the default for an empty value.
                if (isSnapshot && newValue.equals(defaultNamePattern)) {
                  newValue = "";
                }
                try {
                  Serialization.setObjectField(target, field, newValue);
                } catch (Exception e) {
                }
                model.fireNodeChanged(target);
                // The value has already been written before validation runs, so invalid text is
                // stored and only flagged in errLabel.
                if (isPattern) {
                  final String err = Natives.validateMethodPattern(newValue);
                  if (err != null) {
                    errLabel.setForeground(LafTheme.ERROR_TEXT);
                    errLabel.setText("Error: " + err);
                  } else {
                    errLabel.setText(" ");
                  }
                } else if (isInstanceOf) {
                  final String err = Agent.validateJavaTypeOrEmpty(newValue, false);
                  if (err != null) {
                    errLabel.setForeground(LafTheme.ERROR_TEXT);
                    errLabel.setText("Error: " + err);
                  } else {
                    errLabel.setText(" ");
                  }
                }
              });
          String initialValue = String.valueOf(field.get(target));
          // An empty stored name is displayed as the default pattern.
          if (isSnapshot) {
            initialValue = StringUtils.defaultIfEmpty(initialValue, defaultNamePattern);
          }
          text.setText(initialValue);
          final String label = getLabel(field);
          // A label containing 'messages' becomes a row of text pieces and links, where each
          // quoted word is a link that fills the field with that word. For example, "Log to
          // 'messages' or 'file'" yields the tokens "Log to ", ', messages, ', " or ", ', file and
          // ', which produce the text "Log to ", the link messages, the text " or " and the link
          // file.
          if (!label.contains("'messages'")) {
            b.addRowSpanningText(label).insets(0, 10, 0, 0);
          } else {
            final StringTokenizer st = new StringTokenizer(label, "'", true);
            final FormBuilder b2 = new FormBuilder(st.countTokens() + 1);
            while (st.hasMoreTokens()) {
              final String s = st.nextToken();
              if (!"'".equals(s)) {
                b2.addFixedText(s);
              } else {
                if (!st.hasMoreTokens()) Asserts.fail();
                final String s1 = st.nextToken();
                b2.addFixed(
                    new Hyperlink(s1, "Use '" + s1 + "'", e -> text.setText(s1)));
                if (!st.hasMoreTokens()) Asserts.fail();
                st.nextToken(); // '
              }
            }
            b.addFixed(b2.createPanel()).insets(0, 10, 0, 0);
          }

          // Message fields go into a scroll pane that spans rows vertically. Other text fields
          // span horizontally, with their error line, if any, placed directly below.
          if (isMessage) {
            ContentScrollPane sp = new ContentScrollPane(text);
            sp.setPreferredSize(new Dimension(200, 100));
            b.addVerticalRowSpanning(sp).insets(0, 10, 0, 5);
          } else {
            b.addHorizontalRowSpanning(text).insets(0, 10, 0, 5);
            if (errLabel != null) {
              b.addHorizontalRowSpanning(errLabel).insets(0, 10, 0, 0);
            }
          }

          // Macro buttons and links share a single row under the field, one column each plus one
          // spare.
          if (!extras.isEmpty()) {
            final FormBuilder b2 = new FormBuilder(extras.size() + 1, 10);
            for (Hyperlink extra : extras) {
              b2.addFixed(extra).insets(0, 0, 0, 10);
            }
            b.addFixed(b2.createPanel()).insets(0, 10, 0, 0);
          }
        } else if (c.equals(Boolean.TYPE)) {
          // Checkbox changes are stored as the string "true" or "false" through the same
          // serialization setter that the text fields use.
          final JCheckBox checkBox = SwingUtil.checkBox(getLabel(field));
          SwingUtils.onToggle(checkBox, () -> {
            Serialization.setObjectField(target, field, String.valueOf(checkBox.isSelected()));
            model.fireNodeChanged(target);
          });
          b.addRowSpanning(checkBox);
          checkBox.setSelected((Boolean) field.get(target));
        } else if (c.equals(Duration.class)) {
          // The current Duration supplies the starting number and unit. Any edit to either control
          // rebuilds a Duration from the text plus the unit's serialization postfix; for example,
          // text 5 with a postfix s parses "5s".
          final Duration original = (Duration) field.get(target);
          final ItemComboBox<Duration.Unit> unit =
              SwingUtils.createComboBox(Duration.Unit.values());
          unit.setSelectedItem(original.myUnit);
          final JTextField value = SwingUtils.createDefaultTextField();
          final JLabel errLabel = new JLabel(" ");
          final Runnable onChange =
              () -> {
                final String text = value.getText();
                final Duration.Unit selectedUnit = unit.getSelectedValue();

                final Duration newValue;
                try {
                  newValue = new Duration(text + selectedUnit.mySerializationPostfix);
                } catch (Exception ignore) {
                  errLabel.setForeground(LafTheme.ERROR_TEXT);
                  errLabel.setText("Error: duration should be a number");
                  return;
                }
                errLabel.setText(" ");

                try {
                  field.set(target, newValue);
                } catch (IllegalAccessException e) {
                  throw new RuntimeException(e);
                }

                TriggerEditorPanel.this.model.fireNodeChanged(target);
              };
          SwingUtils.onTextChanged(value, onChange);
          SwingUtils.onItemChanged(unit, onChange);
          value.setText(Long.toString(original.myValue));
          b.addRowSpanningText(getLabel(field)).insets(0, 10, 0, 0);
          b.addHorizontal(value).insets(0, 10, 0, 0);
          b.addFixed(unit).insets(0, 5, 0, 5);
          b.addHorizontalRowSpanning(errLabel).insets(0, 10, 0, 0);
        } else {
          throw new UnexpectedValueException(field);
        }
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }

      // A blank row separates one field's rows from the next.
      b.addBlankRow();
    }
    b.addRowSpacer();

    return b.createPanel();
  }

  static String getLabel(@Nonnull final AnnotatedElement e) {
    UILabel a = null;
    try {
      a = e.getAnnotation(UILabel.class);
    } catch (Throwable t) {
      // a failed lookup is treated as a missing annotation
    }
    if (a != null) return a.value();
    if ((e instanceof Class)
        && ((Action.class.isAssignableFrom((Class<?>) e))))
      return Serialization.getExternalNameByClassName(((Class<?>) e));
    throw new RuntimeException("no annotation for " + e);
  }

  /**
   * Refills the existing list instead of replacing it, so every holder of the list sees the new
   * contents. It then refreshes the tree and expands it fully.
   */
  void setListeners(@Nonnull final EventListener[] probes) {
    if (probes == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    listeners.clear();
    CollectionUtils.addAll(listeners, probes);
    refresh();
    actionTree.expandToDepth(null, Integer.MAX_VALUE);
  }

  public void selectListener(EventListener eventListener) {
    actionTree.selectValue(eventListener);
  }

  @Nonnull
  public EventListener[] getListeners() {
    return listeners.toArray(new EventListener[0]);
  }

  /**
   * Walks up from the selection to its method listener. An action or placeholder first goes up to
   * its entry, return or exception node, and that node goes up to its listener. For example, an
   * action under "on enter" yields its MethodListener, while a selection that does not lead to a
   * MethodListener yields null.
   */
  @Nullable
  final MethodListener getSelectedMethodListener() {
    Object value = actionTree.getSingleSelected();

    if ((value instanceof Action) || (value instanceof PlaceholderMarker)) {
      value = model.getParent(value);
    }

    if ((value instanceof EntryTriggerNode)
        || (value instanceof ExitTriggerNode)
        || (value instanceof MethodExceptionWrapper)) {
      value = model.getParent(value);
    }

    return (value instanceof MethodListener) ? (MethodListener) value : null;
  }

  @Nonnull
  ArrayList<Action> getActions2(@Nullable final Object selectedValue) {
    final Object value = model.getParent(selectedValue);

    final ArrayList<Action> result;
    if ((selectedValue instanceof Action) || (selectedValue instanceof DisabledMarker) || (selectedValue instanceof PlaceholderMarker)) {
      result = getActions2(value);
    } else if (selectedValue instanceof EntryTriggerNode) {
      if (!(value instanceof MethodListener))
        throw new UnexpectedValueException(value);
      result = ((MethodListener) value).getOnEnterActions();
    } else if (selectedValue instanceof ExitTriggerNode) {
      if (!(value instanceof MethodListener))
        throw new UnexpectedValueException(value);
      result = ((MethodListener) value).getOnReturnActions();
    } else if (selectedValue instanceof MethodExceptionWrapper) {
      if (!(value instanceof MethodListener))
        throw new UnexpectedValueException(value);
      result = ((MethodListener) value).getOnExceptionActions();
    } else {
      if (!(selectedValue instanceof EventListener))
        throw new UnexpectedValueException(selectedValue);
      result = ((EventListener) selectedValue).getActions();
    }

    //noinspection ConstantConditions
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Rebuilds the tree first and then fires a general change on the model. Callers run it after
   * changing the listener or action lists.
   */
  final void refresh() {
    actionTree.refreshTree();
    model.fireChange(ChangeKind.OTHER);
  }
}
