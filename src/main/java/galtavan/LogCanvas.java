/*
 * Keeps an in-memory list of log lines, copies each line into an RMS record store and prints it to
 * standard output, and shows the list on a full-screen scrollable canvas. getInstance hands out
 * one shared instance, whose constructor reloads earlier records before logging its own first
 * line. debug, info and error all append to both the list and the store; error also sets a flag
 * that stops appendToStore from trimming. show must run before any key handling, since the Back
 * soft key returns to the displayable that show captured.
 */
package galtavan;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import input.KeyInput;

public final class LogCanvas extends Canvas {
	static LogCanvas instance;
	Vector logLines;
	/**
	 * Index of the first log line drawn; show and the UP/DOWN keys keep it between 0 and the line
	 * count minus visibleRows.
	 */
	int scrollOffset = 0;
	/**
	 * Horizontal shift in pixels, always zero or negative: RIGHT moves the text left by 10, and
	 * LEFT moves it back until it reaches 0.
	 */
	int xOffset = 0;
	Display display;
	Displayable previous;
	public Font logFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	int visibleRows = 5;
	/**
	 * Once true, appendToStore stops wiping the store after record 200, so the lines around an
	 * error are kept.
	 */
	boolean hasError = false;

	private LogCanvas(String logTitle) {
		logLines = new Vector();
		loadStore();
		info("Logger Initialized");
	}

	/**
	 * Creates the shared logger on the first call; later calls return that same instance whatever
	 * title they pass.
	 */
	public static LogCanvas getInstance(String logTitle) {
		if (instance == null) {
			instance = new LogCanvas(logTitle);
		}
		return instance;
	}

	public final void debug(Object log) {
		logLines.addElement("[DEBUG] " + log.toString());
		appendToStore("[DEBUG] " + log.toString());
		System.out.println("[DEBUG] " + log.toString());
	}

	public final void error(Object log) {
		logLines.addElement("[ERROR] " + log.toString());
		appendToStore("[ERROR] " + log.toString());
		System.out.println("[ERROR] " + log.toString());
		hasError = true;
	}

	public final void info(Object log) {
		logLines.addElement("[INFO] " + log.toString());
		appendToStore("[INFO] " + log.toString());
		System.out.println("[INFO] " + log.toString());
	}

	public final void show(Display display) {
		this.display = display;
		previous = display.getCurrent();
		setFullScreenMode(true);
		// Rows that fit at the font height plus 2 pixels, minus one: a 200 px screen with an 18 px
		// font gives 200/20 - 1 = 9.
		visibleRows = getHeight() / (logFont.getHeight() + 2) - 1;
		// Starts scrolled to the end: 30 lines with 9 rows gives an offset of 21, and fewer lines
		// than rows gives 0.
		scrollOffset = ((logLines.size() - visibleRows) < 0) ? 0 : (logLines.size() - visibleRows);
		display.setCurrent(instance);
	}

	private void returnToPrevious() {
		display.setCurrent(previous);
	}

	public final void paint(Graphics g) {
		// draw the logs
		g.setFont(logFont);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x00000000);
		for (int i = 0; i + scrollOffset < logLines.size(); i++) {
			g.drawString((String) logLines.elementAt(i + scrollOffset), xOffset + 2, logFont.getHeight() * (i + 1) + 2, Graphics.TOP | Graphics.LEFT);
			// The check comes after drawing, so the loop draws up to visibleRows + 1 lines
			// starting at scrollOffset.
			if (i >= visibleRows) {
				break;
			}
		}
		// Draw the scroll bar
		int scrollBarY = 0;
		int scrollBarH = getHeight();
		if (logLines.size() > visibleRows) {
			// Bar length and position follow the visible share of the list: a 200 px screen with 9
			// rows and 30 lines gives height 60 at y 140.
			scrollBarH = (getHeight() * visibleRows) / logLines.size();
			scrollBarY = (getHeight() * scrollOffset) / logLines.size();
		}
		// first clear the scroll bar area
		g.setColor(255, 255, 255);
		g.fillRect((getWidth() - 5), 0, 5, getHeight());
		g.setColor(0x00000000);
		// draw the scroll bar
		g.fillRect((getWidth() - 5), scrollBarY, 5, scrollBarH);
		// draw the soft button strings
		g.drawString("Back", getWidth() - 6, getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawString("Clear", 2, getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
	}

	public final void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == DOWN && scrollOffset + visibleRows < logLines.size()) {
			scrollOffset++;
		} else if (getGameAction(keyCode) == UP && scrollOffset > 0) {
			scrollOffset--;
		} else if (KeyInput.isRightSoftKey(keyCode)) {
			returnToPrevious();
		} else if (KeyInput.isLeftSoftKey(keyCode)) {
			clearStore();
		} else if (getGameAction(keyCode) == LEFT && xOffset < 0) {
			xOffset += 10;
		} else if (getGameAction(keyCode) == RIGHT) {
			xOffset -= 10;
		}
		repaint();
	}

	void appendToStore(String line) {
		boolean opened = false;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("logStore", true);
			// opened stays true only if an exception is thrown between the open and the explicit
			// close, so the block below closes the store exactly once.
			opened = true;
			byte[] rec = line.getBytes();
			int id = store.addRecord(rec, 0, rec.length);
			store.closeRecordStore();
			opened = false;
			// Record ids grow by one with each add, so after 200 records the whole store and the
			// on-screen list are wiped, unless an error has been logged.
			if (id > 200 && !hasError) {
				clearStore();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		if (opened) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	private void clearStore() {
		logLines = new Vector();
		try {
			// Deleting the store is enough here: the next appendToStore recreates it, because it
			// opens the store with create set to true.
			RecordStore.deleteRecordStore("logStore");
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private void loadStore() {
		boolean opened = false;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("logStore", true);
			opened = true;
			RecordEnumeration en = store.enumerateRecords(null, null, false);
			while (en.hasNextElement()) {
				String val = new String(en.nextRecord());
				// Each record is inserted at the front, so the list ends up in reverse enumeration
				// order, and RMS leaves that order unspecified when no comparator is given.
				logLines.insertElementAt(val, 0);
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		if (opened) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
}
