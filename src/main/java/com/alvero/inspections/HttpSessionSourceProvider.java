/*
 * A query filter that names itself HTTP Session and supplies the inspection's session object set
 * as the source of the paths view.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.query.filter.Filter;

final class HttpSessionSourceProvider extends Filter {
  final HttpSessionInspection inspection;

  private HttpSessionSourceProvider(HttpSessionInspection inspection) {
    super();
    this.inspection = inspection;
  }

  @Override
  public SnapshotObject evaluate(HeapSnapshot queryObj) {
    // The snapshot argument is ignored. The same set object is returned every time, so it holds
    // whatever the provider runs have added.
    return inspection.heap;
  }

  @Override
  public String describe() {
    String string = "HTTP Session";
    if (string == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return string;
  }

  /**
   * The ConstructorMarker argument is ignored; the caller shown passes null.
   */
  public HttpSessionSourceProvider(HttpSessionInspection httpSessionInspection, ConstructorMarker constructorMarker) {
    this(httpSessionInspection);
  }
}
