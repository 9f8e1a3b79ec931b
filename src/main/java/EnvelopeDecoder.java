/*
 * Reads a point envelope from a Buffer and then walks it one step at a time with linear
 * interpolation between points. readHeader takes a duration byte and two volume ints, then hands
 * off to readEnvelope for the point list; reset clears the walk state, and each later sample call
 * returns the next interpolated value. segmentEnd, segmentIndex, slope, accumulator and position
 * are the state shared between reset and sample. Every method first checks the shared
 * ListEntry.phase and skips its main work when it is nonzero. A runtime failure is passed to
 * signlink.reporterror and then rethrown as a bare RuntimeException.
 */
import sign.signlink;

public class EnvelopeDecoder
{

	private int phase;
	private boolean flag;
	private int sampleCount;
	private int sampleTimes[];
	private int sampleValues[];
	int volumeStart;
	int volumeEnd;
	int duration;
	private int segmentEnd;
	private int segmentIndex;
	private int slope;
	private int accumulator;
	private int position;
	public static int pendingCount;

	public EnvelopeDecoder()
	{
		phase = -17039;
		flag = true;
	}

	/**
	 * Only the duration byte is read when ListEntry.phase is nonzero. Otherwise the two volume
	 * ints follow it, and the points come last.
	 */
	public final void readHeader(boolean integer, Buffer stream)
	{
		int stage=ListEntry.phase;
		try
		{
			duration = stream.readUnsignedByte();
			if(stage==0)
			{
			if (integer)
				flag = !flag;
			volumeStart = stream.readInt();
			volumeEnd = stream.readInt();
			// The value 7 is the one readEnvelope accepts without toggling flag.
			readEnvelope(stream, (byte)7);
			}
			return;
		}
		catch (RuntimeException _ex)
		{
			signlink.reporterror((new StringBuffer(strings[2])).append(integer).append(strings[1]).append(stream).append(strings[1]).append(_ex.toString()).toString());
		}
		throw new RuntimeException();
	}

	/**
	 * Reads a point count byte and then that many pairs of unsigned shorts, time first and value
	 * second. Both arrays are reallocated, so any earlier envelope is replaced.
	 */
	public final void readEnvelope(Buffer stream, byte empty)
	{
		int stage=ListEntry.phase;
		try
		{
			int index = empty;
			if (stage == 0)
			{
				if (empty != 7)
					flag = !flag;
				sampleCount = stream.readUnsignedByte();
				sampleTimes = new int[sampleCount];
				sampleValues = new int[sampleCount];
				index = 0;
			}
			// bound runs one step ahead of the index just written. The loop therefore fills
			// indices 0 through sampleCount-1 and returns once bound reaches sampleCount.
			int bound = index;
			for (;; index++)
			{
				if (bound < sampleCount)
				{
					sampleTimes[index] = stream.readUnsignedShort();
					sampleValues[index] = stream.readUnsignedShort();
				}
				else if (stage == 0)
				{
					return;
				}
				bound = index + 1;
			}
		}
		catch (RuntimeException _ex)
		{
			signlink.reporterror((new StringBuffer(strings[3])).append(stream).append(strings[1]).append(empty).append(strings[1]).append(_ex.toString()).toString());
			
		}
		throw new RuntimeException();
	}

	/**
	 * Clears the walk state so the first sample call loads segment 0.
	 */
	final void reset(byte empty)
	{
				try
		{
		segmentEnd = 0;
		segmentIndex = 0;
		slope = 0;
		accumulator = 0;
				if(ListEntry.phase==0)
		{
		if (empty != 1)
			phase = -275;
		position = 0;
		}
		return;
		}
		catch (RuntimeException _ex)
		{

			signlink.reporterror((new StringBuffer(strings[0])).append(empty).append(strings[1]).append(_ex.toString()).toString());
		}
		throw new RuntimeException();
	}

