/*
 * Holds a named filter written as XML text, turns that text into a tree of Filter objects, and
 * delegates evaluation to the tree. Three fields hold the shared state: xml, the parsed selector,
 * and valid, which is null until a parse is attempted, false after a parse fails or while one
 * runs, and true after one succeeds. setXml resets valid, and isValid or parse must succeed before
 * evaluate has a selector to call. parseSelector maps each tag to a filter recursively, and the
 * require* helpers turn malformed structure into ParseException with offset 0.
 */
package com.alvero.query.filter;

import com.alvero.heap.model.GcRootType;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.NamedStringLists;
import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.util.StringUtils;
import com.alvero.util.XmlElements;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Filter specified as XML.
 */
public final class XmlSelector extends Filter {
    /**
     * Never null once constructed, because setName rejects null; describe returns this value.
     */
    private String name;
    private String xml;
    private Filter selector;
    /**
     * A Boolean rather than a boolean, so that null can mean that no parse has been attempted for
     * the current XML.
     */
    private Boolean valid;
    private boolean includeSubclasses;

    /**
     * Returns its argument so that it can run inside the this(...) call of the copy constructor,
     * where no statement may come before the delegating call.
     */
    @NotNull
    private static <T> T checkParam(@Nullable T value, int index) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter " + index + " must not be null");
        }
        return value;
    }

    public XmlSelector(String name, String xml, boolean includeSubclasses) {
        setName(name);
        setXml(xml);
        setIncludeSubclasses(includeSubclasses);
    }

    public XmlSelector(@NotNull XmlSelector copyFrom) {
        // The copy gets the source's name, XML and subclasses flag but starts unparsed, since
        // setXml clears valid. The call throws IllegalStateException if the source's XML is null.
        this(checkParam(copyFrom, 1).describe(), copyFrom.getXml(), copyFrom.getIncludeSubclasses());
    }

    @NotNull
    @Override
    public String describe() {
        String result = name;
        if (result == null) throw new IllegalStateException("Method must not return null");

        return result;
    }

    public void setName(@NotNull String name) {
        if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.name = name;
    }

    @NotNull
    public String getXml() {
        String result = xml;
        if (result == null) throw new IllegalStateException("Method must not return null");

        return result;
    }

    public void setXml(String xml) {
        this.xml = xml;
        // Clearing valid makes the next isValid call parse the new text; the selector field keeps
        // its previous filter until a parse replaces it.
        valid = null;
    }

    public boolean getIncludeSubclasses() {
        return includeSubclasses;
    }

    public void setIncludeSubclasses(boolean includeSubclasses) {
        this.includeSubclasses = includeSubclasses;
    }

    /**
     * Parses the existing XML and creates internal data structures to be ready to {@linkplain Filter#evaluate(com.alvero.heap.model.HeapSnapshot)}.
     *
     * @throws ParseException thrown if the XML does not describe a valid filter
     */
    public void parse() throws IOException, ParseException, ParserConfigurationException, SAXException {
        // Set to false before any work, so an exception from any later step leaves false rather
        // than null, and isValid will not try again.
        valid = false;
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // filter XML needs no DTD; rejecting it keeps external entities out
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = f.newDocumentBuilder();
        // The prepended declaration must be the first thing in the document, so the stored XML
        // must not carry its own declaration. A null xml becomes the text "null" and fails to
        // parse.
        String text = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + xml;

        Document document = builder.parse(new ByteArrayInputStream(StringUtils.toBytes(text)));
        Element root = document.getDocumentElement();

        // valid becomes true only after the whole element tree has been turned into filters.
        selector = parseSelector(root);
        valid = true;
    }

    /**
     * Checks whether the selector is successfully parsed, parsing it first if needed.
     */
    public boolean isValid() {
        // Parsing happens at most once per XML text: after one attempt valid is true or false, and
        // the exception itself is dropped.
        if (valid == null)
            try {
                parse();
            } catch (Exception e) {
                // invalid
            }

        return valid;
    }

    @Override
    public SnapshotObject evaluate(HeapSnapshot snapshot) {
        // The selector is set only by a parse that completed.
        return selector.evaluate(snapshot);
    }

    @NotNull
    private static Filter parseSelector(@NotNull Element element) throws ParseException {
        if (element == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        Filter result;
        // Tag names are compared case-sensitively.
        if ("objects".equals(element.getTagName())) {
            checkNoChildren(element);

            String className = requireAttribute(element, "class");
            Attr includeSubclassesAttr = element.getAttributeNode("subclasses");
            boolean includeSubclasses;
            // A missing subclasses attribute means true. The values are compared ignoring case, so
            // "FALSE" gives false, while any other text, such as "no", raises ParseException.
            if (includeSubclassesAttr == null) {
                includeSubclasses = true;
            } else if ("true".equalsIgnoreCase(includeSubclassesAttr.getValue())) {
                includeSubclasses = true;
            } else if ("false".equalsIgnoreCase(includeSubclassesAttr.getValue())) {
                includeSubclasses = false;
            } else {
                throw new ParseException("value of attribute 'subclasses' should be either 'true' or 'false'", 0);
            }

            // Any exception from the filter constructor is rethrown as ParseException with the
            // same message and offset 0.
            try {
                result = new ColumnRegexFilter(className, includeSubclasses);
            } catch (Exception e) {
                throw new ParseException(e.getMessage(), 0);
            }
        } else if ("roots".equals(element.getTagName())) {
            checkNoChildren(element);
            result = new TypeFilter(GcRootType.ALL_GC_ROOTS);
        } else if ("generation".equals(element.getTagName())) {
            checkNoChildren(element);
            // The name attribute text is passed unchanged to ValueRegexFilter.
            String regex = requireAttribute(element, "name");
            result = new ValueRegexFilter(regex);
        } else if ("and".equals(element.getTagName())) {
            // The child count is taken first and nextElement is called exactly that many times. An
            // element with no children gives an empty filter array, which is not rejected.
            XmlElements children = new XmlElements(element);
            Filter[] filters = new Filter[children.count()];
            for (int i = 0; i < filters.length; ++i)
                filters[i] = parseSelector(children.nextElement());

            result = new AndFilter(filters);
        } else if ("or".equals(element.getTagName())) {
            XmlElements children = new XmlElements(element);
            Filter[] filters = new Filter[children.count()];
            for (int i = 0; i < filters.length; ++i)
                filters[i] = parseSelector(children.nextElement());

            result = new OrFilter(filters);
        } else if ("not".equals(element.getTagName())) {
            // A not element must have exactly one child element, which is parsed recursively.
            Filter inner = parseSelector(requireSingleChild(element));
            result = new NotFilter(inner);
        } else if ("reachable-objects".equals(element.getTagName())) {
            // reachable-objects needs three child elements: from, object-filter and field-filter.
            // The first two must each wrap exactly one selector.
            Element fromElement = requireChildElement(element, "from");
            Filter from = parseSelector(requireSingleChild(fromElement));

            Element objectFilterElement = requireChildElement(element, "object-filter");
            Filter objectFilter = parseSelector(requireSingleChild(objectFilterElement));

            Element filterElement = requireChildElement(element, "field-filter");
            // field-filter may contain no class elements, but any child that is not class raises
            // ParseException.
            XmlElements classElements = new XmlElements(filterElement);
            NamedStringLists[] fieldVisibility = new NamedStringLists[classElements.count()];

            for (int i = 0; i < fieldVisibility.length; ++i) {
                Element classElement = classElements.nextElement();
                if (!"class".equals(classElement.getTagName())) {
                    throw new ParseException("'field-filter' should have 'class' sub-tags, found '" + classElement.getTagName() + "'", 0);
                }
                String typeName = requireAttribute(classElement, "name");
                // For example, a class element named X with allowed field a and forbidden field b
                // yields a list named X with input a and output b. Each allowed or forbidden
                // element must carry a field attribute.
                fieldVisibility[i] = new NamedStringLists(typeName);

                for (Element allowedElement : new XmlElements(classElement, "allowed"))
                    fieldVisibility[i].addInput(requireAttribute(allowedElement, "field"));

                for (Element forbiddenElement : new XmlElements(classElement, "forbidden"))
                    fieldVisibility[i].addOutput(requireAttribute(forbiddenElement, "field"));
            }

            result = new TransitiveFilter(from, objectFilter, fieldVisibility);
        } else if ("retained-objects".equals(element.getTagName())) {
            Filter inner = parseSelector(requireSingleChild(element));
            result = new RetainedObjectsSelector(inner);
        } else if ("strong-reachable".equals(element.getTagName())) {
            checkNoChildren(element);
            // The four reachability tags take no children, and each one maps to IndexLookupFilter
            // with its own Reachability constant.
            result = new IndexLookupFilter(Reachability.STRONG);
        } else if ("weak-soft-reachable".equals(element.getTagName())) {
            checkNoChildren(element);
            result = new IndexLookupFilter(Reachability.WEAK_OR_SOFT);
        } else if ("pending-finalization".equals(element.getTagName())) {
            checkNoChildren(element);
            result = new IndexLookupFilter(Reachability.FINALIZER);
        } else if ("unreachable".equals(element.getTagName())) {
            checkNoChildren(element);
            result = new IndexLookupFilter(Reachability.UNREACHABLE);
        } else {
            // Any other tag, including a correct name in different case, is rejected.
            throw new ParseException("unexpected element: " + element.getTagName(), 0);
        }
        if (result == null) throw new IllegalStateException("Method must not return null");

        return result;
    }

    private static void checkNoChildren(@NotNull Element element) throws ParseException {
        if (element == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // Fails as soon as XmlElements reports a first child, without counting the rest.
        if (new XmlElements(element).hasNext())
            throw new ParseException("element '" + element.getTagName() + "' allows no children", 0);
    }

    @NotNull
    private static String requireAttribute(@NotNull Element element, String attrName) throws ParseException {
        if (element == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // getAttributeNode is used because getAttribute cannot tell an absent attribute from an
        // empty one; only absence raises ParseException.
        Attr attr = element.getAttributeNode(attrName);
        if (attr == null)
            throw new ParseException("element '" + element.getTagName() + "' requires attribute '" + attrName + "'", 0);
        String result = attr.getValue();
        if (result == null) throw new IllegalStateException("Method must not return null");

        return result;
    }

    private static Element requireChildElement(@NotNull Element element, String tagName) throws ParseException {
        if (element == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        Element child = XmlElements.findChild(element, tagName);
        // A null result from findChild means no child with that tag exists.
        if (child == null)
            throw new ParseException("element '" + element.getTagName() + "' should contain element '" + tagName + "'", 0);
        return child;
    }

    private static Element requireSingleChild(@NotNull Element element) throws ParseException {
        if (element == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        XmlElements children = new XmlElements(element);
        // Both no children and more than one child fail with the same message.
        if (children.count() != 1) throw new ParseException("element '" + element.getTagName() + "' requires one and only one child", 0);

        return children.nextElement();
    }
}
