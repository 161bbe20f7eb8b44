/*
 * Persistable saved as XML: saveComponent passes writeElement the root element to fill.
 */
package com.alvero.settings;

import org.w3c.dom.Element;

public interface XmlElementStorable extends Persistable {
    void writeElement(Element element);
}
