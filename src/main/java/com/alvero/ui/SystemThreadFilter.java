/*
 * Decides by thread name whether a thread belongs to the JVM or its tools. The check runs in three
 * steps: ProfileThread's internal-thread test, an exact-name set, then a list of name prefixes.
 * Subclasses add a state test through matchesState.
 */
package com.alvero.ui;

import com.alvero.snapshot.ProfileThread;

import java.util.Arrays;
import java.util.HashSet;

/**
 * System threads from JDK and extensions.
 */
public abstract class SystemThreadFilter {
	/**
	 * These names are matched exactly and case-sensitively, with no trimming.
	 */
	private static final HashSet<String> SYSTEM_THREAD_NAMES = new HashSet<>(Arrays.asList(new String[] {
			"Attach Listener", "AWT-Shutdown", "AWT-Windows", "AWT-XAWT", "DestroyJavaVM", "Finalizer", "Java2D Disposer", "JDWP Command Reader",
			"JDWP Event Helper Thread", "JDWP Transport Listener: dt_socket", "MarlinRenderer Disposer", "Monitor Ctrl-Break", "Reference Handler",
			"Signal Dispatcher", "TimerQueue",

			"Attach API initializer", "Attach API wait loop", "DestroyJavaVM helper thread", "file lock watchdog", "Finalizer thread",
			"MemoryPoolMXBean notification dispatcher", "SIGINT handler",

			"(Attach Listener)", "(OC Main Thread)", "(Sensor Event Thread)", "(Signal Handler)", "(VM Periodic Task)",

			"attached", "JFR request timer", "JMAPI event thread", "VM JFR Buffer Thread",

	}));

	/**
	 * Prefix matches catch names with variable suffixes. For example, any name that begins with
	 * "JMX " counts.
	 */
	private static final String[] SYSTEM_THREAD_PREFIXES = { "JMX ", "(Code Generation Thread", "(Code Optimization Thread" };

	/**
	 * Determines whether thread with given name is system thread.
	 *
	 * @param threadName
	 *            thread name
	 * @return true if system thread
	 */
	public static boolean isSystemThread(String threadName) {
		if (threadName == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// The first test that matches returns true, so the order of the tests does not change the
		// result.
		if (ProfileThread.isInternalThread(threadName)) {
			return true;
		} else if (SYSTEM_THREAD_NAMES.contains(threadName)) {
			return true;
		}
		for (String systemThreadPrefix : SYSTEM_THREAD_PREFIXES) {
			if (threadName.startsWith(systemThreadPrefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Implemented by subclasses to test a thread state mask.
	 */
	public abstract boolean matchesState(int stateMask);
}
