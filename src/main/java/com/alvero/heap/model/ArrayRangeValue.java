/*
 * Labels a range object with its first and last values and a chunk size. write asks the injected
 * SelectStep for a cursor over the object and turns the cursor's first value and unit weight into
 * readable names through describeValue. It then adds the referrer count kept by the snapshot's
 * statistics. getComparable sorts by the normalized range text, while toText gives only the count.
 */
package com.alvero.heap.model;

import com.alvero.collections.adapters.RangeCursor;
import com.alvero.collections.adapters.SelectStep;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.util.StringUtils;

/** Shows the first and last value of a range and its chunk size */
class ArrayRangeValue extends ValueAdapter {

  /**
   * Chooses which cursor describeRange walks for each object; set once and never null.
   */
  private final SelectStep selectStep;

  protected ArrayRangeValue(final ClassDescriptor scope, final SelectStep selectStep) {
    super(scope);
    if (scope == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (selectStep == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.selectStep = selectStep;
  }

  @Override
  public void write(final RichLabel r, HeapSnapshot snapshot, int id) {
    if (r == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    String rangeText = describeRange(snapshot, id);
    if (rangeText != null) {
      r.setPosition(Spacing.small);
      r.append(rangeText);
    }
    RetainedSizeCalculator statistics = snapshot.getStatistics();
    int size = statistics.getReferrerCount(id);
    if (size > 0) {
      StyledColor color;
      // Counts 1 to 5 are drawn light, 6 to 10 medium, and above 10 strong; a count of 0 adds no
      // chunk text at all.
      if (size <= 5) {
        color = StyledColor.LIGHT;
      }
      else if (size <= 10) {
        color = StyledColor.MEDIUM;
      }
      else {
        color = StyledColor.STRONG;
      }
      r.setPosition(Spacing.small);
      r.addText("chunk size = ", color);
      r.addText(Integer.toString(size), color);
    }
  }

  /**
   * Only the cursor's first step is used: its value is the start id and its unit weight the end
   * id. Returns null when the cursor is empty or both ids are 0, and the caller then prints no
   * range.
   */
  private String describeRange(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    RangeCursor c = selectStep.select(snapshot, id);
    if (!c.advance()) {
      return null;
    }
    int start = c.value();
    int end = c.getUnitWeight();
    // When only one of the two ids is 0, that side still prints, as "null", through describeValue.
    if (start == 0 && end == 0) {
      return null;
    }
    String startName = describeValue(snapshot, start);
    String endName = describeValue(snapshot, end);
    return "(" + startName + " " + '\u2192' + " " + endName + ")";
  }

  /**
   * Tries in turn character data, the empty string, a boxed scalar, an enum marker, and finally
   * the object's effective class name, while id 0 gives "null". The exception at the end is
   * reached only when the chosen branch produced null.
   */
  private String describeValue(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String value;
    if (id == 0) {
      return "null";
    }
    else {
      char[] chars = snapshot.readChars(id, false);
      if (chars != null) {
        // Character data that trims to nothing, such as a line break, shows as the empty string.
        value = StringUtils.trimToNull(new String(chars));
        return value != null ? value : "\"\"";
      }
      else if (snapshot.isEmptyString(id)) {
        return "\"\"";
      }
      else {
        ClassDescriptor classDescriptor = snapshot.getClassOfObject(id);
        ValueAdapter annotations = classDescriptor.getAnnotations();
        if (annotations instanceof BoxedValue) {
          BoxedValue boxedValue = (BoxedValue) annotations;
          value = boxedValue.toText(snapshot, id);
          if (boxedValue.hasTypePrefix()) {
            // The type's display name leads the value, so a prefixed value 5 of a class shown as
            // Long reads "Long 5".
            value = classDescriptor.getNode().getName().getDisplayName() + " " + value;
            if (value != null) {
              return value;
            }
          }
          else if (value != null) {
            return value;
          }
        }
        else if (annotations instanceof EnumMarker) {
          value = annotations.toText(snapshot, id);
          if (value != null) {
            return value;
          }
        }
        else {
          value = snapshot.getEffectiveClass(id).getDisplayName();
          if (value != null) {
            return value;
          }
        }
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public Comparable<?> getComparable(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String rangeDesc = describeRange(snapshot, id);
    String result = StringUtils.normalize(rangeDesc);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public String toText(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Counts of zero or below give the empty string rather than "0".
    String nonzero = snapshot.getStatistics().getReferrerCount(id) > 0 ? Integer.toString(snapshot.getStatistics().getReferrerCount(id)) : "";
    if (nonzero == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return nonzero;
  }

}
