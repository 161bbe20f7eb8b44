/*
 * Holds the application's long-lived components in a class-keyed map, which the constructor builds
 * in dependency order as a UI, headless or build-monitor variant. initAll loads each component's
 * saved state from the settings directory, falling back to a '~' backup and then to a bundled
 * resource. It then makes the workspace current() and activates the components in registration
 * order. saveComponent writes a component back through a backup-and-replace step, and disposeAll
 * saves and deactivates everything in reverse order before clearing current(). EdtCheck.headless,
 * set from the constructor's ui flag, is shared state that turns off saving and limits XML
 * loading.
 */
package com.alvero.settings;

import com.alvero.ProfilerConfig;
import com.alvero.api.SnapshotImpl;
import com.alvero.license.LicenseActivator;
import com.alvero.prefs.UiSettings;
import com.alvero.report.UsageStatistics;
import com.alvero.setup.ProxyConfig;
import com.alvero.snapshot.RemoteHostStore;
import com.alvero.snapshot.SnapshotManager;
import com.alvero.ui.FilterManager;
import com.alvero.ui.SetCollection;
import com.alvero.ui.UiControlServer;
import com.alvero.n.actions.ActionRegistry;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.FocusContextFactory;
import com.alvero.n.binding.PopupContextFactory;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.theme.ThemeManager;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.Result;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;
import com.alvero.util.XmlUtils;
import com.alvero.youmonitor.RepositoryManager;
import com.alvero.youmonitor.dashboard.TimelineService;
import com.alvero.youmonitor.n.popup.FocusPopupProvider;
import com.alvero.youmonitor.metrics2.TrendStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class Workspace implements Lifecycle {
    // Fields (static)

    protected static @Nullable Workspace instance;

    // Fields

    private final LinkedHashMap<Class<? extends Lifecycle>, Lifecycle> components = new LinkedHashMap<>();

    // Methods (static public)

    public static boolean isCreated() {
        // instance is set only at the end of initAll, so a workspace that is constructed but not
        // yet initialized still reports false.
        return instance != null;
    }

    public static Workspace current() {
        // Throws until initAll finishes, including inside components' readXml during initAll, and
        // again after disposeAll.
        if (instance == null)
            throw new IllegalStateException("Workspace is not created yet");
        return instance;
    }

    public static void ensureStarted() throws Exception {
        // Builds a headless workspace only on the first call; after that isCreated is true and
        // this returns.
        if (isCreated())
            return;

        // initAll makes this workspace current() before the proxy and license steps run.
        new Workspace(false).initAll();
        ProxyConfig.install();
        SnapshotImpl.ensureActiveLicenseIsSet();
    }

    // Constructors

    public Workspace(boolean ui) {
        this(ui, false);
    }

    /**
     * With buildMonitor, the build monitor's frame manager and popup contexts take the profiler's
     * place, beside its repository list and trends.
     */
    public Workspace(boolean ui, boolean buildMonitor) {
        // A static flag shared by every workspace that saveComponent and initAll read later, so
        // the last workspace constructed sets it for all.
        EdtCheck.headless = !ui;

        // Registered first, so it satisfies any component that names Workspace.class in
        // getDependencies.
        register(Workspace.class, this);
        // Each register call checks getDependencies against what is already registered, so this
        // order is the dependency order. It is also the order of loading and activation, and the
        // reverse of disposal.
        register(SettingsRegistry.class, new SettingsRegistry());
        register(UiSettings.class, new UiSettings());
        register(SetCollection.class, new SetCollection());
        com.alvero.snapshots.SnapshotManager collection = new com.alvero.snapshots.SnapshotManager();
        register(com.alvero.snapshots.SnapshotManager.class, collection);
        // Built from the directory collection above, so that must be registered before it;
        // FilterManager in turn follows SnapshotManager.
        SnapshotManager snapshotManager = new SnapshotManager(collection);
        register(SnapshotManager.class, snapshotManager);
        register(FilterManager.class, new FilterManager(snapshotManager));
        // RemoteHostStore exists only with a UI; without one getComponent returns null for it.
        if (ui)
            register(RemoteHostStore.class, new RemoteHostStore());

        if (ui) {
            register(ThemeManager.class, new ThemeManager());

            MainFrameManager<?> mainFrameManager;
            ContextFactory contextFactory;
            if (buildMonitor) {
                TimelineService service = new TimelineService();
                mainFrameManager = service;
                contextFactory = new FocusPopupProvider(service);
            } else {
                com.alvero.ui.SettingsRegistry settingsRegistry = new com.alvero.ui.SettingsRegistry();
                mainFrameManager = settingsRegistry;
                contextFactory = new FocusContextFactory(settingsRegistry);
            }

            // Both variants go under the same keys, so later lookups get a MainFrameManager and a
            // ContextFactory without knowing which one was built.
            register(MainFrameManager.class, mainFrameManager);
            register(ContextFactory.class, contextFactory);
            // ActionRegistry takes the context factory, so that factory is registered before it;
            // the headless branch keeps the same order.
            register(ActionRegistry.class, new ActionRegistry(contextFactory));
            register(UsageStatistics.class, new UsageStatistics(mainFrameManager));
            register(NotificationManager.class, new NotificationManager());
            register(UiControlServer.class, new UiControlServer());
            if (buildMonitor) {
                // The build monitor's repository list and trends, kept in files of their own.
                register(RepositoryManager.class, new RepositoryManager());
                register(TrendStore.class, new TrendStore());
            }
        } else {
            // Beyond the common components, a headless workspace gets only a popup context factory
            // and an action registry.
            ContextFactory contextFactory = new PopupContextFactory();
            register(ContextFactory.class, contextFactory);
            register(ActionRegistry.class, new ActionRegistry(contextFactory));
        }
    }

    // Methods (public)

    public @Nullable <T extends Lifecycle> T getComponent(Class<T> registryClass) {
        // Returns null for a class never registered. The unchecked cast holds because register
        // stores each value under a key of its own type.
        if (registryClass == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        //noinspection unchecked
        return (T)components.get(registryClass);
    }

    /**
     * Same lookup as getComponent, but an unregistered class throws UnexpectedValueException
     * instead of returning null.
     */
    public <T extends Lifecycle> T requireComponent(Class<T> registryClass) {
        if (registryClass == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        T value = getComponent(registryClass);
        if (value == null)
            throw new UnexpectedValueException(registryClass);

        return value;
    }

    public static void saveAllSafely() {
        // Catches every Throwable, including the IllegalStateException from current() when no
        // workspace exists, and only logs it.
        try {
            current().saveAll();
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    public void saveAll() throws IOException, ParserConfigurationException {
        // Saves in registration order, and the first component that throws stops the rest, unlike
        // disposeAll, which logs and goes on.
        for (Lifecycle component : components.values())
            if (component instanceof Persistable)
                saveComponent((Persistable)component);
    }

    public void saveComponent(Persistable component) throws IOException, ParserConfigurationException {
        if (component == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        // A headless workspace returns here without writing anything.
        if (EdtCheck.headless)
            return;

        File configFile = ProfilerConfig.configFile;
        // ProfilerConfig.configFile is the settings directory, created here on first save if
        // missing.
        if (!configFile.exists() && !configFile.mkdirs())
            throw new IOException("Cannot create directory: " + configFile);

        // reset runs before the name, extension and content are read.
        component.reset();

        String name = component.getName();
        String fileName = name + component.getFileExtension();

        // build content
        Document document = null;
        String text = null;
        if (component instanceof XmlElementStorable) {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.newDocument();
            // The root element is named after the component, which parseRootElement checks when
            // the file is loaded back.
            Element element = document.createElement(name);
            document.appendChild(element);
            ((XmlElementStorable)component).writeElement(element);
        } else {
            // A Persistable that is not an XmlElementStorable must also be a Described, or this
            // cast fails.
            text = ((Described)component).getDescription();
        }

        // save
        File file = new File(configFile, fileName);
        File backup = null;
        // Replaces the file through a '~' backup: any old backup is deleted, the current file
        // becomes the backup, the new file is written, and only then is the backup deleted. If
        // writing throws, the backup is left behind, and loadElement and readText read it when the
        // main file fails.
        if (file.exists()) {
            backup = new File(configFile, file.getName() + '~');
            FileUtils2.deleteFile(backup);
            file.renameTo(backup);
        }

        if (document != null)
            XmlUtils.writeDocument(document, file);
        else {
            if (text == null)
                Asserts.fail();
            FileUtils2.writeText(file, text);
        }

        if (backup != null)
            FileUtils2.deleteFile(backup);
    }

    private <T extends Lifecycle> void register(Class<T> registryClass, T value) {
        if (registryClass == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (value == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        // Each dependency must already be registered, so callers register in dependency order; a
        // missing one throws before the value is stored.
        for (Class<? extends Lifecycle> requested : value.getDependencies()) {
            Lifecycle registered = getComponent(requested);
            if (registered == null)
                throw new IllegalArgumentException("Missing required dependency; component=" + value + "; required=" +
                        requested);
        }

        // A second value under the same class reaches Asserts.fail after put has already replaced
        // the first.
        Lifecycle previous = components.put(registryClass, value);
        if (previous != null)
            Asserts.fail();
    }

    public void initAll() throws Exception {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // settings files must not pull in external entities
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        // Loads in registration order with one shared builder. FileRegistry is tested first, so a
        // component of both kinds is read as text.
        for (Lifecycle component : components.values()) {
            if (component instanceof FileRegistry) {
                FileRegistry fileRegistry = (FileRegistry)component;
                // readText gives null when neither the file nor its backup can be read, and that
                // null is passed to StringUtils.normalize.
                String text = readText(fileRegistry.getName(), fileRegistry.getFileExtension());
                fileRegistry.readText(StringUtils.normalize(text));
            } else if (component instanceof XmlStorable) {
                // When headless, only FilterManager and ActionRegistry among the XML components
                // load their state.
                if (EdtCheck.headless)
                    if (!(component instanceof FilterManager) && !(component instanceof ActionRegistry))
                        continue;
                XmlStorable xmlStorable = (XmlStorable)component;
                Result result = new Result();
                // result becomes true only when the element came from the bundled resource, and
                // readXml receives it as its flag.
                Element element = loadElement(xmlStorable.getName(), xmlStorable.getFileExtension(), documentBuilder,
                        getClass(), result);
                // With no file, no backup and no resource, readXml is not called for this
                // component.
                if (element == null)
                    continue;
                xmlStorable.readXml(element, result.get());
            }
        }
        // Set only after every component has loaded, so current() fails inside readXml. If loading
        // throws, no workspace becomes current and none is activated.
        instance = this;
        for (Lifecycle component : components.values())
            component.activate();
    }

    public void disposeAll() {
        UiControlServer.getInstance().stop();
        LicenseActivator.runSecondaryUpdateCheck();

        // dispose in reverse order of registration
        ArrayList<Map.Entry<Class<? extends Lifecycle>, Lifecycle>> entries = new ArrayList<>(components.entrySet());
        // Entries are copied first because removing from components while iterating over its own
        // view would fail. Reversing makes each component deactivate before those it depends on.
        Collections.reverse(entries);
        for (Map.Entry<Class<? extends Lifecycle>, Lifecycle> entry : entries) {
            // Removed before saving and deactivating, so getComponent no longer finds it even if
            // those steps throw.
            components.remove(entry.getKey());
            // A failure in one component is logged, and the remaining ones are still saved and
            // deactivated.
            try {
                Lifecycle value = entry.getValue();
                if (value instanceof Persistable)
                    saveComponent((Persistable)value);
                value.deactivate();
            } catch (Throwable t) {
                Log.error(t);
            }
        }

        // Cleared last, after every component has been deactivated.
        instance = null;
    }

    public final void exit() {
        // Components are saved and deactivated before the JVM exits with status 0.
        disposeAll();

        System.exit(0);
    }

    /**
     * Tries three sources in order: the settings file, its '~' backup, then the resource '/' +
     * name + extension through the given class. Read or parse errors from the first two, including
     * a wrongly named root element, are swallowed so the next source is tried, while errors from
     * the resource propagate. Returns null when neither file yields an element and no resource
     * exists.
     */
    public static @Nullable Element loadElement(String name, String extension, DocumentBuilder documentBuilder,
            Class<?> classLoader, @Nullable Result result) throws Exception {
        if (name == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (extension == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        if (documentBuilder == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");

        if (classLoader == null)
            throw new IllegalArgumentException("Parameter 4 must not be null");

        // Reset first, so result stays false when the element comes from the file or its backup.
        if (result != null)
            result.set(false);

        File file = new File(ProfilerConfig.configFile, name + extension);
        if (file.exists())
            try (InputStream stream = new BufferedInputStream(new FileInputStream(file))) {
                return parseRootElement(name, stream, documentBuilder);
            } catch (Exception ignored) { }

        file = new File(ProfilerConfig.configFile, name + extension + '~');
        if (file.exists())
            try (InputStream stream = new BufferedInputStream(new FileInputStream(file))) {
                return parseRootElement(name, stream, documentBuilder);
            } catch (Exception ignored) { }

        // The leading '/' makes the name absolute, so it is looked up from the class path root
        // rather than from the class's package.
        try (InputStream stream = classLoader.getResourceAsStream('/' + name + extension)) {
            if (stream == null)
                return null;
            // Set before parsing, so it is true even when the bundled file fails to parse and the
            // exception propagates.
            if (result != null)
                result.set(true);
            return parseRootElement(name, stream, documentBuilder);
        }
    }

    /**
     * Same file-then-backup order as loadElement but with no bundled fallback; returns null when
     * neither can be read.
     */
    public static @Nullable String readText(String name, String extension) {
        if (name == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (extension == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        File file = new File(ProfilerConfig.configFile, name + extension);
        if (file.exists())
            try {
                return FileUtils2.readFileText(file);
            } catch (Exception ignored) { }

        file = new File(ProfilerConfig.configFile, name + extension + '~');
        if (file.exists())
            if (file.exists())
                try {
                    return FileUtils2.readFileText(file);
                } catch (Exception ignored) { }

        return null;
    }

    // Methods (private static)

    private static Element parseRootElement(String name, @Nullable InputStream stream, DocumentBuilder builder)
            throws Exception {
        if (name == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (stream == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        if (builder == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");

        // Any parse failure propagates to loadElement, which moves on to its next source.
        Document document = builder.parse(stream);
        Element element = document.getDocumentElement();
        if (element == null)
            throw new Exception("root element is null for component: " + name);

        // The root tag must equal the component name, matching the element saveComponent creates.
        if (!name.equals(element.getTagName()))
            throw new Exception("wrong root element name for component: " + name);

        return element;
    }

}
