/*
 * Dialog for picking one set from a single-column tree table. The list holds every XML selector
 * from SetCollection that includes subclasses and is valid, then one TypeFilter per GC root type,
 * then an all-GC-roots filter, which is preselected when no set is given. ok stores the single
 * selection for updateDefaultButton to return, and describe supplies the text used for both
 * display and sorting.
 */
package com.alvero.ui;

import com.alvero.heap.model.GcRootType;
import com.alvero.query.filter.XmlSelector;
import com.alvero.query.filter.Filter;
import com.alvero.query.filter.TypeFilter;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.util.CleanupException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SetChooserPage extends ActionDialog {

  private Filter selectedSet;
  private final TreeTable<Filter> chooser;

  public SetChooserPage(@Nullable Filter selectedSet) {
    List<Filter> sets = new ArrayList<>();
    for (XmlSelector set : SetCollection.getInstance().getSets()) {
        if (set.getIncludeSubclasses() && set.isValid()) {
          sets.add(set);
        }
      }
    // Built before the loop but added after it, so it ends the list, and this same instance is the
    // one handed to selectValue.
    TypeFilter allGcRoots = new TypeFilter(GcRootType.ALL_GC_ROOTS);
    for (GcRootType type : GcRootType.ALL_TYPES) {
        TypeFilter filter = new TypeFilter(type);
        sets.add(filter);
      }
    sets.add(allGcRoots);
    SetListModel model = new SetListModel(sets.toArray(new Filter[0]));
    chooser = new SetChooserPanel(this, model, "xml-set-chooser", "", ExportName.EMPTY);
    TableScrollPane scroll = new TableScrollPane(chooser);
    scroll.setPreferredSize(new Dimension(400, 300));
    chooser.getHeader().setVisible(false);
    chooser.setShowRootHandles(false);
    chooser.setColoringEnabled(false);
    chooser.expandTwoLevels();
    // The selectedSet argument only sets the initial selection; the field stays null until ok
    // succeeds.
    chooser.selectValue(selectedSet != null ? selectedSet : allGcRoots);
    setFocusComponent(chooser);
    add(scroll, BorderLayout.CENTER);
  }

  @Override
  protected HelpTopic createAuxiliaryPanel() {
    return ConfigHelpTopics.language;
  }

  public Filter updateDefaultButton() {
    return selectedSet;
  }

  @Override
  public void ok() {
    Filter selected = chooser.getSingleSelected();
    if (selected == null) {
      // With nothing selected this throws before super.ok, so the previously stored choice is
      // kept.
      throw new CleanupException("Please select a set");
    }
    this.selectedSet = selected;
    super.ok();
  }

  static String describe(@NotNull Filter set) {
    if (set == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Each GC-root filter reads "GC roots: " followed by its own description.
    if (set instanceof TypeFilter) {
      TypeFilter tf = (TypeFilter) set;
        String describe = tf.describe();
        String string = "GC roots: " + describe;
        return string;
    }
    String string = set.describe();
    if (string != null) {
      return string;
    }
    throw new IllegalStateException("Method must not return null");
  }


}
