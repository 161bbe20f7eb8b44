/*
 * Pairs an option string that a macro accepts with its description. The macro classes list these
 * pairs in their OPTIONS arrays.
 */
package com.alvero.probes.triggers.macros;

public class MacroOption {
    public MacroOption(final String option, final String description) {
        myOption = option;
        myDescription = description;
    }

    public final String myOption;
    public final String myDescription;
}
