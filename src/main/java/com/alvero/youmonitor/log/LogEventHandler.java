/*
 * Turns each parsed log line into events on the shared EventReplayer. createEvent rebases
 * timestamps against the run line and then, by tag, opens events on the current thread's stack
 * (s), records point events (p), closes events (e) or adds attributes to them (m). Thread, process
 * and telemetry lines update the replayer's tables instead. handleEvent then files the resulting
 * event under its id and cause in the session and stamps it with the log's name. The run line must
 * come before all other events.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.Asserts;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;
import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFactory;
import com.alvero.youmonitor.attributes.ExceptionAttribute;
import com.alvero.youmonitor.attributes.StackAttribute;
import com.alvero.youmonitor.attributes.StringArrayAttribute;
import com.alvero.youmonitor.internal.CommandProcessRecord;
import com.alvero.youmonitor.internal.EmptyEvent;
import com.alvero.youmonitor.internal.HostInfo;
import com.alvero.youmonitor.internal.JavaAttributes;
import com.alvero.youmonitor.internal.ProcessAttributes;
import com.alvero.youmonitor.internal.ProcessDetails;
import com.alvero.youmonitor.internal.ThreadStartEvent;

import java.util.Stack;

final class LogEventHandler extends LogParser {
    final EventReplayer context;

    public LogEventHandler(EventReplayer context) {
        this.context = context;
    }

    /**
     * Ids starting with "$" are local to one log, so the log's name is put in front to keep them
     * distinct across logs. Other ids pass through unchanged.
     */
    @Override
    protected String resolveId(String id) {
    	if(id == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
    	}
        if(id.startsWith("$")) {
    	    String name1 = this.context.logSource.getName3();
            id = name1 + id;
            if(id != null) {
                return id;
            }
    	}
    	else if(id != null) {
    	    return id;
    	}
    	throw new IllegalStateException("Method must not return null");
    }

    /**
     * Lines that yield no event, such as telemetry, exits and mismatches, stop here. Otherwise the
     * event is registered under its id so that later end lines can find it, and its cause id is
     * stored in the session's parentIds, keyed by the event.
     */
    @Override
    protected void handleEvent(String tag, String type, long timestamp, int threadId,
            String id, String cause, ExceptionAttribute error, Attributes attrs) {
    	if(tag == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
    	}
        if(type == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if(attrs == null) {
            throw new IllegalArgumentException("Parameter 8 must not be null");
        }
        final Event event = createEvent(tag, type, id, timestamp, threadId, error, attrs);
        if(event == null) {
            return;
        }
        if(!StringUtils.isEmpty(id)) {
            this.context.session.eventsById.put(id, event);
            context.entriesById.put(id, new StackEntry(event, type, null));
        }
        if(!StringUtils.isEmpty(cause)) {
            this.context.session.parentIds.put(event, cause);
        }
        event.key = this.context.logSource.getName3();
    }

    private Event createEvent(String tag, String type, String id, long timestamp, int threadId, ExceptionAttribute error, Attributes attrs) {
        if(tag == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if(type == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if(attrs == null) {
            throw new IllegalArgumentException("Parameter 7 must not be null");
        }
        // Only these four tags are handled; any other tag is logged and dropped at the end.
        if("e".equals(tag) || "s".equals(tag) || "m".equals(tag) || "p".equals(tag)) {
            // The run line becomes the ProcessDetails root, and a second run line trips the
            // assertion. The run line's own timestamp is kept as the zero point for rebasing.
            if("run".equals(type)) {
                if(this.context.runInfo != null) {
                    Asserts.fail();
                }
                this.context.runStartTime = attrs.getLong("startTime");
                ProcessAttributes process = (ProcessAttributes)attrs.getAttribute("process");
                HostInfo system = (HostInfo)attrs.getAttribute("system");
                JavaAttributes java = (JavaAttributes)attrs.getAttribute("java");
                this.context.runTimestamp = timestamp;
                if(this.context.runTimestamp < 0L) {
                    Asserts.fail();
                }
                (this.context.runInfo = new ProcessDetails(this.context.runStartTime, system, process, java)).threadId = threadId;
                return this.context.runInfo;
            }
            if(this.context.runInfo == null) {
                Asserts.fail();
            }
            if(this.context.runStartTime < 0L) {
                Asserts.fail();
            }
            // log timestamps are relative to the run event
            timestamp = this.context.runStartTime + timestamp - this.context.runTimestamp;
            // For example, with a run startTime of 1000 logged at 50, a line at 80 becomes 1000 +
            // 80 - 50 = 1030. maxTime follows the largest such value.
            this.context.maxTime = Math.max(this.context.maxTime, timestamp);
            // Telemetry samples and counter definitions go to the recorder and produce no event; a
            // counter without a ratio uses 1.
            if("tele".equals(type)) {
                this.context.telemetry.recordSample(timestamp, attrs);
                return null;
            }
            if("teleDef".equals(type)) {
                id = attrs.getString("uid");
                String guid = attrs.getString("guid");
                String name = attrs.getString("name");
                final long ratio = attrs.getLong("ratio", 1L);
                this.context.telemetry.addCounter(id, guid, name, ratio);
                return null;
            }
            @SuppressWarnings({"unchecked"})
            Stack<StackEntry> stack = this.context.stacks.get(threadId);
            if(stack == null) {
                @SuppressWarnings({"unchecked"})
                Stack<StackEntry> newStack = stack = new Stack<StackEntry>();
                this.context.stacks.put(threadId, newStack);
            }
            if("jvmExit".equals(type)) {
                return null;
            }
            if("shutdownExit".equals(type)) {
                this.context.runInfo.exitCode = attrs.getInt("exitCode");
                this.context.runInfo.myExitStackTrace = (StackAttribute)attrs.findAttribute("stack");
                return null;
            }
            Event event = null;
            // The new thread's parent is whatever is open on the logging thread at this moment.
            // The record is stored under the new thread's id so findParentEvent can find it.
            // Unlike process records, it is not added to allEvents.
            if("threadStart".equals(type)) {
                Event parent = stack.isEmpty() ? null : ((StackEntry)stack.peek()).event;
                final int child = attrs.getInt("id");
                final ThreadStartEvent te = new ThreadStartEvent(timestamp, child, parent);
                te.threadId = threadId;
                this.context.threads.put(child, te);
                this.context.runInfo.putExtra(child, attrs.getString("name"));
                return te;
            }
            else if("processStart".equals(type)) {
                // A process record stays in processes until the exit line with the same pid
                // removes it.
                final StringArrayAttribute cmd = (StringArrayAttribute)attrs.getAttribute("cmd");
                Event parent = stack.isEmpty() ? null : ((StackEntry)stack.peek()).event;
                final int child = attrs.getInt("pid");
                final CommandProcessRecord rec2 = new CommandProcessRecord(timestamp, child, cmd.values, parent);
                rec2.threadId = threadId;
                this.context.processes.put(child, rec2);
                this.context.allEvents.add(rec2);
                return rec2;
            }
            else if("processExit".equals(type)) {
                // An exit for an unknown pid yields null, which handleEvent ignores. Removing the
                // record lets a reused pid start fresh.
                final int pid = attrs.getInt("pid");
                final int exitCode = attrs.getInt("exitCode");
                final CommandProcessRecord rec2 = this.context.processes.remove(pid);
                if(rec2 != null) {
                    rec2.extendEndTime(timestamp);
                    rec2.exitCode = exitCode;
                }
                return rec2;
            }
            else if("e".equals(tag) || "m".equals(tag)) {
                // The event is found by its id first, and otherwise by the top of this thread's
                // stack. An end line with neither is logged and dropped.
                final StackEntry top = (StackEntry)this.context.entriesById.get(id);
                StackEntry entry;
                if(top == null) {
                    if(stack.isEmpty()) {
                        Log.warn(this.describeLocation() + "; tag=" + tag + "; event stack is empty; type=" + type);
                        return null;
                    }
                    entry = (StackEntry)stack.peek();
                }
                else {
                    entry = top;
                }
                String tag2 = entry.tag;
                // The entry keeps the type its event was opened with. A different type here is
                // logged and ignored, except for a skipped testngMethod end, which is dropped
                // silently.
                if(!tag2.equals(type)) {
                    if("e".equals(tag) && type.equals("testngMethod") && "STATUS_SKIP".equals(attrs.findString("status"))) {
                        return null;
                    }
                    Log.info("warning: " + this.describeLocation() + ": tag=" + tag + ": event type mismatch: found " + tag2 + ", expected " + type);
                    return null;
                }
                event = entry.event;
                if("e".equals(tag)) {
                    // Removes the event from the stack of the thread that started it, which may
                    // differ from the thread of the end line.
                    Stack<StackEntry> removeFrom = this.context.stacks.get(event.threadId);
                    if(removeFrom != null) {
                        // Searching from the top removes only the nearest matching entry and
                        // leaves the rest of that stack in place.
                        for(int i = removeFrom.size() - 1; i >= 0; i--) {
                            if(removeFrom.get(i).event == event) {
                                removeFrom.remove(i);
                                break;
                            }
                        }
                    }
                    event.setEndTime(timestamp);
                    event.applyAttributes(attrs);
                }
                else {
                    // A modify line adds attributes but does not set the end time.
                    event.readAttributes(attrs);
                }
                if(error != null) {
                    event.setMyError(error);
                }
                return event;
            }
            else {
                // The remaining start and point lines are built by the first factory that knows
                // the type. An unknown type aborts the log with RepositoryStateException, and an
                // empty type makes an EmptyEvent.
                if(!"".equals(type)) {
                    for(EventFactory factory : EventReplayer.FACTORIES) {
                        event = factory.create(type, attrs, timestamp);
                        if(event != null) {
                            break;
                        }
                    }
                    if(event == null) {
                        throw new RepositoryStateException("unknown type: " + type);
                    }
                }
                else {
                    event = new EmptyEvent(timestamp);
                }
                // The parent is the innermost open event on the same thread.
                if(!stack.isEmpty()) {
                    event.parent = stack.peek().event;
                }
                // Only start lines are pushed, so a p event is never found by a stack lookup.
                if("s".equals(tag)) {
                    stack.push(new StackEntry(event, type, null));
                }
                event.threadId = threadId;
                this.context.allEvents.add(event);
                return event;
            }
        }
        Log.warn("Unknown tag; tag=" + tag);
        return null;
    }
    
    /**
     * Builds the "name (line)" prefix used in warning messages.
     */
    public String describeLocation() {
        final String d = this.context.logSource.getName3() + " (" + this.getLineCount() + ")";
        if(d != null) {
            return d;
        }
        throw new IllegalStateException("Method must not return null");
    }
}
