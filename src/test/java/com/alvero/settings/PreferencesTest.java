/*
 * Checks preferences that are looked up by key. New objects with the same key see the same value,
 * and values written into an XML element by SettingsRegistry come back through readXml. Unparsable
 * or unset values read as the given defaults, and a bound check box writes its state through.
 */
package com.alvero.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.List;
import javax.swing.JCheckBox;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class PreferencesTest {
  @Test
  void valuesSurviveTheSettingsFile() throws Exception {
    new StringArrayPreference("test.history").setValues(List.of("a b", "c"));
    new IntPreference("test.count", 1).setValue(7);
    new ColorPreference("test.color", Color.RED).setValue(new Color(1, 2, 3));
    SettingsRegistry registry = new SettingsRegistry();
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element root = doc.createElement(registry.getName());
    registry.writeElement(root);

    // The values are changed after writing, so the asserts can pass only if readXml restores them
    // from root.
    new StringArrayPreference("test.history").setValues(new String[0]);
    new IntPreference("test.count", 1).setValue(0);
    registry.readXml(root, false);
    assertArrayEquals(new String[] {"a b", "c"}, new StringArrayPreference("test.history").getValues());
    assertEquals(7, new IntPreference("test.count", 1).getValue());
    assertEquals(new Color(1, 2, 3), new ColorPreference("test.color", Color.RED).getValue());
  }

  @Test
  void unsetOrBadValuesReadAsDefaults() {
    assertTrue(new BooleanPreference("test.unset", true).getValue());
    new StringPreference("test.flag").setValue("maybe");
    // maybe is not a boolean, so the default false is returned; likewise 12x is not a number and
    // reads as 3.
    assertFalse(new BooleanPreference("test.flag", false).getValue());
    new StringPreference("test.number").setValue("12x");
    assertEquals(3, new IntPreference("test.number", 3).getValue());
    assertEquals(0, new StringArrayPreference("test.none").getValues().length);
  }

  @Test
  void checkBoxWritesThroughAndNotifies() {
    BooleanPreference pref = new BooleanPreference("test.box", false);
    boolean[] heard = {false};
    JCheckBox box = pref.bindCheckBox(new JCheckBox(), checked -> heard[0] = checked);
    assertFalse(box.isSelected());
    // One click selects the box, which sets the preference to true and passes true to the
    // listener.
    box.doClick();
    assertTrue(pref.getValue());
    assertTrue(heard[0]);
  }
}
