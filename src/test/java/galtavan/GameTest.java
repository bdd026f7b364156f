/*
 * Starts the MIDlet through Phone and checks Board's static state after key presses and direct
 * calls. The tests cover moving, rotating, landing and clearing a row, garbage rows, stops at
 * walls and cells, and the pace. Each test makes a new phone. The @After method pauses the game so
 * that no timer goes on changing Board.
 */
package galtavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class GameTest {
	Phone phone;

	@After
	public void stopGame() {
		phone.stopGame();
	}

	/**
	 * Each row is cloned because the falling piece is written into the row arrays in place. A
	 * shallow copy would change along with the grid.
	 */
	private static byte[][] copyGrid() {
		byte[][] copy = new byte[Board.grid.length][];
		for (int row = 0; row < copy.length; row++) {
			copy[row] = (byte[]) Board.grid[row].clone();
		}
		return copy;
	}

	@Test
	public void settingsKeysMoveRotateAndDropAndAFullRowClearsAndScores() throws Exception {
		// With KEYS, drop-at-once is on and the four game keys are the arrows.
		phone = Phone.newGame(Phone.KEYS);
		int col = Board.pieceCol;
		phone.press(Phone.LEFT);
		assertEquals(col - 1, Board.pieceCol);
		phone.press(Phone.RIGHT);
		assertEquals(col, Board.pieceCol);
		phone.press(Phone.UP);
		assertEquals(1, Board.rotation);

		// The piece's lowest cells fill the gaps, so one DOWN lands it and clears row 19. That
		// gives 1 line and LINE_SCORES[1] = 10 points.
		Phone.fillBelowPiece();
		phone.press(Phone.DOWN);
		assertEquals(1, Board.players[0].pieces);
		assertEquals(1, Board.players[0].lines);
		assertEquals(10, Board.players[0].score);
		// No garbage left in row 19 shows that the filled row was removed and the rows above moved
		// down.
		for (int c = 0; c < Board.grid[19].length; c++) {
			assertTrue(Board.grid[19][c] != Board.GARBAGE);
		}
	}

	@Test
	public void heldDropRepeatsUntilThePieceLands() throws Exception {
		byte[] settings = (byte[]) Phone.KEYS.clone();
		// Drop-at-once is off, so the drop key repeats moves while held.
		settings[0] = 0;
		// a drop key whose game action is not DOWN
		settings[4] = Phone.FIRE;
		phone = Phone.newGame(settings);
		PlayCanvas game = phone.game();
		game.keyPressed(Phone.FIRE);
		Phone.waitFor(150);
		// no tick timer moves the piece beside the held drop
		assertNull(game.timer);
		assertEquals(0, Board.players[0].pieces);
		// This polls for up to 40 × 100 ms for the piece to land.
		for (int i = 0; i < 40 && Board.players[0].pieces == 0; i++) {
			Phone.waitFor(100);
		}
		assertEquals(1, Board.players[0].pieces);
		Phone.waitFor(300);
		// 300 ms after landing, the next piece is expected to still be in the top rows.
		assertTrue(Board.pieceRow < 3);
		game.keyReleased(Phone.FIRE);
	}

	@Test
	public void attractOpponentScoresAndPushesGarbageRows() throws Exception {
		phone = Phone.start(Phone.KEYS);
		phone.choose("Attract");
		// This waits up to 2 s for the attract opponent to score.
		for (int i = 0; i < 20 && Board.players[1].score == 0; i++) {
			Phone.waitFor(100);
		}
		assertTrue(Board.players[1].score > 0);

		byte[][] before = copyGrid();
		int pieceRow = Board.pieceRow;
		phone.game().state.applyAttack(2);
		// Two garbage rows push everything up by two, so row r now holds the old row r + 2. The
		// falling piece's cells move with the grid.
		for (int row = 0; row < 18; row++) {
			assertArrayEquals(before[row + 2], Board.grid[row]);
		}
		for (int row = 18; row < 20; row++) {
			int gaps = 0;
			for (int c = 0; c < 10; c++) {
				gaps += Board.grid[row][c] == 0 ? 1 : 0;
			}
			assertEquals(1, gaps);
		}
		assertEquals(pieceRow - 2, Board.pieceRow);
	}

	@Test
	public void movesAndRotationStopAtWallsAndCells() throws Exception {
		phone = Phone.newGame(Phone.KEYS);
		// The game is paused, so only the direct calls below change Board.
		phone.stopGame();
		// the square piece looks the same in every rotation
		while (Board.pieceType == 1) {
			phone.game().state.drop();
		}
		// Ten left moves reach the wall from any start column, so the eleventh changes nothing.
		for (int i = 0; i < 10; i++) {
			phone.game().state.move(1);
		}
		byte[][] atWall = copyGrid();
		phone.game().state.move(1);
		assertArrayEquals(atWall, Board.grid);

		// wall every free cell of the top rows: nothing can move sideways or turn
		for (int row = 0; row < 5; row++) {
			for (int c = 0; c < 10; c++) {
				if (Board.grid[row][c] == 0) {
					Board.grid[row][c] = Board.GARBAGE;
				}
			}
		}
		byte[][] boxed = copyGrid();
		phone.game().state.move(2);
		phone.game().state.rotate();
		assertArrayEquals(boxed, Board.grid);
		assertEquals(0, Board.rotation);
	}

	@Test
	public void paceShortensWithLinesDownToAFloor() throws Exception {
		phone = Phone.newGame(Phone.KEYS);
		assertEquals(1000, Board.getDelay(0));
		Board.players[0].lines = 25;
		// 25 lines gives 25 / 10 = 2 steps, and 1000 − 2 × 100 = 800. 500 lines would go below
		// zero, so the floor of 100 holds.
		assertEquals(800, Board.getDelay(0));
		Board.players[0].lines = 500;
		assertEquals(100, Board.getDelay(0));
	}
}
