/*
 * Builds one session of events from the logs added with addLog. The load method replays each log,
 * links children to parents, merges a command record into the process it launched, drops events
 * not reachable from a top event, and takes the time span, status and statistics. It then builds
 * per-log and per-host timelines from each log's telemetry. Call load once after adding logs and
 * before getStatus, because the lookup maps and stats are filled only during load.
 */
package com.alvero.youmonitor.log;

import com.alvero.ui.ProgressTracker;
import com.alvero.util.Asserts;
import com.alvero.util.Log;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventSorter;
import com.alvero.youmonitor.internal.CommandProcessRecord;
import com.alvero.youmonitor.internal.EmptyEvent;
import com.alvero.youmonitor.internal.HostInfo;
import com.alvero.youmonitor.internal.PathResolver;
import com.alvero.youmonitor.internal.ProcessDetails;
import com.alvero.youmonitor.internal.ProcessRecord;
import com.alvero.youmonitor.metrics.SampleRecorder;
import com.alvero.youmonitor.metrics.Timeline;

import javax.annotation.Nonnull;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

final class EventSession implements Build {
    /**
     * NOT_LOADED until load has run; load returns at once in any other state.
     */
    private LoadState state = LoadState.NOT_LOADED;
    private final String name;
    private final ArrayList<LogEntry> logs;
    /**
     * -1 means no event has been seen yet; load sets this to the smallest start time and maxTime
     * to the largest end time over the kept events.
     */
    private long minTime = -1;
    private long maxTime = -1;
    private final ArrayList<Event> events;
    /**
     * Maps a child event to the id of its parent; load resolves these ids through eventsById after
     * all logs are replayed, so a parent can come from another log.
     */
    public final HashMap<Event, String> parentIds;
    final HashMap<String, Event> eventsById;
    /**
     * Root ProcessDetails of each replayed log, keyed by the log's getName3 value; only logs that
     * yielded a root are present.
     */
    final HashMap<String, ProcessDetails> rootEvents;
    /**
     * HostInfo by hostId; when several logs share a host, the first one read is kept.
     */
    final HashMap<String, HostInfo> classes;
    /**
     * Timeline per log name, while trendsByGroup holds one merged timeline per host id.
     */
    final HashMap<String, Timeline> trendsById;
    final HashMap<String, Timeline> trendsByGroup;
    /**
     * Starts as OK and is lowered by FailureDetector during load.
     */
    public LogStatus status;
    /**
     * Null until load finishes, which is why getStatus asserts on it.
     */
    private SessionStats stats;
    private Build parent;
    /**
     * The first PathResolver in the sorted, cleaned event list, or null if there is none.
     */
    private PathResolver mainEvent;
    /**
     * -1 until setCount stores a positive number; getNumber asserts if it was never set.
     */
    private int count;

    public EventSession(@javax.annotation.Nonnull String name) {
        logs = new ArrayList<>();
        events = new ArrayList<>();
        parentIds = new HashMap<>();
        eventsById = new HashMap<>();
        rootEvents = new HashMap<>();
        classes = new HashMap<>();
        trendsById = new HashMap<>();
        trendsByGroup = new HashMap<>();
        status = LogStatus.OK;
        count = -1;
        this.name = name;
    }

    @Nonnull
    @Override
    @org.jetbrains.annotations.NotNull
    public final String getName() {
        return name;
    }

    @Nonnull
    public ArrayList<LogEntry> getLogs() {
        return logs;
    }

    public void addLog(@javax.annotation.Nonnull LogEntry log) {
        logs.add(log);
    }

    @Nonnull
    public LoadState getState() {
        return state;
    }

    @Override
    public long getStartTime() {
        return minTime;
    }

    @Override
    public long getEndTime() {
        return maxTime;
    }

    @Nonnull
    @Override
    public SessionStats getStatus() {
        // Asserts when called before load has created the stats.
        if (stats == null)
            Asserts.fail();
        return stats;
    }

    @Override
    public final Build getParent() {
        return parent;
    }

    public final void setParent(Build parent) {
        this.parent = parent;
    }

    @Override
    public final int getNumber() {
        if (count <= 0) {
            Asserts.fail();
        }
        return count;
    }

    public final void setCount(int count) {
        if (count <= 0) {
            Asserts.fail();
        }
        //noinspection ConstantConditions
        this.count = count;
    }

    @Nonnull
    public final ArrayList<? extends Event> getEvents() {
        return events;
    }

    @Nonnull
    @Override
    public final LogStatus getConfig() {
        return status;
    }

