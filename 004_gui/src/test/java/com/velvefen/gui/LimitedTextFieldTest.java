/*
 * Checks that typed and initial text is cut to the limit and upper-cased when asked, and that
 * lowering the limit keeps longer text but refuses further inserts.
 */
package com.velvefen.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LimitedTextFieldTest {

	@Test
	public void limitsAndUppercasesInputAndKeepsTextWhenLimitLowered() throws Exception {
		LimitedTextField field = new LimitedTextField(5, true);
		field.setText("abcdefg");
		assertEquals("ABCDE", field.getText());
		field.setLimit(3);
		// Five characters already exceed the new limit of three, so no room is left and the insert
		// is dropped.
		field.getDocument().insertString(5, "x", null);
		assertEquals("ABCDE", field.getText());
		field.setText("");
		field.getDocument().insertString(0, "wxyz", null);
		assertEquals("WXY", field.getText());
		// an initial text goes through the limit or the case
		assertEquals("ab", new LimitedTextField(2, "abc").getText());
		assertEquals("ABC", new LimitedTextField(true, "abc").getText());
	}
}
