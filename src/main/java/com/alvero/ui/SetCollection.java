/*
 * Workspace component holding the ordered list of XmlSelector sets, stored as "set" elements.
 * getInstance looks it up in the current workspace. readXml and writeElement are the two halves of
 * persistence: name comes from describe(), text from getXml(), and the include-subclasses flag
 * goes into "active".
 */
package com.alvero.ui;

import com.alvero.settings.Workspace;
import com.alvero.settings.XmlElementStorable;
import com.alvero.settings.XmlStorable;
import com.alvero.query.filter.XmlSelector;
import com.alvero.util.Asserts;
import com.alvero.util.XmlElements;

import java.util.ArrayList;

import org.w3c.dom.Element;

public final class SetCollection implements XmlStorable, XmlElementStorable {
    private static final String VERSION = "sets-20140804";
    private final ArrayList<XmlSelector> sets = new ArrayList<>();

    public static SetCollection getInstance() {
        return Workspace.current().requireComponent(SetCollection.class);
    }

    @Override
    public String getName() {
        return VERSION;
    }

    /**
     * Returns a fresh array, so changes to it do not reach the internal list.
     */
    public XmlSelector[] getSets() {
        return sets.toArray(new XmlSelector[0]);
    }

    public void setSets(XmlSelector[] sets) {
        if (sets == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        // The list is cleared before copying. Duplicates are detected with contains, which uses
        // equals, and Asserts.fail is then called.
        Asserts.arrayFilled(sets);
        this.sets.clear();
        for (XmlSelector set : sets) {
            if (this.sets.contains(set))
                Asserts.fail();
            this.sets.add(set);
        }
    }

    @Override
    public void readXml(Element parent, boolean ignoredForWorkspace) {
        if (parent == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        // Appends to the existing list without clearing it, so reading twice into the same
        // instance yields every set twice.
        for (Element xmlSet : new XmlElements(parent, "set")) {
            String xpath = XmlElements.getRequiredAttribute(xmlSet, "name");
            String xml = xmlSet.getAttribute("text");
            // A missing "active" attribute counts as true, matching writeElement, which writes the
            // attribute only when the flag is false.
            boolean active = XmlElements.getBooleanAttribute(xmlSet, "active", true);
            XmlSelector set = new XmlSelector(xpath, xml, active);
            sets.add(set);
        }
    }

    @Override
    public void writeElement(Element parent) {
        if (parent == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        for (XmlSelector selector : sets) {
            Element child = parent.getOwnerDocument().createElement("set");
            child.setAttribute("name", selector.describe());

            // Only false is written. On reading, an absent attribute defaults to true, so the flag
            // round-trips.
            if (!selector.getIncludeSubclasses())
                child.setAttribute("active", Boolean.toString(false));

            child.setAttribute("text", selector.getXml());
            parent.appendChild(child);

        }
    }
}
