/*
 * Renders a table cell for one of several grouping values. An ObjectRecord is first replaced by
 * its target, and then the value's type selects the icon, the title and any gray trailing detail.
 * Class names use either the simple or the full name, depending on the flag given at construction.
 * renderClass handles model class nodes and can add a flags label from the snapshot database. A
 * value of any other type throws IllegalArgumentException.
 */
package com.alvero.heap.dominators;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.AgeRange;
import com.alvero.heap.model.AppDomainKey;
import com.alvero.heap.model.ClassLoaderNode;
import com.alvero.heap.model.ClassName;
import com.alvero.heap.model.FileKey;
import com.alvero.heap.model.MemoryPackage;
import com.alvero.heap.model.WebApp;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.IconCache;
import com.alvero.ui.Icons;
import com.alvero.ui.NodeRenderer;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.CellRenderState;

import javax.annotation.Nonnull;

/**
 * General purpose value renderer
 */
public class ValueRenderer<T> extends AbstractDataRenderer<T> {

    /**
     * Chooses simple class names over full names for both kinds of class name handled here.
     */
    private final boolean simpleNames;

    public ValueRenderer(boolean simpleNames) {
        this.simpleNames = simpleNames;
    }

    @Override
    protected void configure(@Nonnull CellRenderState<? extends T> state) {
        Object data = state.value;

        // Unwrapping first lets the same renderer serve raw values and table records.
        if (data instanceof ObjectRecord) {
            ObjectRecord record = (ObjectRecord) data;
            data = record.target;
        }

        // This fully qualified ClassName is a different type from the imported model ClassName
        // handled further down, so each has its own branch.
        if (data instanceof com.alvero.deobfuscator.ClassName) {
            com.alvero.deobfuscator.ClassName t = (com.alvero.deobfuscator.ClassName) data;

            setIcon(Icons.classType);
            setPosition(Spacing.small);
            setTitle(simpleNames ? t.getSimpleName() : t.getName());
        } else if (data instanceof MemoryPackage) {
            MemoryPackage p = (MemoryPackage) data;
            setIcon(Icons.packageIcon);
            setPosition(Spacing.small);
            setTitle(p.getDisplayName());
        } else if (data instanceof ClassName) {
            ClassName node = (ClassName) data;
            renderClass(node);
        } else if (data instanceof ClassLoaderNode) {
            ClassLoaderNode wrapper = (ClassLoaderNode) data;
            setIcon(Icons.classLoader);
            setPosition(Spacing.small);
            setTitle(wrapper.getClassName());
            // After the loader's class name comes a reference count written by NodeRenderer.
            NodeRenderer.writeRefCount(this, wrapper);
        } else if (data instanceof WebApp) {
            setPosition(Spacing.small);
            WebApp app = (WebApp) data;
            setTitle(app.name);
            String contextPath = app.contextPath;
            // An empty context path adds nothing. Otherwise it follows the name in gray
            // parentheses, for example "(" path ")".
            if (!contextPath.isEmpty()) {
                setPosition(Spacing.small);
                setAction("(", StyledColor.GRAY);
                setAction(contextPath, StyledColor.GRAY);
                setAction(")", StyledColor.GRAY);
            }
        } else if (data instanceof FileKey) {
            FileKey fileKey = (FileKey) data;
            setIcon(IconCache.loadIcon("/dll.png"));
            setPosition(Spacing.small);
            setTitle(fileKey.getFileName());

            String dir = fileKey.getDirectory();
            // The directory is optional and is shown in gray parentheses only when present.
            if (dir != null) {
                setPosition(Spacing.small);
                setAction("(" + dir + ")", StyledColor.GRAY);
            }
        } else if (data instanceof AppDomainKey) {
            AppDomainKey key = (AppDomainKey) data;
            setIcon(IconCache.loadIcon("/app_domain.png"));
            setPosition(Spacing.small);
            String appPath = key.appPath;
            // With an application path, the path becomes the title and the name follows in gray.
            // Without one, the name alone is the title.
            if (appPath != null) {
                setTitle(appPath);
                setPosition(Spacing.small);
                setAction(key.getName(), StyledColor.GRAY);
            } else {
                setTitle(key.getName());
            }
        } else if (data instanceof AgeRange) {
            AgeRange ageRange = (AgeRange) data;
            setPosition(Spacing.small);
            setTitle(ageRange.describe());
        } else {
            // Each new grouping type needs its own branch, or rendering it throws.
            throw new IllegalArgumentException("Unknown value: " + data);
        }
    }

    protected void renderClass(@Nonnull ClassName node) {
        com.alvero.deobfuscator.ClassName type = node.getName();
        setIcon(Icons.classType);
        setPosition(Spacing.small);
        setTitle(simpleNames ? type.getSimpleName() : type.getName());
        // The flags label is written only when the node has flags and the name is tied to a
        // database that can supply loader information.
        if (node.hasFlags()) {
            SnapshotDatabase database = type.getDatabase();
            if (database != null) {
                setPosition(Spacing.small);
                NodeRenderer.writeNodeLabel(this, database.requireLoaderInfo(), node.getFlags());
            }
        }
    }
}
