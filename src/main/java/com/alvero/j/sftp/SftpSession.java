/*
 * Runs SFTP operations over an SshConnection, and every use of the channel happens inside a task
 * handed to connection.submit. The channel is opened lazily and reopened whenever it is found
 * disconnected. Reads such as list, stat and getHome turn server errors into null. upload and
 * download turn them into an SshException carrying the connection's current config.
 */
package com.alvero.j.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

public class SftpSession implements Closeable {

  private final SshConnection connection;

  /**
   * Opened on first use by getChannel. Not final, because a disconnected channel is replaced.
   */
  private ChannelSftp channel;

  /**
   * @param config the host as configured, where params reach it through a forwarded port
   */
  public SftpSession(@NotNull ConnectionParams params, @NotNull ConnectionParams config) {
    this.connection = new SshConnection(params);
    this.connection.setConfig(config);
  }

  @NotNull
  private ChannelSftp getChannel() throws SshException {
    if ((this.channel == null) || !this.channel.isConnected()) {
      this.channel = (ChannelSftp) connection.openChannel("sftp");
    }
    return this.channel;
  }

  @Override
  public void close() {
    try {
      // The quit is submitted like every other channel operation, and it is skipped if the channel
      // was never opened.
      connection.submit(() -> {
        if (channel != null) {
          channel.quit();
        }
        return null;
      });
    } catch (Throwable e) {
      // ignored, the connection is closed below anyway
    }
    connection.close();
  }

  @Nullable
  public List<? extends ChannelSftp.LsEntry> list(@NotNull String path) throws SshException {
    return connection.submit(() -> {
      try {
        return getChannel().ls(path);
      } catch (SftpException e) {
        return null;
      }
    });
  }

  @Nullable
  public SftpATTRS stat(@NotNull String path) throws SshException {
    return connection.submit(() -> {
      try {
        return getChannel().stat(path);
      } catch (SftpException e) {
        return null;
      }
    });
  }

  /**
   * Mirrors a local tree onto the remote side relative to the channel's current directory, using
   * each node's name as a relative path. It calls getChannel directly, so it runs only from inside
   * upload's submitted task.
   */
  private void uploadTree(@NotNull FileNode node) throws SshException {
    final String name = node.name;
    SftpATTRS attrs;
    try {
      attrs = getChannel().stat(name);
    } catch (SftpException e) {
      attrs = null;
    }
    try {
      if (node.isDirectory()) {
        if (attrs == null) {
          // A missing directory is created before cd; an entry that already exists is entered as
          // it is.
          getChannel().mkdir(name);
        }
        getChannel().cd(name);
        try {
          final Collection<FileNode> children = node.getChildren();
          if (children != null) {
            for (FileNode child: children) {
              uploadTree(child);
            }
          }
        } finally {
          // Runs in finally so the remote working directory returns to where it was even if a
          // child fails. This keeps sibling names relative to the right directory.
          getChannel().cd("..");
        }
      } else {
        // files of the same size are assumed to be already uploaded
        if ((attrs == null) || (attrs.getSize() != node.getLength())) {
          try (
            InputStream stream = node.openStream()) {
            getChannel().put(stream, name, ChannelSftp.OVERWRITE);
          }
        }
      }
    } catch (SftpException | IOException e) {
      // SFTP failures and local read failures both surface as one SshException naming the current
      // config.
      throw new SshException(connection.getCurrentConfig(), "Failed to upload files", e);
    }
  }

  public void upload(@NotNull FileNode root) throws SshException {
    connection.submit(() -> {
      uploadTree(root);
      return null;
    });
  }

  public void download(@NotNull String path, @NotNull OutputStream output) throws SshException {
    connection.submit(() -> {
      try {
        getChannel().get(path, output);
      } catch (SftpException e) {
        throw new SshException(connection.getCurrentConfig(), "Failed to download file", e);
      }
      return null;
    });
  }

  @Nullable
  public String getHome() throws SshException {
    return connection.submit(() -> {
      try {
        return getChannel().getHome();
      } catch (SftpException e) {
        return null;
      }
    });
  }

}
