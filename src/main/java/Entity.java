/**
 * Adds animation and effect state to Controller; -1 marks an animation, effect or frame that is
 * not set.
 */
public class Entity extends Controller {

	public int primaryAnimation = -1;
	public int primaryDelay;
	public int primaryFrame;
	public int secondaryAnimation = -1;
	public int secondaryFrame;
	public int baseAnimation = -1;
	public int effectId = -1;
	public int effectFrame = -1;
	public int effectHeight;
	public int modelHeight;
}