    public final void load() {
        // Makes repeated calls a no-op once loading has changed the state.
        if (state != LoadState.NOT_LOADED) {
            return;
        }
        // A session needs at least one log to load.
        if (logs.size() == 0) {
            Asserts.fail();
        }
        // Telemetry is kept per log name and turned into timelines only at the end, once the
        // session start time is known.
        HashMap<String, SampleRecorder> telemetryByLog = new HashMap<>();
        ProgressTracker tracker = ProgressTracker.getCurrent();
        int index = 0;
        for (LogEntry log : logs) {
            // Progress is reported before each log is read, e.g. 0/3, 1/3, 2/3 for three logs.
            tracker.setProgress(index++, logs.size());

            EventReplayer replayer = new EventReplayer(this, log);
            try {
                // A RepositoryException is logged as a warning and any other failure as an error;
                // in both cases that log's events are dropped and the next log is read.
                replayer.readLog();
            } catch (RepositoryException exception) {
                Log.info("warning: skipping incompatible log; id=" + log.getName3() + "; message=" + exception.getMessage());
                continue;
            } catch (Throwable throwable) {
                Log.error("Cannot read log; id=" + log.getName3(), throwable);
                continue;
            }
            ProcessDetails root = replayer.getRunInfo();
            // A log without a root event contributes no host, root, telemetry or events.
            if (root == null) {
                Log.info("warning: skipping log without the root event; id=" + log.getName3());
                continue;
            }
            HostInfo host = root.hostInfo;
            classes.putIfAbsent(host.hostId, host);
            rootEvents.put(log.getName3(), root);
            telemetryByLog.put(log.getName3(), replayer.telemetry);
            for (Event event : replayer.allEvents) {
                // The replayer's parent lookup is used only for events that have no parent yet.
                if (event.parent == null) {
                    event.parent = replayer.findParentEvent(event);
                }
                // EmptyEvent placeholders stay out of the list but may still appear as parents;
                // they are bypassed below. The root is added after its events.
                if (!(event instanceof EmptyEvent)) {
                    events.add(event);
                }
            }
            events.add(root);
        }
        // resolve parents referenced by id across logs
        for (Map.Entry<Event, String> entry : parentIds.entrySet()) {
            String parentId = entry.getValue();
            Event child = entry.getKey();
            Event parent = eventsById.get(parentId);
            // An id with no matching event leaves the child's current parent in place.
            if (parent != null) {
                child.parent = parent;
            }
        }
        ArrayList<ProcessRecord> processes = new ArrayList<>();
        for (Event event : events) {
            // skip empty placeholder events in the parent chain
            while (event.parent instanceof EmptyEvent) {
                // Repeats until the parent is not an EmptyEvent, e.g. A -> empty -> empty -> B
                // becomes A -> B.
                event.parent = event.parent.parent;
            }
            if (event instanceof ProcessRecord) {
                processes.add((ProcessRecord) event);
            }
        }
        // merge a process into the command record that launched it when both share the pid
        HashMap<CommandProcessRecord, ProcessRecord> processByCommand = new HashMap<>();
        for (ProcessRecord process : processes) {
            if (process.parent instanceof CommandProcessRecord) {
                CommandProcessRecord command = (CommandProcessRecord) process.parent;
                // Only same-pid pairs merge: the process takes the earlier start and later end of
                // the two and moves up to the command's parent, so the command is then redundant.
                if (process.pid == command.pid) {
                    process.setStartTimeIfEarlier(command.getStartTime());
                    process.extendUntil(command.getEndTime());
                    process.parent = command.parent;
                    processByCommand.put(command, process);
                }
            }
            if (process instanceof CommandProcessRecord) {
                process.threadId = -1;
            }
        }
        // Children of a merged command are moved to the process that replaced it; children of
        // unmerged commands keep their parent.
        for (Event event : events) {
            Event parent = event.parent;
            if (!(parent instanceof CommandProcessRecord)) {
                continue;
            }
            ProcessRecord process = processByCommand.get(parent);
            if (process == null)
                continue;
            event.parent = process;
        }
        // Merged command records leave the list, and their children were moved above.
        events.removeAll(processByCommand.keySet());
        for (Event event : events) {
            // Only events with a parent are attached; events without one are the top events.
            if (event.parent != null) {
                event.attach();
            }
            long start = event.getStartTime();
            // The -1 sentinel is replaced by the first value, e.g. starts 5, 3, 8 give minTime 3.
            minTime = minTime != -1 ? Math.min(minTime, start) : start;
            long end = event.getEndTime();
            maxTime = maxTime != -1 ? Math.max(maxTime, end) : end;
        }
        // Runs before the recursive post-order walk, so that walk starts from a list that has a
        // top event and passed the cycle check.
        checkAcyclic(events);
        EventSorter.sortEvents(events);
        // keep only events reachable from a top event
        ArrayList<Event> reachable = new ArrayList<>();
        for (Event event : events) {
            if (event.parent != null) {
                continue;
            }
            // Each top event's subtree is added children first, after checkState and trimChildren
            // on every node.
            collectPostOrder(event, reachable);
        }
        // For example, 120 events with 117 reachable removes 3, and the list is replaced and
        // sorted again. When nothing is removed the sorted list is kept as is.
        int removed = events.size() - reachable.size();
        if (removed > 0) {
            Log.info("Cleanup: removed " + removed + " events");
            events.clear();
            events.addAll(reachable);
            EventSorter.sortEvents(events);
        }
        PathResolver mainCandidate = null;
        for (Event event : events) {
            if (mainCandidate == null && event instanceof PathResolver) {
                mainCandidate = (PathResolver) event;
            }
            Event parent = event.parent;
            // A child with an error or marked ignored marks its direct parent ignored. A
            // not-finished or skipped child marks the parent skipped and clears its not-finished
            // flag.
            if ((event.myError != null || event.ignored) && parent != null) {
                parent.ignored = true;
            }
            if ((event.notFinished || event.skipped) && parent != null) {
                parent.notFinished = false;
                parent.skipped = true;
            }
        }
        mainEvent = mainCandidate;
        // May set status to FAILED or WITH_NOT_FINISHED_EVENTS.
        new FailureDetector(this).walk(events);
        state = LoadState.LOADED;
        // SessionStats reads the final event list, so it is built only after cleanup and sorting.
        stats = new SessionStats(this);
        HashMap<String, ArrayList<Timeline>> timelinesByHost = new HashMap<>();
        for (Map.Entry<String, SampleRecorder> entry : telemetryByLog.entrySet()) {
            // Timelines are placed relative to the session start, and a log whose recorder yields
            // no timeline is skipped.
            Timeline timeline = Timeline.fromRecorder(entry.getValue(), getStartTime());
            if (timeline == null)
                continue;
            String logName = entry.getKey();
            trendsById.put(logName, timeline);
            ProcessDetails root = findArtifact(logName);
            // Telemetry and roots are stored together for each log that loaded, so every telemetry
            // key should have a root.
            if (root == null)
                Asserts.fail();
            timelinesByHost.computeIfAbsent(root.hostInfo.hostId, (hostId) -> new ArrayList<>()).add(timeline);
        }
        for (Map.Entry<String, ArrayList<Timeline>> entry : timelinesByHost.entrySet()) {
            // All timelines of one host are merged over the whole session span.
            Timeline merged = Timeline.merge(entry.getValue(), getStartTime(), getEndTime());
            trendsByGroup.put(entry.getKey(), merged);
        }
    }

