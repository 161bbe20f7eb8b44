/*
 * Builds a dialog with one ChoiceButton per option label, a content component and an optional icon
 * to its left. Each button writes its own index into the dialog as the result code. The help topic
 * passed in is returned as the auxiliary panel.
 */
package com.alvero.util;

import com.alvero.ProfilerConfig;
import com.alvero.ui.ActionsDialog;
import com.alvero.ui.HelpTopic;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class ChoiceDialog extends ActionsDialog
{

    final HelpTopic callback;

    public ChoiceDialog(JComponent jcomponent, String options[], int i, Icon icon, HelpTopic helptopic, boolean flag)
    {
        super();
        if(jcomponent == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(options == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        callback = helptopic;
        ArrayList list = new ArrayList();
        // Button j gets index j and the option at position i becomes the default action. If i is
        // outside 0..options.length-1, no default is set.
        for(int j = 0; j < options.length; j++)
        {
            ChoiceButton choicebutton = new ChoiceButton(this, flag, j);
            choicebutton.setNameAndMnemonic(options[j]);
            list.add(choicebutton);
            if(j == i)
                setDefaultAction(choicebutton);
        }

        addActionList(list);
        // Buttons are centred here only off macOS and only when there is no help topic.
        if(!ProfilerConfig.isMacOs && helptopic == null)
            setButtonsCentered(true);
        // The 15-pixel horizontal gap separates the icon column from the content.
        JPanel panel = new JPanel(new BorderLayout(15, 0));
        if(icon != null)
        {
            // The icon sits at the top of a West container, so it stays level with the first line
            // of content instead of being centred vertically.
            JLabel label = new JLabel(icon);
            Container container = new Container();
            container.setLayout(new BorderLayout());
            container.add(label, "North");
            panel.add(container, "West");
        }
        panel.add(jcomponent, "Center");
        add(panel, "North");
    }

    @Override
    protected HelpTopic createAuxiliaryPanel()
    {
        return callback;
    }
}
