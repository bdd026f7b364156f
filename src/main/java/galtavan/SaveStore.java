/*
 * Static helpers over three MIDP record stores: "galtavan" holds high-score strings made of a
 * name, a space and a score; "galtavanSettings" holds a settings byte record; "galtavanGameField"
 * holds a saved-game record. Each write deletes the whole store and recreates it, so readers can
 * take the first record as the latest. loadHighScores returns a five-entry list sorted from high
 * to low, and addHighScore and getHighScore build on it.
 */
package galtavan;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore {
	
	static LogCanvas log = LogCanvas.getInstance("Mem");
	
	public static int getHighScore() {
		String [] highscoreList = loadHighScores();
		if(highscoreList != null) {
			// Parsing starts at the first space, so "Ann 1200" gives " 1200" and then 1200; index
			// 0 is the top score because the list is sorted.
			String startString = highscoreList[0];
			startString = startString.substring(startString.indexOf(' '));
			return Integer.parseInt(startString.trim());			
		}
		return -1;
	}
	
	public static void saveSettings(byte [] settings) {
		
		RecordStore rs = null;
		try {
			// Deleting first leaves a single record, which is the one loadSettings reads back;
			// after the delete, the open below normally fails and the create branch runs.
			RecordStore.deleteRecordStore("galtavanSettings");
		} catch (Exception e) {
			log.info("Couldn't delete recordstore");
		} 

		try {
			rs = RecordStore.openRecordStore("galtavanSettings", false);
		} catch (Exception e) {
			log.info("Couldn't open settings recordstore, creating new");
			try {
				rs = RecordStore.openRecordStore("galtavanSettings", true);
			} catch (RecordStoreException r) {
				log.appendToStore("Can't create recordstore [Settings]");
			}
		}
		
		try {
			rs.addRecord(settings, 0, settings.length);
		} catch (RecordStoreException r) {
			log.appendToStore("Can't addrecord [Settings]");
		}
		
		try {
			rs.closeRecordStore();
		} catch (RecordStoreException r) {
			log.appendToStore("Error closing record store [Settings]");
		}
			
	}
	
	/**
	 * Returns the first enumerated record, or null when the store exists but is empty; a missing
	 * store surfaces as a RecordStoreException, which startApp catches.
	 */
	public static byte[] loadSettings() throws RecordStoreException {
	byte [] result = null;
	
		try{
		RecordStore rs = RecordStore.openRecordStore("galtavanSettings", false);
		
		RecordEnumeration re = rs.enumerateRecords(null, null, true);
		
		if (re.hasNextElement()) {
			result = re.nextRecord();
		}
		rs.closeRecordStore();
		
		} catch (RecordStoreException r) {
			throw r;
		}
		return result;
	}
	
	public static int addHighScore(int score) throws
	RecordStoreException,
	RecordStoreFullException,
	RecordStoreNotFoundException,
	RecordStoreNotOpenException {
		
		
		RecordStore rs;
		String[] highscoreList = loadHighScores();
			
		int placing = 0;
		
		// Finds the first entry with a strictly lower score, shifts the later entries down one
		// slot so the last is dropped, and inserts there; placing is 1-based and stays 0 when the
		// score doesn't make the list. With scores 500, 300, 100, 0, 0 and a new 300, it lands at
		// index 2 with placing 3, so ties rank below existing entries.
		for (int i = 0; i < highscoreList.length; i++) {
			int highscore = Integer.parseInt(highscoreList[i].substring(highscoreList[i].indexOf(' ')).trim());
			if (highscore < score) {
				for (int j = highscoreList.length-1; j > i; j--) {
					highscoreList[j] = highscoreList[j-1];
				}
				highscoreList[i] = GaltaVan.playerName + " " + score;
				placing = i+1;
				break;
			}
		}

		try {
			RecordStore.deleteRecordStore("galtavan");
		} catch (Exception e) {
			log.appendToStore("Couldn't delete recordstore [highscore]");
		} 

		// A failure to create the store here propagates to the caller, and the finally block
		// closes the store even if a write fails.
		try {
			rs = RecordStore.openRecordStore("galtavan", false);
		} catch (Exception e) {
			rs = RecordStore.openRecordStore("galtavan", true);
		}
		
		try {
			for (int i=0; i < highscoreList.length; i++) {
				rs.addRecord(highscoreList[i].getBytes(), 0, highscoreList[i].getBytes().length);
			}
		} finally {
			rs.closeRecordStore();
		}
		
		return placing;
	}

	public static String[] loadHighScores() {

		RecordStore rs = null;
		RecordEnumeration re = null;

		String[] result = new String[5];
		String[] unorderedResult;
		
		for (int i = 0; i < result.length; i++){
			result[i] = "Empty 0";
		}
		
		try {
			rs = RecordStore.openRecordStore("galtavan", false);
			re = rs.enumerateRecords(null, null, true);
			
			unorderedResult = new String[re.numRecords()];
			
			int i = 0;
			while (re.hasNextElement()) {
				unorderedResult[i] = new String(re.nextRecord());
				i++;
			}
			
			re.destroy();
			rs.closeRecordStore();
			
		} catch (RecordStoreNotFoundException e) {
			return result;
		} catch (RecordStoreFullException e) {
			return result;
		} catch (RecordStoreException e) {
			return result;
		}
		
		// repeatedly pick the highest remaining score to fill the sorted list
		for (int j = 0; j < result.length; j++) {
			boolean foundHighscore = false;
			// highscore starts at 0, so only positive scores are picked; when none remain, the
			// index stays 0 and may point at a slot already cleared, which the null check below
			// handles by keeping the default.
			int highscore = 0;
			int highscoreIndex = 0;
			for (int k = 0; k < unorderedResult.length; k++) {
				if (unorderedResult[k]!=null){
					int score = Integer.parseInt(unorderedResult[k].substring(unorderedResult[k].indexOf(' ')).trim());
					if (score > highscore) {
						highscore = score;
						highscoreIndex = k;
					}
					foundHighscore = true;
				}
			}
			if (!foundHighscore){
				break;
			}
			if (unorderedResult[highscoreIndex] != null) {
				result[j] = unorderedResult[highscoreIndex];
			}
			unorderedResult[highscoreIndex] = null;
		}
		// Records "A 100" and "B 300" give B 300, A 100 and three "Empty 0" entries.
		return result;
	}

	public static void saveGame(byte[] gameField) {
		RecordStore rs = null;
		try {
			RecordStore.deleteRecordStore("galtavanGameField");
		} catch (Exception e) {
			e.printStackTrace();
			log.appendToStore("Couldn't delete recordstore [saveGame]");
		} 

		try {
			rs = RecordStore.openRecordStore("galtavanGameField", false);
		} catch (Exception e) {
			// This uses the same delete-then-create pattern as saveSettings, and failures after
			// the delete are swallowed without telling the caller.
			log.appendToStore("Couldn't open recordstore, creating new");
			try {
				rs = RecordStore.openRecordStore("galtavanGameField", true);		
			} catch (RecordStoreException r) {
			}
		}
		
		try {
			rs.addRecord(gameField, 0, gameField.length);
		} catch (RecordStoreNotOpenException e) {
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		}
		try {
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		}
		
		
	}

	public static void deleteSavedGame() {
		try {
			RecordStore.deleteRecordStore("galtavanGameField");
		} catch (Exception e) {
			e.printStackTrace();
			log.appendToStore("Couldn't delete recordstore [SaveGame]");
		} 
	}
	
	/**
	 * A saved game is judged only by whether the store exists, so an empty store still counts.
	 */
	public static boolean hasSavedGame() {
		RecordStore rs;
		try{
			rs = RecordStore.openRecordStore("galtavanGameField", false);
			rs.closeRecordStore();
			return true;
		} catch (Exception e){
			return false;
		}
		
	}
		
	public static byte[] loadSavedGame() {
		RecordStore rs = null;	
		byte [] result = null;
		
		System.out.println("opening saved game");

		
		try {
			rs = RecordStore.openRecordStore("galtavanGameField", false);
			
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			if (re.hasNextElement()) {
				result = re.nextRecord();
			}
			rs.closeRecordStore();
		} catch (RecordStoreException r) {

		}
		return result;
	}

}
