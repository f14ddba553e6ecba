/*
 * A label that draws its text once into an off-screen image and, when the text is at least as wide
 * as a fixed limit, scrolls a limit-wide window across that image from a daemon thread. Setters
 * for text, font, border and limit only mark the label for rebuilding; paint then recomputes the
 * metrics, redraws the image and starts or stops the thread. Paint and the thread share the
 * position, image and crop under the object lock. The size is pinned to limit by text height, and
 * outside size requests are ignored.
 */
package org.ixleria.Widgets;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.border.Border;

public class TickerBufferedLabel extends JLabel implements Runnable {
	private static final long serialVersionUID = 1L;

	private int myHeight = 0;
	private int myWidth = 0;
	private int myLimit = 200;
	private int myDescent = 0;

	private Dimension mySize;

	private boolean Reprocess = true;
	private boolean Redraw = true;
	private boolean Loop = true;

	private int myPosition = 0;

	private BufferedImage mySource;
	private BufferedImage myCrop;

	private Thread myThread = null;

	private static final int BUFFER = 1;

	public TickerBufferedLabel() {
		setDoubleBuffered(true);
		fetchMetrics();
	}

	public TickerBufferedLabel(String msg) {
		super(msg);
		setDoubleBuffered(true);
		fetchMetrics();
	}

	public TickerBufferedLabel(String msg, Font font) {
		super(msg);
		setDoubleBuffered(true);
		super.setFont(font);
		fetchMetrics();
	}

	public TickerBufferedLabel(String msg, Font font, int limit) {
		super(msg);
		setDoubleBuffered(true);
		super.setFont(font);
		setLimit(limit);
		fetchMetrics();
	}

	public TickerBufferedLabel(String msg, int limit) {
		super(msg);
		setDoubleBuffered(true);
		setLimit(limit);
		fetchMetrics();
	}

	/**
	 * Height is the font height plus top and bottom insets; width is the text width plus left and
	 * right insets plus one pixel. The size is forced to limit by that height through the
	 * superclass setters, since this class's own setters do nothing.
	 */
	private synchronized void fetchMetrics(FontMetrics metrics) {
		Insets padding = getInsets();
		myDescent = metrics.getDescent();
		myHeight = metrics.getHeight() + padding.bottom + padding.top;
		myWidth = metrics.stringWidth(super.getText()) + padding.left + padding.right + 1;
		mySize = new Dimension(myWidth, myHeight);
		Dimension limits = new Dimension(myLimit, myHeight);
		super.setMinimumSize(limits);
		super.setPreferredSize(limits);
		super.setMaximumSize(limits);
	}

	private void fetchMetrics() {
		FontMetrics metrics = super.getFontMetrics(getFont());
		fetchMetrics(metrics);
	}

	private void fetchMetrics(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
		fetchMetrics(g2.getFontMetrics());
	}

	private synchronized void fetchSource(Graphics g) {
		Insets padding = super.getInsets();
		// One limit wider than the text, so a window at any position below myWidth fits. With
		// myWidth 351 and limit 200 the image is 551 wide, and the last window, at 350, ends at
		// column 550.
		mySource = new BufferedImage(myWidth + myLimit, myHeight, BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g2 = (Graphics2D) mySource.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
		g2.setColor(super.getBackground());
		// Only the text area is filled; the limit-wide tail keeps the new image's transparent
		// pixels and scrolls in as a gap.
		g2.fillRect(0, 0, (int) mySize.getWidth(), (int) mySize.getHeight());
		g2.setFont(super.getFont());
		g2.setColor(super.getForeground());
		g2.drawString(super.getText(), padding.left + 1, myHeight - padding.bottom - myDescent);
		g2.dispose();

		setCrop(mySource.getSubimage(0, 0, myLimit, myHeight));
	}

	private synchronized void setCrop(BufferedImage img) {
		myCrop = img;
	}

	private synchronized BufferedImage getCrop() {
		return myCrop;
	}

	@Override
	public void setText(String msg) {
		Reprocess = true;
		super.setText(msg);
		repaint();
	}

	@Override
	public void setBorder(Border border) {
		Reprocess = true;
		super.setBorder(border);
	}

	@Override
	public void setFont(Font font) {
		Reprocess = true;
		super.setFont(font);
		repaint();
	}

	public void setLimit(int limit) {
		Reprocess = true;
		myLimit = limit;
		repaint();
	}

	public int getLimit() {
		return myLimit;
	}

	@Override
	public synchronized void paint(Graphics g) {
		// Text, font, border and limit changes only set Reprocess; the metrics, image and thread
		// are rebuilt on the next paint, under the lock that the scroll step also takes.
		if (Reprocess) {
			fetchMetrics(g);
			fetchSource(g);
			// Scrolling is needed only when the text is at least the limit wide. A thread is
			// started if none runs; an existing one is stopped and interrupted out of its sleep
			// once the text fits.
			Redraw = mySize.getWidth() >= myLimit;
			myPosition = 0;
			Reprocess = false;

			if (myThread == null && Redraw) {
				Loop = true;
				myThread = new Thread(this);
				myThread.setDaemon(true);
				myThread.start();
			} else if (myThread != null && !Redraw) {
				Loop = false;
				myThread.interrupt();
				myThread = null;
			}
		}

		Graphics2D g2 = (Graphics2D) g;
		g2.drawImage(this.getCrop(), null, 0, 0);
		g2.dispose();
	}

	@Override
	public int getWidth() {
		return myLimit;
	}

	@Override
	public int getHeight() {
		return myHeight;
	}

	@Override
	public void setMinimumSize(Dimension minimumSize) {
		// do nothing
	}

	@Override
	public void setPreferredSize(Dimension preferredSize) {
		// do nothing
	}

	@Override
	public void setMaximumSize(Dimension maximumSize) {
		// do nothing
	}

	@Override
	public void run() {
		while (Loop) {
			Graphics2D g2 = (Graphics2D) this.getGraphics();
			try {
				if (Redraw) {
					// Pauses a second at the start of each pass, then moves one pixel every 65 ms;
					// with width 351 a pass takes about 23 seconds.
					int sleep = (myPosition < 1) ? 1000 : 65;
					Thread.sleep(sleep);
					synchronized (this) {
						myPosition = myPosition + BUFFER < mySize.getWidth() ? myPosition + BUFFER : 0;
						setCrop(mySource.getSubimage(myPosition, 0, myLimit, myHeight));
					}
					g2.drawImage(this.getCrop(), null, 0, 0);
					g2.dispose();
				}
			} catch (InterruptedException e) {
				g2.dispose();
			}
		}
	}
}
