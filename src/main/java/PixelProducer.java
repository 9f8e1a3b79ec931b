/*
 * Holds a width-by-height array of 32-bit RGB pixels and exposes it to AWT as an ImageProducer, so
 * the array can be drawn as an Image. The constructor creates the image from the component. It
 * then three times pushes the pixels to the registered consumer and asks the component to prepare
 * the image, and finally calls flush to hand the array to Rasterizer as its drawing target. paint
 * pushes the current pixels and then draws the image. The single consumer field is shared by the
 * synchronized registration methods and deliver. Errors are reported through signlink with the
 * call's arguments and rethrown.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

import sign.signlink;

public final class PixelProducer implements ImageProducer, ImageObserver {

	private int threshold = 5;
	public int[] pixels;
	public int width;
	public int height;
	ColorModel colorModel;
	ImageConsumer consumer;
	public Image image;

	public PixelProducer(int height, int check, int width, Component component) {
		try {
			this.width = width;
			this.height = height;
			this.pixels = new int[width * height];
			// The masks take red from bits 16 to 23, green from bits 8 to 15 and blue from bits 0
			// to 7 of each int; no alpha mask is given.
			this.colorModel = new DirectColorModel(32, 0xff0000, 0xff00, 0xff);
			this.image = component.createImage(this);
			this.deliver();
			// prepareImage asks AWT to build the image, which lets it register a consumer through
			// startProduction; deliver returns early in phase zero while consumer is still null,
			// so an early pass may push nothing.
			component.prepareImage(this.image, this);
			this.deliver();
			component.prepareImage(this.image, this);
			this.deliver();
			component.prepareImage(this.image, this);
			// Any check value other than the expected one is rejected.
			if ((ListEntry.phase != 0 || check >= this.threshold) && check <= this.threshold) {
				this.flush((byte) 6);
				return;
			}

			throw new NullPointerException();
		} catch (RuntimeException ex) {
			signlink.reporterror(
					messages[2] +
							height +
							messages[1] +
							check +
							messages[1] +
							width +
							messages[1] +
							component +
							messages[1] +
							ex.toString());
			throw new RuntimeException();
		}
	}

	public void flush(byte check) {
		int phase = ListEntry.phase;

		try {
			// In phase zero only a check of 6 goes on. Target then becomes 1 when
			// Rasterizer.locked is set, which makes the next step return, or 0, which is replaced
			// by the width. For example, a producer 765 wide and 503 high with locked false passes
			// 765, the pixel array and 503 to setTarget.
			int target = check;
			if (phase == 0) {
				if (check != 6) {
					return;
				}
				check = 0;
				target = Rasterizer.locked ? 1 : 0;
			}

			if (phase == 0) {
				if (target != 0) {
					return;
				}
				target = this.width;
			}

			Rasterizer.setTarget(target, this.pixels, this.height, 12933);
		} catch (RuntimeException ex) {
			signlink.reporterror(
					messages[0] + check + messages[1] + ex.toString());
			throw new RuntimeException();
		}
	}

	public void paint(int x, int check, int y, Graphics graphics) {
		try {
			this.deliver();
			graphics.drawImage(this.image, x, y, this);
			if (ListEntry.phase == 0 && check < 5 || check <= 5) {
				return;
			}

		} catch (RuntimeException ex) {
			signlink.reporterror(
					messages[3] +
							x +
							messages[1] +
							check +
							messages[1] +
							y +
							messages[1] +
							graphics +
							messages[1] +
							ex.toString());
			throw new RuntimeException();
		}
	}

	/**
	 * Only one consumer is kept, and a new registration replaces the old one. The hints promise
	 * complete top-down scanlines in a single pass, which matches the whole-frame setPixels call
	 * in deliver.
	 */
	public synchronized void addConsumer(ImageConsumer imageConsumer) {
		this.consumer = imageConsumer;
		imageConsumer.setDimensions(this.width, this.height);
		imageConsumer.setProperties(null);
		imageConsumer.setColorModel(this.colorModel);
		imageConsumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS);
	}

	public synchronized boolean isConsumer(ImageConsumer imageConsumer) {
		if (this.consumer == imageConsumer) {
			return true;
		}
		return false;
	}

	public synchronized void removeConsumer(ImageConsumer imageConsumer) {
		// In phase zero only the currently registered consumer is cleared; otherwise the field is
		// cleared whatever the argument is.
		if (ListEntry.phase != 0 || this.consumer == imageConsumer) {
			this.consumer = null;
		}
	}

	public void startProduction(ImageConsumer imageConsumer) {
		this.addConsumer(imageConsumer);
	}

	public void requestTopDownLeftRightResend(ImageConsumer imageConsumer) {
		// Resend requests are not acted on; the method only prints messages[4].
		System.out.println(messages[4]);
	}

	/**
	 * setPixels sends the whole array as one rectangle with a scansize equal to width, so row y
	 * starts at index y times width. imageComplete with SINGLEFRAMEDONE marks the end of a frame
	 * without ending production, so later calls can push new frames.
	 */
	public synchronized void deliver() {
		if (ListEntry.phase == 0) {
			if (this.consumer == null) {
				return;
			}
			this.consumer.setPixels(0, 0, this.width, this.height, this.colorModel, this.pixels, 0, this.width);
		}
		this.consumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
	}

	/**
	 * Returning true tells AWT that this observer still wants further updates for the image.
	 */
	public boolean imageUpdate(Image img, int infoFlags, int x, int y, int width, int height) {
		return true;
	}

	private static String[] messages = new String[5];

	// Decodes the message fragments used in error reports.
	static {
		char[] chars = ("").toCharArray();
		int total = chars.length;
		for (int i = 0; i < total; i++) {
			char c = chars[i];
			// Uses the same scheme as the other blocks: each character is XORed with one of five
			// keys picked by its index modulo 5.
			switch (i % 5) {
				case 0:
					c ^= 'A';
					break;
				case 1:
					c ^= '\\';
					break;
				case 2:
					c ^= '\\';
					break;
				case 3:
					c ^= '"';
					break;
				default:
					c ^= 'S';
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
					c ^= 'A';
					break;
				case 1:
					c ^= '\\';
					break;
				case 2:
					c ^= '\\';
					break;
				case 3:
					c ^= '"';
					break;
				default:
					c ^= 'S';
					break;
			}
			chars[i] = c;
		}

		messages[1] = new String(chars).intern();

		chars = ("").toCharArray();
		total = chars.length;
		for (int i = 0; i < total; i++) {
			char c = chars[i];
			switch (i % 5) {
				case 0:
					c ^= 'A';
					break;
				case 1:
					c ^= '\\';
					break;
				case 2:
					c ^= '\\';
					break;
				case 3:
					c ^= '"';
					break;
				default:
					c ^= 'S';
					break;
			}
			chars[i] = c;
		}

		messages[2] = new String(chars).intern();

		chars = ("").toCharArray();
		total = chars.length;
		for (int i = 0; i < total; i++) {
			char c = chars[i];
			switch (i % 5) {
				case 0:
					c ^= 'A';
					break;
				case 1:
					c ^= '\\';
					break;
				case 2:
					c ^= '\\';
					break;
				case 3:
					c ^= '"';
					break;
				default:
					c ^= 'S';
					break;
			}
			chars[i] = c;
		}

		messages[3] = new String(chars).intern();

		chars = ("").toCharArray();
		total = chars.length;
		for (int i = 0; i < total; i++) {
			char c = chars[i];
			switch (i % 5) {
				case 0:
					c ^= 'A';
					break;
				case 1:
					c ^= '\\';
					break;
				case 2:
					c ^= '\\';
					break;
				case 3:
					c ^= '"';
					break;
				default:
					c ^= 'S';
					break;
			}
			chars[i] = c;
		}

		messages[4] = new String(chars).intern();
	}
}
