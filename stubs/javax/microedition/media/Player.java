// Stand-in for the phone's media device (MIDP 2.0 javax.microedition.media): it plays nothing.
package javax.microedition.media;

public interface Player extends Controllable {
	int CLOSED = 0;
	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;

	void realize() throws MediaException;

	void start() throws MediaException;

	void stop() throws MediaException;

	void deallocate();

	void close();

	int getState();

	void setLoopCount(int count);

	long setMediaTime(long now) throws MediaException;
}
