/*
 * Event for one process, identified by PID and command line. The command line is joined once into
 * label text at construction; reports list an exit code once one is set and then each argument on
 * its own line, and details render an icon followed by the arguments. Start time can only move
 * earlier and end time only later.
 */
package com.alvero.youmonitor.internal;

import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.util.ReportBuilder;
import com.alvero.util.StringUtils;
import com.alvero.util.Assertions;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.log.Build;

import javax.swing.Icon;

public class ProcessRecord extends Event {
	/**
	 * Loaded once and shared by every record.
	 */
	private static final Icon PROCESS_ICON = Icons.loadEntry("/process.png", "Process");

	public final String[] commandLine;

	public final int pid;

	/**
	 * Null until known; fillReport skips it while null.
	 */
	public Integer exitCode;

	private final String commandLineText;

	public ProcessRecord(long startTime, int pid, String[] commandLine) {
		super(startTime);
		if (commandLine == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		this.pid = pid;
		this.commandLine = commandLine;
		// Computed once, so later edits to the elements of the public array do not change the
		// label.
		this.commandLineText = Assertions.joinCommandLine(this.commandLine);
	}

	@Override
	public String getLabel() {
		final String s = "Process (PID=" + getPid() + ") " + commandLineText;
		if (s == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return s;
	}

	public int getPid() {
		return this.pid;
	}

	@Override
	public int getPid(Build build) {
		if (build == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		return getPid();
	}

	@Override
	public String describe() {
		final String s = "Process with PID=" + getPid();
		if (s == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return s;
	}

	@Override
	public void fillReport(ReportBuilder builder) {
		if (builder == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (exitCode != null) {
			builder.add("Exit code", Integer.toString(exitCode));
		}

		builder.add("Command line", StringUtils.join(commandLine, "\n", false));
	}

	@Override
	public void writeDetails(RichLabel store, Object sender) {
		if (store == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		store.appendIcon(PROCESS_ICON);
		store.appendSpacing(Spacing.small);
		for (int i = 0; i < commandLine.length; i++) {
			String s = commandLine[i];
			// The executable is styled differently from its arguments
			store.appendStyled(s, i == 0 ? StyledColor.primary : StyledColor.secondary);
			// Each argument, the last one included, is followed by a space.
			store.appendText(" ");
		}
	}

	public void setStartTimeIfEarlier(long t) {
		if (t < startTime) {
			startTime = t;
		}
	}

	/**
	 * End time never moves back: with an end of 100, extendUntil(80) keeps 100 and
	 * extendUntil(120) sets 120.
	 */
	public void extendUntil(long t) {
		setEndTime(Math.max(getEndTime(), t));
	}
}
