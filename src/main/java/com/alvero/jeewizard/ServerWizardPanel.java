/*
 * Per-server-type panel that either asks how the server is started or needs no input, and turns
 * the answer into a StartupScript on a ServerSelection. Only Tomcat on Windows gets a radio group,
 * offering a standalone TomcatScript or a GenericScript for a Windows service; every other
 * combination leaves the group null. isWithoutWizard reports that null case so the owning page can
 * be skipped. assignServer then fills in the script either from the radio group or from a fixed
 * mapping per server type.
 */
package com.alvero.jeewizard;

import com.alvero.ProfilerConfig;
import com.alvero.config.GenericJvmConfigurator;
import com.alvero.config.GeronimoScripts;
import com.alvero.config.GlassFishConfigFile;
import com.alvero.config.GenericScript;
import com.alvero.config.JBossConfigFile;
import com.alvero.config.JettyIntegration;
import com.alvero.config.ResinIntegration;
import com.alvero.config.ServerType;
import com.alvero.config.StartupScript;
import com.alvero.config.TomcatScript;
import com.alvero.config.WebLogicScript;
import com.alvero.config.WebSphereConfigurator;
import com.alvero.config.WebSphereLibertyScript;
import com.alvero.config.WildFlyConfigurator;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

class ServerWizardPanel extends JPanel {
    private final ServerType serverType;
    /**
     * Null exactly when the panel has no question; both isWithoutWizard and assignServer branch on
     * it.
     */
    private final RadioGroupPanel<StartupScript> selector;
    final ServerSelector owner;

    public ServerWizardPanel(ServerSelector owner, ServerType serverType) {
        super(new GridBagLayout());
        if (serverType == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        this.owner = owner;
        this.serverType = serverType;
        int pos = 0;
        if (serverType == ServerType.TOMCAT && ProfilerConfig.isWindows) {
            selector = new RadioGroupPanel<StartupScript>("How do you run Tomcat Server?");
            selector.addOption("_Standalone server", new TomcatScript());
            selector.addOption("_Windows service", new GenericScript());
            // The bottom inset of Spacing.toPixels(1.5) leaves space under the group.
            add(selector, new LayoutConstraints(0, pos++, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, Spacing.toPixels(1.5), 0)));
        } else {
            selector = null;
        }
    }

    public boolean isWithoutWizard() {
        return selector == null;
    }

    final String assignServer(ServerSelection value) {
        if (value == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        StartupScript script = null;
        if (selector != null) {
            script = selector.getSelectedValue();
            // With a group but no pick, returns a prompt and leaves value.server unchanged.
            if (script == null)
                return "Select server";
        }
        // Reached only when there is no group, so the script comes from the server type alone:
        // TOMCAT off Windows yields a new TomcatScript, while TOMCAT on Windows with "Windows
        // service" picked never gets here and keeps the GenericScript option.
        if (script == null) {
            switch (serverType) {
                case GENERIC:
                    script = new GenericJvmConfigurator();
                    break;
                case GERONIMO:
                    script = new GeronimoScripts();
                    break;
                case GLASSFISH:
                    script = new GlassFishConfigFile();
                    break;
                case JBOSS:
                    script = new JBossConfigFile();
                    break;
                case JETTY:
                    script = new JettyIntegration();
                    break;
                case JRUN:
                    script = new com.alvero.config.JRunConfigFile();
                    break;
                case RESIN:
                    script = new ResinIntegration();
                    break;
                case TOMCAT:
                    script = new TomcatScript();
                    break;
                case WEBLOGIC:
                    script = new WebLogicScript();
                    break;
                case WEBSPHERE:
                    script = new WebSphereConfigurator();
                    break;
                case WEBSPHERE_LIBERTY:
                    script = new WebSphereLibertyScript();
                    break;
                case WILDFLY:
                    script = new WildFlyConfigurator();
                    break;
                // Any ServerType constant not listed above aborts with a RuntimeException.
                default:
                    throw new RuntimeException();
            }
        }
        // The null return tells ServerSelector.getStatusText that the page is valid.
        value.server = script;
        return null;
    }
}
