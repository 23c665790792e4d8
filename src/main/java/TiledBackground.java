/*
 * Draws a scrolling playfield for a 240x320 clip area. The ground texture is pre-tiled once into
 * an offscreen buffer, and renderAll then draws that buffer, the white field markings, the top
 * goal and the animated edge tiles, all offset by the current scroll position. setImages must run
 * before any rendering, because it supplies the goal and frame images and builds the tileIndex
 * rotation. Each advanceAnimation call rotates which frame tile each slot shows and starts a short
 * flicker overlay. drawTileEdges draws that overlay and also counts it down.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledBackground implements GameData {
	private Image topGoal;
	private Image bottomGoal;
	private Image goalShadow; // shadow of the bottom goal
	private Image[] leftTiles; // left frame tiles
	private Image[] rightTiles; // right frame tiles
	private Image[] horizontalTiles; // top and bottom frame tiles
	/**
	 * Eight rotating frame-tile indices in 0..5; only slots 0..5 are read, through i % 6.
	 */
	private byte[] tileIndex;
	/**
	 * While true, frame tile index 6 is drawn over each edge tile, so each frame array needs at
	 * least seven images.
	 */
	private boolean flickering; // flag indicating if tiles are flickereing
	private int flickerTimer; // time until flickering stops
	private int tileWidth; // width of tile
	private int tileHeight; // height of tile
	private int columnCount; // number of horizontal columns
	private int rowCount; // number of vertical rows
	private int pixelWidth; // width of whole grid in pixels
	private int pixelHeight; // height of whole grid in pixels
	private int startColumn; // column index for graphic init
	private int startRow; // row index for graphic init
	private int startOffsetX; // horizontal offset
	private int startOffsetY; // vertical offset
	private int scrollX;
	private int scrollY;
	private int pageWidth;
	private int pageHeight;
	private int tileOffsetY;
	private Image buffer;
	private Graphics bufferGraphics;

	protected TiledBackground(int tileLenX, int tileLenY, int columns, int rows) {
		tileWidth = tileLenX;
		tileHeight = tileLenY;
		columnCount = columns;
		// The two extra rows let the buffer, drawn up to one tile higher, still cover the full
		// height.
		rowCount = rows + 2; // add border top and bottom
		pixelWidth = columnCount * tileWidth;
		pixelHeight = rowCount * tileHeight;
	}

	/**
	 * Stamps tileImage over every cell of a buffer that is columnCount by rowCount tiles. After
	 * this, scrolling only moves the buffer and never redraws the texture.
	 */
	public void initialize(Image tileImage, int offsetX, int offsetY, int canwidth, int canheight, int columnIndex, int rowIndex) {
		pageWidth = canwidth;
		pageHeight = canheight;
		buffer = Image.createImage(pixelWidth, pixelHeight);
		bufferGraphics = buffer.getGraphics();
		for (int i = 0; i < columnCount; i++) {
			for (int j = 0; j < rowCount; j++) {
				bufferGraphics.setClip(0, 0, pixelWidth, pixelHeight);
				bufferGraphics.drawImage(tileImage, tileWidth * i, tileHeight * j, Graphics.TOP | Graphics.LEFT);
			}
		}
		tileOffsetY = -tileHeight;
		startColumn = columnIndex;
		startRow = rowIndex;
		startOffsetX = startColumn * tileWidth;
		startOffsetY = startRow * tileHeight;
		setScrollX(offsetX);
		setScrollY(offsetY);
	}

	public void setScroll(int x, int y) {
		// Only this setter updates the buffer's vertical shift; setScrollX and setScrollY leave it
		// as it is. With tileHeight 24 and y 50, the shift is -2, so the repeated texture lines up
		// with the scroll.
		tileOffsetY = -(y % tileHeight);
		scrollX = x;
		scrollY = y;

	}

	public void setScrollX(int x) {
		scrollX = x;

	}

	public void setScrollY(int y) {
		scrollY = y;
	}

	public void setImages(Image topGoalImage, Image bottomGoalImage, Image bottomGoalShadow, Image[] leftFrame, Image[] rightFrame, Image[] bottomFrame) {
		topGoal = topGoalImage;
		bottomGoal = bottomGoalImage;
		goalShadow = bottomGoalShadow;
		leftTiles = leftFrame;
		rightTiles = rightFrame;
		horizontalTiles = bottomFrame;
		// Slot 0 starts at 0, so the advanceAnimation call below makes it 1 and fills the slots
		// with {1,2,3,4,5,0,1,2}.
		tileIndex = new byte[8];
		tileIndex[0] = 0;
		advanceAnimation();
	}

	public void renderAll(Graphics g) {
		g.setClip(0, 0, pixelWidth, pixelHeight);
		// The buffer is drawn at x 0 whatever scrollX is; only its vertical position follows
		// scrolling.
		g.drawImage(buffer, 0, tileOffsetY, Graphics.TOP | Graphics.LEFT);
		drawFrame(g);
		drawTopGoal(g);
		drawTileEdges(g);
	}

	public void release() {
		buffer = null; // buffer does not need anymore
		topGoal = null;
		bottomGoal = null;
		goalShadow = null;
		leftTiles = null;
		rightTiles = null;
		horizontalTiles = null;
	}

	/**
	 * Draws the field markings at fixed world coordinates minus the scroll. The outer rectangle
	 * spans x 45..585 and y 48..768, and the halfway line is at y 408.
	 */
	public void drawFrame(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(goalShadow, 273 - scrollX, 757 - scrollY, Graphics.TOP | Graphics.LEFT); // DRAW bottom goal shadow
		g.setColor(0x00FFFFFF);
		g.drawRect(45 - scrollX, 48 - scrollY, 540, 720); // DRAW SCREEN FRAME
		g.drawRect(183 - scrollX, 48 - scrollY, 264, 111);
		g.drawRect(255 - scrollX, 48 - scrollY, 120, 39);
		g.drawArc(255 - scrollX, 60 - scrollY, 120, 120, 223, 96);
		g.fillArc(315 - scrollX, 120 - scrollY, 4, 4, 0, 360);

		g.drawRect(183 - scrollX, 657 - scrollY, 264, 111);
		g.drawRect(255 - scrollX, 729 - scrollY, 120, 39);
		g.drawArc(255 - scrollX, 636 - scrollY, 120, 120, 40, 100);
		g.fillArc(315 - scrollX, 696 - scrollY, 4, 4, 0, 360);

		g.drawLine(45 - scrollX, 408 - scrollY, 585 - scrollX, 408 - scrollY);
		g.drawArc(255 - scrollX, 348 - scrollY, 120, 120, 0, 360);
		g.fillArc(313 - scrollX, 406 - scrollY, 4, 4, 0, 360);

		// corner arcs
		g.drawArc(575 - scrollX, 758 - scrollY, 20, 20, 90, 90);
		g.drawArc(35 - scrollX, 758 - scrollY, 20, 20, 0, 90);
		g.drawArc(575 - scrollX, 38 - scrollY, 20, 20, 180, 90);
		g.drawArc(35 - scrollX, 38 - scrollY, 20, 20, 270, 90);
	}

	private void drawTileEdges(Graphics g) {
		g.setClip(0, 0, 240, 320);
		// Left tiles appear only while the view is within 24 pixels of the left edge. The right
		// branch starts past 366, since 366 + 240 = 606 reaches past the frame's right side at
		// 585.
		if (scrollX < 24) {
			for (int i = 0; i < 15; ++i) {
				// Rows are 48 pixels apart from world y 48. Rows far above the view are skipped,
				// and the loop stops once a row starts below the 320-pixel clip.
				int posY = 48 + (48 * i) - scrollY;
				if (posY < -96)
					continue;
				if (posY > 320)
					break;
				byte tile = tileIndex[i % 6];
				g.drawImage(leftTiles[tile], 0 - scrollX, posY, Graphics.TOP | Graphics.LEFT); // DRAW LEFT FRAME
				if (flickering)
					g.drawImage(leftTiles[6], 0 - scrollX, posY, Graphics.TOP | Graphics.LEFT); // DRAW LEFT FRAME
			}
		} else if (scrollX > 366) {
			int scrx = scrollX - 366;
			for (int i = 0; i < 15; ++i) {
				int posY = 48 + (48 * i) - scrollY;
				if (posY < -96)
					continue;
				if (posY > 320)
					break;
				byte tile = tileIndex[i % 6];
				g.drawImage(rightTiles[tile], 240 - scrx, posY, Graphics.TOP | Graphics.LEFT); // DRAW RIGHT FRAME
				if (flickering)
					g.drawImage(rightTiles[6], 240 - scrx, posY, Graphics.TOP | Graphics.LEFT); // DRAW RIGHT FRAME
			}
		}

		if (scrollY < 24) {
			for (int i = 0; i < 12; ++i) {
				int posX = 45 + (45 * i) - scrollX;
				if (posX < -90)
					continue;
				if (posX > 240)
					break;
				// Skips any tile that overlaps world x 273..357, leaving an opening where the goal
				// images are drawn at x 273.
				if (posX + 45 <= 273 - scrollX || posX >= 357 - scrollX) {
					byte tile = tileIndex[i % 6];
					g.drawImage(horizontalTiles[tile], posX, 0 - scrollY, Graphics.TOP | Graphics.LEFT); // DRAW TOP FRAME
					if (flickering)
						g.drawImage(horizontalTiles[6], posX, 0 - scrollY, Graphics.TOP | Graphics.LEFT); // DRAW TOP FRAME
				}
			}
		} else if (scrollY > 472) {
			// 472 + 320 = 792, so the bottom tiles appear only once the view nears the bottom of
			// the 768-high frame.
			int scry = scrollY - 472;
			for (int i = 0; i < 12; ++i) {
				int posX = 45 + (45 * i) - scrollX;
				if (posX < -90)
					continue;
				if (posX > 240)
					break;
				if (posX + 45 <= 273 - scrollX || posX >= 357 - scrollX) {
					byte tile = tileIndex[i % 6];
					g.drawImage(horizontalTiles[tile], posX, 320 - scry, Graphics.TOP | Graphics.LEFT); // DRAW BOTTOM FRAME
					if (flickering)
						g.drawImage(horizontalTiles[6], posX, 320 - scry, Graphics.TOP | Graphics.LEFT); // DRAW BOTTOM FRAME
				}
			}
		}
		// The timer drops once per call, so flickerTimer 5 gives six calls with the overlay before
		// it is cleared.
		if (flickering) {
			--flickerTimer;
			if (flickerTimer < 0) {
				flickering = false;
			}
		}
	}

	/**
	 * Advances slot 0 by one with wraparound, then sets slot i to (slot 0 + i) mod 6. Adjacent
	 * tiles therefore show consecutive frames, and the whole pattern moves one step each call.
	 */
	public void advanceAnimation() {
		++tileIndex[0];
		tileIndex[0] = tileIndex[0] >= 6 ? 0 : tileIndex[0];
		for (int i = 0; i < 8; ++i) {
			int id = tileIndex[0] + i;
			id = id >= 6 ? id - 6 : id;
			tileIndex[i] = (byte) id;
		}
		flickering = true;
		flickerTimer = 5;
	}

	public void drawBottomGoal(Graphics g) {
		g.setClip(0, 0, 240, 320);
		// Sits just below the frame's bottom edge at y 768, matching the shadow drawn in drawFrame
		// at y 757.
		g.drawImage(bottomGoal, 273 - scrollX, 763 + 4 + 0 - scrollY, Graphics.TOP | Graphics.LEFT); // DRAW bottom goal
	}

	public void drawTopGoal(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(topGoal, 273 - scrollX, 0 + 4 - scrollY, Graphics.TOP | Graphics.LEFT); // DRAW top goal
	}
}
