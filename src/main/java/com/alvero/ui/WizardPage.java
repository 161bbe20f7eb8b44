package com.alvero.ui;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WizardPage<DataHolder> {
  /**
   * A validate() or describe() result equal to this string fails silently.
   */
  String CANCELLED_MESSAGE = "CANCELLED_BY_USER";

  @NotNull
  JComponent getComponent();

  /**
   * @return true if the page should be skipped when going "Next"
   */
  boolean isSkipped(@NotNull DataHolder dataHolder);

  /**
   * @return error message or null to indicate success
   */
  @Nullable
  String validate(@NotNull DataHolder dh, boolean stealChanges);

  /**
   * The wizard's next page is the first page in its order for which this returns true.
   */
  boolean precedes(@NotNull DataHolder data, @NotNull WizardPage<DataHolder> successorCandidate);
}
