/*
 * Entry points for message and choice dialogs. The overloads chain down to
 * showComponentDialogWithDefaults, each filling in one default: no help topic, flag false, no
 * focus component, or the question icon. The text becomes an HTML pane or a label and is wrapped
 * in a ChoiceDialog. That dialog is shown through the main frame's lifecycle listener, whose
 * return value is passed back to the caller. The icon getters throw rather than return null when
 * the shared icon is not set.
 */
package com.alvero.util;

import com.alvero.n.menu.MainFrameManager;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.Icons;
import com.alvero.ui.SwingUtil;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class Dialogs
{
    /**
     * Reads Icons.errorIcon on every call and throws IllegalStateException if it is null; the
     * other three icon getters follow the same rule for their own icons.
     */
    public static Icon errorIcon()
    {
        Icon icon = Icons.errorIcon;
        if(icon == null)
            throw new IllegalStateException("Method must not return null");
        else
            return icon;
    }

    public static Icon infoIcon()
    {
        Icon icon = Icons.informationIcon;
        if(icon == null)
            throw new IllegalStateException("Method must not return null");
        else
            return icon;
    }

    public static Icon warningIcon()
    {
        Icon icon = Icons.warningIcon;
        if(icon == null)
            throw new IllegalStateException("Method must not return null");
        else
            return icon;
    }

    public static Icon questionIcon()
    {
        Icon icon = Icons.questionIcon;
        if(icon == null)
            throw new IllegalStateException("Method must not return null");
        else
            return icon;
    }

    /**
     * Returns whatever the lifecycle listener's show call returns for the dialog. The dialog's
     * buttons record their option index as its result code.
     */
    public static int showChoiceDialog(String s, String title, String options[], int i, Icon icon)
    {
        if(s == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(title == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if(options == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        else
            return showChoiceDialogWithHandler(s, title, options, i, icon, null);
    }

    public static int showChoiceDialogWithHandler(String s, String title, String options[], int i, Icon icon, HelpTopic helptopic)
    {
        if(s == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(title == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if(options == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        else
            return showChoiceDialogForText(s, title, options, i, icon, helptopic, false);
    }

    public static int showChoiceDialogForText(String s, String title, String options[], int i, Icon icon, HelpTopic helptopic, boolean flag)
    {
        if(s == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(title == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if(options == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        JComponent component;
        // Only text that starts exactly with "<html>" is rendered as HTML, and the test is
        // case-sensitive. "<HTML>" or text with leading spaces becomes a plain label instead.
        if(s.startsWith("<html>"))
        {
            HtmlPaneBuilder htmlpanebuilder = new HtmlPaneBuilder();
            htmlpanebuilder.withHtml(s);
            component = htmlpanebuilder.build();
        } else
        {
            component = SwingUtil.label(s);
        }
        // flag is handed on to ChoiceDialog, which passes it to every button.
        return showComponentDialog(component, title, options, i, icon, helptopic, flag);
    }

    public static int showComponentDialogWithDefaults(JComponent jcomponent, String s, String options[], int i, Icon icon, HelpTopic helptopic, boolean flag, JComponent focusComponent)
    {
        if(jcomponent == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(s == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if(options == null)
        {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else
        {
            ChoiceDialog choicedialog = new ChoiceDialog(jcomponent, options, i, icon, helptopic, flag);
            // A null focus component is passed through unchanged; showComponentDialog always sends
            // null here.
            choicedialog.setFocusComponent(focusComponent);
            // Needs MainFrameManager to have a frame at call time. s is the title string passed
            // down from the text overloads.
            return MainFrameManager.getInstance().getFrame().getLifecycleListener().show(choicedialog, s);
        }
    }

    public static int showComponentDialog(JComponent jcomponent, String s, String options[], int i, Icon icon, HelpTopic helptopic, boolean flag)
    {
        if(jcomponent == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(s == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if(options == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        else
            return showComponentDialogWithDefaults(jcomponent, s, options, i, icon, helptopic, flag, null);
    }

    public static int showChoiceDialogDefaultIcon(String s, String title, String options[], int i)
    {
        if(s == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(title == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        // Uses the question icon and keeps the caller's default index i.
        if(options == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        else
            return showChoiceDialog(s, title, options, i, questionIcon());
    }

    public static void showMessage(String s, String title)
    {
        if(s == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(title == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        else
            showChoiceDialog(s, title, new String[] {
                "OK"
            }, 0, infoIcon());
    }

    public static void showInfo(String s)
    {
        if(s == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        else
            showMessage(s, "Acme Analyzer 2019.1-b117");
    }

    public static void showError(String s)
    {
        if(s == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        else
            showChoiceDialog(s, "Error - Acme Analyzer 2019.1-b117", new String[] {
                "OK"
            }, 0, errorIcon());
    }

    public static void showWarning(String s)
    {
        if(s == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        else
            showChoiceDialog(s, "Warning - Acme Analyzer 2019.1-b117", new String[] {
                "OK"
            }, 0, warningIcon());
    }
}
