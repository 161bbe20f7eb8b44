/*
 * Fluent builder contract: every setter returns a ComponentBuilder, so calls can be chained.
 */
package com.alvero.ui;

import javax.swing.Icon;

public interface ComponentBuilder {

  ComponentBuilder setPosition(Spacing position);

  ComponentBuilder setIcon(Icon icon);

  ComponentBuilder setAction(String text, StyledColor color);

  ComponentBuilder setTitle(String title);

  ComponentBuilder addText(String text, StyledColor color);
}
