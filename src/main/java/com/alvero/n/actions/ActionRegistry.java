/*
 * Builds the actions and groups from an XML element and serves them by id or by class. readXml
 * walks the document, creating each action by reflection, nesting groups, resolving ref entries
 * against ids already registered and collecting shortcuts. After everything is read, it gives each
 * registered item its accelerator. Shortcuts live in an InputMap from KeyStroke to a list of
 * action ids and in an ActionMap from that same list to a ShortcutAction; install attaches them to
 * components. Lookups throw for unknown ids or classes, so readXml must run before them.
 */
package com.alvero.n.actions;

import com.alvero.ProfilerConfig;
import com.alvero.actions.AboutAction;
import com.alvero.actions.SelectNodeAction;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.UiContext;
import com.alvero.settings.Lifecycle;
import com.alvero.settings.Workspace;
import com.alvero.settings.XmlStorable;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.EdtCheck;
import com.alvero.util.UnexpectedValueException;
import com.alvero.util.XmlElements;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

public final class ActionRegistry<ContextType extends UiContext> implements Lifecycle, XmlStorable {
    /**
     * Keyed by the id attribute or, when that is empty, by the class attribute; duplicate ids are
     * rejected when created.
     */
    private final HashMap<String, ActionItem<? super ContextType>> actionsById = new HashMap<String, ActionItem<? super ContextType>>();
    /**
     * Keyed by each action's runtime class; a later action of the same class replaces the earlier
     * entry.
     */
    private final HashMap<Class<? extends ActionItem>, ActionItem<? super ContextType>> actionsByClass = new HashMap<Class<? extends ActionItem>, ActionItem<? super ContextType>>();
    /**
     * Maps each KeyStroke to a ShortcutList of action ids, kept in registration order.
     */
    private final InputMap keyBindings = new InputMap();
    /**
     * Maps each ShortcutList object to the ShortcutAction that runs it, so a key press resolves
     * from KeyStroke to list to action.
     */
    private final ActionMap actionMap = new ActionMap();
    final ContextFactory<ContextType> context;

    @NotNull
    public static ActionRegistry<?> getInstance() {
        return Workspace.current().getComponent(ActionRegistry.class);
    }

    public ActionRegistry(@NotNull ContextFactory<ContextType> context) {
        this.context = context;
    }

    @NotNull
    public ActionItem<? super ContextType> getAction(@NonNls @NotNull String id) {
        ActionItem<? super ContextType> action = actionsById.get(id);
        if (action == null) {
            throw new UnexpectedValueException(id);
        }
        return action;
    }

    @NotNull
    public ActionGroup<ContextType> getActionGroup(@NonNls @NotNull String id) {
        ActionGroup<ContextType> result;
        // In headless mode, no registered group is looked up and a new, empty, unregistered group
        // is returned, so an unknown id does not throw here.
        if (EdtCheck.headless) {
            result = new ActionGroup<ContextType>();
        } else {
            // Outside headless mode, an id that names a plain action rather than a group fails
            // this cast.
            result = (ActionGroup<ContextType>) getAction(id);
        }
        return result;
    }

    @NotNull
    @SuppressWarnings({"unchecked"})
    public <ActionClass extends ActionItem<? super ContextType>> ActionClass getActionByClass(@NotNull Class<ActionClass> klass) {
        // Matches the exact runtime class only, so asking for a superclass of a registered action
        // finds nothing and throws.
        ActionItem<? super ContextType> action = actionsByClass.get(klass);
        if (action == null) {
            throw new UnexpectedValueException(klass);
        }
        //noinspection unchecked
        return (ActionClass) action;
    }

    @NotNull
    public final ActionGroup<ContextType> getMenuGroup() {
        ActionGroup<ContextType> menu = getActionGroup("MenuGroup");
        // Pruning edits the registered group in place, so removed items stay gone for every later
        // caller; repeating it on later calls finds nothing more to remove.
        pruneActions(menu);
        return menu;
    }

