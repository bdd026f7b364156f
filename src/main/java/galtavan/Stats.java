/*
 * Running per-game counters whose add methods return the new total.
 */
package galtavan;

public final class Stats {
	
	public int score = 0;
	public int lines = 0;
	public int pieces = 0;
	
	private int bonus = 0;
	
	public String label;
	
	public final int addScore(int p) {		
		return score += p;
	}
	
	public final int addPieces(int p) {
		return pieces += p;
	}
	
	public final synchronized int addLines(int p) {
		// Clearing two or more lines adds p-1 to bonus, so 4 lines add 3.
		if(p>=2) {
			bonus += (p-1);
		}
		lines += p;
		return lines;
	}
	
}
