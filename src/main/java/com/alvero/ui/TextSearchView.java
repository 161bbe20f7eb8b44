/*
 * Exposes the owner RichLabel's items as a single CharSequence so that a regex Matcher can search
 * them. Text items supply their characters, and each icon or spacing item counts as one space.
 * find caches whether the first non-empty match exists and stores it with an inclusive end.
 * measure must run only after a successful find, and turns those indexes into a pixel start and
 * width through the owner's highlighter. reset clears the cache so the next find searches again.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;

import java.util.regex.Matcher;

import javax.swing.Icon;

final class TextSearchView implements CharSequence {
  final RichLabel owner;
  /**
   * null means not searched since the last reset.
   */
  private Boolean cachedFound;

  /**
   * matchEnd is inclusive; both stay -1 until a match is found.
   */
  int matchStart;
  int matchEnd;
  /**
   * Pixel start and width of the match, set by measure.
   */
  int startOffset;
  int spanLength;

  TextSearchView(RichLabel owner) {
    this.owner = owner;
    matchStart = -1;
    matchEnd = -1;
    startOffset = -1;
    spanLength = -1;
  }

  boolean find() {
    if (cachedFound != null) {
      return cachedFound;
    }
    Matcher searchMatcher = owner.searchMatcher;
    if (searchMatcher == null) {
      return (cachedFound = false);
    }
    // Points the matcher at this view, so it reads through charAt and length.
    searchMatcher.reset(this);
    boolean found = searchMatcher.find();
    if (!found) {
      return (cachedFound = false);
    }
    int spanStart = searchMatcher.start();
    if (spanStart < 0) {
      Asserts.fail();
    }
    int endExcl = searchMatcher.end();
    // A match over [3, 7) stores matchStart 3 and matchEnd 6. An empty match, where start equals
    // end, counts as not found.
    if (spanStart < endExcl) {
      int lastIdx = endExcl - 1;
      if (spanStart > lastIdx) {
        Asserts.fail();
      }
      this.matchStart = spanStart;
      this.matchEnd = lastIdx;
      return (cachedFound = true);
    } else if (spanStart != endExcl) {
      throw new IllegalStateException(
          "startIdx: " + spanStart + "; endIdxExclusive = " + endExcl);
    } else {
      return (cachedFound = false);
    }
  }

  final void reset() {
    this.cachedFound = null;
  }

  void measure() {
    if (matchStart < 0) {
      Asserts.fail();
    }
    if (matchStart > matchEnd) {
      Asserts.fail();
    }

    // The start x is taken at matchStart - 1, the end of the character before the match; for a
    // match at 0 that is -1.
    this.startOffset = owner.highlighter.xOffsetOf(matchStart - 1);
    if (startOffset < 0) {
      Asserts.fail();
    }
    int stop = owner.highlighter.xOffsetOf(matchEnd);
    this.spanLength = stop - startOffset;
    if (spanLength < 0) {
      Asserts.fail();
    }
  }

  @Override
  public int length() {
    return owner.textLength;
  }

  int itemIndexAt(int characterIndex) {
    // breaks holds each item's character count, and zero-length items are skipped. With breaks [3,
    // 0, 2], index 3 falls in item 2. An index at or past the total throws.
    int itemsCount = owner.items.size();
    int nextStop = 0;
    for (int i = 0; i < itemsCount; ++i) {
      int itemLength = owner.breaks.get(i);
      if (itemLength == 0) {
        continue;
      }
      nextStop = nextStop + itemLength;
      if (characterIndex < nextStop) {
        return i;
      }
    }
    throw new UnexpectedValueException(characterIndex);
  }

  /**
   * Returns the x just past the given character: the left padding, plus the widths of earlier
   * items, plus this item's width up to and including the character. -1 returns the left padding
   * alone.
   */
  int xOffsetOf(int characterIndex) {
    int irp = owner.padding.left;
    if (characterIndex == -1) {
      return irp;
    }
    int itemIndex = itemIndexAt(characterIndex);
    int itemStart = 0;
    for (int i = 0; i < itemIndex; ++i) {
      itemStart += owner.breaks.get(i);
      irp += owner.itemWidths.get(i);
    }
    int offsetIt = characterIndex - itemStart;
    if (offsetIt < 0) {
      Asserts.fail();
    }
    Object item = owner.items.get(itemIndex);
    int dif;
    if (item instanceof String) {
      String s = ((String) item).substring(0, offsetIt + 1);
      dif =
          irp
              + (owner.itemMetrics(itemIndex)).stringWidth(s);
    } else if (item instanceof TextSlice) {
      TextSlice fc = (TextSlice) item;
      dif =
          irp
              + (owner.itemMetrics(itemIndex))
                  .charsWidth(fc.getChars(), 0, offsetIt + 1);
    } else if (item instanceof Spacing) {
      // Spacing and icon items take up one character, so the offset inside them must be 0.
      if (offsetIt != 0) {
        Asserts.fail();
      }
      dif = irp + ((Spacing) item).pixels;
    } else {
      if (!(item instanceof Icon)) {
        throw new UnexpectedValueException(item);
      }
      if (offsetIt != 0) {
        Asserts.fail();
      }
      dif = irp + ((Icon) item).getIconWidth();
    }
    return dif;
  }

  @Override
  public char charAt(int index) {
    int itemIndex = itemIndexAt(index);
    int itemStart = 0;
    for (int i = 0; i < itemIndex; ++i) {
      itemStart += owner.breaks.get(i);
    }
    int offsetIt = index - itemStart;
    if (offsetIt < 0) {
      Asserts.fail();
    }
    Object s = owner.items.get(itemIndex);
    if (s instanceof String) {
      return ((String) s).charAt(offsetIt);
    } else if (s instanceof TextSlice) {
      return ((TextSlice) s).getChars()[offsetIt];
    } else if (!(s instanceof Icon) && !(s instanceof Spacing)) {
      throw new UnexpectedValueException(s);
    } else {
      if (offsetIt != 0) {
        Asserts.fail();
      }
      // Icons and spacing read as spaces, so a pattern can match across them.
      return ' ';
    }
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    // Throws, so matcher operations that need substrings cannot be used on this view.
    throw new UnsupportedOperationException();
  }
}
