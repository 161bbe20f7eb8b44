/*
 * Lays out a CardPanel whose children are tracked as CardEntry objects in the panel's cards list,
 * each keyed by the constraint it was added with. Each visible card gets the bounds from
 * CardEntry.getBounds, which is normally the whole content area. showCard switches cards at once
 * by toggling visibility. transitionCard slides two cards by giving them rectangle overrides that
 * SlideAnimation moves frame by frame. Both raise the panel's pauseCount while switching and lower
 * it again before calling runNextTransition.
 */
package com.alvero.ui;

import com.alvero.ui.laf.IntTransition;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.UnexpectedValueException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CardLayoutManager implements LayoutManager2 {
  final int horizontalGap;
  final int verticalGap;
  final CardPanel panel;

  public CardLayoutManager(CardPanel panel, int horizontalGap, int verticalGap) {
    this.panel = panel;
    this.horizontalGap = horizontalGap;
    this.verticalGap = verticalGap;
  }

  @Override
  public void invalidateLayout(Container parent) {
  }

  public void showCard(@NotNull CardEntry card) {
    if (card == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The count is lowered just before runNextTransition, so that call sees it back at its value
    // on entry.
    ++panel.pauseCount;

    JComponent comp = card.component;

    int cardCount = panel.cards.size();
    for (int i1 = 0; i1 < cardCount; i1++) {
      CardEntry element = panel.cards.get(i1);

      JComponent component = element.component;

      boolean shouldBeVisible = (component == comp);

      // Cards are matched by identity, and only a card whose visibility actually differs gets a
      // setVisible call.
      if (component.isVisible() != shouldBeVisible) {
        component.setVisible(shouldBeVisible);
      }
    }

    panel.revalidate();
    panel.repaint();

    --panel.pauseCount;

    panel.runNextTransition();
  }

  /**
   * lastCard is the card coming in and currentCard the one going out; a null currentCard falls
   * back to showCard with no animation.
   */
  public void transitionCard(@NotNull final CardEntry lastCard, @Nullable final CardEntry currentCard,
                             final int deltaX) {
    if (lastCard == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (lastCard == currentCard) {
        Asserts.fail();
    }

    if (currentCard == null) {
      showCard(lastCard);
      return;
    }

    ++panel.pauseCount;

    // The outgoing card is pinned to a rectangle object that SlideAnimation will mutate, so
    // layoutContainer reads the moving position.
    Rectangle currentCardEndBounds = currentCard.getBounds();
    currentCard.bounds = currentCardEndBounds;

    final IntTransition currentCardRange = new IntTransition(currentCardEndBounds.x,
        currentCardEndBounds.x + deltaX);

    lastCard.component.setVisible(true);

    // Clearing the override first makes getBounds compute the default area instead of returning a
    // leftover rectangle.
    lastCard.bounds = null;
    final Rectangle lastCardStartBounds = lastCard.getBounds();
    lastCard.bounds = lastCardStartBounds;

    // With a rest x of 15 and deltaX 470, the outgoing card moves from 15 to 485 and the incoming
    // card from -455 to 15.
    final IntTransition lastCardRange = new IntTransition(lastCardStartBounds.x - deltaX,
        lastCardStartBounds.x);
    lastCardStartBounds.x = lastCardRange.getValue();

    SlideAnimation slideAnimation = new SlideAnimation(this,
        panel, currentCardEndBounds, currentCardRange,
        lastCardStartBounds, lastCardRange);
    final int animationDuration = slideAnimation.getDuration();
    // The frame rate is 20000 divided by the duration, so a duration of 400 gives 50.
    final double fps = (1000 * 10.0 * 2) / animationDuration;
    slideAnimation.setFps(Assertions.asInt(fps));
    slideAnimation.addListener(currentCardRange);
    slideAnimation.addListener(lastCardRange);
    // Dropping both overrides returns the incoming card to the default area, and hiding the
    // outgoing card leaves only the incoming one visible, as showCard would.
    slideAnimation.animateTo(true).enqueue(()-> {
        currentCard.bounds = null;
        lastCard.bounds = null;
        currentCard.component.setVisible(false);
        --panel.pauseCount;
        panel.runNextTransition();
      });

  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    if (!(comp instanceof JComponent)) {
      throw new UnexpectedValueException(comp);
    }
    JComponent component = (JComponent) comp;
    // The constraint object becomes the card id, and an id already present in panel.cards is
    // rejected.
    Object id = constraints;
    int index = panel.indexOfCard(id);
    if (index != -1) {
      throw new IllegalArgumentException("Card already exists; id=" + id);
    }
    CardEntry card = new CardEntry(this, id, component);
    panel.cards.add(card);
  }

  @Override
  public void addLayoutComponent(@NotNull String s, @NotNull Component component) {
    if (s == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (component == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public void removeLayoutComponent(Component component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The scan runs from the end and removes only the first equal match; a component that is not
    // in the list throws.
    for (int i = panel.cards.size() - 1; i >= 0; i--) {
      CardEntry card = panel.cards.get(i);
      if (card.component.equals(component)) {
        panel.cards.remove(i);
        return;
      }
    }
    throw new RuntimeException("Cannot remove component: " + component);
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  @Override
  public Dimension preferredLayoutSize(Container target) {
    // Takes the largest preferred width and height over every child, visible or not, then adds the
    // insets and a gap on each side. Children of 200x100 and 150x180, with insets of 10 and gaps
    // of 5 and 4, give 230x208.
    int maxWidth = 0;
    int maxHeight = 0;
    int visibleCardCount = target.getComponentCount();
    for (int i = 0; i < visibleCardCount; i++) {
      Component component = target.getComponent(i);
      Dimension preferredSize = component.getPreferredSize();
      maxWidth = Math.max(maxWidth, preferredSize.width);
      maxHeight = Math.max(maxHeight, preferredSize.height);
    }

    Insets insets = target.getInsets();
    return new Dimension(insets.left + insets.right + maxWidth + 2 * horizontalGap, insets.top + insets.bottom
        + maxHeight + 2 * verticalGap);
  }

  @Override
  public Dimension minimumLayoutSize(Container target) {
    // Same sum as preferredLayoutSize, built from minimum sizes.
    int maxWidth = 0;
    int maxHeight = 0;
    int visibleCardCount = target.getComponentCount();
    for (int i = 0; i < visibleCardCount; i++) {
      Component component = target.getComponent(i);
      Dimension minimumSize = component.getMinimumSize();
      maxWidth = Math.max(maxWidth, minimumSize.width);
      maxHeight = Math.max(maxHeight, minimumSize.height);
    }

    Insets insets = target.getInsets();
    return new Dimension(insets.left + insets.right + maxWidth + 2 * horizontalGap, insets.top + insets.bottom
        + maxHeight + 2 * verticalGap);
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  @Override
  public void layoutContainer(@NotNull Container parent) {
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // parent is only null-checked, and the cards always come from this layout's own panel. Hidden
    // cards keep their old bounds; during a slide both moving cards are visible.
    int cardCount = panel.cards.size();

    for (int i = 0; i < cardCount; i++) {
      CardEntry card = panel.cards.get(i);

      Component component = card.component;

      if (component.isVisible()) {
        component.setBounds(card.getBounds());
      } else {
        Assertions.noop();
      }
    }
  }
}
