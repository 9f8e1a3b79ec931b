/*
 * Forwards a nine-argument dispatch call to the Model returned by toggle, first copying that
 * model's height into limit when the shared ListEntry.phase is zero. toggle returns null on every
 * path shown, so in phase zero dispatch returns before reaching any model. toggle flips the active
 * flag only when keepState is false and phase is zero. Runtime failures in toggle are reported
 * through signlink with the keepState argument and rethrown as a new RuntimeException.
 */
import sign.signlink;

public class Controller extends ListEntry {

	private boolean active = true;
	Rect[] nodes;
	public int limit = 1000;

	public void dispatch(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth, int ninth) {
		Model model = this.toggle(true);
		if (phase == 0) {
			if (model == null) {
				return;
			}
			this.limit = model.height;
		}
		model.dispatch(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth);
	}

	public Model toggle(boolean keepState) {
		try {
			if (!keepState) {
				// With a nonzero phase the flag is written back unchanged.
				boolean current = this.active;
				if (phase == 0) {
					current = !current;
				}

				this.active = current;
			}

			return null;
		} catch (RuntimeException ex) {
			signlink.reporterror(
					messages[0] +
							keepState +
							messages[1] +
							ex.toString());
			throw new RuntimeException();
		}
	}

	public static boolean verbose = false;

	private static String[] messages = new String[2];

	// Decodes the message fragments used in error reports.
	static {
		char[] chars = ("").toCharArray();
		int total = chars.length;
		for (int i = 0; i < total; i++) {
			char c = chars[i];
			// Each character is XORed with one of five keys, chosen by its index modulo 5, so the
			// key pattern repeats every five characters.
			switch (i % 5) {
				case 0:
					c ^= 22;
					break;
				case 1:
					c ^= 31;
					break;
				case 2:
					c ^= 93;
					break;
				case 3:
					c ^= 88;
					break;
				default:
					c ^= 59;
					break;
			}
			chars[i] = c;
		}

		messages[0] = new String(chars).intern();

		chars = ("").toCharArray();
		total = chars.length;
		for (int i = 0; i < total; i++) {
			char c = chars[i];
			switch (i % 5) {
				case 0:
					c ^= 22;
					break;
				case 1:
					c ^= 31;
					break;
				case 2:
					c ^= 93;
					break;
				case 3:
					c ^= 88;
					break;
				default:
					c ^= 59;
					break;
			}
			chars[i] = c;
		}

		messages[1] = new String(chars).intern();
	}

}
