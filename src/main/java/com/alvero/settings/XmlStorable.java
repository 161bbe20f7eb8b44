package com.alvero.settings;

import org.w3c.dom.Element;

/**
 * Loaded by initAll; readXml's flag is true for bundled defaults.
 */
public interface XmlStorable extends RegistryType {
    void readXml(Element element, boolean defaults);

    @Override
    default String getFileExtension() {
        return ".xml";
    }
}
