package galtavan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The game in progress: the grid, the falling piece and both players' stats. The falling piece's
 * cells stand in the grid while it falls, so the canvas draws the grid alone.
 */
public final class Board {
	// [row][column]; 0 is empty, 1 to 7 a piece's colour, GARBAGE is drawn white
	static byte[][] grid;
	static Stats[] players;
	static int pieceRow;
	static int nextPieceType;
	static final byte[][][][] shapes = new byte[7][4][][];

	static final byte GARBAGE = 8;
	// points for 0 to 4 rows cleared at once, as the opponent scores them
	static final int[] LINE_SCORES = { 0, 10, 30, 60, 100 };

	static int pieceType;
	static int rotation;
	static int pieceCol;
	private static boolean over;

	private final Random random;
	LogCanvas logger = LogCanvas.getInstance("Board");

	static {
		// rotation 0 of each type, row by row; the others are turned clockwise from it
		String[] patterns = { "0000111100000000", "1111", "010111000", "011110000", "110011000", "100111000", "001111000" };
		for (int type = 0; type < patterns.length; type++) {
			int n = patterns[type].length() == 16 ? 4 : (patterns[type].length() == 4 ? 2 : 3);
			for (int rot = 0; rot < 4; rot++) {
				shapes[type][rot] = new byte[n][n];
				for (int row = 0; row < n; row++) {
					for (int col = 0; col < n; col++) {
						if (rot == 0) {
							shapes[type][rot][row][col] = (byte) (patterns[type].charAt(row * n + col) == '1' ? type + 1 : 0);
						} else {
							shapes[type][rot][row][col] = shapes[type][rot - 1][n - 1 - col][row];
						}
					}
				}
			}
		}
	}

	/**
	 * A new game; neither the flag nor the mode changes it.
	 */
	public Board(long seed, boolean loaded, int gameMode) {
		random = new Random(seed);
		grid = new byte[20][10];
		players = new Stats[] { new Stats(), new Stats() };
		players[0].label = "Player";
		players[1].label = "Opponent";
		over = false;
		nextPieceType = random.nextInt(shapes.length);
		newPiece();
	}

	/**
	 * The game that toSaveData wrote, going on where it stopped.
	 */
	public Board(byte[] saved, int gameMode) throws IOException {
		this(System.currentTimeMillis(), true, gameMode);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
		for (int row = 0; row < grid.length; row++) {
			in.readFully(grid[row]);
		}
		players[0].score = in.readInt();
		players[0].lines = in.readInt();
		players[0].pieces = in.readInt();
		pieceType = in.readByte();
		rotation = in.readByte();
		pieceRow = in.readInt();
		pieceCol = in.readInt();
		nextPieceType = in.readByte();
	}

	static byte[] toSaveData() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int row = 0; row < grid.length; row++) {
			out.write(grid[row]);
		}
		out.writeInt(players[0].score);
		out.writeInt(players[0].lines);
		out.writeInt(players[0].pieces);
		out.writeByte(pieceType);
		out.writeByte(rotation);
		out.writeInt(pieceRow);
		out.writeInt(pieceCol);
		out.writeByte(nextPieceType);
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * Milliseconds between steps; 100 less for every 10 lines of that player, down to 100.
	 */
	static long getDelay(int player) {
		return Math.max(100, 1000 - (players[player].lines / 10) * 100);
	}

	static Random getRandom(Board board) {
		return board.random;
	}

	/**
	 * 0: the piece moved down. 1: it landed, full rows were cleared and the next piece entered.
	 * -1: the next piece does not fit, the game is over.
	 */
	public synchronized int moveDown() {
		if (over) {
			return -1;
		}
		if (shift(rotation, pieceRow + 1, pieceCol)) {
			return 0;
		}
		int cleared = clearRows();
		players[0].addLines(cleared);
		players[0].addScore(LINE_SCORES[cleared]);
		players[0].addPieces(1);
		return newPiece() ? 1 : -1;
	}

	public synchronized int drop() {
		int moved;
		while ((moved = moveDown()) == 0) {
		}
		return moved;
	}

	/**
	 * 1 moves left, 2 right.
	 */
	public synchronized void move(int dir) {
		shift(rotation, pieceRow, pieceCol + (dir == 1 ? -1 : 1));
	}

	public synchronized void rotate() {
		shift((rotation + 1) % 4, pieceRow, pieceCol);
	}

	/**
	 * Pushes rows of garbage, each with one gap, in at the bottom; the stack and the falling piece
	 * move up.
	 */
	public synchronized void applyAttack(int rows) {
		for (int i = 0; i < rows; i++) {
			System.arraycopy(grid, 1, grid, 0, grid.length - 1);
			byte[] garbage = new byte[grid[0].length];
			for (int col = 0; col < garbage.length; col++) {
				garbage[col] = GARBAGE;
			}
			garbage[random.nextInt(garbage.length)] = 0;
			grid[grid.length - 1] = garbage;
			pieceRow--;
		}
	}

	private boolean newPiece() {
		pieceType = nextPieceType;
		nextPieceType = random.nextInt(shapes.length);
		rotation = 0;
		pieceRow = 0;
		pieceCol = (grid[0].length - shapes[pieceType][0].length) / 2;
		over = !fits(rotation, pieceRow, pieceCol);
		if (!over) {
			place(true);
		}
		return !over;
	}

	/**
	 * Moves the falling piece when the new place is free; cells above the grid count as free.
	 */
	private static boolean shift(int rot, int row, int col) {
		if (over) {
			return false;
		}
		place(false);
		boolean free = fits(rot, row, col);
		if (free) {
			rotation = rot;
			pieceRow = row;
			pieceCol = col;
		}
		place(true);
		return free;
	}

	private static boolean fits(int rot, int row, int col) {
		byte[][] shape = shapes[pieceType][rot];
		for (int r = 0; r < shape.length; r++) {
			for (int c = 0; c < shape.length; c++) {
				int y = row + r;
				int x = col + c;
				if (shape[r][c] != 0 && (x < 0 || x >= grid[0].length || y >= grid.length || (y >= 0 && grid[y][x] != 0))) {
					return false;
				}
			}
		}
		return true;
	}

	private static void place(boolean on) {
		byte[][] shape = shapes[pieceType][rotation];
		for (int r = 0; r < shape.length; r++) {
			for (int c = 0; c < shape.length; c++) {
				if (shape[r][c] != 0 && pieceRow + r >= 0) {
					grid[pieceRow + r][pieceCol + c] = on ? shape[r][c] : 0;
				}
			}
		}
	}

	private static int clearRows() {
		int cleared = 0;
		for (int row = grid.length - 1; row >= 0; row--) {
			boolean full = true;
			for (int col = 0; col < grid[row].length; col++) {
				if (grid[row][col] == 0) {
					full = false;
				}
			}
			if (full) {
				System.arraycopy(grid, 0, grid, 1, row);
				grid[0] = new byte[grid[0].length];
				cleared++;
				row++;
			}
		}
		return cleared;
	}
}
