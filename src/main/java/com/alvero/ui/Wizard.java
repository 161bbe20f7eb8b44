/*
 * Multi-page dialog over a shared DataHolder; the subclass supplies the pages through
 * updateDefaultButton, and each is shown as a card named by its class. Navigation runs through the
 * Previous, Next and Finish actions. Next validates, asks findNextPage, records the move in
 * history and calls showPage. showPage passes over skipped pages, switches the card, picks the
 * default button and moves focus.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Wizard<DataHolder> extends ActionsDialog {
  protected final DataHolder data;

  /**
   * Keyed by destination page, with the page Previous should return to as the value.
   */
  final HashMap<WizardPage<DataHolder>, WizardPage<DataHolder>> history = new HashMap<>();
  private final CardPanel cards;
  private final WizardPage<DataHolder>[] pages;
  final NextButton nextButton;
  protected final ActionItem<UiContext> finishButton;
  /**
   * Null only until the constructor's showPage call.
   */
  @Nullable
  WizardPage<DataHolder> currentPage;

  protected Wizard(@NotNull DataHolder data) {
    if (data == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.data = data;

    cards = new CardPanel();
    add(cards, BorderLayout.CENTER);

    // This is called from the constructor, so an override runs before the subclass's own field
    // initializers; an empty array fails at pages[0].
    pages = updateDefaultButton();

    for (WizardPage<DataHolder> page : pages) {
      cards.addCard2(getPageClassName(page), page.getComponent());
    }

    // The buttons must exist before showPage, which sets one of them as the default action.
    nextButton = new NextButton(this);
    finishButton = new FinishButton(this);

    ActionItem[] actionList = {new PreviousButton(this), nextButton, finishButton, getCancelAction()};

    addActionList(Arrays.asList(actionList));

    setDefaultAction(nextButton);

    showPage(pages[0], TransitionType.INSTANTLY);
  }

  /**
   * FinishButton reads this during the Wizard constructor, so an override must not depend on
   * subclass fields.
   */
  protected String getFinishLabel() {
    String finishStr = "_Finish";
    return finishStr;
  }

  @NotNull
  private String getPageClassName(@NotNull WizardPage<DataHolder> page) {
    if (page == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
      String pageClassName = page.getClass().getName();
      return pageClassName;
  }

  @NotNull
  protected abstract WizardPage<DataHolder>[] updateDefaultButton();

  final void showPage(@NotNull WizardPage<DataHolder> page, @NotNull TransitionType transitionType) {
    if (page == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (transitionType == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    currentPage = page;

    // skipped pages are passed through to the next one, keeping the back-navigation chain
    if (page.isSkipped(data)) {
      // A skipped page must still validate cleanly and have a recorded predecessor. With pages A,
      // B, C and B skipped, Next from A records B to A; this branch then records C to A and shows
      // C, so Previous on C returns to A.
      if (currentPage.validate(data, false) != null) {
        Asserts.fail();
      }
      WizardPage<DataHolder> prevPage = history.get(currentPage);
      if (prevPage == null) {
        Asserts.fail();
      }

      WizardPage<DataHolder> nextPage = findNextPage(currentPage);
      if (nextPage == null) {
        Asserts.fail();
      }

      history.put(nextPage, prevPage);

      showPage(nextPage, transitionType);
      return;
    }

    cards.show(getPageClassName(page), transitionType);

    // DataMatcher pages make Finish the default and all others make Next the default, matching the
    // buttons' enabled rules.
    setDefaultAction(page instanceof DataMatcher ? finishButton : nextButton);

    // When the page has no focusable component, the focus component is set to null and no focus
    // request is made.
    JComponent focusDestination = SwingUtils.findFocusableComponent(page.getComponent());
    setFocusComponent(focusDestination);
    if (focusDestination != null) {
      focusDestination.requestFocusInWindow();
    }

    refreshButtons();
  }

  /**
   * Returns the first page in array order for which page.precedes is true, including the page
   * itself, or null when none qualifies.
   */
  WizardPage<DataHolder> findNextPage(@NotNull WizardPage<DataHolder> page) {
    if (page == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    WizardPage<DataHolder>[] wizardPageArray = pages;

    int wizardPageArrayLength = wizardPageArray.length;
    for (int i = 0; i < wizardPageArrayLength; i++) {
      WizardPage<DataHolder> nextPage = wizardPageArray[i];
      if (page.precedes(data, nextPage)) {
        return nextPage;
      }
    }
    return null;
  }

  @Override
  final public void ok() {
    // The wizard closes only through FinishButton, via setResultCode(0).
    throw new RuntimeException("directly call close() instead");
  }

  boolean validatePage(@NotNull WizardPage<DataHolder> page) {
    if (page == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final String errorMessage = page.validate(data, false);
    if (errorMessage != null) {
      // CANCELLED_MESSAGE still fails validation but shows no dialog; any other message is shown
      // as info.
      if (!errorMessage.equals(WizardPage.CANCELLED_MESSAGE)) {
        Dialogs.showInfo(errorMessage);
      }
      return false;
    }
    return true;
  }

  boolean validateFinishPage(@NotNull WizardPage<DataHolder> page) {
    if (page == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (!(page instanceof DataMatcher)) {
        Asserts.fail();
    }

    // The DataMatcher's describe result is treated as the error: null lets Finish go ahead, and
    // any other text except CANCELLED_MESSAGE is shown as an error.
    final String message = ((DataMatcher<DataHolder>) page).describe(data);

    if (message != null) {
      if (!message.equals(WizardPage.CANCELLED_MESSAGE)) {
          Dialogs.showError(message);
      }
      return false;
    }
    return true;
  }

}
