/**
 * Holds start and end coordinates and levels, plus three shapes.
 */
final class Span {

	int startX;
	int startY;
	int endX;
	Controller startShape;
	Controller endShape;
	Controller midShape;
	int startLevel;
	int endLevel;
}
