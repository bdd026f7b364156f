package galtavan;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless host and presses its keys through the host.
 */
final class Phone {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	// drop at once, save on leaving; rotate, drop, left, right on the arrows
	static final byte[] KEYS = { 1, 0, 1, UP, DOWN, LEFT, RIGHT };

	GaltaVan midlet;

	/**
	 * A phone with empty record stores; given settings are stored first and the MIDlet restarted
	 * on them.
	 */
	static Phone start(byte[] settings) throws Exception {
		newVM();
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "galtavan.jad", "galtavan.GaltaVan" });
		Phone phone = new Phone();
		phone.started();
		if (settings != null) {
			SaveStore.saveSettings(settings);
			phone.restart();
		}
		return phone;
	}

	/**
	 * A phone started on the settings, with New Game chosen from its menu.
	 */
	static Phone newGame(byte[] settings) throws Exception {
		Phone phone = start(settings);
		phone.choose("New Game");
		phone.game();
		return phone;
	}

	/**
	 * Ends the MIDlet and starts it again on the same record stores, with the statics of a new VM.
	 */
	void restart() {
		stopGame();
		midlet.destroyApp(true);
		newVM();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		started();
	}

	/**
	 * The statics as a new VM has them.
	 */
	private static void newVM() {
		GaltaVan.settings = new byte[] { 0, 0, 1, 0, 0, 0, 0 };
		MenuCanvas.screenState = 0;
		MenuCanvas.message = null;
	}

	private void started() {
		midlet = (GaltaVan) MIDletBridge.getCurrentMIDlet();
		showing(MenuCanvas.class);
	}

	/**
	 * Pauses the game on the host's thread, so no paint starts its timer again.
	 */
	void stopGame() {
		final PlayCanvas game = midlet.gameCanvas;
		if (game != null) {
			onHost(new Runnable() {
				public void run() {
					game.setPaused(true);
					if (game.dropper != null) {
						game.dropper.stopDropping();
					}
				}
			});
		}
	}

	Displayable screen() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/**
	 * The current screen once it is of that type; the host sets a new screen a little later.
	 */
	Displayable showing(Class type) {
		for (int i = 0; i < 500 && !type.isInstance(screen()); i++) {
			waitFor(10);
		}
		return screen();
	}

	PlayCanvas game() {
		return (PlayCanvas) showing(PlayCanvas.class);
	}

	void press(int key) {
		DisplayAccess host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		host.keyPressed(key);
		host.keyReleased(key);
		settle();
	}

	/**
	 * Waits until the host has handled the events queued so far.
	 */
	void settle() {
		onHost(new Runnable() {
			public void run() {
			}
		});
	}

	void onHost(final Runnable job) {
		if (MIDletBridge.getMIDletContext(midlet) == null) {
			return;
		}
		final boolean[] done = { false };
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				job.run();
				done[0] = true;
			}
		});
		for (int i = 0; i < 500 && !done[0]; i++) {
			waitFor(5);
		}
	}

	/**
	 * Moves the menu's selection down to the item and presses FIRE.
	 */
	void choose(String item) {
		MenuCanvas menu = (MenuCanvas) showing(MenuCanvas.class);
		while (!menu.items().elementAt(menu.selected).equals(item)) {
			press(DOWN);
		}
		press(FIRE);
	}

	/**
	 * Fills the bottom row but for the cells that the falling piece's lowest cells drop into.
	 */
	static void fillBelowPiece() {
		int lowest = 0;
		for (int row = 0; row < Board.grid.length; row++) {
			for (int col = 0; col < Board.grid[row].length; col++) {
				if (Board.grid[row][col] != 0) {
					lowest = row;
				}
			}
		}
		for (int col = 0; col < Board.grid[0].length; col++) {
			Board.grid[19][col] = Board.grid[lowest][col] != 0 ? 0 : Board.GARBAGE;
		}
	}

	static void waitFor(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
