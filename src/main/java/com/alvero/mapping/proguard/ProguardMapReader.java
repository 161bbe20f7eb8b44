/*
 * Parses a text map in which each unindented "old -> new:" line starts a class and the indented
 * lines after it rename that class's fields and methods. Results come back in file order. current
 * carries the latest class to the member lines below it, and member lines that come before any
 * class line are skipped. Any non-empty line without "->" fails with IOException.
 */
package com.alvero.mapping.proguard;

import com.alvero.deobfuscator.ClassMapping;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class ProguardMapReader {
	private static final String ARROW = "->";

	private ProguardMapReader() {
	}

	public static ClassMapping[] read(File file) throws IOException {
		if (file == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		ArrayList<ClassMapping> classMappings = new ArrayList<>();

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
			String line;
			ClassMapping current = null;
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty())
					continue;
				int index = line.indexOf(ARROW);
				if (index == -1)
					throw new IOException("Illegal line: \"" + line + "\"");
				String oldName = line.substring(0, index).trim();
				String newName = line.substring(index + ARROW.length()).trim();
				if (!line.startsWith(" ")) {
					// class line: drop the trailing ':'
					newName = newName.substring(0, newName.length() - ":".length());
					current = new ClassMapping(oldName, newName);
					classMappings.add(current);
				} else {
					// The whole line is tested, so a '(' anywhere, even after the arrow, makes it
					// a method line.
					if (line.contains("(")) {
						if (current == null)
							continue;
						int signatureIndex = oldName.indexOf('(');
						// The name sits between the first space and '('. For "void run(int)", this
						// gives "run", and with no space, indexOf's -1 plus 1 starts at 0.
						String methodName = oldName.substring(oldName.indexOf(' ') + 1, signatureIndex);
						if (methodName.contains(".")) {
							Log.info("warning: ProGuard: ignoring " + line);
							continue;
						}

						// keep the parameter list, cut off anything after ':'
						String signature = StringUtils.substringBefore(oldName.substring(signatureIndex), ':');
						current.addMethodMapping(methodName, signature, newName);
					} else {
						// Field
						if (current == null)
							continue;
						// The type is dropped: "int count" becomes "count".
						oldName = oldName.substring(oldName.indexOf(' ') + 1);
						current.addFieldMapping(oldName, newName);
					}
				}
			}
		}

		ClassMapping[] keys = ClassMapping.toArray(classMappings);
		return keys;
	}
}
