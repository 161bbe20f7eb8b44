/*
 * Replays one log source into events. readLog feeds the stream through a LogEventHandler, which
 * fills this object's per-thread stacks, id table, thread and process records and event list.
 * After parsing, events still open are ended at the latest timestamp seen, and the run record is
 * extended to that time. findParentEvent later resolves parents through the recorded thread
 * starts.
 */
package com.alvero.youmonitor.log;


import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.ObjectProcedure;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFactory;
import com.alvero.youmonitor.ant.AntNodeFactory;
import com.alvero.youmonitor.events2.MavenEventFactory;
import com.alvero.youmonitor.gradle.GradleEventFactory;
import com.alvero.youmonitor.jenkins.JenkinsBuildFactory;
import com.alvero.youmonitor.events.JUnitFactory;
import com.alvero.youmonitor.metrics.SampleRecorder;
import com.alvero.youmonitor.internal.CommandProcessRecord;
import com.alvero.youmonitor.internal.ProcessDetails;
import com.alvero.youmonitor.internal.ThreadStartEvent;
import com.alvero.youmonitor.teamcity.TeamCityBuildFactory;
import com.alvero.youmonitor.testng.TestngNodeFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

final class EventReplayer {
    final EventSession session;
    final LogEntry logSource;
    ProcessDetails runInfo;
    /**
     * Holds one open-event stack per thread id; start lines push onto it and end lines remove from
     * it.
     */
    final IntMap<Stack<StackEntry>> stacks;
    /**
     * Maps each resolved id to its event, so an end or modify line can find that event even from
     * another thread.
     */
    final HashMap<String,StackEntry> entriesById;
    /**
     * Both stay -1 until the run line sets them, and every later timestamp is rebased against
     * them.
     */
    long runStartTime;
    long runTimestamp;
    /**
     * Holds the latest rebased timestamp; it starts at Long.MIN_VALUE so the first event sets it.
     */
    long maxTime;
    /**
     * Thread-start records are keyed by the started thread's id, not by the id of the thread that
     * logged them.
     */
    final IntMap<ThreadStartEvent> threads;
    final IntMap<CommandProcessRecord> processes;
    final SampleRecorder telemetry;
    final ArrayList<Event> allEvents;
    static final EventFactory[] FACTORIES;

    static {
        // LogEventHandler asks these factories in this order and keeps the first non-null event,
        // so the order decides which factory wins a type name they share.
        FACTORIES = new EventFactory[] {
            new AntNodeFactory(),
            new GradleEventFactory(),
            new JenkinsBuildFactory(),
            new JUnitFactory(),
            new MavenEventFactory(),
            new TeamCityBuildFactory(),
            new TestngNodeFactory(),
        };
    }

    public EventReplayer(EventSession session, LogEntry logSource) {
        this.stacks = new IntMap<Stack<StackEntry>>();
        this.entriesById = new HashMap<String,StackEntry>();
        this.runStartTime = -1L;
        this.runTimestamp = -1L;
        this.maxTime = Long.MIN_VALUE;
        this.threads = new IntMap<ThreadStartEvent>();
        this.processes = new IntMap<CommandProcessRecord>();
        this.telemetry = new SampleRecorder();
        this.allEvents = new ArrayList<Event>();
        if(session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if(logSource == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.session = session;
        this.logSource = logSource;
    }

    public ProcessDetails getRunInfo() {
        return this.runInfo;
    }

    @SuppressWarnings({"unchecked"})
    public final void readLog() {
        final LogEventHandler handler = new LogEventHandler(this);
    	try(final InputStream stream = new BufferedInputStream(this.logSource.openStream())) {
            handler.parseStream(stream);
            // events still open at the end of the log are closed at the latest known time
            this.stacks.forEachValue((ObjectProcedure<Stack<StackEntry>>) emptyStack -> {
                // Entries are not popped here, so the stacks still hold them after readLog.
                for(StackEntry entry : emptyStack) {
                    Event event = entry.event;
                    event.extendEndTime(maxTime);
                    event.notFinished = true;
                }
                return true;
            });
            // A log without a run line fails here.
            if(runInfo == null) {
                Asserts.fail();
            }
            runInfo.extendEndTime(maxTime);
        }
        catch(RepositoryException ex) {
            // RepositoryException passes through unchanged, so version errors keep their message.
            // Anything else is wrapped with the source name and the line count reached.
            throw ex;
        }
        catch(Throwable ex) {
            throw new CleanupException(this.logSource.getName3() +
                    " is not a valid log. Error at line " + handler.getLineCount(), ex);
    	}
    }

    /**
     * Looks up the start record of the event's thread; a thread with none, such as the run's own
     * thread, gets the run record. When the record has no parent, the search repeats for the
     * thread that logged the start, climbing until it finds a parent or the run record.
     */
    public Event findParentEvent(Event event) {
        if(event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final ThreadStartEvent threadEvent = this.threads.get(event.threadId);
        if(threadEvent == null) {
            if(this.runInfo == null) {
                Asserts.fail();
            }
            ProcessDetails runInfo = this.runInfo;
            if(runInfo != null) {
                return runInfo;
            }
        }
        else {
            Event parent = threadEvent.parent;
            if(parent != null) {
                if(parent != null) {
                    return parent;
                }
            }
            else {
                parent = findParentEvent(threadEvent);
                if(parent != null) {
                    return parent;
                }
            }
        }
        throw new IllegalStateException("Method must not return null");
    }
}
