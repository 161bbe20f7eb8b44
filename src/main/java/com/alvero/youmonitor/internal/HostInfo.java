/*
 * Host description attribute, normally built by create from parsed attributes keyed hostName,
 * hostId, os, osVersion, arch and cpuCount. Identity rests on hostId alone, since equals and
 * hashCode read nothing else, so hosts with equal ids but different names or CPU counts are equal.
 * Getters replace an empty host name and a non-positive CPU count with usable defaults.
 */
package com.alvero.youmonitor.internal;

import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.attributes.Attribute;

import java.util.Objects;

public class HostInfo implements Attribute {
	public final String os;
	public final String osVersion;
	public final String arch;
	public final String hostId;
	private final String hostName;
	private final int cpuCount;

	/**
	 * All strings must be non-null; cpuCount is stored as given, even when zero or negative.
	 */
	public HostInfo(String hostName, String hostId, String os, String osVersion, String arch, int cpuCount) {
		if (hostName == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (hostId == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		if (os == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		if (osVersion == null) {
			throw new IllegalArgumentException("Parameter 4 must not be null");
		}
		if (arch == null) {
			throw new IllegalArgumentException("Parameter 5 must not be null");
		}
		this.hostName = hostName;
		this.hostId = hostId;
		this.os = os;
		this.osVersion = osVersion;
		this.arch = arch;
		this.cpuCount = cpuCount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Requires an exact class match, so a subclass instance never equals a plain HostInfo.
		if (o == null || this.getClass() != o.getClass()) {
			return false;
		}

		final HostInfo hostInfo = (HostInfo)o;
		return Objects.equals(hostId, hostInfo.hostId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(hostId);
	}

	public static HostInfo create(Attributes attributes) {
		if (attributes == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// A null from any getString lookup makes the constructor throw IllegalArgumentException
		// naming that parameter's position.
		final HostInfo hostInfo = new HostInfo(attributes.getString("hostName"), attributes.getString("hostId"),
			attributes.getString("os"), attributes.getString("osVersion"), attributes.getString("arch"), attributes.getInt("cpuCount"));

		if (hostInfo == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return hostInfo;
	}

	public String getHostName() {
		final String s = hostName.isEmpty() ? "Host-1" : hostName;
		if (s == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return s;
	}

	public int getCpuCount() {
		// Floors the count at one: a stored 0 or -2 yields 1, while a stored 8 yields 8.
		return Math.max(1, cpuCount);
	}
}
