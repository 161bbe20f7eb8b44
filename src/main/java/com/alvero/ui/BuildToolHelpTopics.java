/*
 * Holds shared HelpTopic constants, each a bare page name with a null anchor, so toKey returns the
 * name itself and getUrl appends .jsp without a fragment.
 */
package com.alvero.ui;

/** List of predefined help topics. */
public class BuildToolHelpTopics {

  /**
   * ant.withAnchor(...) makes a new topic for a section of this page, and the constant keeps its
   * null anchor.
   */
  public static final HelpTopic ant = new HelpTopic("ant");

  public static final HelpTopic buildInsights = new HelpTopic("build_insights");

  public static final HelpTopic ci = new HelpTopic("ci");

  public static final HelpTopic dashboard = new HelpTopic("dashboard");

  public static final HelpTopic eventDetails = new HelpTopic("event_details");

  public static final HelpTopic gradle = new HelpTopic("gradle");

  public static final HelpTopic ideAndCommandLine = new HelpTopic("ide_and_command_line");

  /**
   * Same text as HelpTopics.index but a separate object; HelpTopic uses identity equality, so the
   * two never compare equal.
   */
  public static final HelpTopic index = new HelpTopic("index");

  public static final HelpTopic jenkins = new HelpTopic("jenkins");

  public static final HelpTopic junit = new HelpTopic("junit");

  public static final HelpTopic maven = new HelpTopic("maven");

  public static final HelpTopic openRepository = new HelpTopic("open_repository");

  public static final HelpTopic overview = new HelpTopic("overview");

  public static final HelpTopic repository = new HelpTopic("repository");

  public static final HelpTopic setupMonitoring = new HelpTopic("setup_monitoring");

  public static final HelpTopic teamcity = new HelpTopic("teamcity");

  public static final HelpTopic telemetry = new HelpTopic("telemetry");

  public static final HelpTopic testng = new HelpTopic("testng");

  public static final HelpTopic timeline = new HelpTopic("timeline");

  public static final HelpTopic trends = new HelpTopic("trends");
}
