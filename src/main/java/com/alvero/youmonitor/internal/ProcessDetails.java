/*
 * Full record of a monitored Java process, joining host, process and JVM attributes, each named by
 * a Rule entry. The base record takes its PID and command line from the process attributes.
 * fillReport extends the base report with environment variables, system properties sorted by key,
 * and the exit stack trace when one is set, each under its own separator. Integer-keyed extra
 * strings can be stored and read back.
 */
package com.alvero.youmonitor.internal;

import com.alvero.util.collections.IntMap;
import com.alvero.util.ReportBuilder;
import com.alvero.util.StringUtils;
import com.alvero.util.Assertions;
import com.alvero.youmonitor.AttributeParser.Rule;
import com.alvero.youmonitor.AttributeParser.Rules;
import com.alvero.youmonitor.attributes.StackAttribute;

import java.util.HashMap;

@Rules(
	{@Rule(name = "process", type = ProcessAttributes.class),
	 @Rule(name = "java", type = JavaAttributes.class),
	 @Rule(name = "system", type = HostInfo.class),})
public class ProcessDetails extends ProcessRecord {
	private final ProcessAttributes processAttributes;
	private final JavaAttributes javaAttributes;
	public final HostInfo hostInfo;

	// Extra strings keyed by integer id, filled through putExtra, which rejects null values.
	private final IntMap<String> extras = new IntMap<>(5, 0.9f);
	// Set from outside this class; fillReport shows it only when it is non-null and has at least
	// one frame.
	public StackAttribute myExitStackTrace;

	public ProcessDetails(long startTime, HostInfo hostInfo,
						  ProcessAttributes processAttributes,
						  JavaAttributes javaAttributes) {
		super(startTime, processAttributes.pid, processAttributes.cmd.values);
		if (hostInfo == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		if (processAttributes == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		if (javaAttributes == null) {
			throw new IllegalArgumentException("Parameter 4 must not be null");
		}
		this.hostInfo = hostInfo;
		this.processAttributes = processAttributes;
		this.javaAttributes = javaAttributes;
	}

	public String getExtra(int id) {
		return extras.get(id);
	}

	public void putExtra(int id, String value) {
		if (value == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		extras.put(id, value);
	}

	@Override
	public void fillReport(ReportBuilder builder) {
		if (builder == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		super.fillReport(builder);

		// Environment entries appear in HashMap iteration order, unlike the sorted system
		// properties below.
		final HashMap<String, String> environment = getEnvironment();
		if (!environment.isEmpty()) {
			builder.addSeparator();
			builder.add("Environment variables", "");
			environment.forEach((key, value) -> {
				// Null keys or values are printed as the text null.
				builder.add(StringUtils.orDefault(key, "null"), StringUtils.orDefault(value, "null"));
			});
		}

		final HashMap<String, String> systemProperties = getSystemProperties();
		if (!systemProperties.isEmpty()) {
			builder.addSeparator();
			builder.add("System  properties", "");
			// Sorted by key with Assertions.compare, so the property list comes out in key order
			// rather than hash order.
			systemProperties.entrySet().stream()
				.sorted((e1, e2) -> Assertions.compare(e1.getKey(), e2.getKey()))
				.forEach(kv -> {
					builder.add(StringUtils.orDefault(kv.getKey(), "null"), StringUtils.orDefault(kv.getValue(), "null"));
				});
		}

		if (myExitStackTrace != null && myExitStackTrace.frames.length > 0) {
			builder.addSeparator();
			StringBuilder s = new StringBuilder();
			// The trace text is built first, then added as a single report entry.
			myExitStackTrace.appendTo(s);
			builder.add("Exited at", s.toString());
		}
	}

	public HashMap<String, String> getEnvironment() {
		// Returns the attribute's own map, not a copy, so changes made by callers show in later
		// reports.
		final HashMap<String, String> map = processAttributes.environment.map;
		if (map == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return map;
	}

	public HashMap<String, String> getSystemProperties() {
		final HashMap<String, String> map = javaAttributes.properties.map;
		if (map == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return map;
	}
}
