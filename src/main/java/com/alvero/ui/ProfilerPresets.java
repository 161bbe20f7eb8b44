/*
 * Supplies the text of two settings files, plus canned presets for them. getSettings reads
 * ProfilerConfig.tracingFile, falls back to WALLTIME_ADAPTIVE, and strips filter lines and their
 * header comments. getRuntimeSettings reads ProfilerConfig.samplingFile and falls back to
 * DEFAULT_SETTINGS. saveUserSettings and saveDefaultSettings write the same two files back,
 * creating ProfilerConfig.yjpDir first. Presets are newline-terminated key=value lines, with a
 * blank line between groups.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils2;

import java.io.File;
import java.io.IOException;

public class ProfilerPresets {
	/**
	 * Single wildcard walltime line, used by WALLTIME_ADAPTIVE.
	 */
	private static final String WALLTIME_ALL = "walltime=*\n";
	/**
	 * One walltime line per method, written as class, " : ", then signature; Thread.sleep uses *
	 * for its parameter list.
	 */
	private static final String WALLTIME_METHODS =
			"walltime=java.io.RandomAccessFile : readBytes(byte[], int, int)\n" +
					"walltime=java.io.RandomAccessFile : read()\n" +
					"walltime=java.io.RandomAccessFile : write(int)\n" +
					"walltime=java.io.RandomAccessFile : writeBytes(byte[], int, int)\n" +
					"walltime=java.net.SocketInputStream : socketRead0(java.io.FileDescriptor, byte[], int, int, int)\n" +
					"walltime=java.net.SocketOutputStream : socketWrite0(java.io.FileDescriptor, byte[], int, int)\n" +
					"walltime=java.lang.Thread : sleep(*)\n";

	private static final String SAMPLING_PERIOD = "sampling_period_ms=20\n";

	/**
	 * Seven walltime lines, an empty line, then the sampling period line.
	 */
	public static final String DEFAULT_SETTINGS = WALLTIME_METHODS + "\n" + SAMPLING_PERIOD;

	/**
	 * Same layout as DEFAULT_SETTINGS but with the single wildcard walltime line.
	 */
	public static final String WALLTIME_SAMPLING = "walltime=*\n" + "\n" + SAMPLING_PERIOD;

	private static final String ADAPTIVE_SETTINGS = "adaptive=true\n" +
			"adaptive_min_method_invocation_count=20000\n" +
			"adaptive_max_average_method_time_ns=1000\n" +
			"adaptive_min_method_time_percent=0.1\n";

	/**
	 * Fallback for getSettings when the tracing file cannot be read.
	 */
	public static final String WALLTIME_ADAPTIVE = WALLTIME_ALL + "\n" + ADAPTIVE_SETTINGS;

	public static final String FULL_PRESET = WALLTIME_METHODS + "\n" + ADAPTIVE_SETTINGS;

	public static String getSettings() {
		final String settings = readOrDefault(ProfilerConfig.tracingFile, WALLTIME_ADAPTIVE);

		// Text with no "filter=" anywhere is returned as read; otherwise only lines that start
		// with it, or with one of the two header comments, are dropped.
		if (!settings.contains("filter=")) {
			if (settings != null) {
				return settings;
			}
		} else {
			final StringBuilder sb = new StringBuilder();

			// Each kept line gets "\n" again, so "walltime=*\nfilter=a\n" yields "walltime=*\n";
			// split drops trailing empty strings, so trailing blank lines are lost while inner
			// ones stay.
			for (String line : settings.split("\n")) {
				if (!line.startsWith("filter=") &&
						!line.startsWith("# The following filter(s) will be applied in runtime.") &&
						!line.startsWith("# Don't edit the text below: use \"Settings | Filters\" instead.")) {
					sb.append(line);
					sb.append("\n");
				}
			}

			final String filtered = sb.toString();

			if (filtered != null) {
				return filtered;
			}
		}
		throw new IllegalStateException("Method must not return null");
	}

	/**
	 * DEFAULT_SETTINGS is returned when the sampling file cannot be read.
	 */
	public static String getRuntimeSettings() {
		final String result = readOrDefault(ProfilerConfig.samplingFile, DEFAULT_SETTINGS);
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	private static String readOrDefault(final File file, final String defaultValue) {
		if (file == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (defaultValue == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		// Only an IOException selects the default; a null result from readFileTextNormalized ends
		// in IllegalStateException instead.
		try {
			final String result = FileUtils2.readFileTextNormalized(file);
			if (result != null) {
				return result;
			}
		} catch (final IOException ignored) {
			if (defaultValue != null) {
				return defaultValue;
			}
		}
		throw new IllegalStateException("Method must not return null");
	}

	public static void saveUserSettings(final String text) {
		if (text == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// User settings go to the tracing file that getSettings reads.
		ProfilerPresets.writeFile(text, ProfilerConfig.tracingFile);
	}

	public static void saveDefaultSettings(final String text) {
		if (text == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// Default settings go to the sampling file that getRuntimeSettings reads.
		ProfilerPresets.writeFile(text, ProfilerConfig.samplingFile);
	}

	private static void writeFile(final String text, final File file) {
		if (text == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (file == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		// yjpDir is created before every write, whichever directory file lies in.
		FileUtils2.makeDirectories(ProfilerConfig.yjpDir);
		try {
			FileUtils2.writeTextLines(file,
					text);
		} catch (final IOException e) {
			// Rethrown as the unchecked CleanupException with the absolute path, so callers need
			// no throws clause.
			throw new CleanupException("Cannot write " + file.getAbsoluteFile(), e);
		}
	}
}
