/*
 * Event for one Jenkins build, identified by number and URL, with a display name and environment
 * map that attributes can later replace. It renders as "Build " plus the display name, and its
 * report lists number, URL and sorted environment variables. As a path resolver it gives the URL
 * as file name, the "Build" label as directory and the JENKINS_URL variable as default directory.
 */
package com.alvero.youmonitor.jenkins;

import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.util.Assertions;
import com.alvero.util.ReportBuilder;
import com.alvero.util.StringUtils;
import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.attributes.MapAttribute;
import com.alvero.youmonitor.internal.PathResolver;

import java.util.HashMap;

import javax.swing.Icon;

public final class JenkinsBuild extends Event implements PathResolver {

  private static final Icon icon;

  static {
    icon = Icons.loadEntry("/jenkins-16.png", "Jenkins build");
  }


  private final int number;
  private final String url;

  private String displayName;
  private MapAttribute environment;

  public JenkinsBuild(long time, int number, String url) {
    super(time);
    if (url == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    this.number = number;
    this.url = url;
    // Until attributes supply a display name, build 42 shows as "#42".
    displayName = "#" + this.number;
    // An empty map, so fillReport and getDefaultDirectory have a map even when no environment
    // attribute arrives.
    environment = new MapAttribute(new HashMap<>());
  }

  @Override
  public void applyAttributes(final Attributes attributes) {
    if (attributes == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The current name is the fallback passed to orDefault. The environment map is replaced only
    // when that attribute is present, and the base attributes are applied last.
    displayName = StringUtils.orDefault(attributes.getString("displayName"), displayName);
    final MapAttribute environmentValue = (MapAttribute) attributes.getObject("environment");
    if (environmentValue != null) {
      environment = environmentValue;
    }
    super.applyAttributes(attributes);
  }

  @Override
  public String describe() {
    final String s = ("Build " + displayName);
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  @Override
  public void fillReport(final ReportBuilder rb) {
    if (rb == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    rb.add("Number", number);
    rb.add("URL", url);
    final HashMap<String, String> ev = environment.map;
    if (!ev.isEmpty()) {
      rb.addSeparator();
      rb.add("Environment variables", "");
      // Keys are sorted with Assertions.compareStrings so the report order does not follow HashMap
      // iteration, and null keys or values are passed "null" as their fallback.
      ev.entrySet().stream().sorted((e1, e2) -> Assertions.compareStrings(e1.getKey(), e2.getKey())).forEach((e) -> {
        rb.add(StringUtils.valueOr(e.getKey(), "null"), StringUtils.valueOr(e.getValue(), "null"));
      });
    }
  }

  @Override
  public void writeDetails(final RichLabel r, Object key) {
    if (r == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    r.addIcon(icon);
    r.addSpacing(Spacing.small);
    r.appendText("Build " + displayName);
    r.addSpacing(Spacing.small);
  }

  @Override
  public String getLabel() {
    final String s = ("Build " + displayName);
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  @Override
  public String getDefaultDirectory() {
    // Null when the environment has no JENKINS_URL entry, since HashMap.get returns null for a
    // missing key.
    return environment.map.get("JENKINS_URL");
  }

  @Override
  public String getFileName() {
    final String value = url;
    if (value == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return value;
  }

  @Override
  public String getDirectory() {
    final String s = ("Build " + displayName);
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

}