    @NotNull
    private static String getId(@NotNull Element element) {
        String id = element.getAttribute("id").trim();
        // getAttribute returns an empty string for an absent attribute, so an action element with
        // only the class a.B gets the id a.B.
        return id.isEmpty() ? element.getAttribute("class").trim() : id;
    }

    private static void pruneActions(@NotNull ActionGroup<?> menu) {
        // SelectNodeAction and AboutAction items are removed, through nested groups too, only on
        // macOS with a Java version before 9.
        if (!ProfilerConfig.isMacOs || ProfilerConfig.isJava9OrLater) {
            return;
        }
        for (Iterator<? extends ActionItem<?>> i = menu.getActions().iterator(); i.hasNext();) {
            ActionItem<?> item = i.next();
            if (item instanceof SelectNodeAction || item instanceof AboutAction) {
                i.remove();
            } else if (item instanceof ActionGroup<?>) {
                pruneActions((ActionGroup<?>) item);
            }
        }
    }

    private KeyStroke findKeyStroke(@NotNull String actionId) {
        KeyStroke[] keyStrokes = keyBindings.keys();
        if (keyStrokes == null) {
            return null;
        }
        // Scans the keystrokes and each id list from the end, so when an action has several
        // shortcuts, the first one met in this reverse scan becomes its accelerator.
        for (int i = keyStrokes.length - 1; i >= 0; i--) {
            // Every value here was put in by registerShortcut as a ShortcutList, which is what
            // makes this cast hold.
            ArrayList list = (ArrayList) keyBindings.get(keyStrokes[i]);
            for (int index = list.size() - 1; index >= 0; index--) {
                if (actionId.equals(list.get(index))) {
                    return keyStrokes[i];
                }
            }
        }
        return null;
    }

