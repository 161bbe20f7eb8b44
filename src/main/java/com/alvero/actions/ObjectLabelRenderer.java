/*
 * List renderer for MethodEntry values. renderValue casts every value to MethodEntry, so a value
 * of any other type throws ClassCastException.
 */
package com.alvero.actions;

import com.alvero.snapshot.MethodProbe;
import com.alvero.ui.FilterManager;
import com.alvero.ui.Icons;
import com.alvero.ui.ListItemRenderer;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import org.jetbrains.annotations.NotNull;

final class ObjectLabelRenderer extends ListItemRenderer
{
	protected void render( @NotNull MethodEntry methodEntry )
	{
		final MethodProbe m = methodEntry.method;

		// Non-callable methods show only their plain name. Callable ones get a filter-state icon,
		// a small gap, the highlighted name, the signature text and the class name in gray
		// brackets.
		if( !m.isCallable() )
		{
			appendText( m.getName() );
		}
		else
		{
			appendIcon( Icons.iconForState( FilterManager.getInstance().isFilteredFrame( m ) ) );
			appendGap( Spacing.small );
			append( m.getName(), StyledColor.HIGHLIGHTED );
			appendText( m.getSignature().getName() );
			append( " [", StyledColor.GRAY );
			append( m.getClassName().getName(), StyledColor.GRAY );
			append( "]", StyledColor.GRAY );
		}
	}

	@Override
	protected void renderValue( @NotNull Object value )
	{
		render( (MethodEntry) value );
	}
}
