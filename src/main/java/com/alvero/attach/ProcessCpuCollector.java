/*
 * Lists local processes that carry an attach marker and records CPU usage for each of them.
 * collect asks the subclass for a starting pid map, then folds in every marker with a positive
 * port. Next it stamps CPU time, a timestamp and the CPU count on each entry. On macOS
 * (usePsCommand) the values come from one ps run parsed by parseCpuTimeNs; elsewhere they come
 * from native calls per process. When the marker listing returns null, the public unsupported flag
 * is set and the rest still runs on the subclass's entries.
 */
package com.alvero.attach;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.setup.ProcessCommand;
import com.alvero.setup.ProcessResult;
import com.alvero.util.AttachMarker;
import com.alvero.util.StringUtils;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public abstract class ProcessCpuCollector {
    /**
     * Fixed once at class load from the platform flag; it picks between the ps path and the native
     * path for every collect call.
     */
    private static final boolean usePsCommand = ProfilerConfig.isMacOs;

    public boolean isUnsupported() {
        return unsupported;
    }

    /**
     * Called once at the start of each collect; entries it returns are kept and enriched with
     * agent and CPU data. Each call needs a new map, because collect adds to it.
     */
    protected abstract HashMap<Integer, ProcessInfo2> newProcessMap();

    public final List<ProcessInfo2> collect() {
        HashMap<Integer, ProcessInfo2> pids = newProcessMap();

        {
            // A null result, not an empty array, is what marks marker listing as unsupported; an
            // empty array just adds no agents.
            AttachMarker[] active = AttachMarker.listMarkers(1);
            if (active == null) {
                unsupported = true;
            } else {
                for (AttachMarker am : active) {
                    // Markers without a positive port are ignored. A pid already in the map keeps
                    // its entry and only gets its agent info replaced. A new pid gets an entry
                    // whose ProcessInfo has an empty second argument.
                    if (am.port > 0) {
                        PortInfo portInfo = new PortInfo(am.port);
                        int pid = am.pid;
                        ProcessInfo2 pi = pids.get(pid);
                        if (pi == null) {
                            pi = new ProcessInfo2(pid, new ProcessInfo(pid, ""));
                            pids.put(pid, pi);
                        }
                        pi.setAgentInfo(portInfo);
                    }
                }
            }
        }

        List<ProcessInfo2> processList = new ArrayList<>(pids.values());

        // Both paths change the list in place; the same list is returned.
        if (usePsCommand) {
            applyPsCpuTimes(processList);
        } else {
            applyNativeCpuTimes(processList);
        }
        return processList;
    }

    private void applyNativeCpuTimes(Collection<ProcessInfo2> processList) {
        if (processList == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // Computed once per call and copied onto each process.
        final int cpuCount = getCpuCount();
        for (ProcessInfo2 p : processList) {
            p.setCpuTimeNs(Natives.getOtherProcessCpuTimeNs(p.pid));
            // Each process gets its own timestamp, read just after its CPU time, so the pair stays
            // close together.
            p.setTimeNs(Natives.getTimeNsForTracing());
            p.setCpuCount(cpuCount);
        }
    }

    private void applyPsCpuTimes(Collection<ProcessInfo2> processList) {
        if (processList == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // Runs ps once for all processes. The single timestamp taken afterwards is shared by every
        // process updated from this output.
        final ProcessResult cpuTimes = new ProcessCommand("ps", "-Ao", "pid,cputime").executeSafely();
        final long timeNs = Natives.getTimeNsForTracing();
        final HashMap<Integer, Long> cpuTimeNsMap = new HashMap<>();
        for (String line : cpuTimes.stdout) {
            // Each line is split into a pid token and a cputime token. A line whose first token
            // doesn't parse to an Integer (parseInteger yields null), has no second token, or has
            // a cputime that parses to -1 adds nothing to the map.
            final StringTokenizer st = new StringTokenizer(line.trim(), " \t", false);
            if (st.hasMoreElements()) {
                final Integer pid = StringUtils.parseInteger(st.nextToken());
                if (pid != null && st.hasMoreElements()) {
                    final long ns = parseCpuTimeNs(st.nextToken());
                    if (ns >= 0) {
                        cpuTimeNsMap.put(pid, ns);
                    }
                }
            }
        }

        final int cpuCount = getCpuCount();
        for (ProcessInfo2 p : processList) {
            // Processes missing from the ps output keep their earlier values, so cpuTimeNs stays
            // at the -1 default set in ProcessInfo2.
            final Long v = cpuTimeNsMap.get(p.pid);
            if (v != null) {
                p.setCpuTimeNs(v);
                p.setTimeNs(timeNs);
                p.setCpuCount(cpuCount);
            }
        }
    }

    public static int getCpuCount() {
        try {
            // Never below 1, and any Throwable from the MXBean also falls back to 1, so callers
            // can divide by the result.
            return Math.max(ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors(), 1);
        } catch (Throwable e) {
            return 1;
        }
    }

    // Parses the "ps" cputime format [days-][[hours:]minutes:]seconds[.fraction] into nanoseconds, -1 if malformed
    public static long parseCpuTimeNs(String cpuTime) {
        if (cpuTime == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        try {
            int days = 0;
            int hours, minutes, seconds, millis;
            {
                String secondsString = cpuTime;
                {
                    // The text before the first '-' is the days field. A leading '-' leaves an
                    // empty days string, which throws NumberFormatException and ends in -1.
                    int ix = secondsString.indexOf('-');
                    if (ix != -1) {
                        days = Integer.parseInt(secondsString.substring(0, ix));
                        secondsString = secondsString.substring(ix + 1);
                    }
                }

                {
                    int ix = secondsString.indexOf('.');
                    if (ix != -1) {
                        String mills = secondsString.substring(ix + 1);
                        int multiplier;
                        // The fraction is scaled to milliseconds by its digit count: "5" gives
                        // 500, "05" gives 50 and "005" gives 5. An empty fraction, or one with
                        // more than three digits, returns -1.
                        switch (mills.length()) {
                            case 1:
                                multiplier = 100;
                                break;
                            case 2:
                                multiplier = 10;
                                break;
                            case 3:
                                multiplier = 1;
                                break;
                            default:
                                return -1;
                        }
                        millis = Integer.parseInt(mills) * multiplier;
                        secondsString = secondsString.substring(0, ix);
                    } else {
                        millis = 0;
                    }
                }

                String minutesString;
                {
                    // Fields are taken right to left: the last ':' splits off seconds, and the
                    // next one (in minutesString) splits off hours from minutes. A third colon
                    // makes the hours text non-numeric, so it throws and ends in -1.
                    int ix = secondsString.lastIndexOf(':');
                    if (ix == -1) {
                        seconds = Integer.parseInt(secondsString);
                        minutesString = "";
                    } else {
                        seconds = Integer.parseInt(secondsString.substring(ix + 1));
                        minutesString = secondsString.substring(0, ix);
                    }
                }

                String hoursString;
                int hoursIx = minutesString.lastIndexOf(':');
                if (hoursIx == -1) {
                    hours = 0;
                    hoursString = minutesString;
                } else {
                    hours = Integer.parseInt(minutesString.substring(0, hoursIx));
                    hoursString = minutesString.substring(hoursIx + 1);
                }

                // A colon with nothing after it in the minutes position, as in "1::05", returns
                // -1; with no colon at all, minutes default to 0.
                if (hoursString.isEmpty()) {
                    if (hoursIx != -1) {
                        return -1;
                    }
                    minutes = 0;
                } else {
                    minutes = Integer.parseInt(hoursString);
                }

                // parseInt accepts a sign, so a part like "-5" parses; this check turns any
                // negative part into -1.
                if (millis < 0 || seconds < 0 || minutes < 0 || hours < 0 || days < 0) {
                    return -1;
                }

            }

            // Worked example for "1-02:03:04.5": days 1, hours 2, minutes 3, seconds 4, millis 500
            // gives 93784 s and 500 ms, so 93,784,500,000,000 ns. The arithmetic is done in long
            // from the first multiply on.
            return ((((((long) days * 24 + hours) * 60 + minutes) * 60 + seconds) * 1000 + millis) * 1000 * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    boolean unsupported;
}
