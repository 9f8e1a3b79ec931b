/**
 * Holds an X/Y box on a plane with shape, weight and flags.
 */
public final class Cell {

	int minX;
	int minY;
	int maxX;
	int maxY;
	int plane;
	public Controller shape;
	public int weight;
	byte flags;
}
