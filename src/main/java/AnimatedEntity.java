/*
 * Builds the model for an object whose look can follow an animation sequence and can switch
 * between child entries chosen by client config values. The constructor stores placement and
 * scale, may start a sequence at frame 0 or at a random point, and copies the varbit index, config
 * index and child id table from the fallback entry. toggle moves the sequence forward by the
 * cycles since its last call, then picks the entry and asks it for a model at the current frame
 * id. Each method reports its arguments through signlink on a RuntimeException and throws a new
 * one.
 */
import sign.signlink;

public class AnimatedEntity extends Controller
{

	/**
	 * The child index is -1 when neither varbitIndex nor fallbackIndex is set, so null is
	 * returned.
	 */
	public final Frame2 resolveFrame(byte marker)
	{
		try
		{
			if(marker != pivotTag)
			{
				toggled = !toggled;
			}
			int child = -1;
			// the child index comes from a varbit when one is set, else from a plain config value
			if(varbitIndex != -1)
			{
				EntryDefinition definition = EntryDefinition.entries[varbitIndex];
				int settingIndex = definition.index;
				int lowBit = definition.lowBit;
				int highBit = definition.highBit;
				// Because >> binds tighter than &, the config value is shifted first. With lowBit
				// 3 and highBit 5 it is shifted right by 3 and then ANDed with bitMasks[2].
				int mask = client.bitMasks[highBit - lowBit];
				child = clientRef.configValues[settingIndex] >> lowBit & mask;
			} else
			if(fallbackIndex != -1)
				child = clientRef.configValues[fallbackIndex];
			// A negative index, an index past the end of frameList, or a slot holding -1 all give
			// null. The toggle caller then returns no model.
			if(child < 0 || child >= frameList.length || frameList[child] == -1)
				return null;
			else
				return Frame2.forId(frameList[child]);
		}
		catch(RuntimeException ex)
		{
			signlink.reporterror((new StringBuilder()).append(strings[3]).append(marker).append(strings[0]).append(ex.toString()).toString());
			throw new RuntimeException();
		}
	}

	/**
	 * Frame2.forId(fallback) is looked up whether or not an animation is given. Its varbit, config
	 * and child table drive later calls to resolveFrame.
	 */
	public AnimatedEntity(int offsetX, int animationId, boolean randomStart, int scaleY, int scaleX, int anchorY, int anchorX, boolean animationToggle, int offsetY, int fallback)
	{
		try
		{
			fallbackFrame = fallback;
			if(!animationToggle)
				timeout = 418;
			this.anchorX = anchorX;
			this.anchorY = anchorY;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			if(animationId != -1)
			{
				sequence = Constants.cache[animationId];
				frameIndex = 0;
				// frameTime marks the cycle on which the current frame began. toggle measures
				// elapsed time from it.
				frameTime = client.loopCycle;
				if(randomStart)
				{
					if(sequence.loopOffset != -1)
					{
						// start at a random point of the looping sequence
						frameIndex = (int)(Math.random() * sequence.frameCount);
						// Moving frameTime back by part of the frame's length starts the object
						// partway through that frame.
						frameTime -= (int)(Math.random() * sequence.frameLength(frameIndex, speed));
					}
				}
			}
			Frame2 frame = Frame2.forId(fallbackFrame);
			varbitIndex = frame.varbitId;
			fallbackIndex = frame.configId;
			frameList = frame.childIds;
		}
		catch(RuntimeException ex)
		{
			signlink.reporterror((new StringBuilder()).append(strings[1]).append(offsetX).append(strings[0]).append(animationId).append(strings[0]).append(randomStart).append(strings[0]).append(scaleY).append(strings[0]).append(scaleX).append(strings[0]).append(anchorY).append(strings[0]).append(anchorX).append(strings[0]).append(animationToggle).append(strings[0]).append(offsetY).append(strings[0]).append(fallback).append(strings[0]).append(ex.toString()).toString());
			throw new RuntimeException();
		}
	}

