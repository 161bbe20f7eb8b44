/*
 * Shows and edits whether the connection goes through a chain of SSH hosts, and which hosts form
 * that chain. load copies the settings' chain into two index-aligned lists: the hosts and their
 * user@host:port labels. validate checks these lists and writes the flag and the chain back, so
 * load should run first. selectHostAt uses the same indexes to point at a host in the visible
 * list.
 */
package com.alvero.attach.ui;

import com.alvero.attach2.ConnectionChain;
import com.alvero.j.command.HostSettings;
import com.alvero.j.sftp.ConnectionParams;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The "SSH Tunnel" tab of the remote connection dialog: whether to reach the host through a chain
 * of SSH hosts, and the hosts of the chain, in order.
 */
public class SshTunnelPanel implements TunnelTab {
  private final JCheckBox useTunnelBox = new JCheckBox("Connect through SSH tunnel");
  /**
   * hosts[i] is the node shown as hostNames[i]. Both lists are cleared and filled together, so an
   * index names the same host in each.
   */
  private final ArrayList<ConnectionParams> hosts = new ArrayList<>();
  private final DefaultListModel<String> hostNames = new DefaultListModel<>();
  private final JList<String> hostList = new JList<>(hostNames);
  private final JPanel panel = new JPanel(new BorderLayout());

  public SshTunnelPanel() {
    panel.add(useTunnelBox, BorderLayout.NORTH);
    panel.add(new JScrollPane(hostList), BorderLayout.CENTER);
    panel.add(createHint("Hosts the connection passes through, in order."), BorderLayout.SOUTH);
  }

  @Override
  public String getTitle() {
    return "SSH Tunnel";
  }

  @Override
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public void load(HostSettings config) {
    hosts.clear();
    hostNames.clear();
    ConnectionChain tunnel = config.getTunnel();
    // The box stays unchecked when the settings carry no chain, even if their flag is set.
    useTunnelBox.setSelected(config.getUseTunnel() && tunnel != null);
    if (tunnel != null) {
      for (ConnectionParams node : tunnel.getNodes()) {
        hosts.add(node);
        hostNames.addElement(node.getAuthParams().getUser() + "@" + node.getHostPort().host + ":" + node.getHostPort().port);
      }
    }
  }

  @Override
  public ValidationError validate(HostSettings config) {
    // A checked box with no hosts is refused before config is touched, so a refused entry leaves
    // the settings unchanged.
    if (useTunnelBox.isSelected() && hosts.isEmpty()) {
      return new ValidationError("Add at least one SSH host to tunnel through", useTunnelBox);
    }
    config.setUseTunnel(useTunnelBox.isSelected());
    if (!hosts.isEmpty()) {
      ConnectionChain chain = new ConnectionChain();
      // The hosts are added in list order, which is the order the connection passes through them.
      for (ConnectionParams host : hosts) chain.addNode(host);
      config.setTunnel(chain);
    }
    return null;
  }

  /** Selects the host that failed to connect, so the user sees which one to correct. */
  public void selectHostAt(int index) {
    hostList.setSelectedIndex(index);
    hostList.ensureIndexIsVisible(index);
  }
}
