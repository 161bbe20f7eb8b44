/*
 * Attribute with process facts: command line, PID, environment variables and user name. create
 * fills it from Attributes by key, and ProcessDetails takes its pid and command values for the
 * base record.
 */
package com.alvero.youmonitor.internal;

import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.MapAttribute;
import com.alvero.youmonitor.attributes.StringArrayAttribute;

public class ProcessAttributes implements Attribute {
	public final StringArrayAttribute cmd;
	public final int pid;
	public final MapAttribute environment;
	public final String user;

	/**
	 * pid is an unchecked primitive; the three object arguments must be non-null.
	 */
	public ProcessAttributes(StringArrayAttribute cmd, int pid, MapAttribute environment, String user) {
		if (cmd == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (environment == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		if (user == null) {
			throw new IllegalArgumentException("Parameter 4 must not be null");
		}
		this.cmd = cmd;
		this.pid = pid;
		this.environment = environment;
		this.user = user;
	}

	public static ProcessAttributes create(Attributes attributes) {
		if (attributes == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// The casts of cmd and environment throw ClassCastException on a value of another type; a
		// null passes the cast and fails in the constructor.
		final ProcessAttributes processAttributes = new ProcessAttributes((StringArrayAttribute)attributes.getAttribute("cmd"), attributes.getInt("pid"),
			(MapAttribute)attributes.getAttribute("environment"), attributes.getString("user"));

		if (processAttributes == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return processAttributes;
	}
}
