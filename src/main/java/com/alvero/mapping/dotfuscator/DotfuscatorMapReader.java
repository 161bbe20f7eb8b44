/*
 * Reads an XML name map and turns each type entry into a ClassMapping of its old and new class
 * names plus renamed fields. parseElement recurses down the fixed nesting dotfuscatorMap, mapping,
 * module, type, and every call adds to one shared result list. Required children are fetched
 * through childElement, which reports their absence as IOException. Class names are cut at the
 * first backtick, and slashes become dots.
 */
package com.alvero.mapping.dotfuscator;

import com.alvero.deobfuscator.ClassMapping;
import com.alvero.util.XmlUtils;
import com.alvero.util.XmlElements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;

public final class DotfuscatorMapReader {
	private DotfuscatorMapReader() {
	}

	/**
	 * If the root element has any tag other than the four handled ones, parseElement ignores it
	 * and the result is an empty array.
	 */
	public static ClassMapping[] read(File file) throws IOException {
		Element root = XmlUtils.readDocument(file).getDocumentElement();
		ArrayList<ClassMapping> classMappings = new ArrayList<>();
		parseElement(root, classMappings);
		return ClassMapping.toArray(classMappings);
	}

	private static void parseElement(Element element, ArrayList<ClassMapping> classMappings) throws IOException {
		if (element == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		if (classMappings == null)
			throw new IllegalArgumentException("Parameter 2 must not be null");

		String tagName = element.getTagName();

		// Dispatch is by tag name; an element with any other tag adds nothing and raises no error.
		if ("dotfuscatorMap".equals(tagName)) {
			parseElement(childElement(element, "mapping"), classMappings);
		} else if ("mapping".equals(tagName)) {
			for (Element module : new XmlElements(element, "module")) {
				parseElement(module, classMappings);
			}
		} else if ("module".equals(tagName)) {
			for (Element type : new XmlElements(element, "type")) {
				parseElement(type, classMappings);
			}
		} else if ("type".equals(tagName)) {
			// The newname child is optional. When it is absent, the class maps to its own name,
			// but its field mappings are still collected.
			Element newNameElement = XmlElements.findChild(element, "newname");
			String oldName = toClassName(childElement(element, "name").getTextContent());
			ClassMapping classMapping = new ClassMapping(oldName,
					newNameElement != null ? toClassName(newNameElement.getTextContent()) : oldName);
			parseFields(classMapping, element);
			classMappings.add(classMapping);
		}
	}

	private static void parseFields(ClassMapping classMapping, Element elemType) throws IOException {
		if (classMapping == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		if (elemType == null)
			throw new IllegalArgumentException("Parameter 2 must not be null");

		Element fieldList = XmlElements.findChild(elemType, "fieldlist");
		if (fieldList == null)
			return;

		for (Element fieldElem : new XmlElements(fieldList, "field")) {
			Element newNameElement = XmlElements.findChild(fieldElem, "newname");
			// The name child is looked up before newname is checked, so a field lacking name fails
			// with IOException even though it would be skipped anyway.
			Element nameElement = childElement(fieldElem, "name");
			// fields without a new name are not mapped
			if (newNameElement == null)
				continue;
			classMapping.addFieldMapping(nameElement.getTextContent(), newNameElement.getTextContent());
		}
	}

	/**
	 * Turns a missing child into an IOException naming both the parent tag and the expected tag,
	 * so callers never receive null.
	 */
	private static Element childElement(Element parent, String tagName) throws IOException {
		if (parent == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		if (tagName == null)
			throw new IllegalArgumentException("Parameter 2 must not be null");

		Element child = XmlElements.findChild(parent, tagName);
		if (child == null)
			throw new IOException("element '" + parent.getTagName() + "' should contain element '" + tagName + "'");
		return child;
	}

	private static String toClassName(String internalName) {
		if (internalName == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		// cut off everything from the first '`'
		int bracket = internalName.indexOf('`');
		String array;
		if (bracket == -1) {
			array = internalName;
		} else {
			array = internalName.substring(0, bracket);
		}
		return array.replace('/', '.');
	}
}
