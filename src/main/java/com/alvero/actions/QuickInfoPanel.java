/*
 * OK-only dialog whose center holds the panel QuickInfoPanels builds from the view context, with
 * the quick info help topic as its auxiliary content.
 */
package com.alvero.actions;

import com.alvero.ui.HelpTopic;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.OkOnlyDialog;
import com.alvero.n.binding.ViewContext;
import com.alvero.n.allocations.QuickInfoPanels;

final class QuickInfoPanel extends OkOnlyDialog
{
	public QuickInfoPanel( ViewContext vc )
	{
		add( QuickInfoPanels.create( vc ), "Center" );
	}

	@Override
	protected HelpTopic createAuxiliaryPanel()
	{
		return HelpTopics.quickInfo;
	}
}
