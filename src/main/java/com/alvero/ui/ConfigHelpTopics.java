/*
 * Defines shared HelpTopic constants, each holding only a page name and a null anchor. HelpTopic
 * keeps identity equality, so code comparing topics, such as HelpHint.equals, matches only these
 * exact instances. Callers should reference the fields instead of creating new topics with the
 * same names.
 */
package com.alvero.ui;

/** List of predefined help topics. */
public class ConfigHelpTopics {

  /**
   * Without an anchor, toKey returns agent unchanged and getUrl names the page agent.jsp with no
   * fragment.
   */
  public static final HelpTopic agent = new HelpTopic("agent");

  public static final HelpTopic ages = new HelpTopic("ages");

  /**
   * Underscores are kept verbatim in the key and the page name, for example annot_classref.jsp; no
   * case or separator conversion happens.
   */
  public static final HelpTopic annotClassref = new HelpTopic("annot_classref");

  public static final HelpTopic annotMethodname = new HelpTopic("annot_methodname");

  public static final HelpTopic annotMethodparametertypes = new HelpTopic("annot_methodparametertypes");

  public static final HelpTopic annotMethodsignature = new HelpTopic("annot_methodsignature");

  public static final HelpTopic annotOnenterresult = new HelpTopic("annot_onenterresult");

  public static final HelpTopic annotParam = new HelpTopic("annot_param");

  public static final HelpTopic annotParams = new HelpTopic("annot_params");

  public static final HelpTopic annotReturnvalue = new HelpTopic("annot_returnvalue");

  public static final HelpTopic annotThis = new HelpTopic("annot_this");

  public static final HelpTopic annotThrownexception = new HelpTopic("annot_thrownexception");

  public static final HelpTopic attachWizard = new HelpTopic("attach_wizard");

  public static final HelpTopic awtevents = new HelpTopic("awtevents");

  public static final HelpTopic builtinProbes = new HelpTopic("builtin_probes");

  public static final HelpTopic classLoaders = new HelpTopic("class_loaders");

  public static final HelpTopic classloading = new HelpTopic("classloading");

  public static final HelpTopic compileProbes = new HelpTopic("compile_probes");

  /**
   * Digits belong to the topic name; nothing parses, strips or compares them separately.
   */
  public static final HelpTopic completeEclipse35 = new HelpTopic("complete_eclipse35");

  public static final HelpTopic completeMyeclipse2014 = new HelpTopic("complete_myeclipse2014");

  public static final HelpTopic completeMyeclipse85 = new HelpTopic("complete_myeclipse85");

  public static final HelpTopic dataStorage = new HelpTopic("data_storage");

  public static final HelpTopic deadlocks = new HelpTopic("deadlocks");

  public static final HelpTopic docker = new HelpTopic("docker");

  public static final HelpTopic ec2 = new HelpTopic("ec2");

  public static final HelpTopic eclipse = new HelpTopic("eclipse");

  public static final HelpTopic eclipseUpdateSite = new HelpTopic("eclipse_update_site");

  public static final HelpTopic eventKinds = new HelpTopic("event_kinds");

  public static final HelpTopic eventMethodCall = new HelpTopic("event_method_call");

  public static final HelpTopic hprofSnapshots = new HelpTopic("hprof_snapshots");

  public static final HelpTopic idea = new HelpTopic("idea");

  public static final HelpTopic jdeveloper = new HelpTopic("jdeveloper");

  public static final HelpTopic jvmti = new HelpTopic("jvmti");

  public static final HelpTopic language = new HelpTopic("language");

  public static final HelpTopic localProfiling = new HelpTopic("local_profiling");

  public static final HelpTopic memorySnapshots = new HelpTopic("memory_snapshots");

  public static final HelpTopic messages = new HelpTopic("messages");

  /**
   * parse("method_pattern") rebuilds a topic with the same text, but it is a new object and is not
   * equal to this field.
   */
  public static final HelpTopic methodPattern = new HelpTopic("method_pattern");

  public static final HelpTopic monitorProfiling = new HelpTopic("monitor_profiling");

  public static final HelpTopic netbeans = new HelpTopic("netbeans");

  /**
   * onenter, onexception and onreturn are three unrelated topics; HelpTopic gives no meaning to a
   * shared prefix.
   */
  public static final HelpTopic onenter = new HelpTopic("onenter");

  public static final HelpTopic onexception = new HelpTopic("onexception");

  public static final HelpTopic onreturn = new HelpTopic("onreturn");

  public static final HelpTopic outOfMemory = new HelpTopic("out_of_memory");

  public static final HelpTopic probeClass = new HelpTopic("probe_class");

  public static final HelpTopic probeClassRules = new HelpTopic("probe_class_rules");

  /**
   * To point at a section, call withAnchor on this field; it returns a new topic and leaves the
   * shared constant unanchored.
   */
  public static final HelpTopic probesUiTableMessages = new HelpTopic("probes_ui_table_messages");

  public static final HelpTopic profileRemoteUi = new HelpTopic("profile_remote_ui");

  public static final HelpTopic profilingJ2eeRemote = new HelpTopic("profiling_j2ee_remote");

  public static final HelpTopic reachability = new HelpTopic("reachability");

  public static final HelpTopic remoteProfiling = new HelpTopic("remote_profiling");

  /**
   * Not the same topic as HelpTopics.runningWithProfiler: the names differ, so each gets its own
   * key and page.
   */
  public static final HelpTopic runningProfiler = new HelpTopic("running_profiler");

  public static final HelpTopic scalability = new HelpTopic("scalability");

  public static final HelpTopic scenarios = new HelpTopic("scenarios");

  /**
   * Names are only checked for null; any other string, including one holding '#', is accepted here
   * as given.
   */
  public static final HelpTopic tableApi = new HelpTopic("table_api");

  public static final HelpTopic tables = new HelpTopic("tables");

  public static final HelpTopic threadsProbe = new HelpTopic("threads_probe");

  public static final HelpTopic troubleshootConnection = new HelpTopic("troubleshoot_connection");

  public static final HelpTopic unregisterProbes = new HelpTopic("unregister_probes");

  /**
   * Every field is static final and created once during class initialisation, so all users share
   * the same instance.
   */
  public static final HelpTopic webApplications = new HelpTopic("web_applications");
}
