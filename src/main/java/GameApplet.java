/*
 * Runs the game loop on its own thread: each pass calls processCycle, copies the producer's pixels
 * to the window and then waits 20 ms. An interrupt during the wait ends the thread. initFrame must
 * run before the thread starts, because run reads frame.
 */
import java.applet.Applet;
import java.awt.Graphics;

public abstract class GameApplet extends Applet implements Runnable {

	GameFrame frame;
	PixelProducer producer;

	// run as an application: the window and its drawing area
	public final void initFrame(int width, int height) {
		this.frame = new GameFrame(this, width, height, 0);
		this.producer = new PixelProducer(height, 5, width, this.frame);
	}

	// a cycle about every 20 ms
	public void run() {
		while (true) {
			this.processCycle();
			Graphics graphics = this.frame.getGraphics();
			this.paint(graphics);
			graphics.dispose();
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				return;
			}
		}
	}

	abstract void processCycle();

	public void update(Graphics graphics) {
		this.paint(graphics);
	}

	public void paint(Graphics graphics) {
		if (this.producer != null) this.producer.paint(0, 0, 0, graphics);
	}
}