    /**
     * An empty list passes. Otherwise at least one event must have no parent, and then a fresh
     * visited set is walked to detect cycles.
     */
    private static void checkAcyclic(@javax.annotation.Nonnull ArrayList<Event> events) {
        if (events.isEmpty()) {
            return;
        }
        boolean hasTop = false;
        for (Event event : events) {
            if (event.parent == null) {
                hasTop = true;
                break;
            }
        }
        if (!hasTop)
            throw new RuntimeException("no top event");
        HashSet visited = new HashSet();
        new CycleDetector(visited).walk(events);
    }

    private void collectPostOrder(@Nonnull Event event, @javax.annotation.Nonnull ArrayList<Event> postOrder) {
        event.checkState();
        event.trimChildren();
        for (Event child : event.getChildren2()) {
            collectPostOrder(child, postOrder);
        }
        postOrder.add(event);
    }

    @Override
    public Timeline findRecord(@javax.annotation.Nonnull Event event) {
        // Command records have no timeline; other events are looked up by getKey in the per-log
        // map.
        if (event instanceof CommandProcessRecord) {
            return null;
        }
        return trendsById.get(event.getKey());
    }

    @Override
    public Timeline findRecordByName(@javax.annotation.Nonnull String id) {
        // Looks up the merged timeline by host id.
        return trendsByGroup.get(id);
    }

    @Override
    public HostInfo findTest(@javax.annotation.Nonnull String id) {
        return classes.get(id);
    }

    @Nonnull
    @Override
    public Collection<HostInfo> getTests() {
        Collection<HostInfo> values = classes.values();
        return values;
    }

    @Override
    public ProcessDetails findArtifact(@javax.annotation.Nonnull String id) {
        return rootEvents.get(id);
    }

    @Nonnull
    @Override
    public Collection<ProcessDetails> getArtifacts() {
        Collection<ProcessDetails> values = rootEvents.values();
        return values;
    }

    @Override
    public PathResolver getInfo() {
        return mainEvent;
    }

    @Override
    public int countOf(@javax.annotation.Nonnull String artifactId) {
        ProcessDetails root = findArtifact(artifactId);
        // Returns -1 when no root was read for that log.
        return root == null ? -1 : root.getPid();
    }

    @Override
    public String getLabel(@javax.annotation.Nonnull String runId, int threadIndex) {
        // A thread index of -1 has no label.
        if (threadIndex == -1) {
            return null;
        }
        String label = null;
        ProcessDetails root = findArtifact(runId);
        if (root != null) {
            label = root.getExtra(threadIndex);
        }
        // Thread 1 falls back to "Main" when the root has no label for it.
        if (label == null && 1 == threadIndex) {
            return "Main";
        }
        return label;
    }

    @Nonnull
    @Override
    public List getItems() {
        // Returns the session's own event list, not a copy.
        List events = getEvents();
        return events;
    }
}
