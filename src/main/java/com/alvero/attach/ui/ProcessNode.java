/*
 * Tree row for one discovered process under a connection node. It paints a coloured dot for the
 * agent state plus the process description, and when focused it builds a tooltip with status,
 * command line and bitness. It adds the connect and custom-attach actions. Both of those end in
 * rename, which refuses the running profiler UI and otherwise hands the process and options to the
 * parent connection. Whether the node is that UI is worked out once and cached.
 */
package com.alvero.attach.ui;

import com.alvero.Natives;
import com.alvero.attach.ProcessInfo2;
import com.alvero.setup.Bitness;
import com.alvero.ui.CellKind;
import com.alvero.ui.DotIcon;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;
import com.alvero.n.triggers.AgentOptionsPanel;
import com.alvero.ui.laf.LafTheme;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Result;
import com.alvero.util.StringUtils;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProcessNode extends AttachNode {
    /**
     * Shared icons: one for processes with an active agent, one for the rest.
     */
    private static final DotIcon attachedIcon = new DotIcon(LafTheme.attachedColor);
    private static final DotIcon detachedIcon = new DotIcon(LafTheme.detachedColor);
    final ProcessInfo2 process;
    /**
     * Cache for isSelfProfiler; null means the check has not run yet.
     */
    private Boolean selfProfiler;
    public final ConnectionNode parent;

    public ProcessNode(@NotNull ProcessInfo2 process, @NotNull ConnectionNode parent) {
        super();
        this.process = process;
        this.parent = parent;
    }

    @Override
    @NotNull
    public String getPath() {
        // Example: a parent path of "local" and pid 1234 give "local/1234".
        String path = this.parent.getPath() + "/" + this.process.pid;
        return path;
    }

    @NotNull
    public ProcessInfo2 getProcess() {
        ProcessInfo2 result = this.process;
        return result;
    }

    @Override
    public void rename(String options) {
        // Runs before connect, so the self-check exception stops the call before the parent
        // connection sees the process.
        this.checkNotSelf();
        this.parent.connect(this.process, options);
    }

    @Override
    @NotNull
    public AttachNode[] getChildren(@NotNull ProcessTableModel model) {
        AttachNode[] children = EMPTY_CHILDREN;
        return children;
    }

    @Override
    public void paint(@NotNull CellRenderState<? extends AttachNode> state, @NotNull RichLabel label) {
        Icon icon = getIcon(this.process);
        label.addIcon(icon);
        label.addSpacing(Spacing.small);
        // The running profiler UI is labelled as this instance rather than with its description.
        if (this.isSelfProfiler()) {
            label.appendText("Contoso Analyzer");
            label.addText(" this instance", StyledColor.NOTE);
        } else {
            label.addText(this.process.getSessionDesc(), StyledColor.VALUE);
        }

        // The tooltip panel is built only for the focused cell and handed back through
        // state.payload.
        if (state.focused) {
            FormPanel2 tooltipPanel = new FormPanel2();
            Color foreground = UIManager.getColor("ToolTip.foreground");
            StyledColor tooltipColor = new StyledColor(foreground, 0);
            RichLabel statusLabel = new RichLabel(CellKind.RENDERER);
            tooltipPanel.addRow(statusLabel);
            String status = this.process.isAgentActive() ? "Profiler agent loaded, agent port is " + this.process.getAgentVersion() : "Profiler agent not loaded. Click to attach.";
            statusLabel.addIcon(icon).appendText(" ").addText(status, tooltipColor);
            RichLabel commandLineLabel = new RichLabel(CellKind.RENDERER);
            tooltipPanel.addRow(commandLineLabel);
            commandLineLabel.addText("Command line: ", tooltipColor);
            // Line breaks in the command line become spaces, an empty one shows n/a, and long ones
            // are cut in the middle to fit 50 spacing units at the panel's font.
            String commandLine = StringUtils.replace(this.process.getSessionName(), "\n", " ");
            commandLineLabel.addText(SwingUtils.truncateMiddle(commandLine.isEmpty() ? "n/a" : commandLine, Spacing.toPixels(50.0), tooltipPanel.getFontMetrics(tooltipPanel.getFont())), tooltipColor);
            RichLabel bitnessLabel = new RichLabel(CellKind.RENDERER);
            tooltipPanel.addRow(bitnessLabel);
            bitnessLabel.addText("Bitness: ", tooltipColor);
            // Bitness values other than 32 and 64 show as n/a.
            if (this.process.bitness == Bitness._32) {
                bitnessLabel.addText("32-bit", tooltipColor);
            } else if (this.process.bitness == Bitness._64) {
                bitnessLabel.addText("64-bit", tooltipColor);
            } else {
                bitnessLabel.addText("n/a", tooltipColor);
            }

            state.payload = tooltipPanel;
        }
    }

    @NotNull
    private static Icon getIcon(@NotNull ProcessInfo2 process) {
        Icon icon;
        if (process.isAgentActive()) {
            icon = attachedIcon;
        } else {
            icon = detachedIcon;
        }

        return icon;
    }

    @Override
    public int compareNodes(@NotNull AttachNode other) {
        // NodeComparator reaches this only when orders tie, and process nodes keep the default
        // order 0, so the other node should be a process node too.
        if (!(other instanceof ProcessNode)) {
            Asserts.fail();
        }

        // Rows sort by description, ignoring case.
        return this.process.getSessionDesc().compareToIgnoreCase(((ProcessNode)other).process.getSessionDesc());
    }

    @Override
    public void addActions(@NotNull ActionGroup<UiContext> actions) {
        actions.addAction(new ConnectAction(this));
        // The custom-options action is offered only while no agent is loaded.
        if (!this.process.isAgentActive()) {
            actions.addAction(new AttachCustomAction(this));
        }

    }

    @Override
    public void onDetach(@NotNull TreeTable<AttachNode> treeTable) {
        // The detach hook opens the same attach prompt as the custom-options action.
        this.promptAttach();
    }

    final void promptAttach() {
        // Does nothing once an agent is active. Otherwise it shows the agent options dialog and
        // connects with the entered options only if the dialog is confirmed.
        if (!this.process.isAgentActive()) {
            AgentOptionsPanel optionsPanel = new AgentOptionsPanel();
            if (optionsPanel.prompt("Attach to Application").isConfirmed()) {
                String options = optionsPanel.getOptions();
                this.rename(options);
            }
        }

    }

    /**
     * Returns the process rank unchanged. A given result holder is set to true for ranks of 0 or
     * more, which ConnectionCounter uses to decide whether to show a total.
     */
    public int getRank(@Nullable Result result) {
        if (result != null) {
            result.set(this.process.getRank() >= 0);
        }

        return this.process.getRank();
    }

    // True when the process is this running profiler UI on the local host
    private boolean isSelfProfiler() {
        if (this.selfProfiler != null) {
            return this.selfProfiler;
        } else {
            // The pid must equal LocalAppsNode.localPid and the host id must pass
            // Natives.matchHostId, so a process with the same pid on another host does not count
            // as this instance.
            boolean self = this.process.getPid() == LocalAppsNode.localPid && Natives.matchHostId(this.process.getHostId(), true);
            this.selfProfiler = self;
            return self;
        }
    }

    private void checkNotSelf() {
        if (this.isSelfProfiler()) {
            // Thrown as CleanupException, so the connect attempt stops with this message.
            String message = "Cannot profile the profiler UI instance itself.\n\nTo profile the profiler UI, launch yet another instance.";
            throw new CleanupException(message);
        }
    }

    @Override
    public void onExpand(@NotNull TreeTable treeTable) {
        super.onExpand(treeTable);
    }

    @Override
    public void onAttach(@NotNull TreeTable treeTable) {
        super.onAttach(treeTable);
    }
}
