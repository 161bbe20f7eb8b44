/*
 * Serves open requests by finding the class's source file and navigating to it. setProject narrows
 * the search for later open calls, and open uses that narrowing.
 */
package com.alvero.idea13Plugin;

import com.alvero.util.StringUtils;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.EventQueue;

/**
 * Opens in the editor what the profiler asks for: the source file of the class (a.b.C$D in
 * a/b/C.java, or the file named in the request in its package), found under the source roots of
 * the project that the profiler names, or of every open project when none has that name; at the
 * given line, else at the top.
 */
final class SourceOpener extends com.alvero.d.IdeRequestServer {
    private Project project;

    @Override
    protected String setProject(String name) {
        // Reset first, so an unknown name clears an earlier choice and open falls back to every
        // open project; with duplicate names the last one matched wins.
        project = null;
        for (Project open : ProjectManager.getInstance().getOpenProjects()) {
            if (open.getName().equals(name)) project = open;
        }
        return project != null ? "project " + name : "no open project " + name;
    }

    @Override
    protected boolean open(String className, String field, String method, String file, int line, String[] argTypes) {
        // Nested class names keep only the outer part, so "a.b.C$D" becomes the path "a/b/C".
        String path = StringUtils.substringBefore(className, '$').replace('.', '/');
        // With a file name given, it replaces the class part but keeps the package directories:
        // "a/b/C" and "X.java" give "a/b/X.java"; a class with no package gives just "X.java".
        path = file == null ? path + ".java" : path.substring(0, path.lastIndexOf('/') + 1) + file;
        Project[] projects = project != null ? new Project[]{project} : ProjectManager.getInstance().getOpenProjects();
        for (Project p : projects) {
            for (VirtualFile root : ProjectRootManager.getInstance(p).getContentSourceRoots()) {
                VirtualFile source = root.findFileByRelativePath(path);
                if (source != null) {
                    OpenFileDescriptor descriptor = new OpenFileDescriptor(p, source, Math.max(line - 1, 0), 0);
                    // Navigation is queued on the AWT event thread, so true is returned before the
                    // editor has moved.
                    EventQueue.invokeLater(() -> descriptor.navigate(true));
                    return true;
                }
            }
        }
        // False when no source root of any searched project holds the path.
        return false;
    }
}
