/**
 * Holds an actor's base coordinates, model, skeleton, attachment arrays and health values, and
 * chains to another actor through nextActor.
 */
final class Actor extends LinkedNode
{

	private boolean visible;
	int baseX;
	int baseY;
	int baseZ;
	int anchorX;
	public Model model;
	public Skeleton skeleton;
	Motion motion;
	Cell path;
	Slot slot;
	Span effects;
	int frame;
	Attachment attachments[];
	int attachTimes[];
	int attachCount;
	int timer;
	boolean moving;
	boolean dead;
	boolean hidden;
	int damage;
	int health;
	int maxHealth;
	int level;
	Actor nextActor;

	/**
	 * Starts visible with five attachment slots and five matching times, and anchorX starts equal
	 * to baseX.
	 */
	public Actor(int x, int y, int z)
	{
		visible = true;
		attachments = new Attachment[5];
		attachTimes = new int[5];
		baseX = x;
		anchorX = baseX;
		baseY = y;
		baseZ = z;
	}
}
