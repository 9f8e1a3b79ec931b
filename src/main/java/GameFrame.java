/*
 * Provides an AWT window that hosts a GameApplet, as a way to run it outside a browser. The
 * constructor sets the title and shows the frame at a fixed size. getGraphics then shifts the
 * origin past the border, so the applet's drawing lands in the client area. The update and paint
 * methods both forward to the applet.
 */
import java.awt.Frame;
import java.awt.Graphics;

import sign.signlink;

public final class GameFrame extends Frame
{

	private boolean resizable;
	GameApplet applet;
	private static String strings[];

	/**
	 * Resizing is always turned off here. The flag argument only affects the private resizable
	 * field.
	 */
	public GameFrame(GameApplet view, int width, int height, int flag)
	{
		resizable = true;
		int stage = ListEntry.phase;
		try
		{
			applet = view;
			setTitle(strings[2]);
			if (stage == 0)
			{
				if (flag != 0)
					resizable = !resizable;
				setResizable(false);
				show();
				toFront();
				// Adds 8 pixels of width and 28 of height for the borders and title bar, so 765 by
				// 503 becomes 773 by 531.
				resize(width + 8, height + 28);
			}
			return;
		}
		catch (RuntimeException _ex)
		{
			signlink.reporterror((new StringBuffer(strings[1])).append(view).append(strings[0]).append(width).append(strings[0]).append(height).append(strings[0]).append(flag).append(strings[0]).append(_ex.toString()).toString());
		}
		throw new RuntimeException();
	}

	public Graphics getGraphics()
	{
		Graphics graphics = super.getGraphics();
		// Moves the origin past the 4-pixel left border and the 24-pixel top, which together make
		// up the extra size added in the constructor.
		graphics.translate(4, 24);
		return graphics;
	}

	public final void update(Graphics g)
	{
		// Repaints are passed through to the applet so it controls all drawing.
		applet.update(g);
	}

	public final void paint(Graphics g)
	{
		applet.paint(g);
	}

	/**
	 * Builds the three message strings by XOR with a key that repeats by index mod 5. Index 2 is
	 * the title, index 1 opens error reports, and index 0 separates the values in them.
	 */
	static
	{
		String strs[] = new String[3];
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
				mask = 44;
				break;

			case 1: // '\001'
				mask = 37;
				break;

			case 2: // '\002'
				mask = 10;
				break;

			case 3: // '\003'
				mask = 96;
				break;

			default:
				mask = 8;
				break;
			}
			textChars[i2] = (char)(c ^ mask);
		}

		String dec = (new String(textChars)).intern();
		int i3 = len;
		strs[0] = dec;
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
				mask = 44;
				break;

			case 1: // '\001'
				mask = 37;
				break;

			case 2: // '\002'
				mask = 10;
				break;

			case 3: // '\003'
				mask = 96;
				break;

			default:
				mask = 8;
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
				mask = 44;
				break;

			case 1: // '\001'
				mask = 37;
				break;

			case 2: // '\002'
				mask = 10;
				break;

			case 3: // '\003'
				mask = 96;
				break;

			default:
				mask = 8;
				break;
			}
			textChars[i2] = (char)(c ^ mask);
		}

		dec = (new String(textChars)).intern();
		i3 = len;
		strs[2] = dec;
		strings = strs;
	}


}
