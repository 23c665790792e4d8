/*
 * Builds the game canvas only on the first start, so a later startApp call reuses it.
 */
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	GameCanvas canvas;

	protected void startApp() {
		if (this.canvas == null) {
			this.canvas = new GameCanvas(this);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Signals exit whatever the unconditional flag says.
		this.notifyDestroyed();
	}
}
