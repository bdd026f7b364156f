/*
 * Shows one of four screens, chosen by the static screenState, and handles their keys. keyPressed
 * checks cases in a fixed order: an open message takes the key; the right soft key returns to the
 * main menu; the key screen stores each code into settings 3 to 6; other screens move the
 * selection and act on FIRE. items() rebuilds the list from the settings and the saved-game check
 * on every paint and key, so selected is checked against its size each time. A game started while
 * no key is set goes through the key screen first, with its mode held in pendingMode.
 */
package galtavan;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import httpconnector.ScoreSubmitter;
import input.KeyInput;

/**
 * The main menu with its sub-screens: rankings, settings and the key setting. A message is drawn
 * over the current screen until a key is pressed.
 */
public final class MenuCanvas extends Canvas {
	// 0 main menu, 1 rankings, 2 settings, 3 key setting
	public static int screenState = 0;

	/**
	 * While not null, this is drawn over any screen, and the next key press only clears it.
	 */
	static String message;
	/**
	 * paint reads this without a null check when screenState is 1, so loadRankings must fill it
	 * before the rankings screen shows.
	 */
	static String[] rankings;

	/**
	 * The order matches the settings slots: rotate is settings[3], drop [4], left [5], right [6].
	 */
	static final String[] keyNames = { "rotate", "drop", "left", "right" };

