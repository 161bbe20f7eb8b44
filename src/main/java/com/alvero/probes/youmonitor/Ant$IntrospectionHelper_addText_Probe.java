/*
 * Captures the character text added to an Ant element, after property expansion, in Ant's shared
 * map keyed by the element's runtime-configurable wrapper, where the task-finished probe later
 * picks it up. Whitespace-only text and beans without a wrapper are skipped.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class Ant$IntrospectionHelper_addText_Probe {
  public static void onReturn(Object ace, Object bean, String text) {
    if (text.trim().isEmpty()) {
      return ;
    }

    Object wrapper = Assertions.callObject(bean, "getRuntimeConfigurableWrapper");
    if (wrapper == null) {
      return ;
    }

    String expanded = Ant.expandProperties(ace, Ant.getReplacePropertiesMethod(ace), text);
    String raw_text = null;

    // raw_text stays null unless expansion changed the text; "${x}" expanding to "1" stores text
    // "1" with raw "${x}".
    if (expanded != null && !expanded.equals(text)) {
      raw_text = text;
      text = expanded;
    }

    synchronized (Ant.ourTaskConfig2TextAndRaw) {
      Ant.ourTaskConfig2TextAndRaw.put(wrapper, new Ant$TextAndRaw(text, raw_text));
    }
  }
}
