/*
 * Wizard page base whose precedes check is fixed to false for every holder and page; subclasses
 * supply a text description of a holder.
 */
package com.alvero.ui;

import org.jetbrains.annotations.NotNull;

public abstract class DataMatcher<DataHolder> implements WizardPage<DataHolder> {
    @Override
    public final boolean precedes(@NotNull DataHolder dataHolder, @NotNull WizardPage<DataHolder> that) {
        return false;
    }

    @NotNull
    public abstract String describe(@NotNull DataHolder dataHolder);
}
