/*
 * Moves a projectile from a start point toward a target and builds its rotated, animated model.
 * launch takes the target position and the current cycle. It sets horizontal velocity so the
 * projectile arrives when endY is reached, and solves for the vertical acceleration that lands it
 * at the target height. advance integrates position over the elapsed cycles and steps the
 * template's frames. toggle builds the model. moving stays false until the first advance, so the
 * first launch also places the start point and sets the initial vertical speed.
 */
import sign.signlink;

final class ProjectileEntity extends Controller
{

	/**
	 * Some arguments are stored under other field names. The gravity argument goes to pitch,
	 * offset to gravity, speed to templateIndex and minimumHeight to height. A nonzero slope
	 * clears enabled.
	 */
	public ProjectileEntity(int startY, int startX, int endY, int endX, int offset, int speed, int slope, int minimumHeight, int animation, int velocity, int duration, 
		int gravity)
	{
		try
		{
			enabled = true;
			yawOffset = -456;
			moving = false;
			speedFactor = 9;
			stage = -79;
			template = Animation.cache[animation];
			if(slope != 0)
				enabled = !enabled;
			templateIndex = speed;
			this.startX = startX;
			this.startY = startY;
			height = minimumHeight;
			this.endX = endX;
			this.endY = endY;
			pitch = gravity;
			this.velocity = velocity;
			this.gravity = offset;
			this.duration = duration;
			moving = false;
		}
		catch(RuntimeException ex)
		{
			signlink.reporterror((new StringBuilder()).append(strings[1]).append(startY).append(strings[0]).append(startX).append(strings[0]).append(endY).append(strings[0]).append(endX).append(strings[0]).append(offset).append(strings[0]).append(speed).append(strings[0]).append(slope).append(strings[0]).append(minimumHeight).append(strings[0]).append(animation).append(strings[0]).append(velocity).append(strings[0]).append(duration).append(strings[0]).append(gravity).append(strings[0]).append(ex.toString()).toString());
			throw new RuntimeException();
		}
	}

	public final void launch(int targetHeight, byte marker, int targetX, int targetY, int cycle)
	{
		try
		{
			if(!moving)
			{
				// place the start point 'velocity' units along the line towards the target
				double dx = targetX - startX;
				double dy = targetY - startY;
				double distance = Math.sqrt(dx * dx + dy * dy);
				posX = startX + dx * velocity / distance;
				posY = startY + dy * velocity / distance;
				posZ = height;
			}
			// remaining counts the cycles left through endY. With endY 100 and cycle 80 it is 21,
			// so moving from x 6 to x 48 gives velX 2. When cycle is endY+1, remaining is 0 and
			// the velocities become infinite.
			double remaining = (endY + 1) - cycle;
			velX = (targetX - posX) / remaining;
			velY = (targetY - posY) / remaining;
			if(marker != 6)
				stage = 206;
			totalSpeed = Math.sqrt(velX * velX + velY * velY);
			if(!moving)
				verticalVel = -totalSpeed * Math.tan(pitch * 0.02454369D);
			// Solves posZ + v*t + a*t*t/2 = targetHeight for a. With posZ 0, targetHeight -20, v 0
			// and t 10, a = 2*(-20)/100 = -0.4.
			gravityAccel = 2D * ((targetHeight - posZ) - verticalVel * remaining) / (remaining * remaining);
		}
		catch(RuntimeException ex)
		{
			signlink.reporterror((new StringBuilder()).append(strings[4]).append(targetHeight).append(strings[0]).append(marker).append(strings[0]).append(targetX).append(strings[0]).append(targetY).append(strings[0]).append(cycle).append(strings[0]).append(ex.toString()).toString());
			throw new RuntimeException();
		}
	}

	public final void advance(int cycles, int marker)
	{
		try
		{
			if(marker < 3)
				yawOffset = -122;
			if(marker > 3)
				yawOffset = -122;
			moving = true;
			posX += velX * cycles;
			posY += velY * cycles;
			// Height uses the vertical speed from before this step, and the speed is updated
			// afterwards. Under constant acceleration this gives the exact position whatever the
			// number of cycles.
			posZ += verticalVel * cycles + 0.5D * gravityAccel * cycles * cycles;
			verticalVel += gravityAccel * cycles;
			// Each angle is scaled by 325.949, with yaw offset by 1024, and masked with 0x7ff so
			// the result wraps into 0..2047.
			yaw = ((int)(Math.atan2(velX, velY) * 325.949D) + 1024) & 0x7ff;
			pitchAngle = ((int)(Math.atan2(verticalVel, totalSpeed) * 325.949D)) & 0x7ff;
			if(template.sequence != null)
			{
				frameTimer += cycles;
				// each frame lasts its length plus one cycle; the sequence wraps to the start
				for(; frameTimer > template.sequence.frameLength(frameIndex, speedFactor);)
				{
					frameTimer -= template.sequence.frameLength(frameIndex, speedFactor) + 1;
					frameIndex++;
					if(frameIndex >= template.sequence.frameCount)
						frameIndex = 0;
				}

			}
		}
		catch(RuntimeException ex)
		{
			signlink.reporterror((new StringBuilder()).append(strings[3]).append(cycles).append(strings[0]).append(marker).append(strings[0]).append(ex.toString()).toString());
			throw new RuntimeException();
		}
	}