	public final Model toggle(boolean toggle)
	{
		try
		{
			if(!toggle)
			{
				toggled = !toggled;
			}
			int frameId = -1;
			if(sequence != null)
			{
				int elapsed = client.loopCycle - frameTime;
				// looping sequences catch up at most 100 cycles
				if(elapsed > 100 && sequence.loopOffset > 0)
					elapsed = 100;
				while(elapsed > sequence.frameLength(frameIndex, speed))
				{
					elapsed -= sequence.frameLength(frameIndex, speed);
					frameIndex++;
					if(frameIndex >= sequence.frameCount)
					{
						// With frameCount 10 and loopOffset 4, index 10 becomes 6. When the result
						// falls outside 0..frameCount-1, as it does with loopOffset -1 or 0,
						// sequence is set to null. Animation then stops for good.
						frameIndex -= sequence.loopOffset;
						if(frameIndex < 0 || frameIndex >= sequence.frameCount)
						{
							sequence = null;
							break;
						}
					}
				}
				// The leftover part of a frame is kept, so the next call continues mid-frame.
				frameTime = client.loopCycle - elapsed;
				if(sequence != null)
					frameId = sequence.frameIds[frameIndex];
			}
			Frame2 frame;
			if(frameList != null)
				frame = resolveFrame(pivotTag);
			else
				frame = Frame2.forId(fallbackFrame);
			if(frame == null)
				return null;
			else
				return frame.getModel(anchorX, anchorY, offsetX, offsetY, scaleX, scaleY, frameId);
		}
		catch(RuntimeException ex)
		{
			signlink.reporterror((new StringBuilder()).append(strings[2]).append(toggle).append(strings[0]).append(ex.toString()).toString());
			throw new RuntimeException();
		}
	}

	private int offsetX;
	private int offsetY;
	private int scaleX;
	private int scaleY;
	private int frameTime;
	private int frameIndex;
	private Constants sequence;
	int varbitIndex;
	int fallbackIndex;
	int frameList[];
	private byte pivotTag = 41;
	private int speed = 9;
	private boolean toggled = false;
	/**
	 * Shared by every instance. resolveFrame reads configValues from it, so it must be set before
	 * toggle runs on an entity that has a child table.
	 */
	public static client clientRef;
	private int timeout;
	private int fallbackFrame;
	private int anchorX;
	private int anchorY;
	private static String strings[];

	/**
	 * Each entry is built by XOR-ing each character with one of five keys, chosen by its position
	 * modulo 5, and then interned. Entry 0 separates values in the error reports, and the others
	 * begin them.
	 */
	static 
	{
		String decoded[] = new String[4];
		String text = ""; 
		{
			char chars[] = text.toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				switch(i % 5)
				{
				case 0: // '\0'
					chars[i] = (char)(chars[i] ^ 0x37);
					break;

				case 1: // '\001'
					chars[i] = (char)(chars[i] ^ 0x3c);
					break;

				case 2: // '\002'
					chars[i] = (char)(chars[i] ^ 0x2c);
					break;

				case 3: // '\003'
					chars[i] = (char)(chars[i] ^ 0x36);
					break;

				default:
					chars[i] = (char)(chars[i] ^ 0xb);
					break;
				}
			}
			text = new String(chars);
			text = text.intern();
		}
		decoded[0] = text;
		text = ""; 
		{
			char chars[] = text.toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				switch(i % 5)
				{
				case 0: // '\0'
					chars[i] = (char)(chars[i] ^ 0x37);
					break;

				case 1: // '\001'
					chars[i] = (char)(chars[i] ^ 0x3c);
					break;

				case 2: // '\002'
					chars[i] = (char)(chars[i] ^ 0x2c);
					break;

				case 3: // '\003'
					chars[i] = (char)(chars[i] ^ 0x36);
					break;

				default:
					chars[i] = (char)(chars[i] ^ 0xb);
					break;
				}
			}
			text = new String(chars);
			text = text.intern();
		}
		decoded[1] = text;
		text = ""; 
		{
			char chars[] = text.toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				switch(i % 5)
				{
				case 0: // '\0'
					chars[i] = (char)(chars[i] ^ 0x37);
					break;

				case 1: // '\001'
					chars[i] = (char)(chars[i] ^ 0x3c);
					break;

				case 2: // '\002'
					chars[i] = (char)(chars[i] ^ 0x2c);
					break;

				case 3: // '\003'
					chars[i] = (char)(chars[i] ^ 0x36);
					break;

				default:
					chars[i] = (char)(chars[i] ^ 0xb);
					break;
				}
			}
			text = new String(chars);
			text = text.intern();
		}
		decoded[2] = text;
		text = ""; 
		{
			char chars[] = text.toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				switch(i % 5)
				{
				case 0: // '\0'
					chars[i] = (char)(chars[i] ^ 0x37);
					break;

				case 1: // '\001'
					chars[i] = (char)(chars[i] ^ 0x3c);
					break;

				case 2: // '\002'
					chars[i] = (char)(chars[i] ^ 0x2c);
					break;

				case 3: // '\003'
					chars[i] = (char)(chars[i] ^ 0x36);
					break;

				default:
					chars[i] = (char)(chars[i] ^ 0xb);
					break;
				}
			}
			text = new String(chars);
			text = text.intern();
		}
		decoded[3] = text;
		strings = decoded;
	}
}
