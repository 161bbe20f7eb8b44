/*
 * Syntax-highlighting editor: on each text change it resets the whole document to a plain style,
 * runs the lexer over the text and recolours each token's span with a style picked by token kind.
 * The styles are unnamed entries in the inherited style context, set up once in the constructor.
 */
package com.alvero.n.editor;

import java.awt.Color;
import java.io.CharArrayReader;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import com.alvero.lexer.Lexer;

public final class SyntaxHighlightEditor extends StyledTextEditor {
    private final Style plainStyle = styleContext.addStyle(null, null);
    private final Style keywordStyle = styleContext.addStyle(null, null);
    private final Style identifierStyle;
    private final Style commentStyle;
    private final Style mutedStyle;
    private final Style errorStyle;

    public SyntaxHighlightEditor() {
        StyleConstants.setBold(keywordStyle, true);
        StyleConstants.setForeground(keywordStyle, new Color(0, 0, 128));

        identifierStyle = styleContext.addStyle(null, null);
        StyleConstants.setBold(identifierStyle, true);
        StyleConstants.setForeground(identifierStyle, Color.BLUE);

        commentStyle = styleContext.addStyle(null, null);
        StyleConstants.setBold(commentStyle, true);
        StyleConstants.setForeground(commentStyle, new Color(0, 128, 0));

        mutedStyle = styleContext.addStyle(null, null);
        StyleConstants.setBold(mutedStyle, false);
        StyleConstants.setItalic(mutedStyle, true);
        StyleConstants.setForeground(mutedStyle, Color.LIGHT_GRAY);

        errorStyle = styleContext.addStyle(null, null);
        StyleConstants.setBold(errorStyle, false);
        StyleConstants.setItalic(errorStyle, true);
        StyleConstants.setForeground(errorStyle, Color.RED);
    }

    /**
     * Returns the array itself when it holds no '\r'; otherwise it counts them first so the copy
     * is sized exactly, e.g. "a\r\nb" (4 chars, one '\r') becomes the 3-char "a\nb".
     */
    private static char[] stripCarriageReturns(char[] t) {
        int c = 0;
        for (char ch : t) {
            if (ch == '\r') {
                ++c;
            }
        }
        if (c == 0) {
            return t;
        }

        // The second pass writes every kept character in order; k ends at exactly t.length - c.
        final char[] a = new char[t.length - c];
        int k = 0;
        for (char ch : t) {
            if (ch != '\r') {
                a[k++] = ch;
            }
        }
        return a;
    }

    @Override
    protected void onTextChanged() {
        // Reads the text again here rather than taking it from checkForChanges.
        final String text = this.textComponent.getText();

        //set all normal first
        this.document.setCharacterAttributes(0, this.document.getLength(), this.plainStyle, true);

        //then style each token by its kind
        final Lexer lexer = new Lexer(new CharArrayReader(stripCarriageReturns(text.toCharArray())));
        int kind;
        // A negative kind ends the loop; reset is called after each token before the next kind is
        // read.
        while ((kind = lexer.getKind()) >= 0) {
            // Carriage returns were removed before lexing, so lexer positions count the same
            // characters as the document, which stores line ends as a single newline.
            int offset = lexer.getLength();
            int length = lexer.getEnd() - lexer.getStart();
            // Kinds with no case keep the plain style set above; passing true replaces existing
            // attributes instead of merging them.
            switch (kind) {
                case 4:
                    this.document.setCharacterAttributes(offset, length, this.keywordStyle, true);
                    break;
                case 5:
                case 9:
                    this.document.setCharacterAttributes(offset, length, this.identifierStyle, true);
                    break;
                case 6:
                case 7:
                case 8:
                    this.document.setCharacterAttributes(offset, length, this.commentStyle, true);
                    break;
                case 12:
                case 13:
                case 14:
                    this.document.setCharacterAttributes(offset, length, this.mutedStyle, true);
                    break;
                case 15:
                    this.document.setCharacterAttributes(offset, length, this.errorStyle, true);
                    break;
            }
            lexer.reset();
        }
    }
}
