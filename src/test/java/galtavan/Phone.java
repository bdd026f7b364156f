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
		MenuCanvas.screenState = 0;
		MenuCanvas.message = null;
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
	 * Ends the MIDlet and starts it again on the same record stores, with the statics of a new VM.
	 */
	void restart() {
		stopGame();
		midlet.destroyApp(true);
		GaltaVan.settings = new byte[] { 0, 0, 1, 0, 0, 0, 0 };
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		started();
	}

	private void started() {
		midlet = (GaltaVan) MIDletBridge.getCurrentMIDlet();
		while (screen() == null) {
			waitFor(10);
		}
	}

	void stopGame() {
		if (midlet.gameCanvas != null) {
			midlet.gameCanvas.setPaused(true);
			if (midlet.gameCanvas.dropper != null) {
				midlet.gameCanvas.dropper.stopDropping();
			}
		}
	}

	Displayable screen() {
		return Display.getDisplay(midlet).getCurrent();
	}

	PlayCanvas game() {
		return (PlayCanvas) screen();
	}

	void press(int key) {
		DisplayAccess host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		host.keyPressed(key);
		host.keyReleased(key);
		host.serviceRepaints();
	}

	/**
	 * Moves the menu's selection down to the item and presses FIRE.
	 */
	void choose(String item) {
		MenuCanvas menu = (MenuCanvas) screen();
		while (!menu.items().elementAt(menu.selected).equals(item)) {
			press(DOWN);
		}
		press(FIRE);
	}

	static void waitFor(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
