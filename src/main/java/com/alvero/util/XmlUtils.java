/*
 * Loads an XML file into a DOM Document and saves a Document back to a file, using the JDK's
 * default parser and transformer factories. Both methods turn the checked parse, configuration and
 * transform errors into IOException with the original as cause, so callers handle a single
 * exception type.
 */
package com.alvero.util;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/** Reads and writes whole XML files: settings, obfuscation maps, server configuration files. */
public final class XmlUtils {
  private XmlUtils() {
  }

  public static Document readDocument(File file) throws IOException {
    try {
      // A default DocumentBuilderFactory is not namespace-aware, so element names come back with
      // any prefix as written.
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException("Cannot parse " + file + ": " + e.getMessage(), e);
    }
  }

  /** Writes the document as UTF-8, keeping its own whitespace. */
  public static void writeDocument(Document document, File file) throws IOException {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.transform(new DOMSource(document), new StreamResult(file));
    } catch (TransformerException e) {
      throw new IOException("Cannot write " + file + ": " + e.getMessage(), e);
    }
  }
}
