/*
 * Returns the model stored at slot in the ModelGroup selected by group. The caller sets both
 * public fields before calling toggle.
 */
import sign.signlink;

final class IndexedEntity extends Controller
{

	/**
	 * A false argument throws at once. Like any other RuntimeException, it is reported with the
	 * argument and replaced by a new RuntimeException.
	 */
	public final Model toggle(boolean flagHint)
	{
		try
		{
			if(!flagHint)
			{
				throw new NullPointerException();
			} else
			{
				return ModelGroup.forId(group).getModel(slot);
			}
		}
		catch(RuntimeException ex)
		{
			signlink.reporterror((new StringBuilder()).append(strings[1]).append(flagHint).append(strings[0]).append(ex.toString()).toString());
			throw new RuntimeException();
		}
	}

	public int slot;
	public int group;

	private static String strings[];

	/**
	 * The two report strings are decoded with a five-key XOR keyed on the character position, then
	 * interned. Index 0 serves as the separator.
	 */
	static 
	{
		String decoded[] = new String[2];
		String text = ""; 
		{
			char chars[] = text.toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				switch(i % 5)
				{
				case 0: // '\0'
					chars[i] = (char)(chars[i] ^ 0x27);
					break;

				case 1: // '\001'
					chars[i] = (char)(chars[i] ^ 0x6f);
					break;

				case 2: // '\002'
					chars[i] = (char)(chars[i] ^ 0x44);
					break;

				case 3: // '\003'
					chars[i] = (char)(chars[i] ^ 0x31);
					break;

				default:
					chars[i] = (char)(chars[i] ^ 5);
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
					chars[i] = (char)(chars[i] ^ 0x27);
					break;

				case 1: // '\001'
					chars[i] = (char)(chars[i] ^ 0x6f);
					break;

				case 2: // '\002'
					chars[i] = (char)(chars[i] ^ 0x44);
					break;

				case 3: // '\003'
					chars[i] = (char)(chars[i] ^ 0x31);
					break;

				default:
					chars[i] = (char)(chars[i] ^ 5);
					break;
				}
			}
			text = new String(chars);
			text = text.intern();
		}
		decoded[1] = text;
		strings = decoded;
	}
}