    public void install(int condition, @NotNull JComponent component) {
        switch (condition) {
            case JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT:
                // fall through
            case JComponent.WHEN_FOCUSED:
                // The registry's own maps are shared with the component, not copied, so shortcuts
                // registered later are seen by it.
                component.setInputMap(condition, keyBindings);
                component.setActionMap(actionMap);
                break;
            case JComponent.WHEN_IN_FOCUSED_WINDOW:
                // this condition needs a ComponentInputMap bound to the component
                // copy actions
                ActionMap componentActionMap = component.getActionMap();
                // Merges the registry's actions into the component's own action map, keeping the
                // actions it already holds under other keys.
                for (Object id : actionMap.allKeys()) {
                    componentActionMap.put(id, actionMap.get(id));
                }

                InputMap currentInputMap = component.getInputMap(condition);
                // Swing requires a ComponentInputMap for WHEN_IN_FOCUSED_WINDOW; it is chained to
                // the component's previous map, so keys not bound here still fall back to that
                // map.
                ComponentInputMap inputMap = new ComponentInputMap(component);
                inputMap.setParent(currentInputMap);

                // The bindings are copied at this moment, so shortcuts registered after install do
                // not reach a component set up this way.
                KeyStroke[] keyStrokes = keyBindings.keys();
                for (int i = 0; keyStrokes != null && i < keyStrokes.length; i++) {
                    KeyStroke key = keyStrokes[i];
                    inputMap.put(key, keyBindings.get(key));
                }

                component.setInputMap(condition, inputMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown condition: " + condition);
        }
    }

    @NotNull
    @Override
    public String getName() {
        return "actions";
    }

    @NotNull
    private static String platformTag() {
        // Matched as a substring against an element's target attribute in shouldSkip.
        return "java";
    }

    private static boolean shouldSkip(@NotNull Element element, @NotNull HashSet<String> skipped) {
        // Items marked internal=true are dropped unless ConfigProperties.isInternal() is true.
        if ("true".equals(element.getAttribute("internal")) && !ConfigProperties.isInternal()) {
            return true;
        }
        String platformTag = platformTag();
        String targetPlatform = element.getAttribute("target");
        // Matching is by substring: a target of java,other keeps the element, while a non-empty
        // target without java skips it and records its id.
        if (!targetPlatform.isEmpty() && !targetPlatform.contains(platformTag)) {
            skipped.add(getId(element));
            return true;
        }

        String targetOs = element.getAttribute("os");
        // An os value containing !mac hides the element on macOS, and one containing mac_only
        // hides it on every other system.
        if (!targetOs.isEmpty() && ((targetOs.contains("!mac") && ProfilerConfig.isMacOs) || (targetOs.contains("mac_only") && !ProfilerConfig.isMacOs))) {
            skipped.add(getId(element));
            return true;
        }

        // This one id is kept only when the yk.systemColors property is true.
        if ("UseSystemColorsTheme".equals(element.getAttribute("id")) && !ConfigProperties.getBoolean("yk.systemColors", false)) {
            skipped.add(getId(element));
            return true;
        }

        return false;
    }

    @Override
    public synchronized void readXml(@NotNull Element element, boolean isFromWelcome) {
        HashSet<String> skipped = new HashSet<>();
        for (Element child : new XmlElements(element)) {
            if ("action".equals(child.getTagName())) {
                if (shouldSkip(child, skipped)) {
                    continue;
                }

                createAction(child);
            } else if ("group".equals(child.getTagName())) {
                if (shouldSkip(child, skipped)) {
                    continue;
                }

                createGroup(child, skipped);
            } else {
                throw new IllegalArgumentException("unexpected element: " + child);
            }
        }

        // Runs after every element is read, so each registered item, whether group or action, gets
        // its accelerator, or null when no shortcut names its id.
        for (Map.Entry<String, ActionItem<? super ContextType>> entry : actionsById.entrySet()) {
            String actionId = entry.getKey();
            KeyStroke keyStroke = findKeyStroke(actionId);
            ActionItem<? super ContextType> item = entry.getValue();
            item.setAcceleratorKey(keyStroke);
        }
    }

    @NotNull
    private ActionItem<? super ContextType> createAction(@NotNull Element element) {
        if (!"action".equals(element.getTagName())) {
            throw new IllegalArgumentException("unexpected element: " + element);
        }

        final String actionId = getId(element);

        String className = element.getAttribute("class").trim();
        if (className.isEmpty()) {
            throw new IllegalArgumentException("action's class must be specified: " + element);
        }

        final Class<ActionItem<?>> actionClass;
        try {
            //noinspection unchecked
            actionClass = (Class<ActionItem<?>>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("class not found: " + className);
        }

        String name = element.getAttribute("name").trim();
        if (name.isEmpty()) {
            throw new IllegalArgumentException("action's name must be specified: id=" + actionId + " class=" + actionClass);
        }

        final ActionItem<?> action;
        try {
            //noinspection unchecked
            Constructor<? extends ActionItem<?>> constructor = actionClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            action = constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        action.setNameAndMnemonic(name);

        String icon = element.getAttribute("icon").trim();
        if (!icon.isEmpty()) {
            action.setSmallIconPath(icon);
        }

        String description = element.getAttribute("description").trim();
        if (!description.isEmpty()) {
            action.setShortDescription(description);
        }

        if (!actionId.isEmpty()) {
            // An id already taken by any action or group anywhere in the document is rejected.
            if (actionsById.containsKey(actionId)) {
                throw new IllegalArgumentException("action with ID=" + actionId + " is already registered: " + element);
            }

            actionsById.put(actionId, (ActionItem<? super ContextType>) action);
        }

        actionsByClass.put((Class<ActionItem<?>>) action.getClass(), (ActionItem<? super ContextType>) action);
        Element shortcut = XmlElements.findChild(element, "shortcut");
        if (shortcut != null) {
            // The shortcut is keyed by the same id the action is registered under, which is how
            // ShortcutAction finds the action later.
            registerShortcut(actionId, shortcut);
        }

        return (ActionItem<? super ContextType>) action;
    }

    @NotNull
    private ActionGroup<ContextType> createGroup(@NotNull Element element, @NotNull HashSet<String> skipped) {
        ActionGroup<ContextType> group = new ActionGroup<>();
        String name = element.getAttribute("name").trim();
        if (!name.isEmpty()) {
            group.setNameAndMnemonic(name);
        }

        String description = element.getAttribute("description").trim();
        if (!description.isEmpty()) {
            group.setShortDescription(description);
        }

        // Boolean.valueOf is true only for the text true, in any letter case, so a missing popup
        // attribute gives false.
        group.setPopup(Boolean.valueOf(element.getAttribute("popup")));

        String actionId = getId(element);
        // A group with neither an id nor a class attribute is not registered and can be reached
        // only as a child of its parent.
        if (!actionId.isEmpty()) {
            if (actionsById.containsKey(actionId)) {
                throw new IllegalArgumentException("group with ID=" + actionId + " is already registered: " + element);
            }

            actionsById.put(actionId, group);
        }

        for (Element child : new XmlElements(element)) {
            if ("action".equals(child.getTagName())) {
                if (shouldSkip(child, skipped)) {
                    continue;
                }

                group.addAction(createAction(child));
            } else if ("separator".equals(child.getTagName())) {
                if (shouldSkip(child, skipped)) {
                    continue;
                }

                // On macOS, or when the text attribute is absent, the shared plain separator is
                // added; otherwise a labeled one is added, even when the text value is empty.
                group.putNameValue(ProfilerConfig.isMacOs || !child.hasAttribute("text") ? null : child.getAttribute("text"));
            } else if ("group".equals(child.getTagName())) {
                if (shouldSkip(child, skipped)) {
                    continue;
                }

                group.addAction(createGroup(child, skipped));
            } else if ("ref".equals(child.getTagName())) {
                // A ref resolves only against ids already registered at this point, so its target
                // must appear earlier in the document.
                ActionItem<? super ContextType> action = findRef(child);
                if (action != null) {
                    group.addAction(action);
                } else {
                    String id = getId(child);
                    // A ref to an item skipped for this platform is ignored instead of raising
                    // the unknown-reference error.
                    if (skipped.contains(id)) {
                        // hidden id
                        continue;
                    } else {
                        throw new IllegalArgumentException("Reference to unknown action " + id);
                    }
                }
            } else {
                throw new IllegalArgumentException("unexpected element: " + child);
            }
        }

        return group;
    }

    private ActionItem<? super ContextType> findRef(@NotNull Element element) {
        if (!"ref".equals(element.getTagName())) {
            throw new IllegalArgumentException("unexpected element: " + element);
        }

        return actionsById.get(getId(element));
    }

    // <shortcut default='Meta M'/>
    private void registerShortcut(@NonNls @NotNull String actionId, @NotNull Element element) {
        if (!"shortcut".equals(element.getTagName())) {
            Asserts.fail();
        }

        String keyName = element.getAttribute("default").trim();
        if (keyName.isEmpty()) {
            Asserts.fail();
        }

        String macKeyName = element.getAttribute("mac").trim();
        // On macOS, a non-empty mac attribute overrides default; for example, default ctrl O with
        // mac meta O gives meta O on macOS. KeyStroke.getKeyStroke returns null for text it cannot
        // parse.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ProfilerConfig.isMacOs && !macKeyName.isEmpty() ? macKeyName : keyName);
        if (keyStroke == null) {
            throw new IllegalArgumentException("bad keyStroke: \"" + keyName + "\"; action' id=\"" + actionId + "\"");
        }

        // The first id for a keystroke creates its ShortcutList and puts that same object into
        // both maps, so ids appended later are seen by the existing ShortcutAction.
        ArrayList<String> actions = (ArrayList<String>) keyBindings.get(keyStroke);
        if (actions == null) {
            actions = new ShortcutList(this, 2);
            keyBindings.put(keyStroke, actions);
            actionMap.put(actions, new ShortcutAction(this, actions));
        }

        // Registering the same id twice for one keystroke fails; the ids for one key stay in
        // document order, which is the order ShortcutAction tries them.
        if (actions.contains(actionId)) {
            Asserts.fail();
        }
        actions.add(actionId);
    }
}
