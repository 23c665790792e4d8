// Stand-in for the phone's media device (MIDP 2.0 javax.microedition.media): MicroEmulator's MIDI
// player needs a sound card and has no controls. This one keeps each player's state, loop count,
// media time and volume level, and plays nothing.
package javax.microedition.media;

import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

public class Manager {
	public static Player createPlayer(InputStream stream, String type) throws MediaException {
		if (stream == null) {
			throw new MediaException("no " + type + " stream");
		}
		return new SilentPlayer();
	}

	private static class SilentPlayer implements Player, VolumeControl {
		private int state = UNREALIZED;
		private int loopCount = 1;
		private long mediaTime;
		private int level = 100;

		public void realize() {
			if (state == UNREALIZED) {
				state = REALIZED;
			}
		}

		public void start() {
			state = STARTED;
		}

		public void stop() {
			if (state == STARTED) {
				state = PREFETCHED;
			}
		}

		public void deallocate() {
			if (state > REALIZED) {
				state = REALIZED;
			}
		}

		public void close() {
			state = CLOSED;
		}

		public int getState() {
			return state;
		}

		public void setLoopCount(int count) {
			loopCount = count;
		}

		public long setMediaTime(long now) {
			mediaTime = now;
			return mediaTime;
		}

		public Control[] getControls() {
			return new Control[] {this};
		}

		public int setLevel(int newLevel) {
			level = newLevel < 0 ? 0 : newLevel > 100 ? 100 : newLevel;
			return level;
		}
	}
}