	/**
	 * On each call the accumulator, held in 15-bit fixed point, moves by slope. When position
	 * reaches segmentEnd, the next point's value is loaded, segmentIndex is advanced and clamped
	 * to the last point, and the end of the new segment is scaled from a 0..65536 time into the
	 * range 0..limit.
	 */
	final int sample(boolean mark, int limit)
	{
		int stage = ListEntry.phase;
		try
		{
			if(stage!=0)
				return position;
			if(position >= segmentEnd)
			{
				accumulator = sampleValues[segmentIndex++] << 15;

				if(segmentIndex >= sampleCount)
				{
					segmentIndex = sampleCount - 1;
				}
				// Example: a time of 32768 with limit 1000 gives a segmentEnd of 500.
				segmentEnd = (int)(sampleTimes[segmentIndex] / 65536D * limit);

				if(segmentEnd > position)
				{
					// Example: rising from 0 to 100 over 500 steps gives (100<<15)/500 = 6553 per
					// step.
					slope = ((sampleValues[segmentIndex] << 15) - accumulator) / (segmentEnd - position);
				}
			}
			accumulator += slope;
			if(mark)
				phase = 479;
			position++;
			// Subtraction binds tighter than the shift, so this returns the value from before this
			// step's increment. The first call after a reload therefore returns exactly the loaded
			// point.
			return accumulator - slope >> 15;
		}
		catch (RuntimeException _ex)
		{
			signlink.reporterror((new StringBuffer(strings[4])).append(mark).append(strings[1]).append(limit).append(strings[1]).append(_ex.toString()).toString());
		}
		throw new RuntimeException();
	}

	/**
	 * Holds the message fragments for the error reports. Indexes 0, 2, 3 and 4 open the report
	 * from a particular method, and index 1 goes between the appended values.
	 */
	private static String strings[];

	/**
	 * Each of the five entries is built by XORing its characters with a key that repeats by index
	 * mod 5, and is then interned.
	 */
	static
	{
		String strs[] = new String[5];
		char toks[] = "".toCharArray();
		int len = toks.length;
		char textChars[] = toks;
		for (int i1 = 0; len > i1; i1++)
		{
			int i2 = i1;
			char c = textChars[i2];
			int mask;
			switch (i1 % 5)
			{
			case 0: // '\0'
				mask = 50;
				break;

			case 1: // '\001'
				mask = 110;
				break;

			case 2: // '\002'
				mask = 85;
				break;

			case 3: // '\003'
				mask = 60;
				break;

			default:
				mask = 20;
				break;
			}
			textChars[i2] = (char)(c ^ mask);
		}

		String tex1 = (new String(textChars)).intern();
		int i3 = len;
		strs[0] = tex1;
		toks = "".toCharArray();
		len = toks.length;
		String dec;
		textChars = toks;
		for (int i1 = 0; len > i1; i1++)
		{
			int i2 = i1;
			char c = textChars[i2];
			int mask;
			switch (i1 % 5)
			{
			case 0: // '\0'
				mask = 50;
				break;

			case 1: // '\001'
				mask = 110;
				break;

			case 2: // '\002'
				mask = 85;
				break;

			case 3: // '\003'
				mask = 60;
				break;

			default:
				mask = 20;
				break;
			}
			textChars[i2] = (char)(c ^ mask);
		}

		dec = (new String(textChars)).intern();
		i3 = len;
		strs[1] = dec;
		toks = "".toCharArray();
		len = toks.length;
		textChars = toks;
		for (int i1 = 0; len > i1; i1++)
		{
			int i2 = i1;
			char c = textChars[i2];
			int mask;
			switch (i1 % 5)
			{
			case 0: // '\0'
				mask = 50;
				break;

			case 1: // '\001'
				mask = 110;
				break;

			case 2: // '\002'
				mask = 85;
				break;

			case 3: // '\003'
				mask = 60;
				break;

			default:
				mask = 20;
				break;
			}
			textChars[i2] = (char)(c ^ mask);
		}

		dec = (new String(textChars)).intern();
		i3 = len;
		strs[2] = dec;
		toks = "".toCharArray();
		len = toks.length;
		char lines[] = toks;
		for (int i1 = 0; len > i1; i1++)
		{
			int i2 = i1;
			char c = lines[i2];
			int mask;
			switch (i1 % 5)
			{
			case 0: // '\0'
				mask = 50;
				break;

			case 1: // '\001'
				mask = 110;
				break;

			case 2: // '\002'
				mask = 85;
				break;

			case 3: // '\003'
				mask = 60;
				break;

			default:
				mask = 20;
				break;
			}
			lines[i2] = (char)(c ^ mask);
		}

		dec = (new String(lines)).intern();
		i3 = len;
		strs[3] = dec;
		toks = "".toCharArray();
		len = toks.length;
		lines = toks;
		for (int i1 = 0; len > i1; i1++)
		{
			int i2 = i1;
			char c = lines[i2];
			int mask;
			switch (i1 % 5)
			{
			case 0: // '\0'
				mask = 50;
				break;

			case 1: // '\001'
				mask = 110;
				break;

			case 2: // '\002'
				mask = 85;
				break;

			case 3: // '\003'
				mask = 60;
				break;

			default:
				mask = 20;
				break;
			}
			lines[i2] = (char)(c ^ mask);
		}

		dec = (new String(lines)).intern();
		i3 = len;
		strs[4] = dec;
		strings = strs;
	}


}
