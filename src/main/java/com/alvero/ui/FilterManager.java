/*
 * Holds the method filters used when showing snapshots: named groups of class and method patterns
 * become ordered exception and match rule lists, and these rules decide whether a class or method
 * is filtered. Settings arrive through readXml or setFilters. Either path rebuilds the rules,
 * bumps the revision and drops cached answers. writeElement stores only the differences from the
 * built-in groups. Per-method answers are cached in flag maps, and per-snapshot row marks,
 * reachable-row arrays and per-metric marks are cached in weak maps keyed by snapshot. activate
 * publishes the instance for getInstance and registers FilterResetListener, which calls invalidate
 * when a snapshot closes.
 */
package com.alvero.ui;

import com.alvero.util.collections.IntMap;
import com.alvero.calltree.CallTreeFilter;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.heap.model.GcedObjectsColumn;
import com.alvero.settings.Workspace;
import com.alvero.settings.XmlElementStorable;
import com.alvero.settings.XmlStorable;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.Setting;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotManager;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;
import com.alvero.util.XmlElements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;


import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class FilterManager implements XmlStorable, XmlElementStorable {
    /**
     * Component name returned by getName, under which the workspace stores these settings.
     */
    private static final String NAME = "filters-j2016";
    /**
     * Built-in group name to its patterns joined with newlines, one pattern per line; readXml
     * seeds settings from it and writeElement compares against it.
     */
    static final HashMap<String, String> defaultPatterns;
    private final SnapshotManager host;
    /**
     * Every setting in order, including disabled ones, so getFilters and writeElement return the
     * full list.
     */
    private final ArrayList<Setting> filterList;
    /**
     * When true, filtered rows are folded away: reachable-row arrays and metric marks are computed
     * against getFilterMarks instead of with no inclusion set.
     */
    public boolean collapse;
    /**
     * Rules from lines starting with "+"; matchesFilter checks them first and any hit means "not
     * filtered".
     */
    private final ArrayList<FilterPattern> excludeRules;
    /**
     * Rules from ordinary lines; a hit here, after no exception matched, means "filtered".
     */
    private final ArrayList<FilterPattern> includeRules;
    /**
     * Rules for methods treated as zero-time, built by setFilters from ZERO_TIME_DEFAULT_PATTERN.
     */
    private final ArrayList<FilterPattern> zeroTimeRules;
    private final ArrayList<FilterListener> listeners;
    /**
     * Per snapshot, the mark set of rows whose method is filtered; entries go away once the
     * snapshot is otherwise unreachable.
     */
    private final WeakHashMap<SnapshotDatabase, EventRef> inclusionCache;
    /**
     * Reachable-row arrays per snapshot and row, computed with filtered rows collapsed;
     * rawIntArrayCache holds the same arrays computed without them, so toggling collapse does not
     * mix results.
     */
    private final WeakHashMap<SnapshotDatabase, IntMap<int[]>> intArrayCache;
    private final WeakHashMap<SnapshotDatabase, IntMap<int[]>> rawIntArrayCache;
    private final WeakHashMap<SnapshotDatabase, EventRef> zeroTimeCache;
    /**
     * Per snapshot and metric, the marks built by getMetricMarks when no call tree filter is
     * given.
     */
    private final WeakHashMap<SnapshotDatabase, HashMap<CostType,EventRef>> metricMarkCache;
    /**
     * Set by activate and cleared by deactivate; getInstance throws while it is null.
     */
    private static FilterManager instance;
    /**
     * Keyed by class name for isMethodFiltered; a null flag means "not computed yet".
     */
    private final WeakFlagMap<String> nameCache;
    /**
     * Cached isFilteredFrame answers per probe, null meaning not yet computed; setFilters and
     * invalidate clear it.
     */
    private final WeakFlagMap<MethodProbe> filterCache;
    private final WeakFlagMap<MethodProbe> zeroTimeFilterCache;
    /**
     * Incremented by each setFilters call, so callers can compare it to tell whether filters
     * changed since they last looked.
     */
    private int revision;
    
    static {
        defaultPatterns = new HashMap<String, String>();
        // A "+" entry is an exception inside its group: here org.apache.jsp and org.apache.maven
        // classes stay visible although org.apache.* is filtered.
        addDefaultFilter("apache.org", "org.apache.*", "+org.apache.jsp.*", "+org.apache.maven.*");
        addDefaultFilter("Apple", "com.apple.*", "apple.*");
        addDefaultFilter("Code generation", "org.objectweb.asm.*", "net.sf.cglib.*", "org.aspectj.*",
                "javassist.*", "serp.*");
        addDefaultFilter("Core JDK classes", "java.*", "javax.*", "sun.*", "sunw.*",
                "com.sun.*", "org.omg.CORBA.*", "org.omg.CosNaming.*", "COM.rsa.*", 
                "jrockit.*", "javafx.*", "jdk.internal.*", "$Proxy*");
        addDefaultFilter("Eclipse", "org.eclipse.*");
        addDefaultFilter("Ehcache", "net.sf.ehcache.*");
        addDefaultFilter("GlassFish", "org.glassfish.*", "org.jvnet.hk2.*");
        addDefaultFilter("GNU classes", "gnu.*");
        addDefaultFilter("Google", "com.google.*");
        addDefaultFilter("Gradle", "org.gradle.*");
        addDefaultFilter("Groovy", "org.codehaus.groovy.*", "groovy.lang.*", "groovyjarjarasm.*", "+org.codehaus.groovy.runtime.DefaultGroovyMethods",
                "+org.codehaus.groovy.runtime.DefaultGroovyStaticMethods");
        addDefaultFilter("Hibernate", "org.hibernate.*");
        addDefaultFilter("SQL", "org.hsqldb.*", "com.mysql.*", "com.microsoft.sqlserver.*", "org.postgresql.*");
        addDefaultFilter("IBM", "com.ibm.*", "+com.ibm.websphere.samples.*");
        addDefaultFilter("IntelliJ IDEA run", "com.intellij.rt.execution.*");
        addDefaultFilter("JBoss", "org.jboss.*", "org.jbossmq.*", "org.enhydra.*",
                "org.hsql.*");
        addDefaultFilter("Jetty", "listeners.*", "compressionFilters.*", "filters.*", "org.mortbay.*");
        addDefaultFilter("Joda Time", "org.jadira.usertype.*", "org.joda.time.*");
        addDefaultFilter("DataNucleus", "org.datanucleus.*");
        addDefaultFilter("JNR (Java Native Runtime)", "jnr.*", "com.kenai.jffi.*");
        addDefaultFilter("JRuby", "org.jruby.*", "jline.*");
        addDefaultFilter("JRun", "com.livesoftware*", "allaire.jrun*", "jrun.*", "jrunx.*");
        addDefaultFilter("Jython", "org.python.*", "+org.python.pycode.*", "$py");
        addDefaultFilter("Logging", "ch.qos.logback.*", "org.slf4j.*");
        addDefaultFilter("NoSQL", "com.mongodb.*", "+com.mongodb.*Test*", "com.datastax.*", "com.codahale.*");
        addDefaultFilter("mozilla.org", "org.mozilla.*");
        addDefaultFilter("NetBeans", "org.netbeans.*", "org.openide.*");
        addDefaultFilter("Netty", "io.netty.*");        
        addDefaultFilter("Orion / Oracle9i", "com.evermind.*", "com.orionserver.*");
        addDefaultFilter("OSGi", "org.osgi.*");
        addDefaultFilter("Resin", "com.caucho.*");
        addDefaultFilter("Scala", "scala.tools.*", "scala.*");
        addDefaultFilter("Spring", "org.springframework.*", "+org.springframework.samples.*");
        addDefaultFilter("Tapestry", "$Page*", "$Request*", "$Property*", "$Dispatch*",
                "$Markup*", "$Http*", "+*TapestryFilter*");
        addDefaultFilter("Tests", "junit.*", "org.junit.*", "org.testng.*", "com.beust.*", "org.spockframework.*");
        addDefaultFilter("WebLogic", "weblogic.*", "oracle.*", "com.oracle.*", "com.beasys.*", 
                "com.bea.*", "c8*", "bsh.*", "COM.cloudscape.*",
                "antlr.*", "com.wles.*", "org.owasp.*", "kodo.*", 
                "com.tangosol.*", "schemacom_bea_xml.*", "com.octetstring.*", "com.certicom.*",
                "com.rsa.*", "com.pointbase.*", "com.asn1c.*", "com.acumenat.*",
                "com.adventnet.*", "netscape.*");
        addDefaultFilter("XML and JSON", "org.w3c.*", "org.xml.*", "org.jdom.*", "org.json.*", "org.dom4j.*",
                "org.kxml*", "org.codehaus.jackson.*", "net.sf.json.*", "com.fasterxml.*", "com.ctc.wstx.*",
                "GregorSamsa");
        addDefaultFilter("AlveRo Agent", "com.alvero.runtime.*", "com.alvero.probes.*", "com.alvero.util.*");
    }
    
    /**
     * Registers or replaces a built-in group; a second call with the same name overwrites the
     * earlier patterns.
     */
    public static void addDefaultFilter(final String name, final String... patterns) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (patterns == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        FilterManager.defaultPatterns.put(name, StringUtils.join(patterns, "\n", false));
    }
    
    /**
     * Valid only between activate and deactivate.
     */
    public static FilterManager getInstance() {
        if (FilterManager.instance == null) {
            throw new IllegalStateException("FilterManager is not initialized yet");
        }
        final FilterManager instance = FilterManager.instance;
        if (instance == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return instance;
    }
    
    /**
     * Drops the row-level caches of one snapshot, but clears the per-name and per-probe flag
     * caches completely.
     */
    public synchronized void invalidate(final SnapshotDatabase db) {
        this.clearCaches(db);
        this.nameCache.clear();
        this.filterCache.clear();
        this.zeroTimeFilterCache.clear();
    }
    
    /**
     * Collapsing starts on; the rule lists stay empty until setFilters or readXml fills them.
     */
    public FilterManager(final SnapshotManager host) {
        this.filterList = new ArrayList<Setting>();
        this.excludeRules = new ArrayList<FilterPattern>();
        this.includeRules = new ArrayList<FilterPattern>();
        this.zeroTimeRules = new ArrayList<FilterPattern>();
        this.listeners = new ArrayList<FilterListener>(2);
        this.inclusionCache = new WeakHashMap<SnapshotDatabase, EventRef>();
        this.intArrayCache = new WeakHashMap<SnapshotDatabase, IntMap<int[]>>();
        this.rawIntArrayCache = new WeakHashMap<SnapshotDatabase, IntMap<int[]>>();
        this.zeroTimeCache = new WeakHashMap<SnapshotDatabase, EventRef>();
        this.metricMarkCache = new WeakHashMap<SnapshotDatabase, HashMap<CostType,EventRef>>();
        this.nameCache = new WeakFlagMap<String>();
        this.filterCache = new WeakFlagMap<MethodProbe>();
        this.zeroTimeFilterCache = new WeakFlagMap<MethodProbe>();
        if (host == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.host = host;
        this.collapse = true;
    }
    
    /**
     * Listeners are kept in registration order; registering the same one twice is reported through
     * Asserts.fail.
     */
    public synchronized void addListener(final FilterListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (this.listeners.contains(listener)) {
            Asserts.fail();
        }
        this.listeners.add(listener);
    }
    
    public synchronized void removeListener(final FilterListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.listeners.remove(listener);
    }
    
    public synchronized void notifyFiltersChanged() {
        // Walking from the end keeps the loop index valid if a listener removes itself during its
        // callback, since the lock is reentrant.
        for (int i = this.listeners.size() - 1; i >= 0; --i) {
            this.listeners.get(i).filtersChanged();
        }
    }
    
    public int getRevision() {
        return this.revision;
    }
    
    /**
     * Marks into markRows each row whose method probe is filtered; rows with no probe are left
     * unmarked.
     */
    private void markFiltered(final SnapshotDatabase snapshot, final EventRef markRows) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (markRows == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // The loop stops at 1, so row 0 is never examined or marked.
        for (int i = snapshot.getTableRowCount() - 1; i > 0; --i) {
            final MethodProbe probe = snapshot.getMethod(i);
            if (probe != null && this.isFilteredFrame(probe)) {
                markRows.mark(i);
            }
        }
    }
    
    /**
     * Same walk as markFiltered but tests isZeroTimeFrame, and row 0 is likewise skipped.
     */
    private void markZeroTime(final SnapshotDatabase snapshot, final EventRef markRows) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (markRows == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        for (int i = snapshot.getTableRowCount() - 1; i > 0; --i) {
            final MethodProbe probe = snapshot.getMethod(i);
            if (probe != null && this.isZeroTimeFrame(probe)) {
                markRows.mark(i);
            }
        }
    }

    /**
     * Returns true when the method should be hidden. Exceptions win over matches: with the
     * "apache.org" group enabled, a method in org.apache.jsp.Page that matches "+org.apache.jsp.*"
     * returns false before org.apache.* is checked.
     */
    public boolean matchesFilter(
            final String className, final String methodName, final String methodSignature) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (methodName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (methodSignature == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        for (final FilterPattern fp : this.excludeRules) {
            if (fp.matches(className, methodName, methodSignature)) {
                return false;
            }
        }
        // Reached only when no exception matched; the first matching rule decides.
        for (final FilterPattern fp : this.includeRules) {
            if (fp.matches(className, methodName, methodSignature)) {
                return true;
            }
        }
        // A method no rule covers is not filtered.
        return false;
    }

    /**
     * True if any zero-time rule matches; there are no exceptions here because setFilters puts "+"
     * lines of the zero-time list aside.
     */
    private boolean matchesZeroTime(final String className, final String methodName, final String methodSignature) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (methodName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (methodSignature == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        for (final FilterPattern fp : this.zeroTimeRules) {
            if (fp.matches(className, methodName, methodSignature)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Memoizes matchesFilter per probe, using the probe's class, method and signature names; the
     * cache must be cleared whenever the rule lists change.
     */
    public boolean isFilteredFrame(final MethodProbe frame) {
        if (frame == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Boolean v = this.filterCache.getFlag(frame);
        if (v != null) {
            return v;
        }
        v = this.matchesFilter(frame.getClassName().getName(), frame.getMethodName(), frame.getSignature().getName());
        this.filterCache.setFlag(frame, v);
        return v;
    }
    
    /**
     * Same memoizing scheme as isFilteredFrame, with the separate zeroTimeFilterCache and the
     * zero-time rules.
     */
    private boolean isZeroTimeFrame(final MethodProbe frame) {
        if (frame == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Boolean v = this.zeroTimeFilterCache.getFlag(frame);
        if (v != null) {
            return v;
        }
        v = this.matchesZeroTime(frame.getClassName().getName(), frame.getMethodName(), frame.getSignature().getName());
        this.zeroTimeFilterCache.setFlag(frame, v);
        return v;
    }
    
    /**
     * Tests a bare class name by passing it with fixed method name and signature strings, so only
     * rules that match those strings count; answers are cached per name.
     */
    public synchronized boolean isMethodFiltered(final String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Boolean v = this.nameCache.getFlag(name);
        if (v != null) {
            return v;
        }
        v = this.matchesFilter(name, "!", "(!)");
        this.nameCache.setFlag(name, v);
        return v;
    }
    
    /**
     * Built lazily once per snapshot and then reused until clearCaches, invalidate or setFilters
     * removes it.
     */
    public synchronized EventRef getFilterMarks(final SnapshotDatabase snapshot) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        EventRef m = this.inclusionCache.get(snapshot);
        if (m == null) {
            // Starts from the map getAllocationMap returns and marks filtered rows into it.
            m = snapshot.getAllocationMap();
            this.markFiltered(snapshot, m);
            this.inclusionCache.put(snapshot, m);
        }
        final EventRef bs = m;
        if (bs == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return bs;
    }
    
    /**
     * Replaces the cached filter marks for a snapshot, so later getFilterMarks calls return this
     * set instead of computing one.
     */
    public void setFilterMarks(final SnapshotDatabase snapshot, final EventRef filterCache) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (filterCache == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.inclusionCache.put(snapshot, filterCache);
    }
    
    /**
     * Convenience form with no call tree filter; the result always comes from the cache.
     */
    public synchronized int[] getCachedIntArray(final SnapshotDatabase snapshot, final int row) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final int[] intArray = this.getCachedIntArray(snapshot, row, null);
        if (intArray == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return intArray;
    }
    
    /**
     * Returns the rows reachable from row, cached per snapshot and row in the cache that matches
     * the current collapse mode.
     */
    public synchronized int[] getCachedIntArray(final SnapshotDatabase snapshot, final int row,
                                                final CallTreeFilter ctFilter) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A row marked in the call tree filter is computed uncollapsed and not cached, since the
        // result depends on that filter.
        if (CallTreeFilter.isMarkedIn(ctFilter, row)) {
            return ReachableObjects.collectReachable(row, snapshot, null);
        }
        final IntMap<int[]> cache = this.collapse
                ? this.intArrayCache.computeIfAbsent(snapshot, k -> new IntMap<>())
                : this.rawIntArrayCache.computeIfAbsent(snapshot, k -> new IntMap<>());
        int[] array = cache.get(row);
        if (array == null) {
            // With collapsing on, getFilterMarks is passed so filtered rows are folded; with it
            // off, null is passed.
            array = ReachableObjects.collectReachable(row, snapshot, this.collapse ? this.getFilterMarks(snapshot) : null);
            cache.put(row, array);
        }
        return array;
    }
    
    /**
     * Like getFilterMarks but for zero-time rows, cached in zeroTimeCache.
     */
    public synchronized EventRef getZeroTimeMarks(final SnapshotDatabase snapshot) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        EventRef m = this.zeroTimeCache.get(snapshot);
        if (m == null) {
            m = snapshot.getAllocationMap();
            this.markZeroTime(snapshot, m);
            this.zeroTimeCache.put(snapshot, m);
        }
        final EventRef bs = m;
        if (bs == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return bs;
    }
    
    /**
     * Clears one snapshot's entries in the five weak maps; the per-probe flag caches are kept, as
     * they do not depend on a snapshot.
     */
    public synchronized void clearCaches(final SnapshotDatabase snapshot) {
        this.inclusionCache.remove(snapshot);
        this.intArrayCache.remove(snapshot);
        this.rawIntArrayCache.remove(snapshot);
        this.zeroTimeCache.remove(snapshot);
        this.metricMarkCache.remove(snapshot);
    }
    
    /**
     * Returns an iterator over rows that carry the given metric, after folding filtered rows into
     * visible callers. Results are cached per metric only when filter is null.
     */
    public synchronized BitIterator getMetricMarks(final SnapshotDatabase snapshot, final CostType metric,
                                                      final CallTreeFilter filter) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (metric == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        final HashMap<CostType,EventRef> cache
                = this.metricMarkCache.computeIfAbsent(snapshot, q -> new HashMap<>());
        // With a filter the cache is bypassed, since the marks depend on that filter.
        EventRef m = (filter != null) ? null : cache.get(metric);
        if (m == null) {
            m = snapshot.getAllocationMap();
            // The map is stored before it is filled; it is the same object the loops below mark,
            // and the lock keeps others from reading it early.
            if (filter == null) {
                cache.put(metric, m);
            }
            // Without collapsing, null is passed as the inclusion set instead of the filter marks.
            final EventRef inclusion = this.collapse ? this.getFilterMarks(snapshot) : null;
            final HashSet<MethodProbe> aggregate = new HashSet<MethodProbe>();
            for (int i = snapshot.getTableRowCount() - 1; i > 0; --i) {
                final MethodProbe frame = snapshot.getMethod(i);
                if (frame != null) {
                    // Frames flagged excluded or hidden never contribute under any metric.
                    if (frame.isExcluded || frame.isHidden) {
                        continue;
                    }
                    boolean matched;
                    switch (metric) {
                        case CPU: {
                            matched = false;
                            // CPU counts a row only when the snapshot's time calculator exists and
                            // its frame set marks the row.
                            final MethodTimeCalculator mt = snapshot.getConfig();
                            if (mt != null) {
                                final EventRef frames = mt.frameSet;
                                matched = (frames != null && frames.isMarked(i));
                                break;
                            }
                            break;
                        }
                        case ALLOCATED_OBJECTS: {
                            // Rows with at least one recorded allocation.
                            matched = (snapshot.getHeapSnapshot().getAllocCount(i) > 0L);
                            break;
                        }
                        case GARBAGE: {
                            // Rows with at least one garbage-collected object.
                            matched = (GcedObjectsColumn.getCountAt(snapshot.getHeapSnapshot(), i) > 0L);
                            break;
                        }
                        case OTHER: {
                            // OTHER matches every row that has a probe and passed the flag check.
                            matched = true;
                            break;
                        }
                        default: {
                            throw new UnexpectedValueException(metric);
                        }
                    }
                    // Visible rows are marked directly. A filtered row is kept as a method to mark
                    // only if its caller is visible or it has no caller (parent 0); a row under a
                    // filtered caller is skipped.
                    if (matched) {
                        if (!isFilteredOut(inclusion, filter, i)) {
                            m.mark(i);
                        }
                        else {
                            // Example: row 7 in org.apache.X is filtered and its parent row 3 is
                            // visible, so the probe of row 7 is collected.
                            final int caller = snapshot.getFrameParent(i);
                            if (caller != 0 && isFilteredOut(inclusion, filter, caller)) {
                                continue;
                            }
                            aggregate.add(frame);
                        }
                    }
                }
            }
            // Second pass marks every row whose probe was collected, so each occurrence of that
            // method is marked, not just the one next to a visible caller.
            for (int j = snapshot.getTableRowCount() - 1; j > 0; --j) {
                if (aggregate.contains(snapshot.getMethod(j))) {
                    m.mark(j);
                }
            }
        }
        return m.iterator();
    }
    
    /**
     * A row is filtered out when inclusion matches it and the call tree filter does not mark it,
     * so rows marked in the filter stay visible.
     */
    public static boolean isFilteredOut(final EventRef inclusion, final CallTreeFilter filter,
                                        final int row) {
        return EventRef.matchesRow(inclusion, row) && !CallTreeFilter.isMarkedIn(filter, row);
    }
    
    /**
     * True when marks matches the row but inclusion does not mark it.
     */
    public static boolean isFilteredOutBy(final EventRef marks, final EventRef inclusion, final int row) {
        if (inclusion == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return EventRef.matchesRow(marks, row) && !inclusion.isMarked(row);
    }
    
    /**
     * Returns a fresh array holding all settings, disabled ones included.
     */
    public synchronized Setting[] getFilters() {
        return this.filterList.toArray(new Setting[0]);
    }
    
    /**
     * Replaces every setting and rebuilds the rules; all settings must be non-null.
     */
    public synchronized void setFilters(final Setting[] ps) {
        if (ps == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Asserts.arrayFilled((Object[])ps);
        // The revision and flag caches are reset before the rules change, so no stale per-probe
        // answer survives.
        ++this.revision;
        this.nameCache.clear();
        this.filterCache.clear();
        this.zeroTimeFilterCache.clear();
        this.inclusionCache.clear();
        this.intArrayCache.clear();
        this.rawIntArrayCache.clear();
        this.metricMarkCache.clear();
        // Rules are rebuilt from scratch; only enabled settings contribute, but disabled ones stay
        // in filterList.
        this.filterList.clear();
        this.excludeRules.clear();
        this.includeRules.clear();
        for (final Setting p : ps) {
            this.filterList.add(p);
            if (p.isEnabled()) {
                String[] lines = p.getLines();
                for (String line : lines) {
                    parseFilterLine(line, this.excludeRules, this.includeRules);
                }
            }
        }
        this.zeroTimeRules.clear();
        // The zero-time list is built only when the yjp.zero.time.methods property is true, and
        // the property defaults to true; otherwise the list stays empty.
        if (ConfigProperties.getBoolean("yjp.zero.time.methods", true)) {
            String filterLines = ZERO_TIME_DEFAULT_PATTERN;
            ArrayList<FilterPattern> ignored = new ArrayList<FilterPattern>();

            for (String s : filterLines.split("\n")) {
                this.parseFilterLine(s, ignored, this.zeroTimeRules);
            }
            // The built-in zero-time list must contain no "+" lines; any that parse into the
            // ignored list trip an assertion.
            if (!ignored.isEmpty()) {
                Asserts.fail();
            }
        }
    }
    
    /**
     * Parses one line, "class" or "class : method(signature)", into a pattern. A line starting
     * with "+" goes to the first list and any other line to the second.
     */
    private void parseFilterLine(String line, final ArrayList<FilterPattern> excludes,
                                 final ArrayList<FilterPattern> includes) {
        if (line == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (excludes == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (includes == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        // The "#" and "+" tests run before trimming, so a line with leading spaces before "#" is
        // not treated as a comment and is parsed as a pattern.
        if (line.startsWith("#")) {
            return;
        }
        boolean include;
        if (line.startsWith("+")) {
            line=line.substring(1).trim();
            include=true;
        }
        else {
            line=line.trim();
            include=false;
        }
        // Blank lines and a lone "+" add nothing.
        if (line.isEmpty()) {
            return;
        }
        String className, methodName, methodSig;
        // Without a colon the whole line is a class pattern and method name and signature stay
        // null.
        final int colonIndex=line.indexOf(':');
        if (colonIndex == -1) {
            className=line.trim();
            methodName=null;
            methodSig=null;
        }
        else {
            className=line.substring(0, colonIndex).trim();
            String rest=line.substring(colonIndex+1);
            final int openParIndex=rest.indexOf('(');
            // A method part lacking "(" or not ending in ")" drops the whole line silently.
            if (openParIndex == -1 || !rest.endsWith(")")) {
                return;
            }
            methodName=rest.substring(0, openParIndex).trim();
            // Example: "java.lang.Object : wait(*)" yields class "java.lang.Object", method "wait"
            // and signature "(*)", with the parentheses kept.
            methodSig=rest.substring(openParIndex).trim();
        }
        final FilterPattern pattern = new FilterPattern(className, methodName, methodSig);
        // "+" lines are exceptions: they keep matching methods out of the filter
        if (include) {
            excludes.add(pattern);
        }
        else {
            includes.add(pattern);
        }
    }
    
    @Override
    public String getName() {
        if (NAME == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return NAME;
    }
    
    /**
     * Publishes this instance and hooks snapshot closing, so a closed snapshot's cached marks are
     * invalidated.
     */
    @Override
    public void activate() {
        FilterManager.instance = this;
        this.host.addListener(new FilterResetListener(this));
    }
    
    /**
     * After this, getInstance throws until activate runs again.
     */
    @Override
    public void deactivate() {
        FilterManager.instance = null;
    }
    
    /**
     * Reads stored settings into the manager. Collapsing stays on unless
     * the attribute is exactly "false", and a missing attribute counts as on.
     */
    @Override
    public void readXml(final Element rootEl, final boolean initialUse) {
        if (rootEl == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final ArrayList<Setting> list = new ArrayList<Setting>();
        this.collapse = !"false".equals(rootEl.getAttribute("collapse"));
        // First use lists every built-in group, enabled and sorted case-insensitively by name.
        if (initialUse) {
            final ArrayList<String> names = new ArrayList<String>(FilterManager.defaultPatterns.keySet());
            names.sort(String.CASE_INSENSITIVE_ORDER);
            for (final String name : names) {
                list.add(new Setting(name, FilterManager.defaultPatterns.get(name), true));
            }
        }
        else {
            // Names seen in stored filter or deleted elements; built-in groups in this set are not
            // added back.
            final HashSet<String> old = new HashSet<String>();
            for (final Element el : new XmlElements(rootEl, "filter")) {
                final String name2 = XmlElements.getAttribute(el, "name");
                final String u = XmlElements.getAttribute(el, "pattern");
                final boolean active = XmlElements.getBooleanAttribute(el, "active", true);
                String pattern;
                // A stored filter without a pattern attribute takes the current built-in pattern
                // of the same name, matching writeElement, which omits unchanged patterns.
                if (u == null) {
                    pattern = StringUtils.normalize(FilterManager.defaultPatterns.get(name2));
                }
                else {
                    pattern = u;
                }
                list.add(new Setting(name2, pattern, active));
                old.add(name2);
            }
            // Deleted elements record built-in groups the user removed, so they stay removed.
            for (final Element el : new XmlElements(rootEl, "deleted")) {
                final String name = XmlElements.getAttribute(el, "name");
                old.add(name);
            }
            // Built-in groups absent from the stored settings are appended enabled, in the map's
            // iteration order.
            for (final Map.Entry<String,String> entry : FilterManager.defaultPatterns.entrySet()) {
                final String name = entry.getKey();
                if (!old.contains(name)) {
                    list.add(new Setting(name, entry.getValue(), true));
                }
            }
        }
        // Routed through setFilters so the rules, caches and revision are rebuilt.
        this.setFilters(list.toArray(new Setting[0]));
    }
    
    /**
     * Writes one filter element per setting, then a deleted element for each built-in group no
     * longer listed; readXml reverses this.
     */
    @Override
    public void writeElement(final Element rootEl) {
        if (rootEl == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final Document doc = rootEl.getOwnerDocument();
        final HashSet<String> deleted = new HashSet<String>(FilterManager.defaultPatterns.keySet());
        for (final Setting setting : this.filterList) {
            final Element setEl = doc.createElement("filter");
            rootEl.appendChild(setEl);
            final String name = setting.getName();
            final String pattern = setting.getValue();
            final String defPattern = FilterManager.defaultPatterns.get(name);
            setEl.setAttribute("name", name);
            // A pattern equal to the built-in one is not stored, so a later change to the default
            // is picked up on the next read.
            if (!pattern.equals(defPattern)) {
                setEl.setAttribute("pattern", pattern);
            }
            setEl.setAttribute("active", Boolean.toString(setting.isEnabled()));
            deleted.remove(name);
        }
        rootEl.setAttribute("collapse", Boolean.toString(this.collapse));
        // Each built-in name left in this set had no setting and is recorded as deleted.
        for (final String name2 : deleted) {
            final Element el = doc.createElement("deleted");
            rootEl.appendChild(el);
            el.setAttribute("name", name2);
        }
    }
    
    /**
     * Saves the new mode before rebuilding; if saving fails a CleanupException is thrown and the
     * rebuild and notification below do not run.
     */
    public void setCollapse(final boolean collapse) {
        this.collapse = collapse;
        try {
            Workspace.current().saveComponent(this);
        }
        catch (Exception ex) {
            throw new CleanupException("Cannot write filter settings", ex);
        }
        // Reapplying the same settings bumps the revision and clears the mode-dependent caches
        // before listeners are told.
        this.setFilters(this.getFilters());
        this.notifyFiltersChanged();
    }

    /**
     * Built-in zero-time methods in "class : method(signature)" form, one per line; "*" appears in
     * method names and signatures, and no line may start with "+".
     */
    private static final String ZERO_TIME_DEFAULT_PATTERN =
            "com.ibm.tools.attach.javaSE.IPC : waitSemaphore(*)\n" +
            "com.ibm.lang.management.internal.MemoryNotificationThread : processNotificationLoop(*)\n" +
            "java.lang.Object : wait(*)\n" +
            "java.lang.Thread : yield(*)\n" +
            "java.net.PlainSocketImpl : accept(*)\n" +
            "java.net.PlainSocketImpl : socketAccept(*)\n" +
            "java.net.ServerSocket : accept()\n" +
            "java.util.concurrent.locks.LockSupport : park*(*)\n" +
            "jdk.internal.misc.Unsafe : park(*)\n" +
            "org.apache.tomcat.jni.Socket : accept(*)\n" +
            "sun.awt.windows.WToolkit : eventLoop()\n" +
            "sun.misc.Unsafe : park(*)\n" +
            "sun.nio.ch.EPollArrayWrapper : epollWait(*)\n" +
            "sun.nio.ch.ServerSocketChannelImpl : accept0(*)\n" +
            "sun.nio.ch.WindowsSelectorImpl$SubSelector : poll0(*)\n";
}
