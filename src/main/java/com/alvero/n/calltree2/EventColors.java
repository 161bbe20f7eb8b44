/*
 * Decides which event tables a view shows and which colors they are drawn in. Visibility comes
 * from the TableScope mode and is cached per table, and setVisible can overwrite that cached
 * answer; getVisibleTypes and getVisibilityMask build on isVisible. getColors caches one ColorPair
 * per tableId. The first color of a pair comes from the root table's name through a map shared by
 * all instances, and the second comes from the child table's own name. Listeners are only told of
 * changes when fireSettingsChanged is called.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class EventColors {
    /**
     * Static, so a color that any instance assigns to a new name in assignColor is reused by every
     * later instance.
     */
    private static final HashMap<String, Color> COLORS_BY_NAME = new HashMap();
    private static final Color[] PALETTE;
    private static final Color READ_COLOR;
    private static final Color WRITE_COLOR;
    private static final Color OPEN_COLOR;
    private static final Color CLOSE_COLOR;
    private static final Color[] OTHER_PALETTE;
    private final SnapshotDatabase profile;
    private final TableScope mode;
    /**
     * Position in PALETTE for the next name with no preset color; it grows without bound and is
     * wrapped with a modulo.
     */
    private int nextColorIndex;
    /**
     * Holds computed or explicitly set visibility; isVisible fills it lazily, and setVisible
     * overwrites entries directly.
     */
    private final HashMap<EventTable, Boolean> visibleCache = new HashMap();
    /**
     * Indexed by tableId, so every tableId passed in must be below 128; the same bound applies to
     * counters and to the visibility mask.
     */
    private final ColorPair[] colorCache = new ColorPair[128];
    private final int[] counters = new int[128];
    private final ArrayList<SettingsListener> listeners = new ArrayList();

    public EventColors(@NotNull SnapshotDatabase profile, @NotNull TableScope mode) {
        this.profile = profile;
        this.mode = mode;
    }

    @NotNull
    public final ArrayList<EventTable> getVisibleTypes() {
        ArrayList types = new ArrayList();
        EventTable[] tables = this.profile.getTables();
        int count = tables.length;

        for(int i = 0; i < count; ++i) {
            EventTable table = tables[i];
            // Tables with a resource column are left out, whatever their visibility.
            if(!table.hasResourceColumn() && this.isVisible(table)) {
                types.add(table);
            }
        }

        return types;
    }

    @NotNull
    public final boolean[] getVisibilityMask() {
        // Indexed by tableId, with true for each table that getVisibleTypes returns and false for
        // everything else.
        boolean[] mask = new boolean[128];
        Iterator iterator = this.getVisibleTypes().iterator();

        while(iterator.hasNext()) {
            EventTable table = (EventTable)iterator.next();
            mask[table.tableId] = true;
        }

        return mask;
    }

    public final boolean isVisible(@NotNull EventTable table) {
        // Tables with no children are never visible, and this is checked before the cache, so
        // setVisible(table, true) has no effect on them.
        if(table.getChildCount() == 0) {
            return false;
        } else {
            Boolean cached = (Boolean)this.visibleCache.get(table);
            if(cached != null) {
                return cached.booleanValue();
            } else {
                boolean visible;
                switch(this.mode) {
                case ALL:
                    visible = true;
                    break;
                case DEFAULT: {
                    String fullName = table.getRootTable().getFullName();
                    // The DEFAULT mode shows every root except the three names listed here.
                    visible = !fullName.equals("Class Loading") && !fullName.equals("Message") && !fullName.equals("Thread");
                    break;
                }
                case DEFAULT2: {
                    String name = table.getRootTable().getName();
                    // The DEFAULT2 mode shows only roots whose short name is in this list.
                    visible = name.equals("SQL") || name.equals("MongoDB") || name.equals("Cassandra") || name.equals("HBase") || name.equals("JPA/Hibernate") || name.equals("JPA/EclipseLink") || name.equals("JPA/DataNucleus") || name.equals("JPA/OpenJPA") || name.equals("JSP/Servlet");
                    break;
                }
                default:
                    throw new UnexpectedValueException(this.mode);
                }

                this.visibleCache.put(table, Boolean.valueOf(visible));
                return visible;
            }
        }
    }

    public void setVisible(@NotNull EventTable table, boolean visible) {
        this.visibleCache.put(table, Boolean.valueOf(visible));
    }

    @NotNull
    private Color assignColor(@NotNull EventTable table) {
        // Colors are assigned only to root tables; getColors passes the root for child tables.
        if(table.getParentTable() != null) {
            Asserts.fail();
        }

        String name = table.getName();
        Color color = (Color)COLORS_BY_NAME.get(name);
        if(color == null) {
            // Example: with nextColorIndex at 6 and five palette entries, the name gets PALETTE[1]
            // and the index becomes 7.
            color = PALETTE[this.nextColorIndex++ % PALETTE.length];
            COLORS_BY_NAME.put(name, color);
        }

        return color;
    }

    @Nullable
    private Color colorForEvent(@NotNull EventTable table) {
        if(table.hasResourceColumn()) {
            Asserts.fail();
        }

        int tableId = table.tableId;
        // Called only on a colorCache miss in getColors, so the slot must still be empty.
        if(this.colorCache[tableId] != null) {
            Asserts.fail();
        }

        String name = table.getName();
        // The checks run in this order, so a name containing both "Read" and "Write" gets
        // READ_COLOR.
        if(name.contains("Read")) {
            return READ_COLOR;
        } else if(name.contains("Write")) {
            return WRITE_COLOR;
        } else if(!name.contains("Open") && !name.contains("Create")) {
            if(!name.contains("Close") && !name.contains("Start")) {
                // Names containing "Query", or exactly "Run", get no second color; others take an
                // OTHER_PALETTE entry chosen by a per-table counter that advances on each call.
                return name.contains("Query")?null:(name.equals("Run")?null:OTHER_PALETTE[this.counters[tableId]++ % OTHER_PALETTE.length]);
            } else {
                return CLOSE_COLOR;
            }
        } else {
            return OPEN_COLOR;
        }
    }

    @NotNull
    public ColorPair getColors(@NotNull EventTable table) {
        // Three cases: a root gets its own color and null, a child with a resource column gets two
        // nulls, and any other child gets its root's color plus its own event color.
        ColorPair colors = this.colorCache[table.tableId];
        if(colors == null) {
            EventTable parent = table.getParentTable();
            if(parent == null) {
                colors = new ColorPair(this.assignColor(table), (Color)null);
            } else if(table.hasResourceColumn()) {
                colors = new ColorPair((Color) null, (Color)null);
            } else {
                EventTable root = parent.getRootTable();
                colors = new ColorPair(this.assignColor(root), this.colorForEvent(table));
            }

            this.colorCache[table.tableId] = colors;
        }

        return colors;
    }

    public void addListener(@NotNull SettingsListener listener) {
        this.listeners.add(listener);
    }

    public void fireSettingsChanged() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            SettingsListener listener = (SettingsListener)iterator.next();
            listener.settingsChanged();
        }

    }

    static {
        // Preset colors for known root names; assignColor returns these before it falls back to
        // PALETTE.
        COLORS_BY_NAME.put("Socket", new Color(143, 188, 143));
        COLORS_BY_NAME.put("JSP/Servlet", new Color(8900346));
        COLORS_BY_NAME.put("File", new Color(11584734));
        COLORS_BY_NAME.put("Message", LafTheme.selectionColor);
        COLORS_BY_NAME.put("Process", new Color(168, 186, 9));
        COLORS_BY_NAME.put("Thread", new Color(3329330));
        COLORS_BY_NAME.put("SQL", new Color(16744272));
        COLORS_BY_NAME.put("JNDI", new Color(218, 112, 214));
        COLORS_BY_NAME.put("Long AWT Event", Color.RED);
        COLORS_BY_NAME.put("Class Loading", LafTheme.disabledColor);
        Color testColor = new Color(14524637);
        COLORS_BY_NAME.put("JUnit Test", testColor);
        COLORS_BY_NAME.put("TestNG Method", testColor);
        PALETTE = new Color[]{new Color(13468991), new Color(14381203), new Color(65407), new Color(10145074), new Color(7372944)};
        READ_COLOR = new Color(2003199);
        WRITE_COLOR = new Color(16711680);
        OPEN_COLOR = new Color(2263842);
        CLOSE_COLOR = new Color(16711935);
        OTHER_PALETTE = new Color[]{new Color(255, 99, 71), new Color(16766720), new Color(16738740), new Color(0, 139, 139), new Color(255, 20, 147)};
    }

}
