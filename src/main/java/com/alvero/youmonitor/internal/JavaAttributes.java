/*
 * Attribute holding the JVM side of a monitored process: agent version, VM arguments, system
 * properties and three class paths. create reads each by key from an Attributes source, and
 * ProcessDetails later reads its properties map for reports.
 */
package com.alvero.youmonitor.internal;

import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.MapAttribute;
import com.alvero.youmonitor.attributes.StringArrayAttribute;

public class JavaAttributes implements Attribute {
	public final String agentVersion;
	public final StringArrayAttribute vmArguments;
	public final MapAttribute properties;
	public final String classpath;
	public final String systemClasspath;
	public final String bootClasspath;

	/**
	 * Every argument is required; a null throws IllegalArgumentException naming its one-based
	 * position, checked in parameter order.
	 */
	public JavaAttributes(String agentVersion, StringArrayAttribute vmArguments,
						   MapAttribute properties, String classpath,
						   String systemClasspath, String bootClasspath) {
		if (agentVersion == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (vmArguments == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		if (properties == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		if (classpath == null) {
			throw new IllegalArgumentException("Parameter 4 must not be null");
		}
		if (systemClasspath == null) {
			throw new IllegalArgumentException("Parameter 5 must not be null");
		}
		if (bootClasspath == null) {
			throw new IllegalArgumentException("Parameter 6 must not be null");
		}
		this.agentVersion = agentVersion;
		this.vmArguments = vmArguments;
		this.properties = properties;
		this.classpath = classpath;
		this.systemClasspath = systemClasspath;
		this.bootClasspath = bootClasspath;
	}

	public static JavaAttributes create(Attributes attributes) {
		if (attributes == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// vmArguments and properties are cast from generic attributes, so a stored value of
		// another type throws ClassCastException, while a null value passes the cast and is
		// rejected by the constructor.
		final JavaAttributes javaAttributes = new JavaAttributes(attributes.getString("agentVersion"),
			(StringArrayAttribute)attributes.getAttribute("vmArguments"),
			(MapAttribute)attributes.getAttribute("properties"), attributes.getString("classpath"),
			attributes.getString("systemClasspath"), attributes.getString("bootClasspath"));
		if (javaAttributes == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return javaAttributes;
	}
}
