/*
 * Holds the text of every preference in one static, insertion-ordered map, which preference
 * objects reach through get and put. readXml and writeElement copy this map from and to XML option
 * elements when the workspace loads or saves. Every access locks on the class, so loading, saving
 * and preference calls from other threads never interleave. Saving writes keys in the order they
 * were first put.
 */
package com.alvero.settings;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The store of the named preferences (BooleanPreference, StringPreference and the others), saved
 * in the config directory as settings.xml: one option element per key with its value as text.
 * The values are static, so preferences created before the workspace read their defaults until
 * the stored file is loaded.
 */
public final class SettingsRegistry implements XmlStorable, XmlElementStorable {
  private static final String OPTION = "option";
  private static final String NAME = "name";

  /**
   * LinkedHashMap keeps first-insertion order, and putting an existing key again keeps its place,
   * so saved files list keys in a stable order.
   */
  private static final Map<String, String> values = new LinkedHashMap<>();

  @Override
  public String getName() {
    return "settings";
  }

  @Override
  public String getFileExtension() {
    return ".xml";
  }

  /** The stored text of the key, or null when it was never set. */
  static synchronized String get(String key) {
    // Package-private, so only classes in this package, such as the preference types, reach the
    // map.
    return values.get(key);
  }

  static synchronized void put(String key, String value) {
    values.put(key, value);
  }

  /** Loads the stored options; called by the workspace with the settings.xml root element. */
  @Override
  public void readXml(Element element, boolean defaults) {
    NodeList children = element.getChildNodes();
    synchronized (SettingsRegistry.class) {
      for (int i = 0; i < children.getLength(); i++) {
        Node node = children.item(i);
        // Other children, such as whitespace text between elements, are skipped.
        if (node instanceof Element && OPTION.equals(node.getNodeName())) {
          Element option = (Element) node;
          // A loaded value replaces an entry with the same name and leaves all other keys
          // untouched; the defaults flag is never consulted.
          values.put(option.getAttribute(NAME), option.getTextContent());
        }
      }
    }
  }

  @Override
  public void writeElement(Element element) {
    synchronized (SettingsRegistry.class) {
      // Each entry becomes one option child of the given element, created in that element's own
      // document.
      for (Map.Entry<String, String> entry : values.entrySet()) {
        Element option = element.getOwnerDocument().createElement(OPTION);
        option.setAttribute(NAME, entry.getKey());
        option.setTextContent(entry.getValue());
        element.appendChild(option);
      }
    }
  }
}
