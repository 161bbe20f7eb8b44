package com.alvero.ui;

import com.alvero.util.Assertions;

/** Immutable structure storing link to subject of help hint. */
public final class HelpHint {

  /** Instance means no hint to be displayed. */
  public static final HelpHint NONE = new HelpHint(HelpTopic.EMPTY, "");

  /** Topic to refer to */
  public final HelpTopic topic;
  /** Key identifying hint among hints referencing to the same topic */
  public final String key;

  /**
   * Create instance with given topic and key
   *
   * @param topic topic to refer to, not null
   * @param key key identifying hint among hints referencing to the same topic, not null
   */
  public HelpHint(HelpTopic topic, String key) {
    if (topic == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (key == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.topic = topic;
    this.key = key;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof HelpHint)) {
      return false;
    }
    HelpHint o = (HelpHint) obj;

    // key and topic are non-null by construction, so no null checks are needed; topics compare by
    // HelpTopic.equals, which is identity here.
    if (!key.equals(o.key)) {
      return false;
    }
    if (!topic.equals(o.topic)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Built from the same two fields as equals, so equal hints hash alike, as HashMap keys in
    // HelpBar require.
    return Assertions.hash((Object) topic, (Object) key);
  }
}
