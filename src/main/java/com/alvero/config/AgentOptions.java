/*
 * Keeps an ordered, duplicate-free list of agent option tokens such as "port=10001" or
 * "disablealloc", parsed from and serialized back to a comma-separated string. A token ending in
 * '=' acts as a name prefix. With such a token, contains and findEntry match any value, and
 * addIfAbsent and the int getters rely on this. Callers build or reset the list, adjust it with
 * add, addIfAbsent, remove and removeByPrefix, then read it through the getters or toOptionString.
 * The static stripAgentPaths does not touch the list and cleans agent attach tokens out of
 * whitespace-separated command text.
 */
package com.alvero.config;

import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class AgentOptions {
  // option values
  public static final String DISABLE_STACK_TELEMETRY = "disablestacktelemetry";
  public static final String DISABLE_EXCEPTION_TELEMETRY = "disableexceptiontelemetry";
  public static final String EXCEPTIONS_DISABLE = "exceptions=disable";
  public static final String PROBE_DISABLE_ALL = "probe_disable=*";
  /**
   * Constants ending in '=' are name prefixes: passed to contains they match any value, and
   * getIntOption cuts them off to read the number.
   */
  public static final String PORT_PREFIX = "port=";
  public static final String LISTEN_PREFIX = "listen=";
  public static final String LISTEN_ALL = "listen=all";
  public static final String LISTEN_LOCALHOST = "listen=localhost";
  public static final String DELAY_PREFIX = "delay=";
  public static final String DELAY_10000 = "delay=10000";
  public static final String SAMPLING = "sampling";
  public static final String TRACING = "tracing";
  public static final String DISABLE_TRACING = "disabletracing";
  public static final String DISABLE_ALLOC = "disablealloc";
  public static final String RECURSIVE = "recursive";
  public static final String ALLOC_EACH_PREFIX = "alloceach=";
  public static final String ALLOC_SIZE_LIMIT_PREFIX = "allocsizelimit=";
  public static final String EMPTY = "";
  // end of option values

  /** Options without "-agent(lib|path):" prefix and without path. */
  private final ArrayList<String> options;

  public AgentOptions() {
    options = new ArrayList<String>();
  }

  /** Agent options string w/o path and "-agent(lib|path)" prefix. */
  public AgentOptions(String agentOptionsString) {
    if (agentOptionsString == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    options = new ArrayList<String>();
    // Parsing goes through add, so each token is trimmed and exact duplicates are dropped, e.g.
    // "port=1, port=1" keeps one entry.
    parseOptions(agentOptionsString);
  }

  /** opt - specified without "-agent(lib|path):" prefix and without path */
  public void add(String opt) {
    if (opt == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Trimming before the duplicate check makes " sampling" and "sampling" the same entry; values
    // differing after '=' stay distinct, so "port=1" and "port=2" can both be stored.
    opt = opt.trim();
    if (!options.contains(opt)) {
      options.add(opt);
    }
  }

  /** Adds the option only if there is no other option with the same name */
  public void addIfAbsent(String opt) {
    if (opt == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The option must have the form name=value; without '=' Asserts.fail is called.
    int pos = opt.indexOf('=');
    if (pos == -1) {
      Asserts.fail();
    }

    // The name including its '=' is looked up, so adding "sessionname=A" while "sessionname=B"
    // exists changes nothing, whereas plain add would keep both.
    String installedOpt = findEntry(opt.substring(0, pos + 1));
    if (installedOpt != null) {
      // skip
      return;
    }

    add(opt);
  }

  /**
   * If an option appears twice or more, all instances are removed.
   *
   * @param opt The option name should be without "-agent(lib|path):" prefix and without path.
   */
  public void remove(String opt) {
    // List.remove drops one occurrence per call, hence the loop; matching is exact, so
    // remove("port=") leaves "port=10001" in place.
    while (options.contains(opt)) {
      options.remove(opt);
    }
  }

  /**
   * Matches are collected first because removing from the list while iterating it with for-each
   * would throw ConcurrentModificationException; removeByPrefix("port=") drops every port entry.
   */
  public void removeByPrefix(String prefix) {
    ArrayList<String> toBeRemoved = new ArrayList<String>();
    for (String opt : options) {
      if (opt.startsWith(prefix)) {
        toBeRemoved.add(opt);
      }
    }
    for (String opt : toBeRemoved) {
      options.remove(opt);
    }
  }

  public void reset(String opt) {
    options.clear();
    parseOptions(opt);
  }

  public void parseOptions(String agentOptionsString) {
    // Splits on commas only; StringTokenizer skips empty tokens, so "a,,b" yields "a" and "b", and
    // an empty string yields no options.
    StringTokenizer st = new StringTokenizer(agentOptionsString, ",");
    while (st.hasMoreTokens()) {
      add(st.nextToken());
    }
  }

  /** @return listed options w/o path and "-agent(lib|path)" prefix. */
  public String toOptionString() {
    String str = StringUtils.join(options, ",", false);
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return str;
  }

  public String toNonEmptyString() {
    String s = toOptionString();
    // An empty list is rendered as "_", so the result always has at least one character.
    if (s.isEmpty()) {
      s = "_";
    }
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  /** @param opt given without "-agent(lib|path):" prefix and without path. */
  public boolean contains(String opt) {
    if (opt == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Exact match comes first; only a query ending in '=' falls back to prefix matching, so
    // contains("port=") is true for "port=10001" while contains("port") is not.
    if (options.contains(opt)) {
      return true;
    }
    if (opt.endsWith("=")) {
      for (String installedOption : options) {
        if (installedOption.startsWith(opt)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isTracingEnabled() {
    // Tracing and allocation recording count as on unless the exact disabling token is present;
    // isRecursive is off unless "recursive" is present.
    return !contains(DISABLE_TRACING);
  }

  public boolean isAllocEnabled() {
    return !contains(DISABLE_ALLOC);
  }

  public final boolean isRecursive() {
    return contains(RECURSIVE);
  }

  public int getAllocEachInterval() {
    // With no alloceach= entry the result is -1 (allocsizelimit= defaults to 0); a present value
    // is handed to parseIntOrDefault with the same default.
    return getIntOption(AgentOptions.ALLOC_EACH_PREFIX, -1);
  }

  public int getAllocSizeLimit() {
    return getIntOption(ALLOC_SIZE_LIMIT_PREFIX, 0);
  }

  /** Last entry with prefix is returned, or null if there is none. */
  private String findEntry(String optionNamePrefix) {
    if (optionNamePrefix == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (!optionNamePrefix.endsWith("=")) {
      Asserts.fail();
    }

    // The whole list is scanned so the last match wins: with "port=1" then "port=2",
    // findEntry("port=") returns "port=2".
    String res = null;
    for (String opt : options) {
      if (opt.startsWith(optionNamePrefix)) {
        res = opt;
      }
    }
    return res;
  }

  private int getIntOption(String optionNamePrefix, int defaultValue) {
    if (optionNamePrefix == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    String opt = findEntry(optionNamePrefix);
    if (opt == null) {
      return defaultValue;
    }
    // The value is everything after the prefix: "alloceach=100" with prefix "alloceach=" gives
    // "100".
    return StringUtils.parseIntOrDefault(opt.substring(optionNamePrefix.length()), defaultValue);
  }

  public static String stripAgentPaths(String s) {
    if (s == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // optimization
    if (!s.contains("yjpagent")) {
      if (s == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return s;
    }

    StringBuilder sb = new StringBuilder(s.length());

    // Drops unquoted -agentpath:/-agentlib: tokens referring to yjpagent; separators are kept.
    StringTokenizer st = new StringTokenizer(s, "\n\t\r ", true);
    // Separators come back as tokens and are appended again, so the spacing around a dropped token
    // survives: "-Xmx1g -agentpath:/p/<marker>.so -Dx=1" becomes "-Xmx1g  -Dx=1" with two spaces.
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      // A token is dropped only when it is an -agentpath: or -agentlib: option naming the agent
      // and holds no quote character; quoted tokens are kept unchanged.
      if ((token.contains("-agentpath:") || token.contains("-agentlib:"))
          && token.contains("yjpagent")
          && !token.contains("'")
          && !token.contains("\"")) {
        continue;
      }

      sb.append(token);
    }

    String res = sb.toString();
    if (res != null) {
      return res;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public boolean isProbeModeSet() {
    // probe_disable= counts only if the exact "probe_disable=*" entry is absent:
    // ["probe_disable=*"] gives false, ["probe_disable=Foo"] gives true.
    return contains("probe_on=")
        || contains("probe_off=")
        || contains("probe_auto=")
        || (contains("probe_disable=") && !contains("probe_disable=*"));
  }
}
