/*
 * Reads an XML file whose root holds a mapping element, which contains class elements with old and
 * new attributes and their field and method children. It returns one ClassMapping per class in
 * document order. Only the first mapping element is used, and a missing one fails with
 * IOException. Attributes are read with getRequiredAttribute.
 */
package com.alvero.mapping.xml;

import com.alvero.deobfuscator.ClassMapping;
import com.alvero.snapshot.MethodProbe;
import com.alvero.util.StringUtils;
import com.alvero.util.XmlUtils;
import com.alvero.util.XmlElements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;

public final class MappingXmlReader {
	private MappingXmlReader() {
	}

	public static ClassMapping[] read(File file) throws IOException {
		if (file == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		ArrayList<ClassMapping> classMappings = new ArrayList<>();

		Element rootElement = XmlUtils.readDocument(file).getDocumentElement();

		XmlElements mapElements = new XmlElements(rootElement, "mapping");
		if (!mapElements.hasNext())
			throw new IOException(file.getAbsolutePath() + ": missing tag 'map'");
		Element mapElement = mapElements.nextElement();

		for (Element classElement : new XmlElements(mapElement, "class")) {
			ClassMapping classMapping = new ClassMapping(XmlElements.getRequiredAttribute(classElement, "old"),
					XmlElements.getRequiredAttribute(classElement, "new"));

			classMappings.add(classMapping);

			for (Element fieldElement : new XmlElements(classElement, "field")) {
				String oldName = XmlElements.getRequiredAttribute(fieldElement, "old");
				// Only the text before the first space is kept, so "count int" is stored as
				// "count".
				oldName = StringUtils.substringBefore(oldName, ' ');
				classMapping.addFieldMapping(oldName, XmlElements.getRequiredAttribute(fieldElement, "new"));
			}

			for (Element methodElement : new XmlElements(classElement, "method")) {
				String oldName = XmlElements.getRequiredAttribute(methodElement, "old");
				// For "run(I)V", the signature becomes "(I)V" before toDescriptor normalizes it,
				// and the name becomes "run".
				String signature = "(" + StringUtils.substringAfter(oldName, '(');
				signature = MethodProbe.toDescriptor(signature, true);
				oldName = StringUtils.substringBefore(oldName, '(');
				classMapping.addMethodMapping(oldName, signature, XmlElements.getRequiredAttribute(methodElement, "new"));
			}
		}
		ClassMapping[] keys = ClassMapping.toArray(classMappings);
		return keys;
	}
}
