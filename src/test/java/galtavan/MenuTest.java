/*
 * Runs menu and pause flows through Phone. They cover pausing with the right soft key or the host,
 * saving a game left paused and continuing it, ranking at game over, keeping settings and keys
 * over a restart, asking for keys before a first game, the log screen, and exit.
 */
package galtavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
	Phone phone;

	@After
	public void stopGame() {
		phone.stopGame();
	}

	@Test
	public void rightSoftKeyAndHostPauseStopTheTicking() throws Exception {
		phone = Phone.newGame(Phone.KEYS);
		PlayCanvas game = phone.game();
		phone.press(Phone.RIGHT_SOFT);
		assertNull(game.timer);
		int row = Board.pieceRow;
		// 1300 ms is longer than the 1000 ms first-level delay, so a running game would have moved
		// the piece in that time.
		Phone.waitFor(1300);
		assertEquals(row, Board.pieceRow);

		phone.press(Phone.RIGHT_SOFT);
		assertNotNull(game.timer);
		Phone.waitFor(1300);
		assertTrue(Board.pieceRow > row);

		// The host's pauseApp is expected to stop the timer just as the soft key does.
		MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
		assertNull(game.timer);
	}

	@Test
	public void leftPausedGameIsSavedAndContinuesPaused() throws Exception {
		phone = Phone.newGame(Phone.KEYS);
		// With drop-at-once, one DOWN lands a piece, so pieces becomes 1 before the save.
		phone.press(Phone.DOWN);
		phone.press(Phone.RIGHT_SOFT);
		byte[] saved = Board.toSaveData();
		phone.press(Phone.LEFT_SOFT);
		phone.showing(MenuCanvas.class);
		assertTrue(SaveStore.hasSavedGame());

		phone.choose("Continue");
		PlayCanvas game = phone.game();
		// The continued game is expected to rebuild the same bytes, and to stay paused once the
		// host settles.
		assertArrayEquals(saved, Board.toSaveData());
		assertEquals(1, Board.players[0].pieces);
		phone.settle();
		assertNull(game.timer);
	}

	@Test
	public void gameOverRanksTheScoreAndOpensTheRankings() throws Exception {
		phone = Phone.newGame(Phone.KEYS);
		PlayCanvas game = phone.game();
		Phone.fillBelowPiece();
		// The first landing clears a row for 10 points. Further drops stack up until a new piece
		// no longer fits, bounded at 100 presses.
		phone.press(Phone.DOWN);
		for (int i = 0; i < 100 && !game.gameOver; i++) {
			phone.press(Phone.DOWN);
		}
		assertTrue(game.gameOver);
		// Once the game is over, moveDown keeps returning -1.
		assertEquals(-1, game.state.moveDown());

		phone.press(Phone.RIGHT_SOFT);
		phone.showing(MenuCanvas.class);
		assertEquals(1, MenuCanvas.screenState);
		assertEquals("New High Score 1", MenuCanvas.message);
		// Only the 10-point score is ranked, and the next place shows as empty.
		assertEquals(" 10", MenuCanvas.rankings[0]);
		assertEquals("Empty 0", MenuCanvas.rankings[1]);
		assertFalse(SaveStore.hasSavedGame());
	}

	@Test
	public void settingsToggleAndKeysHoldAfterARestart() throws Exception {
		// With no stored settings, the defaults hold, so every flag toggles from its default
		// value.
		phone = Phone.start(null);
		phone.choose("Settings");
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		// The fourth item opens the key screen with no waiting game, so four keys lead back to
		// screen 2.
		phone.press(Phone.FIRE);
		phone.press('2');
		phone.press('8');
		phone.press('4');
		phone.press('6');
		assertEquals(2, MenuCanvas.screenState);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, MenuCanvas.screenState);

		// restart resets the statics, so these values can only come from storage.
		phone.restart();
		assertArrayEquals(new byte[] { 1, 1, 0, '2', '8', '4', '6' }, GaltaVan.settings);
	}

	@Test
	public void newGameAsksForTheKeysWhileNoneIsSet() throws Exception {
		phone = Phone.start(null);
		phone.choose("New Game");
		assertEquals(3, MenuCanvas.screenState);
		phone.press(Phone.UP);
		phone.press(Phone.DOWN);
		phone.press(Phone.LEFT);
		phone.press(Phone.RIGHT);
		phone.game();
		// LEFT is the third key asked for, so it goes to settings[5].
		assertEquals(Phone.LEFT, GaltaVan.settings[5]);
	}

	@Test
	public void logScreenScrollsClearsAndGoesBack() throws Exception {
		phone = Phone.start(null);
		LogCanvas log = LogCanvas.getInstance("test");
		// Thirty lines are logged so the log screen has something to scroll.
		for (int i = 0; i < 30; i++) {
			log.info("line " + i);
		}
		phone.choose("Log");
		phone.showing(LogCanvas.class);
		int offset = log.scrollOffset;
		phone.press(Phone.UP);
		assertEquals(offset - 1, log.scrollOffset);
		phone.press(Phone.RIGHT);
		assertEquals(-10, log.xOffset);
		phone.press(Phone.LEFT_SOFT);
		assertEquals(0, log.logLines.size());
		phone.press(Phone.RIGHT_SOFT);
		phone.showing(MenuCanvas.class);
	}

	@Test
	public void exitDestroysTheMIDlet() throws Exception {
		phone = Phone.start(null);
		phone.choose("Exit");
		// After Exit, the host is expected to hold no context for the MIDlet.
		assertNull(MIDletBridge.getMIDletContext(phone.midlet));
	}
}
