/*
 * Holds scroll bar colours and borders, and installs four scroll bar entries into UIDefaults. The
 * thumb colour pairs and the two borders are built in the constructor, after the field
 * initializers have run. background is private and reaches components only through what
 * installDefaults writes.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.DimensionUIResource;

public final class ScrollBarTheme extends WeakInstanceRegistry {
    public final ColorUIResource borderColor =new SwitchableColor(LafTheme.ACCENT_DARK,LafTheme.PANEL_BACKGROUND);
    private final ColorUIResource background = new SwitchableColor(new GrayColor(245), LafTheme.INPUT_ALT);
    public final ColorUIResource thumbIdle = new SwitchableColor(new GrayColor(201), new GrayColor(85));
    public final ColorUIResource thumbHover = new SwitchableColor(new GrayColor(189), new GrayColor(94));
    public final ColorPair thumbColors;
    public final ColorPair thumbHoverColors;
    public final Border rightLineBorder;
    public final Border openBorder;

    public ScrollBarTheme() {
        thumbColors = new ColorPair(new SwitchableColor(new GrayColor(239), new GrayColor(92)), new SwitchableColor(new GrayColor(211), new GrayColor(81)));
        thumbHoverColors = new ColorPair(new SwitchableColor(new GrayColor( 203), new GrayColor(111)), new SwitchableColor(new GrayColor(175), new GrayColor(100)));
        rightLineBorder = new OpenRightLineBorder();
        openBorder = new OpenBorder();
    }

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        localUIDefaults.put("ScrollBar.background", background);
        // A new ComboPopupBorder is made from borderColor on every install.
        localUIDefaults.put("ScrollBar.border", new ComboPopupBorder(borderColor));
        // Swing's basic scroll bar UI keeps thumbs at least 57 by 57 pixels where the track
        // allows. The width entry on the next line is stored as a boxed Integer of 13.
        localUIDefaults.put("ScrollBar.minimumThumbSize", new DimensionUIResource(57, 57));
        localUIDefaults.put("ScrollBar.width", 13);
    }
}
