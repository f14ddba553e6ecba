/*
 * Resizes a window by dragging. A press records the pointer position and the window size, and each
 * drag sets the size to that start size plus the pointer's offset. Entering shows a diagonal
 * resize cursor, and leaving restores the earlier cursor.
 */
package org.ixleria.Listener;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class WindowSizeListener implements MouseListener, MouseMotionListener {
	Window myWindow;
	Point startDrag;
	Dimension startSize;
	Cursor oldCursor;

	public WindowSizeListener(Window window) {
		myWindow = window;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		oldCursor = myWindow.getCursor();
		myWindow.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (oldCursor != null) {
			myWindow.setCursor(oldCursor);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		startDrag = e.getLocationOnScreen();
		startSize = myWindow.getSize();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point current = e.getLocationOnScreen();
		// Screen coordinates keep the reference fixed as the window grows; a start of 400x300 with
		// the pointer moved by (50, -20) gives 450x280.
		Point offset = new Point((int) current.getX() - (int) startDrag.getX(), (int) current.getY() - (int) startDrag.getY());
		myWindow.setSize((int) (startSize.getWidth() + offset.getX()), (int) (startSize.getHeight() + offset.getY()));
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

}
