/*
 * Orders local snapshot table rows by annotation text, ignoring case. Group rows count as having
 * an empty annotation, and any other node type is rejected with UnexpectedValueException.
 */
package com.alvero.snapshots;

import com.alvero.util.UnexpectedValueException;

import java.util.Comparator;

import javax.annotation.Nonnull;

final class AnnotationComparator implements Comparator {
  AnnotationComparator() {
  }

  @Nonnull
  private String annotationOf(SnapshotNode node) {
    if (node instanceof SnapshotKey) {
      // An empty string sorts before any non-empty annotation, so in ascending order group rows
      // come first.
      return "";
    } else if (node instanceof SnapshotEntry) {
      SnapshotEntry entry = (SnapshotEntry) node;
      return entry.getDisplayName();
    } else {
      throw new UnexpectedValueException(node);
    }
  }

  public int compareAnnotations(SnapshotNode f1, SnapshotNode f2) {
    return annotationOf(f1).compareToIgnoreCase(annotationOf(f2));
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareAnnotations((SnapshotNode) o1, (SnapshotNode) o2);
  }
}
