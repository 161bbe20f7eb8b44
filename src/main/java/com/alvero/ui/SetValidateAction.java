package com.alvero.ui;

import com.alvero.query.filter.XmlSelector;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.Log;

final class SetValidateAction extends ActionItem<UiContext> {
    final SetEditDialog dialog;

    public SetValidateAction(final SetEditDialog dialog) {
        this.dialog = dialog;
        setNameAndMnemonic("_Validate");
        setFocusable2(false);
    }

    private String validateSet() {
        {
            String s = dialog.validateName();
            if (s != null) return s;
        }
        String xml = dialog.textField.getText().trim();
        try {
            // The parsed selector is discarded; only whether parse throws matters.
            new XmlSelector("", xml, true).parse();
        } catch (Exception e) {
            String message = e.getMessage();
            // An exception without a message is logged, then shown by its toString with a pointer
            // to the log.
            if (message != null) return message;
            Log.error(e);
            return e.toString() + "\nSee log for more detail";
        }
        return null;
    }
    
    @Override
    public void perform(final UiContext target) {
        final String message = validateSet();
        if (message == null) {
            Dialogs.showInfo("Set is valid");
        } else {
            throw new CleanupException(message);
        }
    }
}
