/*
 * Loads images through the resource lookup of the midlet's class, with a slash put before the
 * name, and puts the calling thread to sleep; pause is the same sleep under another name.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

class ResourceLoader {
	private Midlet midlet;

	public ResourceLoader(Midlet midlet) {
		this.midlet = midlet;
	}

	// name is relative to the resource root, such as "bandy/0_l.png"
	public Image loadImage(String name) {
		InputStream stream = this.midlet.getClass().getResourceAsStream("/" + name);
		try {
			return Image.createImage(stream);
		} catch (IOException e) {
			System.out.println("loadImage: ERROR: " + name);
			return null;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	public void sleep(int millis) {
		try {
			// An interrupt ends the sleep early and is dropped without notice.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public void pause(int millis) {
		this.sleep(millis);
	}
}