	GaltaVan midlet;
	/**
	 * This indexes items(). It is reset to 0 when the list shrinks below it, for example when
	 * Continue disappears.
	 */
	int selected = 0;
	// the key being set (settings[3 + keyIndex]), and the game to start once all are set
	int keyIndex = 0;
	/**
	 * 0 means no game waits, so finishing the keys returns to the settings screen. 1 and 3 are the
	 * modes passed by New Game and Attract.
	 */
	int pendingMode = 0;
	public Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);

	public MenuCanvas(GaltaVan midlet) {
		this.midlet = midlet;
	}

	public static void showMessage(String text) {
		message = text;
	}

	public static void loadRankings() {
		rankings = SaveStore.loadHighScores();
	}

	/**
	 * The main menu's positions shift with Continue, so choose matches main items by label. The
	 * four settings items are matched by index.
	 */
	Vector items() {
		Vector items = new Vector();
		if (screenState == 2) {
			items.addElement("Drop at once: " + (GaltaVan.settings[0] != 0 ? "On" : "Off"));
			items.addElement("Show next: " + (GaltaVan.settings[1] != 0 ? "On" : "Off"));
			items.addElement("Save on exit: " + (GaltaVan.settings[2] != 0 ? "On" : "Off"));
			items.addElement("Set keys");
		} else {
			items.addElement("New Game");
			if (SaveStore.hasSavedGame()) {
				items.addElement("Continue");
			}
			items.addElement("Attract");
			items.addElement("Rankings");
			items.addElement("Submit Score");
			items.addElement("Settings");
			items.addElement("Log");
			items.addElement("Exit");
		}
		// For example, with Exit selected at index 7 and then no saved game, only 7 items remain,
		// so selected becomes 0.
		if (selected >= items.size()) {
			selected = 0;
		}
		return items;
	}

	protected final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(255, 255, 255);
		g.setFont(largeFont);
		String[] titles = { "GaltaVan", "Rankings", "Settings", "Keys" };
		// titles is indexed directly, so screenState must stay within 0 to 3.
		g.drawString(titles[screenState], getWidth() / 2, 4, Graphics.TOP | Graphics.HCENTER);
		g.setFont(smallFont);
		int y = largeFont.getHeight() + 12;
		int lineHeight = smallFont.getHeight() + 2;
		if (screenState == 1) {
			for (int i = 0; i < rankings.length; i++) {
				g.drawString((i + 1) + ". " + rankings[i], 10, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		} else if (screenState == 3) {
			g.drawString("Press the key for", getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
			g.drawString(keyNames[keyIndex], getWidth() / 2, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
		} else {
			Vector items = items();
			for (int i = 0; i < items.size(); i++) {
				g.setColor(i == selected ? 0xFFFF00 : 0xFFFFFF);
				g.drawString((String) items.elementAt(i), 10, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setColor(255, 255, 255);
		if (screenState != 0) {
			g.drawString("Back", getWidth() - 1, getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
		}
		// This is drawn on every menu screen while a submitter thread runs, since that flag is
		// static.
		if (ScoreSubmitter.busy) {
			g.drawString("Submitting...", 1, getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
		}
		// The message is drawn last so that its box covers the screen beneath it.
		if (message != null) {
			drawMessage(g);
		}
	}

	private void drawMessage(Graphics g) {
		Vector lines = new Vector();
		String rest = message;
		int at;
		// The literal marker NEWLINE is 7 characters long, so the rest starts at at + 7. For
		// example, "Buy yourNEWLINEown software!" gives the lines "Buy your" and "own software!".
		while ((at = rest.indexOf("NEWLINE")) >= 0) {
			lines.addElement(rest.substring(0, at));
			rest = rest.substring(at + 7);
		}
		lines.addElement(rest);
		int lineHeight = smallFont.getHeight() + 2;
		// This centres the box vertically on the number of lines.
		int top = (getHeight() - lines.size() * lineHeight) / 2;
		g.setColor(100, 100, 100);
		g.fillRect(4, top - 4, getWidth() - 8, lines.size() * lineHeight + 8);
		g.setColor(255, 255, 255);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), getWidth() / 2, top + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public final void keyPressed(int keyCode) {
		if (message != null) {
			message = null;
		} else if (KeyInput.isRightSoftKey(keyCode) && screenState != 0) {
			// Only the settings screen and the key screen can change settings, so only they save
			// when left this way.
			if (screenState >= 2) {
				SaveStore.saveSettings(GaltaVan.settings);
			}
			screenState = 0;
			// Clearing this means a key setting left halfway never starts a game later.
			pendingMode = 0;
			selected = 0;
		} else if (screenState == 3) {
			// Any key code is kept, truncated to a byte, in keyNames order.
			GaltaVan.settings[3 + keyIndex] = (byte) keyCode;
			keyIndex++;
			// After the fourth key, the settings are saved. Control then returns to the settings
			// screen or goes on to the waiting game.
			if (keyIndex == keyNames.length) {
				SaveStore.saveSettings(GaltaVan.settings);
				screenState = 2;
				if (pendingMode != 0) {
					screenState = 0;
					startGame(pendingMode);
				}
			}
		} else if (screenState != 1) {
			Vector items = items();
			if (getGameAction(keyCode) == UP) {
				// Adding size - 1 wraps upward without a negative modulo. For example, with 8
				// items, going up from 0 gives (0 + 7) % 8 = 7.
				selected = (selected + items.size() - 1) % items.size();
			} else if (getGameAction(keyCode) == DOWN) {
				selected = (selected + 1) % items.size();
			} else if (getGameAction(keyCode) == FIRE) {
				choose((String) items.elementAt(selected));
			}
		}
		repaint();
	}

	private void choose(String item) {
		if (screenState == 2) {
			// Items 0 to 2 flip a flag between 0 and 1. Item 3 opens the key screen with mode 0,
			// so it returns here.
			if (selected < 3) {
				GaltaVan.settings[selected] = (byte) (GaltaVan.settings[selected] != 0 ? 0 : 1);
			} else {
				setKeys(0);
			}
		} else if (item.equals("New Game")) {
			startGame(1);
		} else if (item.equals("Continue")) {
			// Continue goes straight to the MIDlet, with no check that keys are set.
			midlet.startGame(true);
		} else if (item.equals("Attract")) {
			startGame(3);
		} else if (item.equals("Rankings")) {
			screenState = 1;
		} else if (item.equals("Submit Score")) {
			// The busy flag keeps a second submitter thread from starting while one runs.
			if (!ScoreSubmitter.busy) {
				new Thread(new ScoreSubmitter(this, midlet.getAppProperty("Score-URL"))).start();
			}
		} else if (item.equals("Settings")) {
			screenState = 2;
			selected = 0;
		} else if (item.equals("Log")) {
			LogCanvas.getInstance("Menu").show(GaltaVan.display);
		} else if (item.equals("Exit")) {
			midlet.destroyApp(true);
		}
	}

	private void setKeys(int mode) {
		pendingMode = mode;
		keyIndex = 0;
		screenState = 3;
	}

	/**
	 * While no key is set yet, the keys are asked for first and the game starts after them.
	 */
	private void startGame(int mode) {
		// Keys count as unset only when all four slots are 0, so one set key is enough to skip the
		// key screen.
		if (GaltaVan.settings[3] == 0 && GaltaVan.settings[4] == 0 && GaltaVan.settings[5] == 0 && GaltaVan.settings[6] == 0) {
			setKeys(mode);
		} else if (mode == 3) {
			midlet.startAttract();
		} else {
			midlet.startGame(false);
		}
	}
}
