/*
 * Runs one falling-block game on screen. The constructor builds a Board for the chosen mode,
 * resize sets the cell size, and paint draws the grid, the side panels and the overlays from
 * Board's static state. Gravity comes from a java.util.Timer whose TickTask reschedules itself;
 * paint starts it lazily, while pausing and the drop key cancel it. Holding the drop key can start
 * a helper thread that repeats moves until the key is released. Soft keys pause, resume, save,
 * record high scores and return to the menu, and in mode 3 they also stop the DropThread that
 * resize started.
 */
package galtavan;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

import input.KeyInput;

public final class PlayCanvas extends Canvas {
	// margins - pixel space around the sides
	// of
	// the board where nothing is drawn
	public static int marginTop = 10;

	public static int marginRight = 10;

	public static int marginLeft = 5;

	// size of lines around the esges of the
	// board
	static int borderWidth = 2;

	/**
	 * Modes handled here: 1 is a single game that can be saved and continued, 2 shows two score
	 * panels, and 3 adds the simulated opponent thread.
	 */
	public static int gameMode = 0;

	private boolean paused = false;

	// whether the game has ended
	public boolean gameOver = false;
	/**
	 * When false, paint redraws only four rows starting at Board.pieceRow; keyPressed sets it to
	 * true after a drop.
	 */
	private boolean fullRedraw = true;
	Board state;
	GaltaVan midlet;
	int cellSize;
	Timer timer;
	// used for command key processing
	private int lastKey = -1;
	Thread inputThread = null;
	DropThread dropper;
	public Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);

	boolean highlighted = false;
	LogCanvas logger = LogCanvas.getInstance("PlayCanvas");

	public PlayCanvas(GaltaVan midlet, int gameMode, boolean isContinue) {
		logger.debug("Creating playCanvas");
		this.midlet = midlet;
		PlayCanvas.gameMode = gameMode;
		// Modes other than 1, 2 and 3 leave state null. In mode 3 the opponent thread is only
		// created here; resize starts it.
		if (PlayCanvas.gameMode == 3) {
			// create a board and dropping thread
			state = new Board(System.currentTimeMillis(), false, PlayCanvas.gameMode);
			dropper = new DropThread(state);
		} else if (PlayCanvas.gameMode == 2) {
			state = new Board(System.currentTimeMillis(), false, PlayCanvas.gameMode);
		} else if (PlayCanvas.gameMode == 1) {
			// See if there is a saved game & the user wants to continue
			if (isContinue && SaveStore.hasSavedGame()) {
				try {
					// A continued game starts paused so the player resumes it by hand; if reading
					// fails, a fresh board seeded from the clock is used instead, still paused.
					state = new Board(SaveStore.loadSavedGame(), PlayCanvas.gameMode);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					state = new Board(System.currentTimeMillis(), false, PlayCanvas.gameMode);
				}
				paused = true;
			} else {
				state = new Board(System.currentTimeMillis(), false, PlayCanvas.gameMode);
			}

		}
	}

	public final void resize() {
		// grid should be squares - find appropriate size
		if (getWidth() > getHeight()) {
			cellSize = (getHeight() - (marginTop + marginRight)) / 20;
		} else {
			cellSize = (getWidth() - (marginTop + marginRight)) / 20;
		}
		// A Thread can be started only once, so in mode 3 resize must be called only once per
		// canvas.
		if (gameMode == 3) {
			dropper.start();
		}
	}

	private Image createPieceImage() {
		// Leaves room for four cells across and three down plus a margin; the two-tone frame takes
		// the outer two pixels.
		Image img = Image.createImage((cellSize * 4) + 10, (cellSize * 3) + 5);

		Graphics g = img.getGraphics();
		g.setColor(100, 100, 100);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(160, 160, 160);
		g.drawRect(0, 0, img.getWidth() - 2, img.getHeight() - 2);
		g.setColor(90, 90, 90);
		g.drawRect(1, 1, img.getWidth() - 2, img.getHeight() - 2);

		g.setColor(0, 0, 0);
		// Uses the first entry in the shape table for the upcoming piece type; a cell value of 0
		// means empty.
		byte[][] nextPiece = Board.shapes[Board.nextPieceType][0];
		// Find out if the first line of the piece is blank
		// If so we'll edge the piece up a bit
		boolean firstLineEmpty = true;
		for (int col = 0; col < nextPiece[0].length; col++) {
			// At least one entry in the first line is not set to NONE
			if (nextPiece[0][col] != 0) {
				firstLineEmpty = false;
				break;
			}
		}

		// Skipping an empty first row shifts the drawing up by one cell, so such a shape sits at
		// the top of the preview instead of leaving a gap.
		for (int row = (firstLineEmpty ? 1 : 0); row < nextPiece.length; row++) {
			for (int col = 0; col < nextPiece[row].length; col++) {
				if (nextPiece[row][col] != 0) {
					int color = colorOf(nextPiece[row][col]);
					g.setColor(color);
					drawBlock(g, 5 + cellSize * col, 5 + cellSize * (row - (firstLineEmpty ? 1 : 0)), color);
				}
			}
		}
		return img;
	}

	protected final void paint(Graphics g) {
		try {
			// Ticking restarts lazily here after a pause or a held drop ends; no timer is started
			// while the drop key is held.
			if (timer == null && !paused && !gameOver && (lastKey == -1 || lastKey != GaltaVan.settings[4])) {
				// Each TickTask schedules the next one on this timer, so this one call starts the
				// whole chain of ticks.
				timer = new Timer();
				timer.schedule(new TickTask(this), Board.getDelay(0));
			}

			// draw the image of the next piece
			int panelX = marginLeft + ((Board.grid[0].length * cellSize) + borderWidth) + 3;

			// Fill the area under the puzzle first
			// (The area we draw the score panel into)
			g.setColor(scoreColor());
			g.fillRect(0, 0, getWidth(), getHeight());
			if (gameMode == 2 || gameMode == 3) {
				Image scorePanel = createInfoPanel(1);
				g.drawImage(scorePanel, panelX, 10, Graphics.TOP | Graphics.LEFT);
				scorePanel = createInfoPanel(2);
				g.drawImage(scorePanel, panelX, 10 + scorePanel.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
			} else {
				Image img = createPieceImage();
				// The preview image is built even when settings[1] hides it, so the score panel
				// below keeps the same position either way.
				if (GaltaVan.settings[1] != 0) {
					g.drawImage(img, panelX, 10, Graphics.TOP | Graphics.LEFT);
				}
				Image scorePanel = createInfoPanel(1);
				g.drawImage(scorePanel, panelX, 10 + img.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
			}
			// draw x game grid
			g.setColor(128, 128, 128);
			g.drawRect(marginLeft, marginTop, (Board.grid[0].length * cellSize) + borderWidth, (Board.grid.length * cellSize) + borderWidth);
			// When fullRedraw is false, only rows pieceRow through pieceRow + 3 are repainted,
			// which covers a piece up to four rows tall.
			for (int row = (fullRedraw ? 0 : Board.pieceRow); row < (fullRedraw ? Board.grid.length : Board.pieceRow + 4); row++) {
				for (int col = 0; col < Board.grid[0].length; col++) {
					int color = colorOf(Board.grid[row][col]);
					g.setColor(color);
					int x = marginLeft + (col * cellSize) + borderWidth + 1;
					int y = (row * cellSize) + (borderWidth + marginTop) + 1;
					// Empty cells are filled over the whole cell, starting one pixel up and to the
					// left, which also covers the bevel lines of a block drawn there before.
					if (Board.grid[row][col] != 0) {
						drawBlock(g, x, y, color);
					} else {
						// Explicitly delete the square
						// Both erase and delete solid blocks
						g.fillRect(x - 1, y - 1, cellSize, cellSize);
					}
				}
			}
			// Overlays are drawn last so that their text sits on top of the grid.
			if (gameOver) {
				drawGameOverOverlay(g);
			}
			if (paused) {
				drawPausedOverlay(g);
			}
		} catch (Exception e) {
			logger.error("paint()" + e);
		}
	}

	/**
	 * Expects the fill color to be set already. Fills a square two pixels smaller than the cell
	 * and frames it one pixel outside the fill, lighter on the top and left and darker on the
	 * bottom and right.
	 */
	private void drawBlock(Graphics g, int x, int y, int color) {
		g.fillRect(x, y, cellSize - 2, cellSize - 2);
		g.setColor(lighten(color));
		g.drawLine(x - 1, y - 1, x + cellSize - 2, y - 1);
		g.drawLine(x - 1, y - 1, x - 1, y + cellSize - 2);
		g.setColor(darken(color));
		g.drawLine(x - 1, y + cellSize - 2, x + cellSize - 2, y + cellSize - 2);
		g.drawLine(x + cellSize - 2, y - 1, x + cellSize - 2, y + cellSize - 2);
	}

	/**
	 * Maps cell values 1 to 7 to fixed colors and 0 to black; any other value is drawn white.
	 */
	private static int colorOf(int b) {
		switch (b) {
			case 1:
				return 0xFF0000;
			case 2:
				return 0x0000FF;
			case 3:
				return 0x00FF00;
			case 4:
				return 0xFF00FF;
			case 5:
				return 0x00FFFF;
			case 6:
				return 0xC8C8C8;
			case 7:
				return 0xFFFF00;
			case 0:
				return 0x000000;
		}
		return 0xFFFFFF;
	}

	/**
	 * Adds 80 to each channel, capped at 255: 0xFF0000 becomes 0xFF5050.
	 */
	private static final int lighten(int color) {
		int amount = 80;
		int red = ((0xFF0000 & color) / (256 * 256)) + amount;
		int green = ((0xFF00 & color) / 256) + amount;
		int blue = (0xFF & color) + amount;

		if (red > 255)
			red = 255;
		if (green > 255)
			green = 255;
		if (blue > 255)
			blue = 255;

		return (red * 256 * 256) + (green * 256) + blue;
	}

	/**
	 * Subtracts 80 from each channel, floored at 0: 0x00FFFF becomes 0x00AFAF, while white is
	 * returned unchanged.
	 */
	private static final int darken(int color) {
		if (color == 0xFFFFFF) {
			return color;
		}
		int amount = 80;
		int red = ((0xFF0000 & color) / (256 * 256)) - amount;
		int green = ((0xFF00 & color) / 256) - amount;
		int blue = (0xFF & color) - amount;

		if (red < 0)
			red = 0;
		if (green < 0)
			green = 0;
		if (blue < 0)
			blue = 0;

		return (red * 256 * 256) + (green * 256) + blue;
	}

	private void drawPausedOverlay(Graphics g) {
		// draw the paused status across the middle
		g.setColor(255, 0, 0);
		g.setFont(largeFont);
		g.drawString("Paused", getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
		// draw soft button legend
		g.setFont(smallFont);
		g.setColor(255, 255, 255);
		g.drawString("Exit", 1, getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("Continue", getWidth() - 1, getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void drawGameOverOverlay(Graphics g) {
		// draw the game over status across the middle
		g.setColor(255, 0, 0);
		g.setFont(largeFont);
		g.drawString("Game Over", getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
		// draw soft button legend
		g.setFont(smallFont);
		g.setColor(255, 255, 255);
		g.drawString("Exit", getWidth() - 1, getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Clearing lastKey ends the repeat thread's loop on its next check; if the drop key is
	 * released while no timer is running, the repaint lets paint restart gravity.
	 */
	public final void keyReleased(int keyCode) {
		// stop the repeating key thread
		inputThread = null;
		lastKey = -1;
		if (keyCode == GaltaVan.settings[4]) {
			if (timer == null) {
				repaint();
			}
		}
	}

	public final void keyPressed(int keyCode) {
		// Set first, so a running repeat thread switches to this key on its next pass.
		lastKey = keyCode;
		if ((!paused) && (!gameOver)) {
			if (keyCode == GaltaVan.settings[5]) {
				state.move(1);
			}
			if (keyCode == GaltaVan.settings[6]) {
				state.move(2);
			}
			if (keyCode == GaltaVan.settings[3]) {
				state.rotate();
			}
			if (keyCode == GaltaVan.settings[4]) {
				// stop drop timer to prevent
				// conflict
				if (timer != null) {
					timer.cancel();
				}
				timer = null;
				// settings[0] chooses an instant drop; otherwise a thread moves the piece down
				// every 50 ms while the key is held, and moves it sideways every 150 ms if left or
				// right becomes the held key.
				if (GaltaVan.settings[0] != 0) {
					int moved = state.drop();
					if (moved < 0) {
						gameOver = true;
					}
				} else {
					inputThread = new Thread() {
						private final PlayCanvas canvas;

						public final void run() {
							while (canvas.lastKey != -1) {
								int interval = 1000;
								if (canvas.lastKey == GaltaVan.settings[4]) {

									int moved = canvas.state.moveDown();
									// A negative result ends the game and a positive one means the
									// piece has landed; either way keyReleased clears lastKey,
									// which stops this loop.
									if (moved < 0) {
										canvas.gameOver = true;
										canvas.keyReleased(canvas.lastKey);
									} else if (moved > 0) {
										// piece has landed
										canvas.keyReleased(canvas.lastKey);
									}
									interval = 50;
								} else if (canvas.lastKey == GaltaVan.settings[5]) {
									canvas.logger.debug("Thread left");
									canvas.state.move(1);
									interval = 150;
								} else if (canvas.lastKey == GaltaVan.settings[6]) {
									canvas.logger.debug("Thread right");
									canvas.state.move(2);
									interval = 150;
								}
								canvas.repaint();
								try {
									Thread.sleep(interval);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}

						{
							this.canvas = PlayCanvas.this;
						}
					};
					inputThread.start();
				}
				fullRedraw = true;
			}
		}
		// The right soft key leaves a finished game after recording the score and deleting the
		// save; in any other case it toggles pause.
		if (KeyInput.isRightSoftKey(keyCode)) {
			// Clear the saved game
			int highScore = 0;
			if (gameOver) {

				try {
					highScore = SaveStore.addHighScore(Board.players[0].score);
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
				SaveStore.deleteSavedGame();
				if (dropper != null) {
					dropper.stopDropping();
				}
				MenuCanvas.screenState = 1;
					// highScore stays 0 when addHighScore fails, so no message is shown in that
					// case.
					if (highScore > 0) {
						MenuCanvas.showMessage("New High Score " + highScore);
					}
				midlet.showMenu(null);
			} else {
				if (paused) {
					setPaused(false);
				} else {
					setPaused(true);
				}
			}
		} else if (KeyInput.isLeftSoftKey(keyCode)) {
			// Leaving works only while paused: the opponent thread is stopped, and the game is
			// saved first when settings[2] is non-zero.
			if (paused) {
				if (dropper != null) {
					dropper.stopDropping();
				}
				if (GaltaVan.settings[2] != 0) {
					try {
						SaveStore.saveGame(Board.toSaveData());
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				MenuCanvas.screenState = 0;
				midlet.showMenu(null);
			}
		}
		repaint();
	}

	/**
	 * Does nothing once the game is over. Pausing cancels the gravity timer; resuming creates a
	 * new timer and schedules the first tick after Board.getDelay(0).
	 */
	public final void setPaused(boolean flag) {
		if (gameOver) {
			// if the game is over then don't do
			// anything
			return;
		}
		// set the value of paused based on the
		// button that was pressed
		if (flag) {
			// stop the ticker
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} else {
			// start the ticker
			timer = new Timer();
			timer.schedule(new TickTask(this), Board.getDelay(0));
		}
		this.logger.debug("status changed to :" + (paused ? "pause" : "continue"));
		paused = flag;
		repaint();
	}

	private Image createInfoPanel(int player) {
		// The panel is as wide as the grid plus its border and the left margin, and tall enough
		// for three lines of text plus 15 pixels.
		int panelWidth = ((Board.grid[0].length * cellSize) + borderWidth) + marginLeft;
		Image img = Image.createImage(panelWidth, smallFont.getHeight() * 3 + 10 + 5);

		Graphics g = img.getGraphics();
		g.setColor(100, 100, 100);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(160, 160, 160);
		g.drawRect(0, 0, img.getWidth() - 2, img.getHeight() - 2);
		g.setColor(90, 90, 90);
		g.drawRect(1, 1, img.getWidth() - 2, img.getHeight() - 2);
		g.setColor(0, 0, 0);
		g.setFont(smallFont);
		// player counts from 1, so Board.players is indexed with player - 1.
		g.drawString(Board.players[player - 1].label, 4, 3, Graphics.TOP | Graphics.LEFT);
		g.drawString(Board.players[player - 1].score + " Score", 5, 3 + (smallFont.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
		g.drawString(Board.players[player - 1].lines + " Lines", 5, 3 + (smallFont.getHeight() + 2) * 2, Graphics.TOP | Graphics.LEFT);

		// When highlighted is set, player 2's panel is crossed out with red diagonal lines.
		if (player == 2 && highlighted) {
			g.setColor(0xFF0000);
			g.drawLine(0, img.getHeight(), img.getWidth(), 0);
			g.drawLine(1, img.getHeight(), img.getWidth(), 1);
			g.drawLine(0, img.getHeight() - 1, img.getWidth() - 1, 0);
		}

		return img;
	}

	/**
	 * The background grey rises by 25 for every 20 lines the first player clears: 40 lines give
	 * 0x323232, and from 220 lines on the value passes 255 and red is used.
	 */
	private static int scoreColor() {
		int col = ((Board.players[0].lines / 20) * 25);
		if (col > 255) {
			return 0xFF0000;
		} else {
			return (col * 256 * 256) + (col * 256) + col;
		}
	}
}
