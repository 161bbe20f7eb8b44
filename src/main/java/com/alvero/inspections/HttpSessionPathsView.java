/*
 * Shows reference paths from HTTP session objects to the object selected in the results table. It
 * applies only when a nonzero object id is selected and that row, or one of its ancestors in the
 * tree, is a SessionAttributeGroup. The paths explorer takes the inspection's session set as its
 * source and the selected object as its single root, and it follows that group's reference filter.
 */
package com.alvero.inspections;

import com.alvero.actions.SingleRootSource;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.explorer.outgoing.PathsExplorer;
import com.alvero.treetable.TreeTable;
import com.alvero.views.AbstractView;
import com.alvero.util.Asserts;

import javax.swing.JComponent;

class HttpSessionPathsView extends AbstractView {
  final HttpSessionInspection inspection;

  public HttpSessionPathsView(HttpSessionInspection inspection) {
    super("Paths from HTTP Session");
    this.inspection = inspection;
  }

  public boolean canShowPaths(ViewContext context) {
    if (context == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // Both conditions must hold; a selection with no SessionAttributeGroup above it makes the view
    // inapplicable.
    return context.getMemObjectId() != 0 && findSessionNode(context) != null;
  }

  @Override
  public String getEmptyMessage() {
    String string = "Select an individual object in the upper table";
    if (string == null)
      throw new IllegalStateException("Method must not return null");
    return string;
  }

  @Override
  public String getDescription() {
    String string = "Paths from HTTP session to object selected in the upper table";
    if (string == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return string;
  }

  public JComponent createPathsComponent(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SessionAttributeGroup groupObj = findSessionNode(context);
    // isApplicable returns false in this case, so a null group here means this method was called
    // without that check.
    if (groupObj == null) {
      Asserts.fail();
    }

    // groupObj.filter is the SerializableReferenceFilter shared by all groups from one provider
    // run. The null markers pick the public constructors of the source provider and the renderer.
    JComponent pC = new PathsExplorer(inspection.getSnapshot(), new HttpSessionSourceProvider(inspection, null), new SingleRootSource(context.getMemObjectId(), inspection.getSnapshot()), new HttpSessionColumnRenderer(inspection, null), groupObj.filter).createComponent();

    if (pC == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return pC;
  }

  private SessionAttributeGroup findSessionNode(UiContext uic) {
    JComponent component = uic.getComponent();
    if (!(component instanceof TreeTable)) {
      return null;
    }
    TreeTable table = (TreeTable) component;
    Object node = table.getSingleSelected();
    // The loop climbs from the selected row through its parents until it finds a group. A null
    // selection, or climbing past the root, returns null. For example, selecting an object row
    // under the group for key user returns that group.
    while (!(node instanceof SessionAttributeGroup)) {
      if (node == null) {
        return null;
      }
      node = table.getDataModel().getParent(node);
    }
    return (SessionAttributeGroup) node;
  }

  @Override
  public JComponent createComponent(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The cast assumes the UI passes a ViewContext; any other UiContext throws ClassCastException.
    JComponent pathsComponent = createPathsComponent((ViewContext) context);
    if (pathsComponent == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return pathsComponent;
  }

  @Override
  public boolean isApplicable(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The same ViewContext cast applies here as in createComponent.
    return canShowPaths((ViewContext) context);
  }

}
