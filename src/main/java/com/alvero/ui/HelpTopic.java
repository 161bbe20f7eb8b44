/*
 * Stores a help page name plus an optional anchor and turns them into a key string or a relative
 * URL. toKey and parse convert between object and string by joining and splitting at the first
 * '#'. withAnchor makes a copy pointing elsewhere on the same page. equals is not overridden, so
 * two topics with the same text are still unequal.
 */
package com.alvero.ui;

/** A topic of the help documentation. */
public final class HelpTopic {

  /**
   * Shared topic made by the private constructor; HelpHint.NONE is built on it.
   */
  public static final HelpTopic EMPTY = new HelpTopic();

  private final String topic;
  private final String anchor;

  public HelpTopic(String topic) {
    this(topic, null);
  }

  public HelpTopic(String topic, String anchor) {
    if (topic == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.topic = topic;
    this.anchor = anchor;
  }

  private HelpTopic() {
    this("");
  }

  /**
   * Get topic name
   *
   * @return topic name (not null)
   */
  public final String getTopic() {
    String result = topic;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Get topic anchor
   *
   * @return topic anchor (may be null)
   */
  public final String getAnchor() {
    return anchor;
  }

  /**
   * Example: topic threads with anchor a gives threads#a; a null anchor gives just threads.
   */
  public String toKey() {
    StringBuilder result = new StringBuilder();
    result.append(topic);
    if (anchor != null) {
      result.append('#').append(anchor);
    }
    String key = result.toString();
    if (key == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return key;
  }

  public static HelpTopic parse(String key) {
    if (key == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Splits at the first '#', so t#a#b gives topic t and anchor a#b, and toKey rebuilds the same
    // text. A name that itself holds '#' does not survive the round trip.
    int index = key.indexOf('#');
    if (index != -1) {
      String topic = key.substring(0, index);
      String anchor = key.substring(index + 1);
      HelpTopic result = new HelpTopic(topic, anchor);
      if (result != null) {
        return result;
      }
    } else {
      HelpTopic result = new HelpTopic(key, null);
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public String getUrl() {
    return "/docs/java/help/" + topic + ".jsp" + (anchor != null ? ("#" + anchor) : "");
  }

  /**
   * Creates HelpTopic pointing to the same topic but different anchor.
   *
   * @param anchor anchor, not null
   * @return created instance, not null
   */
  public HelpTopic withAnchor(String anchor) {
    if (anchor == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    HelpTopic result = new HelpTopic(this.topic, anchor);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
