/**
 * Stores the four edge coordinates of a rectangle.
 */
public class Rect
{
	int left;
	int top;
	int right;
	int bottom;
}
