package org.ixleria.Widgets;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Glass pane that blocks a window while a task runs: it swallows mouse and key input and shows a
 * spinning ring of bars above a line of text.
 */
public class InfiniteProgressPanel extends JComponent {
	private static final long serialVersionUID = 1L;

	private static final int BARS = 12;
	private static final int RADIUS = 24;
	/**
	 * At 80 ms per tick, the ring turns once every 12 x 80 = 960 ms.
	 */
	private static final int DELAY = 80;

	/**
	 * Volatile so that a setText from another thread is seen by painting, which reads the field
	 * once into a local.
	 */
	private volatile String Text;
	private int Tick = 0;
	private final Timer Animator;

	public InfiniteProgressPanel(String text) {
		this.Text = text;
		// A Swing Timer fires on the event thread, so Tick is only touched there.
		this.Animator = new Timer(DELAY, evt -> { Tick = (Tick + 1) % BARS; repaint(); });
		// Empty listeners consume the events, so nothing reaches the window underneath.
		this.addMouseListener(new MouseAdapter() { });
		this.addMouseMotionListener(new MouseAdapter() { });
		this.addMouseWheelListener(new MouseAdapter() { });
		this.addKeyListener(new KeyAdapter() { });
		// Tab and Shift-Tab then reach the empty key listener instead of moving focus out of the
		// pane.
		this.setFocusTraversalKeysEnabled(false);
		this.setVisible(false);
	}

	public void start() {
		this.setVisible(true);
		this.requestFocusInWindow();
		this.Animator.start();
	}

	public void stop() {
		this.Animator.stop();
		this.setVisible(false);
	}

	public void setText(String text) {
		this.Text = text;
		this.repaint();
	}

	public String getText() {
		return this.Text;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Works on a copy so the changed hints and composite do not leak into the caller's
		// Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setComposite(AlphaComposite.SrcOver);

		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		for (int bar = 0; bar < BARS; bar++) {
			// The bar at the current tick is darkest and the ones behind it fade out.
			int shade = 60 + (((bar - Tick + BARS) % BARS) * 160 / BARS);
			// The shade runs from 60 at the tick to 60 + 11 x 160 / 12 = 206, which stays inside
			// 0..255.
			g2.setColor(new Color(shade, shade, shade));
			double angle = 2 * Math.PI * bar / BARS;
			// Each bar runs from half the radius to the full radius, 12 to 24 px out from the
			// centre.
			int x1 = cx + (int) (Math.cos(angle) * RADIUS / 2);
			int y1 = cy + (int) (Math.sin(angle) * RADIUS / 2);
			int x2 = cx + (int) (Math.cos(angle) * RADIUS);
			int y2 = cy + (int) (Math.sin(angle) * RADIUS);
			g2.drawLine(x1, y1, x2, y2);
		}

		String text = this.Text;
		if (text != null) {
			FontMetrics fm = g2.getFontMetrics();
			g2.setColor(Color.DARK_GRAY);
			g2.drawString(text, cx - fm.stringWidth(text) / 2, cy + RADIUS + fm.getHeight() + 4);
		}
		g2.dispose();
	}
}
