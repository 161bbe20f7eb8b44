/*
 * Process record for a command line, linked to a parent event; its Rule annotation names a cmd
 * attribute of string-array type.
 */
package com.alvero.youmonitor.internal;

import com.alvero.youmonitor.AttributeParser.Rule;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.attributes.StringArrayAttribute;

@Rule(name = "cmd", type = StringArrayAttribute.class)
public class CommandProcessRecord extends ProcessRecord {
	public CommandProcessRecord(long startTime, int pid, String[] commandLine, Event parent) {
		super(startTime, pid, commandLine);
		if (commandLine == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		// The parent is stored without a null check, so it may be null.
		this.parent = parent;
	}
}
