/*
 * Groups a collection of class keys into a tree of packages. Runs of packages that hold no classes
 * and have exactly one subpackage are merged into one node. The constructor builds the tree first,
 * then walks it to map each class to its chain of nodes. The public getters only read that
 * finished state, and they throw rather than return null when a node or key has no data.
 */
package com.alvero.heap.model;

import com.alvero.util.Asserts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PackageTree {
  /**
   * For each class key, the nodes from the one holding the class up to the root, innermost first,
   * stored as arrays.
   */
  final HashMap<ClassName, MemoryPackage[]> nodesByKey;
  private final MemoryPackage root;

  public PackageTree(Collection<ClassName> keys) {
    if (keys == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.root = buildTree(keys);
    // The lookup can only be built after the tree, since it walks the finished nodes.
    HashMap<ClassName, ArrayList<MemoryPackage>> nodesByKey_ = buildLookup(root);
    this.nodesByKey = new HashMap<ClassName, MemoryPackage[]>();
    for (Map.Entry<ClassName, ArrayList<MemoryPackage>> e : nodesByKey_.entrySet()) {
      ArrayList<MemoryPackage> al = e.getValue();
      nodesByKey.put(e.getKey(), al.toArray(MemoryPackage.EMPTY));
    }
  }

  // ----- Parts of the external visible structure -------------------------------------------------------------

  public MemoryPackage getRoot() {
    MemoryPackage result = root;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * A key that was not in the constructor's collection has no entry, so it throws
   * IllegalStateException.
   */
  public MemoryPackage[] getNodesFor(ClassName key) {
    if (key == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    MemoryPackage[] result = nodesByKey.get(key);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public ClassName[] getMembers(MemoryPackage node) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ClassName[] result = node.getClasses();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public MemoryPackage[] getChildren(MemoryPackage node) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    MemoryPackage[] result = node.getSubPackages();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  // ----- Creating the tree -------------------------------------------------------------

  private static MemoryPackage buildNode(String name, HashSet<String> allPackageNames,
                                         HashMap<String, ArrayList<String>> childPackages,
                                         HashMap<String, ArrayList<ClassName>> packageClasses,
                                         String prevVisiblePackage) {
    // Builds the node for name and, recursively, its subtree, passing its own full name down as
    // the children's prevVisiblePackage.
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (allPackageNames == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (childPackages == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (packageClasses == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (prevVisiblePackage == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    // collapse chains of packages that hold no classes and have a single subpackage
    String myName = name;
    // Example: with classes only in a.b.c, the empty root name moves to a, then a.b, then a.b.c,
    // so the root node itself is named a.b.c. A package that holds classes, or has zero or several
    // children, stops the walk.
    while (!allPackageNames.contains(myName)) {
      ArrayList<String> al = childPackages.get(myName);
      if (al == null || al.size() != 1) {
        break;
      }
      myName = al.get(0);
    }

    ArrayList<String> children = childPackages.get(myName);
    MemoryPackage[] childNodes;
    if (children != null) {
      // A parent appears in childPackages only after a child was added to it, so an empty list
      // breaks that rule.
      if (children.isEmpty()) Asserts.fail();
      childNodes = new MemoryPackage[children.size()];
      for (int i = 0; i < childNodes.length; i++) {
        childNodes[i] = buildNode(children.get(i), allPackageNames, childPackages, packageClasses, myName);
      }
    } else {
      childNodes = MemoryPackage.EMPTY;
    }
    ArrayList<ClassName> classes = packageClasses.get(myName);
    // The display name drops the visible parent's prefix. For example, under parent a, the merged
    // node a.b.c shows as b.c, while a node under the root keeps its full name.
    return new MemoryPackage(myName, prevVisiblePackage.isEmpty() ? myName : myName.substring(prevVisiblePackage.length() + 1), childNodes,
            classes == null ? ClassName.EMPTY : classes.toArray(ClassName.EMPTY));
  }

  public static MemoryPackage buildTree(Collection<ClassName> keys) {
    if (keys == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    HashSet<String> allPackageNames = new HashSet<>();
    HashMap<String, ArrayList<String>> childPackages = new HashMap<>();
    HashMap<String, ArrayList<ClassName>> packageClasses = new HashMap<>();
    for (ClassName key : keys) {
      String packageName = key.getName().getPackageName();
      ArrayList<ClassName> classList = packageClasses.computeIfAbsent(packageName, k -> new ArrayList<>());
      classList.add(key);
      // A package seen before already has its whole ancestor chain registered.
      if (allPackageNames.contains(packageName)) {
        continue;
      }
      allPackageNames.add(packageName);
      String curName = packageName;
      // Registers each ancestor link upward until the root returns null or a link already exists.
      // For example, after a.b, adding a.c puts a.c under a and stops, because a is already under
      // the root.
      while (true) {
        String parentName = TypeNames.getParentName(curName);
        if (parentName == null) {
          break;
        }
        ArrayList<String> al = childPackages.get(parentName);
        if (al == null) {
          al = new ArrayList<>();
          childPackages.put(parentName, al);
        } else if (al.contains(curName)) {
          break;
        }
        al.add(curName);
        curName = parentName;
      }
    }
    // The tree starts at the unnamed root package.
    return buildNode("", allPackageNames, childPackages, packageClasses, "");
  } // end of buildTree

  // ----- Creating the lookup -------------------------------------------------------------

  private static HashMap<ClassName, ArrayList<MemoryPackage>> buildLookup(MemoryPackage root) {
    if (root == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    HashMap<ClassName, ArrayList<MemoryPackage>> lookup = new HashMap<>();
    // Maps child node to parent node, so the walk from a class's node can climb to the root.
    HashMap<MemoryPackage, MemoryPackage> parents = new HashMap<>();
    fillParents(parents, root);
    // The root is added with a null parent so its own classes are looked up too, and so every
    // upward walk ends there.
    parents.put(root, null);
    for (MemoryPackage backendNode : parents.keySet()) {
      for (ClassName key : backendNode.getClasses()) {
        // Each class key must sit in exactly one node.
        if (lookup.containsKey(key)) {
          Asserts.fail();
        }
        ArrayList<MemoryPackage> list = new ArrayList<>();
        lookup.put(key, list);
        MemoryPackage node = backendNode;
        while (node != null) {
          list.add(node);
          node = parents.get(node);
        }
      }
    }
    return lookup;
  }

  /**
   * Records every descendant's parent depth-first; each node is reached once, since the tree has
   * no shared children.
   */
  private static void fillParents(HashMap<MemoryPackage, MemoryPackage> parents, MemoryPackage node) {
    if (parents == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (node == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    for (MemoryPackage child : node.getSubPackages()) {
      parents.put(child, node);
      fillParents(parents, child);
    }
  }
}
