/*
 * Holds more shared HelpTopic constants, each a bare name with a null anchor, used by reference
 * since topics compare by identity.
 */
package com.alvero.ui;

/** List of predefined help topics. */
public class ProfilingModeHelpTopics {

  public static final HelpTopic localTroubleshooting = new HelpTopic("local_troubleshooting");

  public static final HelpTopic modules = new HelpTopic("modules");

  public static final HelpTopic profileLocal = new HelpTopic("profile_local");

  public static final HelpTopic profileLocalAll = new HelpTopic("profile_local_all");

  public static final HelpTopic profileLocalIis = new HelpTopic("profile_local_iis");

  public static final HelpTopic profileLocalManual = new HelpTopic("profile_local_manual");

  public static final HelpTopic profileLocalSilverlight = new HelpTopic("profile_local_silverlight");

  public static final HelpTopic profileLocalStandalone = new HelpTopic("profile_local_standalone");

  /**
   * Distinct from ConfigHelpTopics.profileRemoteUi: different names give different keys and page
   * names, and the objects never compare equal.
   */
  public static final HelpTopic profileRemote = new HelpTopic("profile_remote");

  public static final HelpTopic remoteTroubleshooting = new HelpTopic("remote_troubleshooting");

  public static final HelpTopic snapshot = new HelpTopic("snapshot");
}
