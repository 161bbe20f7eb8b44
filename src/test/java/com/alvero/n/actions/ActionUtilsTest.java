/*
 * Checks that ActionUtils.buildActionList runs both enabling hooks against a context and trims
 * surplus separators, and that performAction passes the given context to perform. A minimal
 * UiContext answers only the class-name key, and two actions enable themselves in opposite ways
 * depending on whether a class name is present.
 */
package com.alvero.n.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Enabling of actions from the context, through both hook forms of ActionItem. */
class ActionUtilsTest {

  static final class Context extends UiContext {
    final String className;

    Context(String className) {
      this.className = className;
    }

    @Override
    public Object getValue(ContextKey key) {
      // Every key except CLASS_NAME gets null, so a null class name looks the same as no class at
      // all.
      return key == ContextKey.CLASS_NAME ? className : null;
    }
  }

  /** The form most actions use: updateEnabled and perform. */
  static final class ClassAction extends ActionItem<UiContext> {
    String performedOn;

    @Override
    public void updateEnabled(UiContext context) {
      // Enabled exactly when the context has a class name.
      setEnabled(context.getValue(ContextKey.CLASS_NAME) != null);
    }

    @Override
    public void perform(UiContext context) {
      performedOn = (String) context.getValue(ContextKey.CLASS_NAME);
    }
  }

  /** The other form: onSelectionChanged, reached through beforeAction. */
  static final class NoClassAction extends ActionItem<UiContext> {
    @Override
    public void onSelectionChanged(UiContext context) {
      // The reverse rule: enabled only when there is no class name.
      setEnabled(context.getValue(ContextKey.CLASS_NAME) == null);
    }
  }

  @Test
  void actionListFollowsTheContextAndDropsExtraSeparators() {
    ClassAction classAction = new ClassAction();
    NoClassAction noClassAction = new NoClassAction();
    ActionGroup<UiContext> group = new ActionGroup<>();
    // Separators are placed first, doubled in the middle and last, to exercise each kind of
    // trimming.
    group.addSeparator();
    group.addAction(classAction);
    group.addSeparator();
    group.addSeparator();
    group.addAction(noClassAction);
    group.addSeparator();

    List<ActionItem<? super UiContext>> list = ActionUtils.buildActionList(group, new Context("a.B"));
    // The leading and trailing separators are dropped and the doubled pair becomes one, leaving
    // action, separator, action.
    assertEquals(3, list.size());
    assertEquals(classAction, list.get(0));
    assertEquals(ActionType.SEPARATOR, list.get(1).getActionType());
    assertEquals(noClassAction, list.get(2));
    assertTrue(classAction.isEnabled());
    assertFalse(noClassAction.isEnabled());

    // Rebuilding with a null class name runs both hooks again and flips both enabled states; the
    // returned list is not checked here.
    ActionUtils.buildActionList(group, new Context(null));
    assertFalse(classAction.isEnabled());
    assertTrue(noClassAction.isEnabled());

    // performAction passes the context it is given to perform, independent of the context of the
    // last build.
    classAction.performAction(new Context("c.D"));
    assertEquals("c.D", classAction.performedOn);
  }
}
