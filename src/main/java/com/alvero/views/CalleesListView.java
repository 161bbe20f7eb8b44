/*
 * Builds the callees list for the method picked in the upper table of a snapshot database.
 * createComponent resolves the context's probe in the session and keeps each average metric as it
 * is. Every other metric is wrapped in a CostAdjustedMeasure whose limit is that metric's sum over
 * the resolved call tree. The measures, the selected method's filter and the probe then go to a
 * CalleesListComponent. For tables of at least CALLEES_AUTO_THRESHOLD rows, getProvider returns a
 * CalleesContentProvider instead of null.
 */
package com.alvero.views;

import com.alvero.n.actions.ActionGroup;
import com.alvero.export.ExportName;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.ViewContext;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.OwnValueMetric;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProbeFactory;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.ValueKind;
import com.alvero.calltree.CallTreeFilter;
import com.alvero.calltree.NodeIndex;
import com.alvero.ui.CostType;
import com.alvero.ui.HelpHint;
import com.alvero.ui.ProbeBinding;

import javax.swing.JComponent;

public final class CalleesListView extends AbstractView<ViewContext> {
  /**
   * Row count from which getProvider returns a provider; read once when the class loads,
   * defaulting to 1000000.
   */
  private static final int CALLEES_AUTO_THRESHOLD = ConfigProperties.getInt("yjp.callees.auto.threshold", 1000000);
  private final SnapshotDatabase session;
  private final CostType filter;
  private final ProfileMetric[] metrics;
  private final String title;
  private final ActionGroup settings;
  /**
   * Package-private so that CalleesContentProvider can return it as its help hint.
   */
  final HelpHint source;
  /**
   * Like key, title and settings, this is not null-checked in the constructor.
   */
  private final SnapshotObject classes;
  private final String key;

  public CalleesListView(final SnapshotDatabase session, final CostType filter, final ProfileMetric[] metrics, final SnapshotObject classes, final String key, final String title, final ActionGroup settings, final HelpHint source) {
    super("Callees List");
    if(session == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if(filter == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if(metrics == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    if(source == null) throw new IllegalArgumentException("Parameter 8 must not be null");
    this.session = session;
    this.filter = filter;
    this.metrics = metrics;
    this.classes = classes;
    this.key = key;
    this.title = title;
    this.settings = settings;
    this.source = source;
  }

  public ViewContentProvider getProvider() {
    // With the default threshold, 999999 rows give null and 1000000 rows give a
    // CalleesContentProvider.
    if(session.getTableRowCount() < CALLEES_AUTO_THRESHOLD) return null;
    else return new CalleesContentProvider(this);
  }

  public boolean isApplicable(final ViewContext ctx) {
    if(ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return ProbeBinding.hasTarget(ctx);
  }

  public String getEmptyMessage() {
    return "No method is selected in the upper table";
  }

  public String getDescription() {
    return "Methods called from the method selected in the upper table";
  }

  public JComponent createComponent(final ViewContext ctx) {
    if(ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The binding yields the selected thread node, which may be null, and the probe handle used
    // below.
    final ProbeBinding binding = new ProbeBinding(ctx, session);
    final ProfileThread node = binding.getTypeHandle();
    final EventRef probe = binding.getProbeHandle();
    // This is null when there is no probe or the probe does not resolve in this session. In that
    // case nothing is prepared and every limit stays -1. Otherwise only its topmost frames are
    // kept, so the limit counts no time twice.
    final EventRef callTree = probe == null ? null : probe.resolveIn(session);
    // Done only for a resolved call tree, before the loop below iterates that tree.
    if(callTree != null) ProbeFactory.acquire(session, callTree);
    // The client property may be absent; then selectedMethod is null and no measure is rebuilt as
    // a CalleesDetailItem.
    final NodeIndex each = (NodeIndex) ctx.getComponent().getClientProperty(NodeIndex.LOCK);
    final CallTreeFilter selectedMethod = each != null ? each.find(node) : null;
    // One output measure for each input metric, in the same order.
    final ProfileMetric[] measures = new ProfileMetric[metrics.length];
    for(int i = 0; i < measures.length; ++i) {
      final ProfileMetric original = metrics[i];
      ProfileMetric measure;
      // Average metrics pass through unchanged and get no limit.
      if(original.getKind() == ValueKind.AVERAGE) {
        measure = original;
      } else {
        // For an OwnValueMetric the limit is summed from its inner metric, not from the wrapper.
        final ProfileMetric base = original instanceof OwnValueMetric ? ((OwnValueMetric)original).metric : original;
        // sum of the base metric over the resolved call tree, or -1 when there is none
        long limit = -1;
        if (callTree != null) {
          limit = 0;
          final BitIterator iterator = callTree.iterator();
          while (iterator.advance()) {
            final int elementId = iterator.getCurrent();
            // Reads the node's value when a node is selected, otherwise the overall value. For
            // example, elements 3 and 7 with values 40 and 60 give a limit of 100; an empty
            // iterator leaves 0.
            limit += node != null ? base.valueFor(node, elementId) : base.valueAt(elementId);
          }
        }

        final ProfileMetric gauge;
        // A detail measure is rebuilt around the selected method only when a node index exists. It
        // is then wrapped once with the limit and node.
        if(each != null && original instanceof OwnValueMetric) {
          final OwnValueMetric source = (OwnValueMetric)original;
          gauge = new CalleesDetailItem(this, session, source.metric, source.getValue(), source.getDescription(), selectedMethod);
        } else {
          gauge = original;
        }

        measure = new CostAdjustedMeasure(gauge, limit, node);
      }

      measures[i] = measure;
    }

    // Passes probe, not the resolved callTree, as the reference the component returns from
    // createRootFilter; false is usePackagesByDefault.
    final CalleesListComponent result = new CalleesListComponent(this, session, filter, measures, selectedMethod, classes, key, new ExportName("Callees List"), settings, source, title, false, probe);
    if(result == null) throw new IllegalStateException("Method must not return null");
    else return result;
  }
}
