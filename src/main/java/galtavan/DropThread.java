package galtavan;

/**
 * Simulated opponent used in game mode 3. At random intervals it advances the
 * second player's score and lines.
 */
public final class DropThread extends Thread {
	boolean running;
	int fallProgress;
	private final Board board;

	public DropThread(Board board) {
		this.board = board;
		running = true;
		fallProgress = 0;
	}

	public final void run() {
		while (running) {
			try {
				// Drop the line
				fallProgress += 4;
				Board.players[1].score++;
				int rows;
				int columns = Board.grid[0].length;
				// Progress in rows is fallProgress divided by the column count; the thread ends
				// when it reaches three rows short of the grid height.
				if ((rows = fallProgress / columns) == Board.grid.length - 3) {
					// stop once the opponent's progress reaches the limit
					return;
				}
				if (rows > 0) {
					// nextInt() % 11 runs from -10 to 10; zero and negative values leave the
					// progress alone.
					int random = Board.getRandom(board).nextInt() % 11;
					if (random > 0) {
						// Now for some randomness
						if (random > 0 && random < 5 && rows >= 1) {
							// BT Tetris remove a line from puzzle
							fallProgress -= 10;
							Board.players[1].score += 10;
							Board.players[1].lines += 1;
						} else if (random < 7 && rows >= 2) {
							// BT Tetris remove two lines
							fallProgress -= 20;
							Board.players[1].score += 30;
							Board.players[1].lines += 2;
							board.applyAttack(1);
						} else if (random <= 9 && rows >= 3) {
							// BT Tetris remove three lines
							fallProgress -= 30;
							Board.players[1].score += 60;
							Board.players[1].lines += 3;
							board.applyAttack(2);
						} else if (random == 10 && rows >= 4) {
							fallProgress -= 40;
							Board.players[1].score += 100;
							Board.players[1].lines += 4;
							board.applyAttack(3);
						}
					}
				}
				// Sleeps between 1 and 5 times the opponent delay.
				int timeout = Math.abs(Board.getRandom(board).nextInt() % 5) + 1;
				try {
					Thread.sleep(Board.getDelay(1) * timeout);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			} catch (Exception e) {
				// Logged per pass so one failed step does not end the loop.
				board.logger.error(e);
			}
		}
	}

	/**
	 * Only clears the flag; the loop ends after its current sleep.
	 */
	public final void stopDropping() {
		running = false;
	}
}
