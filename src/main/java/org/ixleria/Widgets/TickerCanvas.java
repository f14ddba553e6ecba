/*
 * A canvas that draws a message once into an image one limit wider than the text and, when the
 * text is at least the limit wide, moves a limit-wide window across it from a daemon thread. It
 * keeps its own message string and uses no insets. The thread draws each frame into a
 * triple-buffered strategy created on the first paint. Setters only mark the canvas for
 * rebuilding, which paint performs once that strategy exists, under the lock the thread also
 * takes.
 */
package org.ixleria.Widgets;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;

public class TickerCanvas extends Canvas implements Runnable {
	private static final long serialVersionUID = 1L;
	
	private BufferStrategy myBuffer = null;
	
	private String myMessage = "";
	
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
	
	
	/**
	 * With no message, the canvas measures and shows an empty text.
	 */
	public TickerCanvas() {
		fetchMetrics();
	}
	
	public TickerCanvas(String msg) {
		myMessage = msg;
		fetchMetrics();
	}
	
	public TickerCanvas(String msg, Font font) {
		myMessage = msg;
		setFont(font);
		fetchMetrics();
	}
	
	public TickerCanvas(String msg, Font font, int limit) {
		myMessage = msg;
		setFont(font);
		setLimit(limit);
		fetchMetrics();
	}
	
	public TickerCanvas(String msg, int limit) {
		myMessage = msg;
		setLimit(limit);
		fetchMetrics();
	}
	
	/**
	 * Height is the font height and width is the message width plus one pixel. The size is pinned
	 * to limit by height through the superclass setters, because this class's own setters ignore
	 * requests.
	 */
	private synchronized void fetchMetrics(FontMetrics metrics) {
		myDescent = metrics.getDescent();
		myHeight = metrics.getHeight();
		myWidth = metrics.stringWidth(myMessage) + 1;
		mySize = new Dimension(myWidth, myHeight);
		Dimension limits = new Dimension(myLimit, myHeight);
		super.setMinimumSize(limits);
		super.setPreferredSize(limits);
		super.setMaximumSize(limits);
	}
	
	private void fetchMetrics() {
		// A canvas has no font until it is added to a container, so one is given for measuring.
		if (getFont() == null) {
			setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		FontMetrics metrics = super.getFontMetrics(getFont());
		fetchMetrics(metrics);
	}
	
	private void fetchMetrics(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
		fetchMetrics(g2.getFontMetrics());
	}
	
	private synchronized void fetchSource(Graphics g) {
		// Wider than the text by the limit, so a window at any position below myWidth stays
		// inside. For width 301 and limit 200, the last window, at 300, ends at column 499 of a
		// 501-wide image.
		mySource = new BufferedImage(myWidth + myLimit, myHeight, BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g2 = (Graphics2D) mySource.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
		g2.setColor(super.getBackground());
		g2.fillRect(0, 0, (int) mySize.getWidth(), (int) mySize.getHeight());
		g2.setFont(super.getFont());
		g2.setColor(super.getForeground());
		g2.drawString(myMessage, 1, myHeight - myDescent);
		g2.dispose();
		
		setCrop(mySource.getSubimage(0, 0, myLimit, myHeight));
	}
	
	private synchronized void setCrop(BufferedImage img) {
		myCrop = img;
	}
	
	private synchronized BufferedImage getCrop() {
		return myCrop;
	}
	
	public void setText(String msg) {
		Reprocess = true;
		myMessage = msg;
		repaint();
	}
	
	public String getText() {
		return myMessage;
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
		// The strategy is made on the first paint, and rebuilding waits until it exists because
		// the scroll thread draws only through it.
		if (myBuffer == null) {
			createBufferStrategy(3);
			myBuffer = getBufferStrategy();
		}
		
		if ((Reprocess) && (myBuffer != null)) {
			fetchMetrics(g);
			fetchSource(g);
			// Scrolling is needed only when the text reaches the limit width. The thread is
			// started if none runs, and is stopped and interrupted out of its sleep once the text
			// fits.
			Redraw = mySize.getWidth() >= myLimit;
			myPosition = 0;
			Reprocess = false;
			
			if ((myThread == null) && (Redraw == true)) {
				Loop = true;
				myThread = new Thread(this);
				myThread.setDaemon(true);
				myThread.start();
			} else if ((myThread != null) && (Redraw == false)) {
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
			try {
				if (Redraw) {
					// A one second pause each time the window is back at 0, then one pixel per 65
					// ms; a 301-pixel text takes about 19.5 seconds per pass.
					int sleep = (myPosition < 1) ? 1000 : 65;
					Thread.sleep(sleep);
					// Size and image are read under the lock that paint holds while rebuilding them.
					synchronized (this) {
						myPosition = ((myPosition + BUFFER) < mySize.getWidth()) ? myPosition + BUFFER : 0;
						setCrop(mySource.getSubimage(myPosition, 0, myLimit, myHeight));
					}
					// A lost back buffer skips this frame; the next loop draws the following
					// position.
					if (myBuffer.contentsLost())
						continue;
					Graphics2D g2 = (Graphics2D) myBuffer.getDrawGraphics();
					g2.drawImage(this.getCrop(), null, 0, 0);
					g2.dispose();
					// show flips the back buffer to the screen, while paint still draws the
					// current crop straight onto its own graphics.
					myBuffer.show();
				}
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
	}
}
