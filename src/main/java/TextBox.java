import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A bitmap font whose glyphs stand side by side in one strip, and a box of text wrapped and drawn with it.
class TextBox {
	private int[] codes;
	private int[] widths;
	private int[] offsets; // x of each glyph in the strip
	private int height;
	private Image strip;

	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	private int spacing; // room above the first line
	private int lineGap;
	private int scrollStep;
	private int scroll;
	private String text;
	private Vector lines = new Vector();

	public TextBox(int[] codes, int[] widths, byte height, Image strip) {
		this.setFont(codes, widths, height, strip);
	}

	// the five trailing ints are 0 at every caller and not used
	public TextBox(int x, int y, int width, int height, int unused1, int unused2, int unused3, int unused4, int unused5) {
		this.boxX = x;
		this.boxY = y;
		this.boxWidth = width;
		this.boxHeight = height;
	}

	public void setFont(int[] codes, int[] widths, byte height, Image strip) {
		this.codes = codes;
		this.widths = widths;
		this.height = height;
		this.strip = strip;
		this.offsets = new int[widths.length];
		for (int i = 1; i < widths.length; ++i) {
			this.offsets[i] = this.offsets[i - 1] + widths[i - 1];
		}
	}

	private int glyphIndex(char c) {
		for (int i = 0; i < this.codes.length; ++i) {
			if (this.codes[i] == c) {
				return i;
			}
		}
		return -1;
	}

	// tracking: pixels added after each glyph; characters the font lacks take no room
	public int measureString(String s, int tracking) {
		int width = 0;
		for (int i = 0; i < s.length(); ++i) {
			int glyph = this.glyphIndex(s.charAt(i));
			if (glyph >= 0) {
				width += this.widths[glyph] + tracking;
			}
		}
		return width;
	}

	public int stringWidth(String s) {
		return this.measureString(s, 0);
	}

	// draws glyph by glyph inside the clip that is set
	public void drawString(Graphics g, int x, int y, String s, int tracking) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		for (int i = 0; i < s.length(); ++i) {
			int glyph = this.glyphIndex(s.charAt(i));
			if (glyph >= 0) {
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				g.clipRect(x, y, this.widths[glyph], this.height);
				g.drawImage(this.strip, x - this.offsets[glyph], y, Graphics.TOP | Graphics.LEFT);
				x += this.widths[glyph] + tracking;
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	// '#' starts a new line, words wrap at the box width; align is 0 (left) at every caller,
	// scrollStep is how far scrollUp and scrollDown move
	public void setText(String text, int align, int lineGap, int scrollStep) {
		this.text = text;
		this.lineGap = lineGap;
		this.scrollStep = scrollStep;
		this.layout();
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void layout() {
		this.lines.removeAllElements();
		if (this.text == null) {
			return;
		}
		int start = 0;
		while (start <= this.text.length()) {
			int end = this.text.indexOf('#', start);
			if (end < 0) {
				end = this.text.length();
			}
			this.wrap(this.text.substring(start, end).trim());
			start = end + 1;
		}
	}

	private void wrap(String paragraph) {
		String line = "";
		int pos = 0;
		while (pos < paragraph.length()) {
			int end = paragraph.indexOf(' ', pos);
			if (end < 0) {
				end = paragraph.length();
			}
			String word = paragraph.substring(pos, end);
			pos = end + 1;
			if (line.length() == 0) {
				line = word;
			} else if (this.stringWidth(line + " " + word) > this.boxWidth) {
				this.lines.addElement(line);
				line = word;
			} else {
				line = line + " " + word;
			}
		}
		this.lines.addElement(line);
	}

	public void activate() {
		this.layout();
	}

	public void resetScroll() {
		this.scroll = 0;
	}

	public void scrollUp() {
		this.scroll -= this.scrollStep;
		if (this.scroll < 0) {
			this.scroll = 0;
		}
	}

	public void scrollDown() {
		int bottom = this.spacing + this.lines.size() * (this.height + this.lineGap) - this.boxHeight;
		this.scroll += this.scrollStep;
		if (this.scroll > bottom) {
			this.scroll = bottom < 0 ? 0 : bottom;
		}
	}

	public int getTop() {
		return this.boxY;
	}

	public int getBoxHeight() {
		return this.boxHeight;
	}

	private void drawLines(Graphics g, int top) {
		for (int i = 0; i < this.lines.size(); ++i) {
			this.drawString(g, this.boxX, top + i * (this.height + this.lineGap), (String) this.lines.elementAt(i), 0);
		}
	}

	public void drawText(Graphics g) {
		this.drawLines(g, this.boxY + this.spacing);
	}

	// the text moved up by the scroll, inside both the clip that is set and the box
	public void drawScrolling(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
		this.drawLines(g, this.boxY + this.spacing - this.scroll);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public void paint(Graphics g) {
		this.drawText(g);
	}
}
