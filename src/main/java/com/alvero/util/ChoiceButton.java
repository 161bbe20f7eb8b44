/*
 * One button of a ChoiceDialog; pressing it stores the button's index in the dialog as its result
 * code.
 */
package com.alvero.util;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

class ChoiceButton extends ActionItem<UiContext>
{

    final boolean defaultFocus;
    final int index;
    final ChoiceDialog dialog;

    public ChoiceButton(ChoiceDialog choicedialog, boolean flag, int i)
    {
        dialog = choicedialog;
        defaultFocus = flag;
        index = i;
        // The flag given by the dialog is kept as defaultFocus and passed straight to setOwnSized.
        setOwnSized(defaultFocus);
        repaintOnChange = false;
    }

    @Override
    public void performAction(UiContext uicontext)
    {
        if(uicontext == null)
        {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else
        {
            // The index is the option's position in the array given to ChoiceDialog, so the result
            // maps back to options[index].
            dialog.setResultCode(index);
            return;
        }
    }
}
