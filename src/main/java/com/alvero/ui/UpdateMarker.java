/*
 * Persists whether a downloaded update is pending or was already launched, so that UpdateInstaller
 * can act on it across restarts. load parses the marker file into an instance or yields null. save
 * writes an instance back to the same file. The file name comes from UpdateInstaller.INSTALL_KEY,
 * so each product and version keeps its own marker.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.setup.PropertyException;
import com.alvero.setup.PropertyFile;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;

/*
  Marker telling that a downloaded update archive is pending for the current installation.
  It is stored as a property file with the keys "file" (path of the downloaded archive),
  "checksum" (checksum of the archive) and "status" ("downloaded" or "launched").
*/
public class UpdateMarker
{
  final String file;
  final String checksum;
  final boolean launched;

  public UpdateMarker(@NotNull String file, @NotNull String checksum, boolean launched) {
    this.file = file;
    this.checksum = checksum;
    this.launched = launched;
  }

  /**
   * Any status other than the two known values is rejected, as are keys that getNonEmpty refuses.
   */
  private UpdateMarker(@NotNull PropertyFile props) throws PropertyException {
    file = props.getNonEmpty(UpdateMarkerKeys.FILE_KEY);
    checksum = props.getNonEmpty(UpdateMarkerKeys.CHECKSUM_KEY);

    final String status = props.getNonEmpty(UpdateMarkerKeys.STATUS_KEY);
    if (UpdateMarkerStatus.DOWNLOADED_VALUE.equals(status)) {
      launched = false;
    } else {
      if (!UpdateMarkerStatus.LAUNCHED_VALUE.equals(status)) {
        throw new PropertyException("invalid status: " + status);
      }
      launched = true;
    }
  }

  @Nullable
  public static UpdateMarker load() {
    final String text = FileUtils2.readFileTextOrNull(markerFile());
    // A missing file and an unparsable one both yield null, so a corrupt marker is treated as no
    // pending update.
    if (text == null) return null;

    try {
      return new UpdateMarker(PropertyFile.parse(text));
    } catch (PropertyException e) {
      Log.error("failed to parse update marker", e);
      return null;
    }
  }

  public void save() {
    final PropertyFile props = new PropertyFile();
    props.put(UpdateMarkerKeys.FILE_KEY, file);
    props.put(UpdateMarkerKeys.CHECKSUM_KEY, checksum);
    props.put(UpdateMarkerKeys.STATUS_KEY, launched ? UpdateMarkerStatus.LAUNCHED_VALUE : UpdateMarkerStatus.DOWNLOADED_VALUE);

    // A write failure is only logged; callers carry on as if the marker were saved.
    try {
      FileUtils2.writeText(markerFile(), props.serialize());
    } catch (IOException e) {
      Log.error("failed to write update marker", e);
    }
  }

  @NotNull
  public static File markerFile() {
    final File f = new File(ProfilerConfig.yjpDir, "update_" + UpdateInstaller.INSTALL_KEY + ".txt");
    return f;
  }
}
