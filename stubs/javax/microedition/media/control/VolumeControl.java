// Stand-in for the phone's media device (MIDP 2.0 javax.microedition.media): it plays nothing.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
	int setLevel(int level);
}
