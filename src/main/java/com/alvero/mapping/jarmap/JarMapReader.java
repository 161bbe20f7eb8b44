/*
 * Reads a line-based map with .package_map, .repackage_map, .class_map, .field_map and .method_map
 * directives and returns ClassMappings. The constructor makes two passes over the lines. The first
 * pass fills packageMap, and class_map lines go into the same table. The second pass builds class
 * mappings, which remapName renames prefix by prefix, and attaches fields and methods to the owner
 * that classFor finds. The first pass must finish before the second, because remapName reads
 * packageMap for every prefix. Lines with any other prefix are ignored.
 */
package com.alvero.mapping.jarmap;

import com.alvero.deobfuscator.ClassMapping;
import com.alvero.snapshot.MethodProbe;
import com.alvero.util.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public final class JarMapReader {
	/**
	 * Keys are slash-separated old names. Each value replaces only the last segment of its key,
	 * because remapName rebuilds the prefixes itself.
	 */
	private final HashMap<String, String> packageMap;
	/**
	 * Keyed by dotted original class name; classFor and the class_map branch both use this form,
	 * so members and classes meet under the same key.
	 */
	private final HashMap<String, ClassMapping> classes;

	private JarMapReader(File file) throws FileNotFoundException {
		if (file == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		packageMap = new HashMap<>();
		classes = new HashMap<>();
		String[] lines = FileUtils2.readLines(file);
		// first pass: collect package maps
		for (String line : lines) {
			if (line.startsWith(".package_map ")) {
				addPackageMapping(line.substring(".package_map ".length()));
			} else if (line.startsWith(".repackage_map ")) {
				addRepackageMapping(line.substring(".repackage_map ".length()));
			} else if (line.startsWith(".class_map ")) {
				addPackageMapping(line.substring(".class_map ".length()));
			}
		}

		// second pass: collect maps
		for (String line : lines) {
			if (line.startsWith(".class_map ")) {
				String oldName = firstToken(line.substring(".class_map ".length()));
				if (oldName == null)
					continue;
				ClassMapping classMapping = new ClassMapping(oldName.replace('/', '.'),
						stripLeadingDots(remapName(oldName).replace('/', '.')));
				classes.put(classMapping.getOriginalName(), classMapping);
			} else if (line.startsWith(".field_map ")) {
				ClassMapping classMapping = classFor(line.substring(".field_map ".length()));
				addFieldMapping(line.substring(".field_map ".length()), classMapping);
			} else if (line.startsWith(".method_map ")) {
				ClassMapping classMapping = classFor(line.substring(".method_map ".length()));
				addMethodMapping(line.substring(".method_map ".length()), classMapping);
			}
		}
	}

	private ClassMapping classFor(String line) {
		if (line == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		String old = packageOfClass(line);
		// A member whose class had no .class_map line gets an identity mapping, created on demand,
		// so its member mappings still have a home.
		return classes.computeIfAbsent(old, n -> new ClassMapping(n, n));
	}

	public static ClassMapping[] read(File file) throws FileNotFoundException {
		if (file == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		// Values come from a HashMap, so the order of the returned array is unspecified.
		return ClassMapping.toArray(new JarMapReader(file).classes.values());
	}

	private String remapName(String name) {
		if (name == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		// The separator is whichever of '$' or '/' appears last, so nested class names are split
		// at '$' just as package names are split at '/'.
		int lastIdx = Math.max(name.lastIndexOf('$'), name.lastIndexOf('/'));
		String m = packageMap.get(name);
		if (m == null) {
			// A name absent from the map is returned whole; its prefixes are not remapped even if
			// they have entries.
			return name;
		}
		if (lastIdx == -1) {
			return m;
		}
		return remapName(name.substring(0, lastIdx)) + name.charAt(lastIdx) + m;
	}

	private static String stripLeadingDots(String m1) {
		String m = m1;
		while (m.startsWith(".")) {
			m = m.substring(1);
		}
		if (m == null)
			throw new IllegalStateException("Method must not return null");
		return m;
	}

	private void addPackageMapping(String line) {
		if (line == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		int idx = line.indexOf(' ');
		if (idx == -1)
			return;
		String oldPackage = line.substring(0, idx);
		String newPackage = line.substring(idx + 1);
		packageMap.put(oldPackage, newPackage);
	}

	private void addRepackageMapping(String line) {
		if (line == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		int idx = line.indexOf(' ');
		if (idx == -1)
			return;
		String oldPackage = line.substring(0, idx);
		String newPackage = line.substring(idx + 1);
		// Each prefix ending just before a slash is mapped to an empty string. For "a/b z", "a"
		// maps to "". Those empty segments are why stripLeadingDots exists.
		for (int i = 0; (i = line.indexOf('/', i)) != -1; i++) {
			packageMap.put(line.substring(0, i), "");
		}
		packageMap.put(oldPackage, newPackage);
	}

	private static String firstToken(String line) {
		if (line == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		int idx = line.indexOf(' ');
		// Returns null when the line has no space. Class_map lines without a new name are then
		// skipped in the second pass, just as addPackageMapping skips them in the first.
		if (idx == -1)
			return null;
		String oldName = line.substring(0, idx);
		return oldName;
	}

	private static String packageOfClass(String line) {
		if (line == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		String oldName = firstToken(line);
		if (oldName == null)
			return null;
		int idx = oldName.lastIndexOf('/');
		if (idx == -1)
			return null;
		// For ".field_map a/C/f g", the first token is "a/C/f". The last slash is at index 3, so
		// this returns "a.C", the owning class.
		return line.substring(0, idx).replace('/', '.');
	}

	private static void addFieldMapping(String line, ClassMapping classMapping) {
		if (line == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		if (classMapping == null)
			throw new IllegalArgumentException("Parameter 2 must not be null");
		int idx = line.indexOf(' ');
		if (idx == -1)
			return;
		String oldName = line.substring(0, idx);
		String newName = line.substring(idx + 1);

		idx = oldName.lastIndexOf('/');
		if (idx == -1) {
			return;
		}

		// Only the segment after the last slash is stored as the field name, so "a/C/f" is
		// recorded as "f".
		oldName = oldName.substring(idx + 1);
		classMapping.addFieldMapping(oldName, newName);
	}

	private static void addMethodMapping(String line, ClassMapping classMapping) {
		if (line == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		if (classMapping == null)
			throw new IllegalArgumentException("Parameter 2 must not be null");
		// The new name is split off at the last space, so the part before it can be read as name
		// plus signature.
		int idx = line.lastIndexOf(' ');
		if (idx == -1)
			return;
		String methodDescription = line.substring(0, idx);
		String newName = line.substring(idx + 1);

		idx = methodDescription.indexOf(' ');
		if (idx == -1)
			return;

		String methodFullName = methodDescription.substring(0, idx);
		String signature = methodDescription.substring(idx + 1);

		idx = methodFullName.lastIndexOf('/');
		if (idx == -1) {
			return;
		}
		String oldName = methodFullName.substring(idx + 1);

		try {
			signature = MethodProbe.toDescriptor(signature, true);
		} catch (IllegalArgumentException e) {
			// Method lines whose signature toDescriptor rejects are dropped silently.
			return;
		}

		classMapping.addMethodMapping(oldName, signature, newName);
	}
}
