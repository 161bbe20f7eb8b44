/*
 * An event describing one TeamCity build, holding its numeric id, build number, link and a map of
 * build parameters that starts empty. All the labels read "Build " plus the number. fillReport
 * lists the id, the link and the sorted parameters, and the PathResolver methods expose the server
 * URL parameter, the link and the label.
 */
package com.alvero.youmonitor.teamcity;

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

public final class TeamCityBuild extends Event implements PathResolver {
  /**
   * Loaded once when the class is initialised and shared by all instances.
   */
  private static final Icon icon = Icons.loadEntry("/teamcity-16.png", "TeamCity build");
  private final long buildId;
  private final String buildNumber;
  private final String url;
  private MapAttribute parameters = new MapAttribute(new HashMap<>());

  /**
   * The time goes to Event. A null number or link is rejected, while the id may be any long.
   */
  public TeamCityBuild(long time, long buildId, String buildNumber, String url) {
    super(time);
    if (buildNumber == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (url == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    this.buildId = buildId;
    this.buildNumber = buildNumber;
    this.url = url;
  }

  @Override
  public final void applyAttributes(Attributes attributes) {
    if (attributes == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Replaces the empty default with the attribute named "parameters", cast to MapAttribute.
    this.parameters = (MapAttribute) attributes.getValue("parameters");
  }

  @Override
  public String describe() {
    String result = "Build " + buildNumber;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public void fillReport(ReportBuilder builder) {
    if (builder == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    builder.add("ID", buildId);
    builder.add("URL", url);
    HashMap<String, String> map = parameters.map;
    // The separator and the "parameters" heading appear only when at least one parameter exists,
    // and a null key or value is written as the text "null".
    if (!map.isEmpty()) {
      builder.addSeparator();
      builder.add("parameters", "");
      // parameters are listed sorted by name
      map.entrySet().stream().sorted((entry1, entry2) -> Assertions.compare(entry1.getKey(), entry2.getKey())).forEach(entry -> builder.add(StringUtils.valueOrDefault(entry.getKey(), "null"), StringUtils.valueOrDefault(entry.getValue(), "null")));
    }
  }

  @Override
  public final void writeDetails(RichLabel options, Object context) {
    if (options == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Adds the icon, a small gap, the label and another small gap, in that order.
    options.addIcon(icon);
    options.addSpacing(Spacing.small);
    options.appendText("Build " + buildNumber);
    options.addSpacing(Spacing.small);
  }

  @Override
  public final String getLabel() {
    String result = "Build " + buildNumber;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public final String getDefaultDirectory() {
    // Null when the map has no "teamcity.serverUrl" entry.
    return parameters.map.get("teamcity.serverUrl");
  }

  @Override
  public final String getFileName() {
    // The build link serves as the file name.
    String result = url;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public final String getDirectory() {
    String result = "Build " + buildNumber;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
