/*
 * Keeps the detail panel in step with the tree table's selection. Each time the summarized value
 * changes, the old editor is dropped and the panel's editor factory builds a new one in its place.
 */
package com.alvero.n.triggers;

import com.alvero.treetable.SelectionSummary;
import com.alvero.treetable.TreeTable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

class ContentRefresher extends SelectionSummary<Object> {
  ContentRefresher(TriggerEditorPanel triggerEditorPanel,
                   TreeTable          treeTable,

                   final JPanel       panel) {
    super(treeTable);

    myTriggerEditorPanel = triggerEditorPanel;

    myPanel = panel;
  }

  @Override
  protected void onValueChanged(Object object){
    // Everything is removed first so that only the newest editor sits in the CENTER slot.
    myPanel.removeAll();

    // The flag passed to the editor factory is true whenever the panel currently resolves a
    // selected method listener.
    Component editor = myTriggerEditorPanel.createEditor(object, myTriggerEditorPanel.getSelectedMethodListener() != null);

    myPanel.add(editor, BorderLayout.CENTER);

    myPanel.revalidate();

    // The parent is repainted so the area left by the old editor is redrawn. This needs the panel
    // to be attached to a parent already.
    myPanel.getParent().repaint();
  }

  final JPanel myPanel;

  final TriggerEditorPanel myTriggerEditorPanel;
}
