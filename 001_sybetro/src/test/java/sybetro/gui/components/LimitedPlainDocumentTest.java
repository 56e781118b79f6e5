/*
 * Checks that LimitedTextField cuts text to its limit, both from the constructor and from setText
 * or insertString. The upper-case flag upper-cases what is kept, and without it the case is left
 * as typed.
 */
package sybetro.gui.components;

import static org.junit.Assert.assertEquals;

import javax.swing.text.BadLocationException;

import org.junit.Test;

public class LimitedPlainDocumentTest {

    @Test
    public void textBeyondTheLimitIsCutOffAndUpperCased() throws BadLocationException {
        LimitedTextField field = new LimitedTextField(5, true, "abcdefg");
        assertEquals("ABCDE", field.getText());
        field.setText("ab");
        // Two characters are already there, so with limit 5 only "xyz" of "xyz12" fits, which
        // gives "ABXYZ".
        field.getDocument().insertString(2, "xyz12", null);
        assertEquals("ABXYZ", field.getText());
        // The lowered limit applies to text set afterwards, so "klm" becomes "KL".
        field.setLimit(2);
        field.setText("klm");
        assertEquals("KL", field.getText());
    }

    @Test
    public void withoutUppercaseTheCaseIsKept() {
        assertEquals("aBc", new LimitedTextField(3, "aBcd").getText());
    }
}