	/**
	 * A false argument throws and is reported like any other failure. A null template model gives
	 * null. Only pitchAngle, not yaw, is applied to the model here.
	 */
	public final Model toggle(boolean flagHint)
	{
		try
		{
			if(!flagHint)
			{
				throw new NullPointerException();
			}
			Model base = template.getModel();
			if(base == null)
				return null;
			int frameIdx = -1;
			if(template.sequence != null)
				frameIdx = template.sequence.frameIds[frameIndex];
			Model clone = new Model(true, Texture.isEmpty(0, frameIdx), base, false, (byte)-45);
			if(frameIdx != -1)
			{
				clone.prepareAnimation(7);
				clone.applyFrame(false, frameIdx);
				clone.faceGroups = null;
				clone.vertexGroups = null;
			}
			// A scale of 128 on both axes leaves the model unscaled, so the call is skipped.
			if(template.horizontalScale != 128 || template.verticalScale != 128)
				clone.scale(template.horizontalScale, template.verticalScale, template.horizontalScale, 1);
			clone.rotatePitch(true, pitchAngle);
			clone.applyLighting(64 + template.ambient, 850 + template.contrast, -30, -50, -30, true);
			return clone;
		}
		catch(RuntimeException ex)
		{
			signlink.reporterror((new StringBuilder()).append(strings[2]).append(flagHint).append(strings[0]).append(ex.toString()).toString());
			throw new RuntimeException();
		}
	}

	public int gravity;
	public int duration;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	/**
	 * Set by advance. While it is false, launch re-places the start point and resets the vertical
	 * speed.
	 */
	public boolean moving;
	public double posX;
	public double posY;
	public double posZ;
	public int yaw;
	public int pitchAngle;
	public int height;
	public int velocity;
	public int pitch;
	public int templateIndex;

	private double totalSpeed;
	private double velX;
	private double velY;
	private double gravityAccel;
	private int yawOffset;
	private boolean enabled;
	private int speedFactor;
	private Animation template;
	private int frameIndex;
	private int frameTimer;
	private int stage;
	private double verticalVel;

	private static String strings[];
	/**
	 * The five report strings are decoded with a five-key XOR chosen by the character position,
	 * then interned. Entry 0 separates the values in each report.
	 */
	static 
	{
		String decoded[] = new String[5];
		String text = ""; 
		{
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0:
					chars[i] = (char) (chars[i] ^ 0x4);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 0xf);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 0x6c);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 0x38);
					break;
				default:
					chars[i] = (char) (chars[i] ^ 0x2);
					break;
				}
			}
			text = new String(chars);
			text = text.intern();
		}
		decoded[0] = text;
		text = "";
		{
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0:
					chars[i] = (char) (chars[i] ^ 0x4);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 0xf);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 0x6c);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 0x38);
					break;
				default:
					chars[i] = (char) (chars[i] ^ 0x2);
					break;
				}
			}
			text = new String(chars);
			text = text.intern();
		}
		decoded[1] = text;
		text = "";
		{
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0:
					chars[i] = (char) (chars[i] ^ 0x4);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 0xf);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 0x6c);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 0x38);
					break;
				default:
					chars[i] = (char) (chars[i] ^ 0x2);
					break;
				}
			}
			text = new String(chars);
			text = text.intern();
		}
		decoded[2] = text;
		text = "";
		{
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0:
					chars[i] = (char) (chars[i] ^ 0x4);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 0xf);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 0x6c);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 0x38);
					break;
				default:
					chars[i] = (char) (chars[i] ^ 0x2);
					break;
				}
			}
			text = new String(chars);
			text = text.intern();
		}
		decoded[3] = text;
		text = "";
		{
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0:
					chars[i] = (char) (chars[i] ^ 0x4);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 0xf);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 0x6c);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 0x38);
					break;
				default:
					chars[i] = (char) (chars[i] ^ 0x2);
					break;
				}
			}
			text = new String(chars);
			text = text.intern();
		}
		decoded[4] = text;
		strings = decoded;
	}
}
