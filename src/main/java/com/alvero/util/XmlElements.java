/*
 * Walks the direct child nodes of a DOM element and yields the Element children, optionally only
 * those with a given tag name, and adds static helpers for reading attributes and serializing an
 * element's content. One object is both the Iterable and its Iterator: iterator() returns this,
 * and hasNext moves the shared index past non-matching nodes. nextElement and count build on
 * hasNext, and a finished instance cannot be iterated again. The static helpers do not use that
 * state, except findChild, which takes the first match from a fresh instance.
 */
package com.alvero.util;

import java.io.StringWriter;
import java.util.Iterator;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlElements implements Iterable<Element>, Iterator {
  private final String tagName;
  private final NodeList nodes;
  /**
   * Position in nodes; hasNext leaves it on the next matching node, and nextElement steps past it.
   */
  private int index;

  public XmlElements(Element parent) {
    this(parent, null);
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  public XmlElements(final Element parent, final String tag) {
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A null tag matches every element child; otherwise the tag name must equal it exactly.
    tagName = tag;
    nodes = parent.getChildNodes();
    index = 0;
  }

  public Iterator<Element> iterator() {
    Iterator<Element> _rtrn_1_ = this;
    if (_rtrn_1_ != null) {
      return _rtrn_1_;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public boolean hasNext() {
    int length = nodes.getLength();
    // Calling hasNext repeatedly is harmless: once index sits on a match it returns true without
    // moving.
    while (index < length) {
      Node item = nodes.item(index);
      if (item instanceof Element
          && (tagName == null || tagName.equals(((Element) item).getTagName()))) {
        return true;
      }
      index++;
    }
    return false;
  }

  public Element nextElement() {
    if (!hasNext()) {
      throw new IllegalStateException();
    }
    // The cast holds because hasNext just stopped index on an Element.
    Element _rtrn_2_ = (Element) nodes.item(index++);
    if (_rtrn_2_ != null) {
      return _rtrn_2_;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  public int count() {
    int result = 0;
    // Counts only the matches from the current position onward, then restores index so that
    // iteration can continue where it was.
    int index2 = index;
    while (hasNext()) {
      nextElement();
      result++;
    }
    index = index2;
    return result;
  }

  public static Element findChild(final Element root, final String tag) {
    if (root == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (tag == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    XmlElements element = new XmlElements(root, tag);
    return element.hasNext() ? element.nextElement() : null;
  }

  public static String getAttribute(final Element e, final String name) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    Attr attr = e.getAttributeNode(name);
    if (attr != null) {
      // Present attributes are trimmed, so an empty or blank value returns ""; only a missing
      // attribute gives null.
      return attr.getValue().trim();
    } else {
      return null;
    }
  }

  public static boolean getBooleanAttribute(final Element e, final String name, boolean _default) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    Attr attr = e.getAttributeNode(name);
    if (attr == null) {
      return _default;
    } else {
      // Boolean.valueOf is true only for "true" in any letter case; a present value such as "yes"
      // gives false, not the default.
      return Boolean.valueOf(attr.getValue().trim());
    }
  }

  public static int getIntAttribute(final Element e, final String name, int _default) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    Attr attr = e.getAttributeNode(name);
    if (attr == null) {
      return _default;
    }
    try {
      // " 42 " gives 42; text such as "4x" falls back to the default, just as a missing attribute
      // does.
      return Integer.parseInt(attr.getValue().trim(), 10);
    } catch (NumberFormatException ex) {
      return _default;
    }
  }

  public static String getRequiredAttribute(final Element e, final String name) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    String result = getAttribute(e, name);
    // An empty value still passes, since getAttribute returns "" rather than null for it.
    if (result == null) {
      throw new RuntimeException("attribute required: " + name);
    }
    if (result != null) {
      return result;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static String toXml(final Element e) throws TransformerException {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A new default transformer is made on each call.
    String _rtrn_3_ = toXml(e, TransformerFactory.newInstance().newTransformer());
    if (_rtrn_3_ != null) {
      return _rtrn_3_;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static String toXml(final Element e, final Transformer transformer)
      throws TransformerException {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (transformer == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    StringWriter writer = new StringWriter();
    StreamResult streamResult = new StreamResult(writer);
    // Sets this on the caller's transformer, which keeps the setting afterward.
    transformer.setOutputProperty("omit-xml-declaration", "yes");
    NodeList nl = e.getChildNodes();
    // Only the children are written, not e's own tags. For <a> <b/>x</a> the pieces " ", "<b/>"
    // and "x" go into one writer, and trimming gives "<b/>x".
    for (int i = 0; i < nl.getLength(); i++) {
      DOMSource source = new DOMSource(nl.item(i));
      transformer.transform(source, streamResult);
      writer.flush();
    }
    String _rtrn_4_ = writer.toString().trim();
    if (_rtrn_4_ != null) {
      return _rtrn_4_;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public Object next() {
    // This is the raw Iterator method, so callers of next() get an Object; nextElement gives the
    // typed result.
    Object _rtrn_5_ = nextElement();
    if (_rtrn_5_ != null) {
      return _rtrn_5_;
    }
    throw new IllegalStateException("Method must not return null");
  }
}
