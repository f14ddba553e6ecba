/*
 * Shows text in a label of fixed pixel width and, when the text is wider than that limit, scrolls
 * it one character at a time in a loop. Setters only store the new text, font, border or limit and
 * mark the label for reprocessing. The next paintComponent measures each character, sizes the
 * label, and starts or stops a Swing timer. Each timer tick moves the start position on by one
 * character and rebuilds the shown slice from the cached widths, wrapping from the separator back
 * to the start of the text. The full text lives in tempString, while super's text holds only the
 * visible slice.
 */
package org.ixleria.Widgets;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.border.Border;

public class TickerSimpleLabel extends JLabel implements ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Full text as last given to setText; super's text holds only the slice currently shown.
	 */
	private String tempString = "";
	/**
	 * Text being scrolled, with the separator appended when it overflows; myCounts holds each
	 * character's pixel width at the same index.
	 */
	private char[] myString;
	private int[] myCounts;
	private int myHeight = 0;
	private int myWidth = 0;
	/**
	 * Visible width in pixels; the label's fixed size and getWidth both report this value.
	 */
	private int myLimit = 200;
	private int myPosition = 0;
	/**
	 * Set by any change that affects layout; paintComponent recomputes everything once and then
	 * clears it.
	 */
	private boolean Reprocess = true;
	private Timer myTimer = null;
	private String mySeparator = " - ";

	private static final int BUFFER = 1;
	/**
	 * In milliseconds: after a restart, scrolling waits 2500 before the first step and then steps
	 * one character every 250.
	 */
	private static final int INITIAL_DELAY = 2500;
	private static final int NORMAL_DELAY = 250;



	// --------------------------------------------------------------------------------------
	// Constructors
	public TickerSimpleLabel() {
		// super gets an empty string because setText is overridden; these first measurements use
		// the component font, and the first paint measures again with the graphics context.
		super("");
		fetchSizes();
		fetchMetrics();
	}
	// --------------------------------------------------------------------------------------
	// Constructors
	public TickerSimpleLabel (String msg) {
		super("");
		setText(msg);
		fetchSizes();
		fetchMetrics();
	}
	// --------------------------------------------------------------------------------------
	// Constructors
	public TickerSimpleLabel (String msg, Font font) {
		super("");
		setFont(font);
		setText(msg);
		fetchSizes();
		fetchMetrics();
	}
	// --------------------------------------------------------------------------------------
	// Constructors
	public TickerSimpleLabel (String msg, Font font, int limit) {
		super("");
		setFont(font);
		setText(msg);
		setLimit(limit);
		fetchSizes();
		fetchMetrics();
	}
	// --------------------------------------------------------------------------------------
	// Constructors
	public TickerSimpleLabel (String msg, int limit) {
		super("");
		setLimit(limit);
		setText(msg);
		fetchSizes();
		fetchMetrics();
	}
	// --------------------------------------------------------------------------------------

	/*
	 * Compute  myHeight  and  myWidth  for the label display
	 */
	private synchronized void fetchMetrics(FontMetrics metrics) {

		Insets padding = getInsets();

		myHeight = metrics.getHeight() + padding.bottom + padding.top;
		// myWidth is the full text width plus insets and one BUFFER pixel; fetchRedraw compares it
		// with myLimit to decide whether to scroll.
		myWidth = metrics.stringWidth(new String(myString)) + padding.left + padding.right + BUFFER;
		// Size is fixed at myLimit wide and one line high; the overrides below ignore outside
		// calls, so the limits are set through super.
		Dimension limits = new Dimension(myLimit, myHeight);
		super.setMinimumSize(limits);
		super.setPreferredSize(limits);
		super.setMaximumSize(limits);
	}
	// --------------------------------------------------------------------------------------
	/*
	 * 	Compute  myHeight  and  myWidth  using the component's current font
	 */
	private void fetchMetrics() {
		FontMetrics tMetrics = getFontMetrics(getFont());
		fetchMetrics (tMetrics);
	}
	// --------------------------------------------------------------------------------------
	/*
	 *  Compute  myHeight  and  myWidth  using the metrics of the graphics context
	 */
	private void fetchMetrics(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
		fetchMetrics (g2.getFontMetrics());
	}
	// --------------------------------------------------------------------------------------

	/*
	 * Measure each character and show the part of the text that fits within the limit
	 */
	private synchronized void fetchSizes(FontMetrics metrics) {

		String sTemp = tempString;
		// The separator is added only when the bare text overflows, so it marks the seam where the
		// scrolled text wraps back to its start.
		if (metrics.stringWidth(sTemp) > myLimit) {
			sTemp += mySeparator;
		}

		myString = sTemp.toCharArray();
		myCounts = new int[myString.length];
		int tLast = 0;
		int tCount = 0;
		for (int i = 0; i < myString.length; i++) {
			myCounts[i] = metrics.charWidth(myString[i]);
			tCount += myCounts[i];
			// tLast ends as the last index whose running width is still below myLimit; e.g.
			// widths 60, 60, 60 with limit 200 give tLast 2, three characters shown.
			if (tCount < myLimit) {
				tLast = i;
			}
		}

		// Even an empty fit keeps the first character, since substring runs to tLast + 1; an
		// empty text stays empty.
		super.setText(sTemp.substring(0, Math.min(tLast + 1, sTemp.length())));
	}
	// --------------------------------------------------------------------------------------
	private void fetchSizes() {
		FontMetrics tMetrics = getFontMetrics(getFont());
		fetchSizes(tMetrics);
	}
	// --------------------------------------------------------------------------------------
	private void fetchSizes(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
									 RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
		fetchSizes(g2.getFontMetrics());
	}
	// --------------------------------------------------------------------------------------
	private synchronized void fetchRedraw() {

		// The timer is created once and reused; Swing timers call actionPerformed on the event
		// thread.
		if (myTimer == null) {
			myTimer = new Timer(NORMAL_DELAY, this);
			myTimer.setInitialDelay(INITIAL_DELAY);
		}

		// restart applies the initial delay again, so each reprocess pauses on the first
		// characters before scrolling resumes.
		if (myWidth > myLimit) {
			myTimer.restart();
		} else {
			myTimer.stop();
		}
	}
	// --------------------------------------------------------------------------------------
	@Override
	public void setMinimumSize(Dimension m) {  }
	// --------------------------------------------------------------------------------------
	@Override
	public void setPreferredSize(Dimension p) {  }
	// --------------------------------------------------------------------------------------
	@Override
	public void setMaximumSize(Dimension m) {  }
	// --------------------------------------------------------------------------------------


	// --------------------------------------------------------------------------------------
	/*
	 * Only call super when painting
	 */
	@Override
	public void setText(String t) {
		// Nothing is measured or shown here; the text is cut to fit on the next paint.
		tempString = t;
		Reprocess = true;
		repaint();
		return;
	}
	// --------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------
	public String getText() {
		// Returns the visible slice, which can be shorter than the text passed to setText.
		return super.getText();
	}
	// --------------------------------------------------------------------------------------
	@Override
	public void setBorder(Border b) {
		// A border changes the insets, which feed into myHeight and myWidth.
		Reprocess = true;
		super.setBorder(b);
		repaint();
	}
	// --------------------------------------------------------------------------------------
	@Override
	public void setFont(Font f) {
		super.setFont(f);
		Reprocess = true;
		repaint();
		return;
	}
	// --------------------------------------------------------------------------------------
	public void setLimit(int l) {
		Reprocess = true;
		myLimit = l;
		repaint();
		return;
	}
	// --------------------------------------------------------------------------------------
	/*
	 * A label taken out of its window stops scrolling; the next paint after it is shown again
	 * starts the timer anew.
	 */
	@Override
	public void removeNotify() {
		if (myTimer != null) {
			myTimer.stop();
		}
		Reprocess = true;
		super.removeNotify();
	}
	// --------------------------------------------------------------------------------------
	public void setSeparator(String s) {
		// No repaint is requested, so the new separator appears at the next paint triggered by
		// something else.
		mySeparator = s;
		Reprocess = true;
	}
	// --------------------------------------------------------------------------------------
	public String getSeparator() {
		return mySeparator;
	}
	// --------------------------------------------------------------------------------------
	public int getLimit() {
		return myLimit;
	}
	// --------------------------------------------------------------------------------------
	public int getWidth() {
		// Reports the fixed limit rather than the width Swing laid out.
		return myLimit;
	}
	// --------------------------------------------------------------------------------------
	public int getHeight() {
		return myHeight;
	}
	// --------------------------------------------------------------------------------------


	/*
	 * Recompute sizes and restart scrolling when something has changed
	 */
	@Override
	public void paintComponent(Graphics g) {

		// Plain repaints, including those after each timer tick, skip measuring and draw the
		// current slice.
		if (! Reprocess) {
			super.paintComponent(g);
			return;
		}

		// fetchSizes must come first because it builds myString, which fetchMetrics measures, and
		// fetchRedraw reads the myWidth that fetchMetrics sets.
		fetchSizes(g);
		fetchMetrics(g);
		fetchRedraw();						// start scrolling, if necessary
		// Scrolling restarts from the first character, matching the prefix that fetchSizes just
		// set.
		myPosition = 0;
		
		Reprocess = false;

		super.paintComponent(g);
		return;
	}

	// --------------------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent evt) {

		// Without a timer, no text has been measured yet, so there is nothing to advance.
		if (myTimer == null) {
			return;
		}

		// Advances one character and wraps to 0 past the end of myString, which includes the
		// separator.
		myPosition = (myPosition + 1 < myString.length ? myPosition + 1 : 0);
		
		int tCountTotal = 0, tCount = 0, i;
		// Counts how many characters from myPosition fit within myLimit, wrapping past the end.
		// For example, widths of 60 with a limit of 200 give running totals of 60, 120 and 180,
		// then stop because 240 exceeds 200, so tCount is 3. A character that lands exactly on the
		// limit is still counted before the loop ends.
		for (i = myPosition; ; i++) {
			if (i >= myString.length) {
				i = 0;
			}
			if (tCountTotal + myCounts[i] > myLimit ) {
				break;
			}
			tCountTotal += myCounts[i];
			tCount++;
			if (tCountTotal >= myLimit) {
				break;
			}
		}

		// Copy  tCount  characters, wrapping around to the start of the text
		i = myPosition;
		StringBuffer sbTemp = new StringBuffer();
		for (int iSkip = 0; iSkip < tCount; iSkip++) {
			if (i >= myString.length) {
				i = 0;
			}
			sbTemp.append(myString[i]);
			i++;
		}

		// Calling super changes only the shown slice and leaves tempString and Reprocess alone, so
		// the resulting repaint does not remeasure.
		super.setText(sbTemp.toString());
		return;
	}
	
}
