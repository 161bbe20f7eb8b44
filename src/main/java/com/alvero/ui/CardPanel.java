/*
 * Keeps several components stacked in one panel and shows one card at a time, switching either
 * instantly or with a horizontal slide. Cards are added with addCard, which hands the id to
 * Container.add as the layout constraint, and are looked up by id in the cards list. show decides
 * which card is visible, records that in the visibility flags at once, and queues the layout
 * change as a Runnable. The queue runs only while pauseCount is zero, so a caller that raises
 * pauseCount holds the switch back until runNextTransition is called again.
 */
package com.alvero.ui;

import com.alvero.util.UnexpectedValueException;

import java.awt.Component;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class CardPanel extends JPanel {
    /**
     * Holds the shown/hidden flag for each card component; getCurrentComponent reads these flags,
     * not the components' own visibility.
     */
    private final ComponentFlags visibility = new ComponentFlags();
    /**
     * While this is above zero, runNextTransition leaves queued transitions waiting.
     */
    int pauseCount;
    /**
     * Layout changes waiting to run, in the order show queued them; each runNextTransition call
     * runs at most one.
     */
    private final Queue<Runnable> pending = new LinkedList<>();
    /**
     * Card entries in insertion order; lookups by id and the search for the visible card both go
     * through this list.
     */
    final ArrayList<CardEntry> cards = new ArrayList<>();

    public CardPanel() {
        this(0, 0);
    }

    public CardPanel(int hgap, int vgap) {
        super(null);
        // super.setLayout is called directly because the override below only accepts a
        // CardLayoutManager (or null).
        super.setLayout(new CardLayoutManager(this, hgap, vgap));
    }

    @Override
    public void setLayout(LayoutManager mgr) {
        if (mgr != null && !(mgr instanceof CardLayoutManager))
            throw new UnexpectedValueException(mgr);
        super.setLayout(mgr);
    }

    private CardLayoutManager getCardLayout() {
        return (CardLayoutManager)getLayout();
    }

    /**
     * Linear search comparing with equals. It returns the first match, so an id added twice always
     * finds the earlier card. It returns -1 when nothing matches.
     */
    final int indexOfCard(Object id) {
        if (id == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        for (int idx = 0, limit = cards.size(); idx < limit; idx++) {
            if (cards.get(idx).cardId.equals(id))
                return idx;
        }
        return -1;
    }

    public final JComponent getComponent(Object id) {
        if (id == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        CardEntry cardEntry = findCard(id);
        return cardEntry != null ? cardEntry.component : null;
    }

    private CardEntry findCard(Object id) {
        if (id == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        int idx = indexOfCard(id);
        return idx >= 0 ? cards.get(idx) : null;
    }

    /**
     * Runs at most one queued transition. If pauseCount is positive, the transition stays queued
     * and the queue is left as it is.
     */
    void runNextTransition() {
        if (pauseCount > 0)
            return;
        Runnable runnable = pending.poll();
        if (runnable != null) {
            runnable.run();
        }
    }

    public Component getCurrentComponent() {
        CardEntry cardEntry = findVisibleCard();
        return cardEntry != null ? cardEntry.component : null;
    }

    private CardEntry findVisibleCard() {
        // Searches from the newest card backwards, so if more than one card is flagged, the latest
        // one added wins.
        for (int idx = cards.size() - 1; idx >= 0; idx--) {
            CardEntry card = cards.get(idx);
            if (visibility.isFlagged(card.component))
                return card;
        }
        return null;
    }

    public void addCard2(Object id, JComponent component) {
        addCard(id, component);
    }

    public void addCard(Object id, JComponent component) {
        if (id == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (component == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        // A card added while another one is showing stays hidden. The first card added to an empty
        // panel is shown instantly.
        if (getCurrentComponent() != null) {
            // another card is shown: add the new one hidden
            component.setVisible(false);
            visibility.setFlagged(component, false);
            // super.add reaches Container.add, which hands the id to the layout manager as its
            // constraint. The overridden add below would throw instead.
            super.add(component, id);
        } else {
            super.add(component, id);
            showInstantly(id);
        }

    }

    public void showInstantly(Object id) {
        if (id == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        show(id, TransitionType.INSTANTLY);
    }

    public void show(Object id, TransitionType type) {
        if (id == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (type == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        CardLayoutManager layout = getCardLayout();
        CardEntry fromCard;
        CardEntry toCard = findCard(id);
        if (toCard == null)
            throw new IllegalArgumentException("unknown card; id=" + id);
        fromCard = findVisibleCard();
        // Showing the card that is already visible does nothing, and nothing is queued. When no
        // card is visible, fromCard is null.
        if (fromCard == toCard)
            return;

        // The flags change before the transition runs, so getCurrentComponent already reports the
        // target card even while the transition is still queued.
        cards.forEach(card -> visibility.setFlagged(card.component, card == toCard));

        Runnable action;
        if (type == TransitionType.INSTANTLY) {
            action = () -> layout.showCard(toCard);
        } else if (type == TransitionType.SLIDE_TO_LEFT) {
            // The offset is the negative panel width. For a panel 400 pixels wide, the slide gets
            // -400, and SLIDE_TO_RIGHT below gets +400.
            action = () -> layout.transitionCard(toCard, fromCard, -getWidth());
        } else if (type == TransitionType.SLIDE_TO_RIGHT) {
            action = () -> layout.transitionCard(toCard, fromCard, getWidth());
        } else
            throw new UnexpectedValueException(type);
        // The transition is queued first and then the queue is run, so a paused panel keeps the
        // request for later instead of dropping it.
        pending.add(action);
        runNextTransition();
    }

    public void removeCard(Object id) {
        if (id == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        CardEntry entry = findCard(id);
        // Unknown ids are ignored silently, unlike show, which throws for them.
        if (entry != null)
            super.remove(entry.component);
    }

    /**
     * Every inherited add variant is blocked so that cards can only enter through addCard, which
     * supplies an id.
     */
    @Override
    public Component add(String name, Component comp) {
        if (name == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (comp == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        throw new UnsupportedOperationException("Use addCard() method");
    }

    @Override
    public void add(Component comp, Object constraints) {
        if (comp == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (constraints == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        throw new UnsupportedOperationException("Use addCard() method");
    }

    @Override
    public Component add(Component comp, int index) {
        throw new UnsupportedOperationException("Use addCard() method");
    }

    @Override
    public void add(Component comp, Object constraints, int index) {
        throw new UnsupportedOperationException("Use addCard() method");
    }

    @Override
    public Component add(Component comp) {
        throw new UnsupportedOperationException("Use addCard() method");
    }
}
