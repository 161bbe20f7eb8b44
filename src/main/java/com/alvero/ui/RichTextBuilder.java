/*
 * Records text runs, icons and spacing in order and can replay them onto a RichLabel or flatten
 * them to plain text. Every method that adds content goes through setPosition, setIcon or addText,
 * and the many aliases only rename those three.
 */
package com.alvero.ui;

import com.alvero.ThreadLocalBuffers;
import com.alvero.util.UnexpectedValueException;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import javax.swing.Icon;

public final class RichTextBuilder implements ComponentBuilder {
  /**
   * Kept parallel with partStyles: the style at index i belongs to part i, and spacing and icon
   * parts get null.
   */
  private final ArrayList<Object> parts;
  private final ArrayList<StyledColor> partStyles;
  /**
   * Cache for plainText, filled on the first call.
   */
  private String text;
  private Integer indent;

  public RichTextBuilder() {
    this.parts = new ArrayList<>(4);
    this.partStyles = new ArrayList<>(4);
  }

  public RichTextBuilder(@NotNull String caption) {
    this();
    setTitle(caption);
  }

  public String plainText() {
    if (text == null) {
      StringBuilder sb = ThreadLocalBuffers.getStringBuilder();
      for (int i = 0; i < parts.size(); ++i) {
        Object part = parts.get(i);
        if (part instanceof String) {
          sb.append((String) part);
        } else if (part instanceof Spacing) {
          sb.append(' ');
        }
      }
      text = sb.toString();
    }
    return text;
  }

  public Integer getIndent() {
    return indent;
  }

  public void setIndent(Integer requiredIndent) {
    this.indent = requiredIndent;
  }

  /**
   * Replays the parts in order. A part that is not a String, Spacing or Icon throws
   * UnexpectedValueException.
   */
  public void renderTo(@NotNull RichLabel label) {
    int partCount = parts.size();
    for (int i = 0; i < partCount; ++i) {
      Object item = parts.get(i);
      if (item instanceof String) {
        label.addText((String) item, partStyles.get(i));
      } else if (item instanceof Spacing) {
        label.setPosition((Spacing) item);
      } else {
        if (!(item instanceof Icon)) {
          throw new UnexpectedValueException(item);
        }
        label.setIcon((Icon) item);
      }
    }
  }

  @NotNull
  @Override
  public ComponentBuilder setPosition(@NotNull Spacing spacing) {
    parts.add(spacing);
    partStyles.add(null);
    return this;
  }

  @NotNull
  @Override
  public ComponentBuilder setIcon(@NotNull Icon icon) {
    parts.add(icon);
    partStyles.add(null);
    return this;
  }

  @NotNull
  @Override
  public ComponentBuilder addText(@NotNull String s, @NotNull StyledColor color) {
    parts.add(s);
    partStyles.add(color);
    return this;
  }

  @NotNull
  @Override
  public ComponentBuilder setTitle(@NotNull String title) {
    // A title is just text in the default style.
    addText(title, StyledColor.DEFAULT);
    return this;
  }

  @NotNull
  @Override
  public ComponentBuilder setAction(@NotNull String s, @NotNull StyledColor color) {
    // An action is stored exactly like styled text.
    return addText(s, color);
  }

  // Callers name the adds above in several ways; each alias below is one of them.

  @NotNull
  public RichTextBuilder appendText(@NotNull String s) {
    // appendText, append and appendPlain all add text in the default style.
    setTitle(s);
    return this;
  }

  @NotNull
  public RichTextBuilder append(@NotNull String s) {
    return appendText(s);
  }

  @NotNull
  public RichTextBuilder appendPlain(@NotNull String s) {
    return appendText(s);
  }

  @NotNull
  public RichTextBuilder add(@NotNull Icon icon) {
    setIcon(icon);
    return this;
  }

  @NotNull
  public RichTextBuilder appendIcon(@NotNull Icon icon) {
    return add(icon);
  }

  @NotNull
  public RichTextBuilder addIcon(@NotNull Icon icon) {
    return add(icon);
  }

  @NotNull
  public RichTextBuilder add(@NotNull Spacing spacing) {
    setPosition(spacing);
    return this;
  }

  @NotNull
  public RichTextBuilder appendSpacing(@NotNull Spacing spacing) {
    return add(spacing);
  }

  @NotNull
  public RichTextBuilder appendGap(@NotNull Spacing spacing) {
    return add(spacing);
  }

  @NotNull
  public RichTextBuilder setSpacing(@NotNull Spacing spacing) {
    return add(spacing);
  }

  @NotNull
  public RichTextBuilder addSpacing(@NotNull Spacing spacing) {
    return add(spacing);
  }

  @NotNull
  public RichTextBuilder addGap(@NotNull Spacing spacing) {
    return add(spacing);
  }

  public void appendTo(@NotNull RichLabel label) {
    // Same as renderTo.
    renderTo(label);
  }

  @NotNull
  public RichTextBuilder appendStyled(@NotNull String s, @NotNull StyledColor color) {
    addText(s, color);
    return this;
  }

  @NotNull
  public RichTextBuilder appendColored(@NotNull String s, @NotNull StyledColor color) {
    return appendStyled(s, color);
  }
}
