/*
 * Labels objects in the session results and the paths view. An object that is in the inspection's
 * session set gets a coloured [HTTP Session] tag and small spacing; every other object falls
 * through to the serializable labeler.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.views.SerializableLabeler;

class HttpSessionColumnRenderer extends SerializableLabeler {
  final HttpSessionInspection inspection;

  private HttpSessionColumnRenderer(HttpSessionInspection inspection) {
    super();
    this.inspection = inspection;
  }

  @Override
  public void onStart(RichLabel content, HeapSnapshot queryObj, int objectId) {
    if (content == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (queryObj == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    // inspection.heap is filled by HttpSessionGroupProvider with each queried object whose class
    // has an attribute reader, so only those objects are tagged.
    if (inspection.heap.contains(objectId)) {
      content.appendColored("[HTTP Session]", StyledColor.SPECIAL_ROOT);
      content.appendSpacing(Spacing.small);
    } else
      super.onStart(content, queryObj, objectId);
  }

  /**
   * The ConstructorMarker argument is ignored; the callers shown pass null.
   */
  public HttpSessionColumnRenderer(HttpSessionInspection httpSessionInspection, ConstructorMarker constructorMarker) {
    this(httpSessionInspection);
  }
}
