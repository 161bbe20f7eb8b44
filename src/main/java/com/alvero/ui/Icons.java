/*
 * Registry of the application's icons, loaded from classpath resources, with helpers that derive
 * named variants. cachedEntry keeps a two-level map keyed by icon and then by name, so asking
 * again for the same pair returns the same NamedIcon. Derived icons use TransformedIcon with
 * overlays, such as allocation and daemon marks or start, stop, trash and save badges on toolbar
 * bases, or with flips and transposes. The static fields run in declaration order during class
 * initialization. The cache and allocMarkIcon must therefore be initialized before the first field
 * that uses them, and the badge icons before the toolbar variants.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotHeader;
import com.alvero.ui.laf.TriangleDirection;
import com.alvero.ui.laf.TriangleIcon;
import com.alvero.util.FileUtils2;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons {
  /**
   * Outer key is the icon, compared by its equals and hashCode; inner key is the display name. It
   * is declared first so it exists before the static fields below call cachedEntry.
   */
  private static final HashMap<Icon, HashMap<String, NamedIcon>> cache = new HashMap<>();

  /**
   * Overlays the allocation mark at offsets 0, 0 and names the result after the original plus a
   * suffix. For example, "Array" becomes "Array; allocation recorded".
   */
  private static NamedIcon withAllocationMark(final NamedIcon original) {
    if (original == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    NamedIcon result = cachedEntry(new TransformedIcon(original, new OverlayTransform(allocMarkIcon, 0, 0)), original.getName() + "; allocation recorded");
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Like withAllocationMark, but with the daemon mark and a name given by the caller. The mark
   * image is requested from IconCache on every call.
   */
  public static NamedIcon withDaemonMark(final Icon original, final String name) {
    if (original == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    NamedIcon result = cachedEntry(new TransformedIcon(original, new OverlayTransform(IconCache.loadIcon("/_daemon_mark.png"), 0, 0)), name);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Delegates to iconForMode with the header's flags, so only their lowest bit decides the icon.
   */
  public static Icon iconFor(final SnapshotHeader header) {
    if (header == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Icon result = iconForMode(header.flags);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Only bit 0 of mode counts. Mode 5 (binary 101) has it set and gives the memory image; mode 4
   * (binary 100) gives the cpu image.
   */
  public static Icon iconForMode(final long mode) {
    final ImageIcon result = IconCache.loadIcon((mode & 1L) != 0 ? "/memory.png" : "/cpu.png");
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Returns BlankIcon.DEFAULT for files that are not snapshots or heap dumps. It does the same
   * when the header cannot be read, because any Exception from SnapshotHeader.open or iconFor is
   * swallowed.
   */
  public static Icon iconForFile(final File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (FileUtils2.isSnapshotOrHeapDumpFile(file)) {
      Icon result;
      try {
        result = iconFor(SnapshotHeader.open(file));
      } catch (Exception ignore) {
        result = BlankIcon.DEFAULT;
      }
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
    BlankIcon result = BlankIcon.DEFAULT;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * true selects the empty horizontal call icon and false the filled one.
   */
  public static Icon iconForState(final boolean empty) {
    Icon result = empty ? callHorEmpty : callHorFilled;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * The first call for an (icon, name) pair stores a new NamedIcon, and later calls return that
   * same object. One icon registered under two names gives two distinct entries.
   */
  public static NamedIcon cachedEntry(final Icon icon, final String name) {
    if (icon == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    NamedIcon result = cache.computeIfAbsent(icon, icon1 -> new HashMap<>()).computeIfAbsent(name, __ -> new NamedIcon(icon, name));
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Loads the image through IconCache, then registers it under name via cachedEntry.
   */
  public static NamedIcon loadEntry(final String path, final String name) {
    if (path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    NamedIcon result = cachedEntry(IconCache.loadIcon(path), name);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Must stay above the first withAllocationMark use. Otherwise it would still be null when the
   * Alloc fields below are built.
   */
  private static final ImageIcon allocMarkIcon = IconCache.loadIcon("/_alloc_mark.png");
  public static final NamedIcon regularObject = loadEntry("/object.png", "Regular object");
  public static final NamedIcon regularObjectAlloc = withAllocationMark(regularObject);
  public static final NamedIcon classLoader = loadEntry("/class-loader.png", "Class loader");
  public static final NamedIcon classLoaderAlloc = withAllocationMark(classLoader);
  public static final NamedIcon array = loadEntry("/array.png", "Array");
  public static final NamedIcon arrayAlloc = withAllocationMark(array);
  public static final NamedIcon enumType = loadEntry("/enum.png", "Enum");
  public static final NamedIcon enumAlloc = withAllocationMark(enumType);
  public static final NamedIcon struct = loadEntry("/struct.png", "Struct");
  public static final NamedIcon structAlloc = withAllocationMark(struct);
  public static final Icon classIcon = IconCache.loadIcon("/class.png");
  /**
   * Keeps the raw image in classIcon and registers it by name separately, instead of going through
   * loadEntry.
   */
  public static final NamedIcon classType = cachedEntry(classIcon, "Class");
  public static final NamedIcon classAlloc = withAllocationMark(classType);
  public static final NamedIcon packageIcon = loadEntry("/package.png", "Package");
  /**
   * Typed as Icon although loadEntry returns a NamedIcon; the next field wraps it with the daemon
   * mark under its own name.
   */
  public static final Icon threadIcon = loadEntry("/gear_orange.png", "Thread");
  public static final Icon daemonThreadIcon = withDaemonMark(threadIcon, "Daemon thread");
  public static final NamedIcon callerOfHotSpot = loadEntry("/flame08.png", "Caller of a hot spot method");
  public static final NamedIcon hotSpotMethod = loadEntry("/flame12.png", "Hot spot method");
  public static final ImageIcon productLogo = IconCache.loadIcon("/yjp_transparent.png");
  public static final Icon callHorEmpty = IconCache.loadIcon("/call_hor_empty.png");
  public static final Icon callHorFilled = IconCache.loadIcon("/call_hor_filled.png");
  public static final Icon callDiagEmpty = IconCache.loadIcon("/call_diag_empty.png");
  public static final Icon callDiagFilled = IconCache.loadIcon("/call_diag_filled.png");
  public static final Icon callDiagEmptyRed = IconCache.loadIcon("/call_diag_empty_red.png");
  public static final Icon callDiagFilledRed = IconCache.loadIcon("/call_diag_filled_red.png");
  public static final Icon profileGradientIcon = new DotIcon(
    new SwitchableColor(new Color(80, 130, 200), new Color(231, 165, 0)), 8
  );
  /**
   * Flipped both vertically and horizontally, which together turn the image by 180 degrees.
   */
  public static final Icon callDiagEmptyDecorated = new TransformedIcon(callDiagEmpty, TransformedIcon.flipVertical, TransformedIcon.flipHorizontal);
  public static final Icon callDiagFilledDecorated = new TransformedIcon(callDiagFilled, TransformedIcon.flipVertical, TransformedIcon.flipHorizontal);
  public static final Icon callHorEmptyDecorated = new TransformedIcon(callHorEmpty, TransformedIcon.transpose, TransformedIcon.transpose, TransformedIcon.transpose);
  public static final Icon callHorFilledDecorated = new TransformedIcon(callHorFilled, TransformedIcon.transpose, TransformedIcon.transpose, TransformedIcon.transpose);
  public static final Icon errorIcon = IconCache.loadIcon("/option-pane/error.png");
  public static final Icon errorIcon16 = IconCache.loadIcon("/option-pane/error-16.png");
  public static final Icon informationIcon = IconCache.loadIcon("/option-pane/information.png");
  public static final Icon informationIcon16 = IconCache.loadIcon("/option-pane/information-16.png");
  public static final Icon questionIcon = IconCache.loadIcon("/option-pane/question.png");
  public static final Icon warningIcon = IconCache.loadIcon("/option-pane/warning.png");
  public static final Icon hintIcon = IconCache.loadIcon("/hint-16.png");
  public static final Icon startIcon = IconCache.loadIcon("/start.png");
  public static final Icon stopIcon = IconCache.loadIcon("/stop.png");
  /**
   * Used only as the badge of the trash toolbar variants below.
   */
  private static final Icon trashIcon = IconCache.loadIcon("/trash-small-16.png");
  public static final Icon saveIcon = IconCache.loadIcon("/save-small-16.png");
  /**
   * Alias of startIcon: both fields refer to the same object.
   */
  public static final Icon defaultStartIcon = startIcon;
  private static final Icon exceptionToolbarRaw = IconCache.loadIcon("/toolbar-exception-raw.png");
  private static final Icon telemetryToolbarRaw = IconCache.loadIcon("/toolbar-telemetry-raw.png");
  /**
   * Each toolbar variant overlays a small badge on a raw base, with the two numbers passed to
   * OverlayTransform as offsets. Stop badges use 11, 11; trash and save use 10, 9; start uses 10,
   * 9 except here, where it uses 10, 8.
   */
  public static final Icon exceptionStartIcon = new TransformedIcon(exceptionToolbarRaw,
    new OverlayTransform(startIcon, 10, 8)
  );
  public static final Icon exceptionStopIcon = new TransformedIcon(exceptionToolbarRaw,
    new OverlayTransform(stopIcon, 11, 11)
  );
  public static final Icon exceptionTrashIcon = new TransformedIcon(exceptionToolbarRaw,
    new OverlayTransform(trashIcon, 10, 9)
  );
  public static final Icon telemetryTrashIcon = new TransformedIcon(telemetryToolbarRaw,
    new OverlayTransform(trashIcon, 10, 9)
  );
  /**
   * The monitor, cpu, alloc and thread-states bases follow the same pattern, each declared just
   * before the variants that use it.
   */
  private static final Icon monitorToolbarRaw = IconCache.loadIcon("/toolbar-monitor-raw.png");
  public static final Icon monitorStartIcon = new TransformedIcon(monitorToolbarRaw,
    new OverlayTransform(startIcon, 10, 9)
  );
  public static final Icon monitorStopIcon = new TransformedIcon(monitorToolbarRaw,
    new OverlayTransform(stopIcon, 11, 11)
  );
  public static final Icon monitorTrashIcon = new TransformedIcon(monitorToolbarRaw,
    new OverlayTransform(trashIcon, 10, 9)
  );
  private static final Icon cpuToolbarRaw = IconCache.loadIcon("/toolbar-cpu-raw.png");
  public static final Icon cpuStartIcon = new TransformedIcon(cpuToolbarRaw,
    new OverlayTransform(startIcon, 10, 9)
  );
  public static final Icon cpuStopIcon = new TransformedIcon(cpuToolbarRaw,
    new OverlayTransform(stopIcon, 11, 11)
  );
  public static final Icon cpuTrashIcon = new TransformedIcon(cpuToolbarRaw,
    new OverlayTransform(trashIcon, 10, 9)
  );
  private static final Icon allocToolbarRaw = IconCache.loadIcon("/toolbar-alloc-raw.png");
  public static final Icon allocStartIcon = new TransformedIcon(allocToolbarRaw,
    new OverlayTransform(startIcon, 10, 9)
  );
  public static final Icon allocStopIcon = new TransformedIcon(allocToolbarRaw,
    new OverlayTransform(stopIcon, 11, 11)
  );
  public static final Icon allocTrashIcon = new TransformedIcon(allocToolbarRaw,
    new OverlayTransform(trashIcon, 10, 9)
  );
  /**
   * Save badges are built only on the cpu and alloc bases.
   */
  public static final Icon cpuSaveIcon = new TransformedIcon(cpuToolbarRaw,
    new OverlayTransform(saveIcon, 10, 9)
  );
  public static final Icon allocSaveIcon = new TransformedIcon(allocToolbarRaw,
    new OverlayTransform(saveIcon, 10, 9)
  );
  private static final Icon threadStatesToolbarRaw = IconCache.loadIcon("/toolbar-threadstates-raw.png");
  public static final Icon threadStatesStartIcon = new TransformedIcon(threadStatesToolbarRaw,
    new OverlayTransform(startIcon, 10, 9)
  );
  public static final Icon threadStatesStopIcon = new TransformedIcon(threadStatesToolbarRaw,
    new OverlayTransform(stopIcon, 11, 11)
  );
  public static final Icon eventDbIcon = IconCache.loadIcon("/event_db.png");
  public static final Icon eventJndiIcon = IconCache.loadIcon("/event_jndi.png");
  public static final Icon eventWebIcon = IconCache.loadIcon("/event_web.png");
  public static final Icon eventOtherIcon = IconCache.loadIcon("/event_other.png");
  /**
   * SwitchableColor supplies gray or light gray. The right arrow takes 7, 9 and the bottom arrow
   * 9, 7: the same numbers swapped to match the turned direction.
   */
  public static final Icon rightArrowIcon = new TriangleIcon(
    new SwitchableColor(Color.GRAY, Color.LIGHT_GRAY), TriangleDirection.RIGHT, 7, 9
  );
  public static final Icon bottomArrowIcon = new TriangleIcon(
    new SwitchableColor(Color.GRAY, Color.LIGHT_GRAY), TriangleDirection.BOTTOM, 9, 7
  );

  // ExceptionsPanel reads these icons and helpers under these names.
  public static final Icon CLASS = classIcon;
  /**
   * Alias of threadIcon, as CLASS is of classIcon.
   */
  public static final Icon THREAD = threadIcon;

  /**
   * Same as cachedEntry, sharing its cache and null checks.
   */
  public static NamedIcon named(final Icon icon, final String name) {
    return cachedEntry(icon, name);
  }

  /**
   * Adds the daemon mark through withDaemonMark, whatever the icon.
   */
  public static NamedIcon namedVariant(final Icon icon, final String name) {
    return withDaemonMark(icon, name);
  }
}
