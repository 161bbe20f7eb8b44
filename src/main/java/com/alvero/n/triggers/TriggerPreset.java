/*
 * Adds no behaviour of its own to ListenerAction. Both constructors pass the editor, the name and
 * the optional description straight through.
 */
package com.alvero.n.triggers;

/**
 * A Templates menu item that adds a ready-made trigger, built by createListener.
 */
abstract class TriggerPreset extends ListenerAction {
  TriggerPreset(TriggerEditorPanel editor, String name) {
    super(editor, name);
  }

  TriggerPreset(TriggerEditorPanel editor, String name, String description) {
    super(editor, name, description);
  }
}
