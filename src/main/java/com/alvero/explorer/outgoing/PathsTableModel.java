/*
 * Tree model for the explorer table, working in two modes. Built from object ids, its top rows are
 * chunks from ElementChunks, and each IndexPair expands to its referrers, found by a full-heap
 * PathSearch. Built from paths, setPaths keeps one top row per source object, each chain's parent
 * links give the deeper levels, and message rows cover empty or root-itself results.
 * hasNoChildren, computeChildren, toPathComponent and getRoots route the FilteredTreeModel
 * callbacks to isExpandable, getChildren, getKey and rows.
 */
package com.alvero.explorer.outgoing;


import com.alvero.util.collections.IntSet;
import com.alvero.calltree.NamedItem;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.snapshot.ObjectSet;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.ui.RichTextBuilder;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.n.allocations.ArrayNode;
import com.alvero.util.Asserts;
import com.alvero.util.PortHolder;
import com.alvero.util.Result;
import com.alvero.util.UnexpectedValueException;

import java.util.ArrayList;

public final class PathsTableModel extends FilteredTreeModel {
  /**
   * Top-level rows; the explorer's refresher reads this to see whether only a message row was
   * shown.
   */
  protected Columns[] rows;
  /**
   * Non-null only after setPaths, so it also marks path mode for isExpandable and getChildren.
   */
  private IndexPair[] ignoredPaths;
  final PathsExplorer owner;

