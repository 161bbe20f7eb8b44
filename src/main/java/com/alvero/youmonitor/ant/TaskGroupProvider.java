/*
 * Supplies rows for the task-grouped Ant view. Its roots are one AntTaskRecorder per distinct task
 * name among the Build's AntTaskNode events. A group's children are its tasks, and any other row's
 * children are the parents that a filtered event source reports for it. Groups are rebuilt from
 * profileData on every getItems call, and no state is kept between calls.
 */
package com.alvero.youmonitor.ant;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.dashboard.FilteredEventProvider;
import com.alvero.youmonitor.dashboard.ItemSource;
import com.alvero.youmonitor.dashboard.ProfileNode;
import com.alvero.youmonitor.log.Build;

import java.util.ArrayList;
import java.util.HashMap;

final class TaskGroupProvider extends ItemSource<ProfileNode> {
    private final Build profileData;
    /**
     * Accepts every event, so the parent chains shown under a task are not limited to Ant nodes.
     */
    private final FilteredEventProvider rowSource;

    public TaskGroupProvider(Build profileData) {
        if (profileData == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.profileData = profileData;
        rowSource = new FilteredEventProvider(profileData, EventFilter.ACCEPT_ALL);
    }

    @Override
    public ProfileNode[] getItems() {
        return groupByTask().toArray(ProfileNode.EMPTY);
    }

    /**
     * The HashMap finds an existing group by name, while the list keeps groups in first-seen
     * order. For example, tasks javac, copy, javac give [javac with 2 tasks, copy with 1]. Events
     * that are not AntTaskNode are skipped, so a Build with none returns an empty list.
     */
    public ArrayList<AntTaskRecorder> groupByTask() {
        ArrayList<AntTaskRecorder> result = new ArrayList<>();
        HashMap<String, AntTaskRecorder> byTask = new HashMap<>();
        for (Event o : profileData.getItems()) {
            if (o instanceof AntTaskNode) {
                AntTaskNode task = (AntTaskNode) o;
                String name = task.name;
                AntTaskRecorder group = byTask.get(name);
                if (group == null) {
                    group = new AntTaskRecorder(name);
                    byTask.put(name, group);
                    result.add(group);
                }
                group.addTask(task);
            }
        }
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public ProfileNode[] getItemsFor(ProfileNode event) {
        if (event == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (event instanceof AntTaskRecorder) {
            AntTaskRecorder group = (AntTaskRecorder) event;
            Event[] result = group.getTasks().toArray(Event.EMPTY_ARRAY);
            // Each array slot is replaced by the result of copy() on that task before the array is
            // returned.
            for (int i = 0; i < result.length; i++) result[i] = result[i].copy();
            return result;
        }
        // Rows that are not groups must be Events, or the cast fails. Their children are the
        // event's parents, taken from rowSource.
        return rowSource.getParents((Event) event);
    }
}
