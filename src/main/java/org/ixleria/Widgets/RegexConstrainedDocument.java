/*
 * A plain text document that accepts an insert only if the whole resulting text still fully
 * matches a pattern; with no pattern set, every insert is accepted.
 */
package org.ixleria.Widgets;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RegexConstrainedDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;
	
	private Pattern myPattern;
	private Matcher myMatch;
	
	public RegexConstrainedDocument() {
		// do nothing
	}
	
	public RegexConstrainedDocument(AbstractDocument.Content content) {
		super(content);
	}
	
	public RegexConstrainedDocument(AbstractDocument.Content content, String regex) {
		super(content);
		setPatternByString(regex);
	}
	
	public RegexConstrainedDocument(String regex) {
		setPatternByString(regex);
	}
	
	/**
	 * Compiling first means an invalid regex throws before either field changes; if the current
	 * text no longer matches, all of it is removed.
	 */
	public void setPatternByString(String regex) {
		Pattern pattern = Pattern.compile(regex);
		myPattern = pattern;
		
		try {
			myMatch = pattern.matcher(getText(0, getLength()));
			if (!myMatch.matches()) remove(0, getLength());
		} catch (BadLocationException e) {}
	}
	
	public Pattern getPattern() {
		return myPattern;
	}
	
	@Override
	public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
		// Example with pattern [0-9]*: text 12 and an insert of a at offset 1 gives 1a2, which
		// fails the full match, so the insert is dropped without error.
		String proposedInsert = getText(0, offs) + str + getText(offs, getLength() - offs);
		if (myMatch != null) {
			myMatch.reset(proposedInsert);
			if (!myMatch.matches()) return;
		}
		super.insertString(offs, str, attributes);
	}
}
