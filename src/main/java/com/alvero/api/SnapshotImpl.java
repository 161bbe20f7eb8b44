package com.alvero.api;

import com.alvero.license.License2;
import com.alvero.license.LicenseManager;
import com.alvero.deobfuscator.DeobfuscatorType;
import com.alvero.deobfuscator.Target2;
import com.alvero.settings.Workspace;
import com.alvero.setup.AgentLocator;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.TargetRef;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.query.filter.XmlSelector;

import java.io.File;

public final class SnapshotImpl {
  private final SnapshotDatabase myDB;

  static {
    // Loads a license only when none is current yet, so later loads of this class reuse the one
    // already set. A failure here surfaces to the first user of the class as an
    // ExceptionInInitializerError.
    if (LicenseManager.getCurrent() == null) {
      final License2 license;
      try {
        license = LicenseManager.loadLicense(false);
      }
      catch (Exception e) {
        throw new RuntimeException("No valid license key available", e);
      }
      if (license != null) {
        LicenseManager.setCurrent(license);
      }
      else {
        throw new RuntimeException("No valid license key available");
      }
    }
  }

  /**
   * Calling this forces class initialization, so the license check in the static block runs before
   * any other use.
   */
  public static void ensureActiveLicenseIsSet() {
    // only static init needed
  }

  public SnapshotImpl(final File snapshotFile, final ObfuscatorType obfuscatorType, final File targetFile) throws Exception {
    // Checked explicitly because a switch on a null enum would throw a NullPointerException with
    // no parameter name.
    if (obfuscatorType == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    if (!AgentLocator.is64BitJvm()) {
      throw new RuntimeException("MemorySnapshot API is supported on 64-bit Java only");
    }

    final DeobfuscatorType obfuscationType;
    switch (obfuscatorType) {
      case NONE:
        obfuscationType = DeobfuscatorType.NONE;
        break;
      case RETRO_GUARD:
        obfuscationType = DeobfuscatorType.RETRO_GUARD;
        break;
      case YGUARD:
        obfuscationType = DeobfuscatorType.YGUARD;
        break;
      case ALLATORI:
        obfuscationType = DeobfuscatorType.ALLATORI;
        break;
      case PROGUARD:
        obfuscationType = DeobfuscatorType.PROGUARD;
        break;
      case ZELIX_KLASSMASTER:
        obfuscationType = DeobfuscatorType.ZKM;
        break;
      default:
        throw new IllegalArgumentException("unsupported obfuscatorType: " + obfuscatorType);
    }

    final Target2 target = new Target2(obfuscationType, targetFile);

    final TargetRef targetRef = new TargetRef(target);

    // The workspace is started before the database is opened below.
    if (!Workspace.isCreated()) {
      Workspace.ensureStarted();
    }

    myDB = new SnapshotDatabase(snapshotFile, null, targetRef);
  }

  public int getObjectCount(final String xql) throws Exception {
    final XmlSelector select = new XmlSelector("noname", xql, true);
    select.parse();
    // Evaluation goes through getMemPart, so a snapshot without heap data throws before any
    // counting happens.
    return select.evaluate(getMemPart()).clearPadding();
  }

  /**
   * @return total shallow size (memory occupied by the objects) of objects matching {@code xql} criteria
   */
  public long getShallowSize(final String xql) throws Exception {
    final XmlSelector select = new XmlSelector("noname", xql, true);
    select.parse();
    final HeapSnapshot memPart = getMemPart();
    final SnapshotObject result = select.evaluate(memPart);
    long totalSize = 0L;
    // Each set bit's index is passed to the heap snapshot as an object id; an empty match leaves
    // the total at 0.
    for (final BitIterator it = result.bitIterator(); it.advance(); ) {
      totalSize += memPart.getShallowSize(it.getCurrent());
    }
    return totalSize;
  }

  /**
   * Shared by both query methods; turns a missing heap part into a checked exception rather than a
   * null.
   */
  private HeapSnapshot getMemPart() throws Exception {
    final HeapSnapshot memPart = myDB.getHeapSnapshot();
    if (memPart == null) {
      throw new Exception("Snapshot does not contain memory heap information");
    }
    return memPart;
  }

  public void dispose() {
    myDB.markFinished();
  }
}
