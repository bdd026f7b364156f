/*
 * MIDlet entry point that loads saved settings on start, shows a reused menu canvas, and has
 * startGame and startAttract each build a new full-screen PlayCanvas (mode 1 or 3) and make it
 * current. pauseApp pauses only a game that is not over, and the static playerName is read by
 * SaveStore when it stores a high score.
 */
package galtavan;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

public class GaltaVan extends MIDlet {
	
	LogCanvas log = LogCanvas.getInstance("BTTris");

	public static String midletVersion;
	public static String bttrisVersion;
	public static String platform;	
	

	public static byte [] settings = new byte[] {
		0, 
		0, 
		1, 
		0, 
		0, 
		0, 
		0}; 
	
	static Display display;
	
	PlayCanvas gameCanvas;
	MenuCanvas menuCanvas;
	
	public static String playerName = "";
	public static String playerTag = "";
	
	public GaltaVan() {
		super();
		midletVersion = getAppProperty("MIDlet-Version");
		bttrisVersion = getAppProperty("BTTRIS-Version");

		
		platform = System.getProperty("microedition.platform");
		log.info("Platform:"+platform);
		
		display = Display.getDisplay(this);		
	}

	protected final void startApp() throws MIDletStateChangeException {		
		try{
		// If the settings store does not exist yet, loadSettings throws and the default array
		// above stays in place.
		settings = SaveStore.loadSettings();
		}
		catch (RecordStoreException e){
			
		}
		showMenu(null);		
	}

	protected final void pauseApp() {
		if(gameCanvas!=null && !gameCanvas.gameOver){
			gameCanvas.setPaused(true);
		}
	}

	protected final void destroyApp(boolean unconditional) {
		notifyDestroyed();
		
	}

	public final void startGame(boolean loaded) {
		
		gameCanvas = new PlayCanvas(this, 1, loaded);		
		gameCanvas.setFullScreenMode(true);
		gameCanvas.resize();
		display.setCurrent(gameCanvas);
	}

	public final void showMenu(String message) {
		// The menu canvas is built once and reused, while rankings are reloaded on every call so a
		// newly added high score shows up.
		if (menuCanvas == null) {
			menuCanvas = new MenuCanvas(this); 
			menuCanvas.setFullScreenMode(true);
		}

		if (message != null) {
			MenuCanvas.showMessage(message);
		}
		MenuCanvas.loadRankings();
			
		display.setCurrent(menuCanvas);
		
	}
	
	public final void startAttract() {
		gameCanvas = new PlayCanvas(this, 3, false);
		gameCanvas.setFullScreenMode(true);
		gameCanvas.resize();
		display.setCurrent(gameCanvas);		
	}
	
	
}
