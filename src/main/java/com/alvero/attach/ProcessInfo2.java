/*
 * Holds what is known about one local process: pid, bitness, host id, owner, a session ProcessInfo
 * and the agent's port info. It also holds CPU sampling fields that ProcessCpuCollector fills in
 * after construction. Fields marked with SerializedName are written under those keys by Gson,
 * while rank is transient and left out. agentInfo and the CPU fields can change after
 * construction; the identity fields cannot.
 */
package com.alvero.attach;

import com.google.gson.annotations.SerializedName;
import com.alvero.Natives;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.Bitness;
import com.alvero.util.StringUtils;

public class ProcessInfo2 {
    /**
     * Takes every value from the caller; only user may be null, and getUser shows it as
     * "<unknown>".
     */
    public ProcessInfo2(int pid, String hostId, ProcessInfo session, String user, Bitness bitness, PortInfo agentInfo) {
        if (hostId == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (session == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        if (bitness == null) throw new IllegalArgumentException("Parameter 5 must not be null");
        if (agentInfo == null) throw new IllegalArgumentException("Parameter 6 must not be null");

        this.pid = pid;
        this.hostId = hostId;
        this.session = session;
        this.user = user;
        this.bitness = bitness;
        this.agentInfo = agentInfo;
    }

    public ProcessInfo2(int pid, ProcessInfo session) {
        if (session == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        this.pid = pid;
        this.session = session;
        // Bitness, owner and host id are looked up from the pid through native calls when the
        // object is built. agentInfo starts as a PortInfo on port 0, which collect replaces
        // through setAgentInfo when a marker shows a positive port.
        this.bitness = AgentLocator.getArchitecture(pid);
        this.user = Natives.getProcessOwner(pid);
        this.agentInfo = new PortInfo(0);
        this.hostId = Natives.getHostId();
    }

    public String getUser() {
        // A null user is reported as "<unknown>".
        String x = StringUtils.orDefault(user, "<unknown>");
        if (x == null) throw new IllegalStateException("Method must not return null");
        return x;
    }

    public int getPid() {
        return pid;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getHostId() {
        String x = hostId;
        if (x == null) throw new IllegalStateException("Method must not return null");
        return x;
    }

    @SuppressWarnings("unused")
    public boolean isAgentActive() {
        // Decided by the PortInfo; entries built with port 0 keep that until setAgentInfo is
        // called.
        return agentInfo.hasPort();
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getAgentVersion() {
        return agentInfo.port;
    }

    public void setAgentInfo(PortInfo portInfo) {
        if (portInfo == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.agentInfo = portInfo;
    }

    @SuppressWarnings("UnusedDeclaration")
    public PortInfo getAgentInfo() {
        PortInfo x = agentInfo;
        if (x == null) throw new IllegalStateException("Method must not return null");
        return x;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getSessionName() {
        return session.commandLine;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getSessionDesc() {
        return session.displayName;
    }

    @SerializedName("pid") public final int pid;
    @SuppressWarnings("UnusedDeclaration")
    @SerializedName("bitness") public final Bitness bitness;
    @SerializedName("hostId") private final String hostId;
    @SerializedName("agentInfo") private PortInfo agentInfo;
    @SerializedName("user") public final String user;
    @SerializedName("session") public final ProcessInfo session;

    /**
     * Stays -1 until a collector sets it, which is how a process with no CPU reading shows up.
     * timeNs is the moment of that reading, and cpuCount defaults to 1.
     */
    @SerializedName("cpuTimeNs") private long cpuTimeNs = -1;
    @SerializedName("timeNs") private long timeNs;
    @SerializedName("cpuCount") private int cpuCount = 1;
    /**
     * Defaults to -1 and is transient, so Gson leaves it out.
     */
    private transient int rank = -1;

    public long getCpuTimeNs() {
        return cpuTimeNs;
    }

    public void setCpuTimeNs(long cpuTimeNs) {
        this.cpuTimeNs = cpuTimeNs;
    }

    public long getTimeNs() {
        return timeNs;
    }

    public void setTimeNs(long timeNs) {
        this.timeNs = timeNs;
    }

    public int getCpuCount() {
        return cpuCount;
    }

    public void setCpuCount(int cpuCount) {
        this.cpuCount = cpuCount;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
