/*
 * Builds a table from object id to web application, all of it in the constructor. A fixed chain of
 * server-specific resolvers reads the heap through the field helpers below, and each calls
 * addWebApp with the objects of one application. Multimaps created for one server are shared by
 * that server's resolvers, while byLoader is shared by resolvers of several servers. After
 * construction, findWebApp answers per object by direct array lookup, and hasWebApps tells whether
 * any resolver found anything.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;
import com.alvero.util.collections.IntMap;

import java.util.ArrayList;

/**
 * Finds the web applications of the servers the resolvers know (Tomcat, Jetty, GlassFish, JBoss,
 * WebLogic, WebSphere) and tells for each object the application it belongs to. The first
 * application that claims an object keeps it.
 */
final class WebAppClassifier {
  final HeapSnapshot heap;
  private final ArrayList<WebApp> webApps = new ArrayList<>();
  /**
   * Holds, per object id, 0 for no application or the 1-based index into webApps. It is sized from
   * getObjectCount, so every id passed to addWebApp or findWebApp must be below that count.
   */
  private final int[] appOfObject;

  WebAppClassifier(HeapSnapshot heap) {
    this.heap = heap;
    this.appOfObject = new int[heap.getObjectCount()];

    // Objects to join an application, keyed by its class loader.
    IntMultiMap byLoader = new IntMultiMap();
    // The order of these calls matters: addWebApp leaves an object with the first application that
    // claimed it, so an earlier resolver wins any object that a later one also claims.
    new ThreadContextResolver(this, byLoader).resolve();
    new GlassFishAppResolver(this, byLoader).resolve();
    new JBossInjectionResolver(this, byLoader).resolve();

    // Each server gets its own multimaps, shared only by the resolvers of that server that receive
    // them; byLoader alone goes to resolvers of several servers.
    IntMultiMap tomcatNodes = new IntMultiMap();
    new TomcatInstanceManagerResolver(this, tomcatNodes).resolve();
    new JspServletResolver(this, tomcatNodes).resolve();
    new TomcatContextResolver(this, false, byLoader, tomcatNodes, new IntMultiMap()).resolve();

    IntMultiMap jettyApps = new IntMultiMap();
    new EclipseDeployAppResolver(this, jettyApps).resolve();
    new EclipseJettyWebAppResolver(this, byLoader, jettyApps, new IntMultiMap()).resolve();
    new JettyWebAppResolver(this, byLoader, new IntMultiMap()).resolve();

    IntMultiMap servletContexts = new IntMultiMap();
    IntMultiMap modules = new IntMultiMap();
    new WebLogicServletContextResolver(this, servletContexts).resolve();
    new WebLogicWebAppModuleResolver(this, modules).resolve();
    new WebLogicAppContextResolver(this, byLoader, servletContexts, modules).resolve();

    IntMultiMap jarLoaders = new IntMultiMap();
    IntMultiMap servlets = new IntMultiMap();
    new WebSphereJarLoaderResolver(this, jarLoaders).resolve();
    new WebSphereServletResolver(this, servlets).resolve();
    new WebSphereWebAppResolver(this, byLoader, jarLoaders, servlets).resolve();

    new JBossModuleServiceResolver(this, byLoader).resolve();

    IntMap<String> contextRoots = new IntMap<>();
    IntMultiMap bundleLoaders = new IntMultiMap();
    new GlassFishWebBundleResolver(this, contextRoots, bundleLoaders).resolve();
    new GlassFishApplicationResolver(this, byLoader, bundleLoaders, contextRoots).resolve();
  }

  /**
   * The object a reference field points at, 0 for null or when id is null. Throws when the
   * object's class has no such field.
   */
  int getFieldTarget(int id, String field) {
    if (id == 0) {
      return 0;
    }
    // This is the class's reference offset for the field; -1 means the class has no such field.
    int index = heap.getClassOfObject(id).findReferenceOffset(field);
    if (index == -1) {
      throw new IllegalArgumentException("No field " + field + " in " + heap.getClassOfObject(id).getName());
    }
    // Reference slots sit one past the field offset, so offset 2 is read from slot 3.
    return heap.getReference(id, index + 1);
  }

  /**
   * Like getFieldTarget, and the target joins the set; a missing field or object gives 0.
   */
  int findFieldTarget(SnapshotObject set, int id, String field) {
    if (id == 0) {
      return 0;
    }
    int index = heap.getClassOfObject(id).findReferenceOffset(field);
    if (index == -1) {
      return 0;
    }
    int target = heap.getReference(id, index + 1);
    if (target != 0) {
      set.add(target);
    }
    return target;
  }

  /**
   * The text of a String field, or defaultValue when the field is missing or null.
   */
  String findNamedFieldTarget(int id, String field, String defaultValue) {
    if (id == 0) {
      return defaultValue;
    }
    int index = heap.getClassOfObject(id).findReferenceOffset(field);
    // Unlike getFieldTarget, a missing field falls back to defaultValue instead of throwing, and
    // so does a target that is not a String.
    int target = index == -1 ? 0 : heap.getReference(id, index + 1);
    if (target == 0 || !heap.isString(target)) {
      return defaultValue;
    }
    return new String(heap.readChars(target, true));
  }

  void addWebApp(SnapshotObject objects, String name, String contextPath) {
    // The index is the list size before the add, plus one, so the first application gets 1, and
    // the index minus one finds it again in webApps.
    WebApp app = new WebApp(webApps.size() + 1, name, contextPath, objects);
    webApps.add(app);
    for (int id : objects.toArray()) {
      // The first claim wins: if app 1 gets {5, 7} and app 2 then gets {7, 9}, object 7 stays with
      // app 1 and only 9 goes to app 2.
      if (appOfObject[id] == 0) {
        appOfObject[id] = app.nodeIndex(heap);
      }
    }
  }

  WebApp findWebApp(int id) {
    int index = appOfObject[id];
    // An object never claimed yields the shared NONE rather than null.
    return index == 0 ? WebApp.NONE : webApps.get(index - 1);
  }

  boolean hasWebApps() {
    return !webApps.isEmpty();
  }
}
