/*
 * Performs one gravity step: moves the piece down, repaints, and schedules a fresh TickTask on the
 * canvas timer unless the game has ended.
 */
package galtavan;

import java.util.TimerTask;

final class TickTask extends TimerTask {
	private final PlayCanvas canvas;

	TickTask(PlayCanvas parent) {
		canvas = parent;
	}

	public final void run() {
		int moved = canvas.state.moveDown();
		if (moved < 0) {
			canvas.gameOver = true;
			canvas.repaint();
			return;
		}
		canvas.repaint();
		long ms = Board.getDelay(0);
		canvas.timer.schedule(new TickTask(canvas), ms);
	}
}
