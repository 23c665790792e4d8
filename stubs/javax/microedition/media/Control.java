// Stand-in for the phone's media device (MIDP 2.0 javax.microedition.media): it plays nothing.
package javax.microedition.media;

public interface Control {
}
