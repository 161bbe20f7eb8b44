/*
 * Static view of the UI's command-line arguments. Named values come from "-key=value" arguments,
 * with an environment variable as fallback. Mode switches count only when they are the first
 * argument. args must be set before any getter runs.
 */
package com.alvero.setup;

import com.alvero.runtime.Quoter;
import com.alvero.util.StringUtils;

import java.io.File;
import java.util.Locale;

public final class LaunchOptions {
	/**
	 * Must be non-null before any getter is called, since every one of them reads it.
	 */
	public static String[] args;
	public static File settingsFile;
	public static boolean flag;

	/**
	 * -1 is the default passed to parseInt for a missing or unparsable value; the port and session
	 * getters work the same way.
	 */
	public static int getIdePort() {
		return StringUtils.parseInt(getArgValue("-ideport"), -1);
	}

	public static int getAgentPort() {
		return StringUtils.parseInt(getArgValue("-agentport"), -1);
	}

	public static long getSessionId() {
		return StringUtils.parseLong(getArgValue("-sessionid"), -1L);
	}

	public static String getSnapshotDir() {
		return StringUtils.emptyToNull(Quoter.unquote(getArgValue("-snapshotdir")));
	}

	/**
	 * Unlike the other getters, this takes the value from the next argument: "-open x" gives "x",
	 * and a trailing "-open" gives null.
	 */
	public static String getOpenFile() {
		for (int i = 0; i < args.length - 1; i++) {
			if ("-open".equals(args[i])) {
				return args[i + 1];
			}
		}
		return null;
	}

	/**
	 * The first "key=" argument wins. Otherwise the environment variable "Y_UI_" plus the key,
	 * upper-cased with '-' turned into '_', is read, e.g. "-ideport" reads Y_UI__IDEPORT. An unset
	 * variable yields "" rather than null.
	 */
	private static String getArgValue(String key) {
		if (key == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		String prefix = key + "=";
		for (String arg : args) {
			if (arg.startsWith(prefix)) {
				String s = arg.substring(prefix.length());
				if (s != null) {
					return s;
				}
				throw new IllegalStateException("Method must not return null");
			}
		}
		String envValue = StringUtils.nullToEmpty(System.getenv("Y_UI_" + key.replace('-', '_').toUpperCase(Locale.ROOT)));
		if (envValue != null) {
			return envValue;
		}
		throw new IllegalStateException("Method must not return null");
	}

	/**
	 * Matches args[0] only; an empty argument array gives false.
	 */
	private static boolean isFirstArg(String arg) {
		if (arg == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		return args.length > 0 && arg.equals(args[0]);
	}

	public static boolean isDisabled() {
		return false;
	}

	public static boolean isIntegrate() {
		return isFirstArg("-integrate");
	}

	public static boolean isAttach() {
		return isFirstArg("-attach");
	}

	public static boolean isReuse() {
		return isFirstArg("-reuse");
	}

	public static boolean isSnapshotToHprof() {
		return isFirstArg("-snapshot2hprof");
	}

	public static boolean isExtractPerformanceSnapshot() {
		return isFirstArg("-extract-performance-snapshot");
	}

	public static boolean isExport() {
		return isFirstArg("-export");
	}
}