  public PathsTableModel(PathsExplorer owner, int[] elements) {
    super(Columns.EMPTY);
    if (elements == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.owner = owner;
    ArrayList<Columns> refs = new ArrayList<>();
    ElementChunks.addChunked(refs, owner.heap, elements);

    setRows(Columns.toArray(refs));
    setColumns(owner.createColumns(), owner.getLabelIndex());
  }

  public PathsTableModel(PathsExplorer owner, IndexPair[] paths) {
    super(Columns.EMPTY);
    if (paths == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.owner = owner;
    setPaths(paths);
    setColumns(owner.createColumns(), owner.getLabelIndex());
  }

  public void setRows(Columns[] rowArray) {
    rows = rowArray;
  }

  /**
   * Example: paths with sources 7, 7 and 9 give top rows for the first 7 path and the 9 path.
   * Expanding row 7 later lists the parents of both 7 paths.
   */
  public void setPaths(IndexPair[] paths) {
    ignoredPaths = paths;
    ArrayList<Columns> refs = new ArrayList<>();
    // only the first path for each source object is shown at the top level
    IntSet seenSources = new IntSet();
    for (IndexPair path : paths) {
      if (!seenSources.contains(path.getSource())) {
        refs.add(path);
        seenSources.add(path.getSource());
      }
    }

    // With no paths, the message text depends on unreachable; a root-itself target appends a note
    // after the path rows.
    if (refs.isEmpty()) {
      refs.add(new NamedItem(owner.unreachable ?
              "This object is unreachable from GC roots" :
              "No paths found"));
    } else if (owner.rootItself) {
      refs.add(new NamedItem("The object is a root itself. The paths from other roots to this object are shown."));
    }
    setRows(Columns.toArray(refs));
  }

  /**
   * Returns true when the node is a leaf, as hasNoChildren expects. That covers a chunk with zero
   * children, a pair that isRoot reports as a root, a path pair with no parent link and every
   * message row.
   */
  public boolean isExpandable(Columns column) {
    if (column == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if ((column instanceof AbstractNode)) {
      return ((AbstractNode) column).childCount() == 0;
    }

    if ((column instanceof IndexPair)) {
      IndexPair pair = (IndexPair) column;
      if (pair.isRoot(owner.heap)) {
        return true;
      } else if (ignoredPaths != null) {
        return pair.getParent() == null;
      } else {
        return false;
      }
    } else if ((column instanceof NamedItem)) {
      return true;
    } else {
      throw new UnexpectedValueException(column);
    }
  }

  protected Columns[] getRowArray() {
    Columns[] result = rows;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public Columns[] getChildren(Columns column) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Columns[] empty;
    if ((column instanceof AbstractNode)) {
      ArrayList elements = new ArrayList();
      ElementChunks.addElements(elements, owner.heap, (AbstractNode) column);

      Columns[] children = Columns.toArray(elements);
      if (children != null) {
        return children;
      }
    } else if ((column instanceof IndexPair)) {
      IndexPair pair = (IndexPair) column;
      if (pair.isRoot(owner.heap)) {
        empty = Columns.EMPTY;
        if (empty != null) {
          return empty;
        }
      } else if (ignoredPaths != null) {
        // A top-level path row (no tree parent) collects the parent link of every path sharing its
        // source, so all paths from that object appear beneath it.
        if (getParent(column) == null) {
          int source = pair.getSource();
          ArrayList nextElements = new ArrayList();
          for (IndexPair path : ignoredPaths) {
            if (path.getSource() == source) {
              IndexPair ref = path.getParent();
              if (ref == null) {
                Asserts.fail();
              }

              nextElements.add(ref);
            }
          }

          Columns[] children = Columns.toArray(nextElements);
          if (children != null) {
            return children;
          }
        } else {
          // Deeper path rows follow the single chain link, with no children at the chain's end.
          IndexPair next = pair.getParent();

          Columns[] children = next != null ? new Columns[]{next} : Columns.EMPTY;
          if (children != null) {
            return children;
          }
        }
      } else {
        int source = pair.getSource();

        ArrayList referrers = new ArrayList();
        Result limitReached = new Result(); Result moreInSet = new Result();
        PortHolder portHolder = new PortHolder();

        // Scans every heap object for references to this pair's source, so expansion cost grows
        // with heap size. The caps stop the scan at REFERRER_LIMIT referrers and at the array
        // element limit within each array.
        new PathSearch(this, source, referrers, portHolder, limitReached, moreInSet).processAll(owner.heap.getAllObjects());

        // Adds a trailing note row when a cap was hit. Its wording tells whether referrers were
        // cut off within arrays already listed, in other objects, or both.
        if (limitReached.get()) {
          referrers.add(new ArrayNode(null, Columns.EMPTY,
                  moreInSet.get() ?
                          new RichTextBuilder("and more from these and other objects...") :
                          new RichTextBuilder("and more from other objects...")));
        } else if (moreInSet.get()) {
          referrers.add(new ArrayNode(null, Columns.EMPTY, new RichTextBuilder("and more from these objects...")));
        }
        Columns[] children = Columns.toArray(referrers);
        if (children != null) {
          return children;
        }
      }
    } else {
      if (!(column instanceof NamedItem)) {
        throw new UnexpectedValueException(column);
      }

      empty = Columns.EMPTY;
      if (empty != null) {
        return empty;
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  public Object getKey(Columns column) {
    if (column == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if ((column instanceof IndexPair)) {
      IndexPair pair = (IndexPair) column;
      // Packs source and target into one long, so equal pairs produce equal path keys.
      Long key = ObjectSet.pack(pair.getSource(), pair.getTarget());
      if (key != null) {
        return key;
      }
    } else {
      // Other rows serve as their own key.
      if (column != null) {
        return column;
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  @Override public Object toPathComponent(Object obj) {
    if (obj == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    Object result = getKey((Columns) obj);
    if (result != null) return result;
    throw new IllegalStateException("Method must not return null");
  }

  @Override public boolean hasNoChildren(Object pathComponent) {
    if (pathComponent == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    return isExpandable((Columns) pathComponent);
  }

  @Override public Object[] computeChildren(Object pathComponent) {
    if (pathComponent == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    Object[] result = getChildren((Columns) pathComponent);
    if (result != null) return result;
    throw new IllegalStateException("Method must not return null");
  }

  @Override  protected Object[] getRoots() {
    Object[] result = getRowArray();
    if (result != null) return result;
    throw new IllegalStateException("Method must not return null");
  }
}
