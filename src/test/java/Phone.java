import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the Midlet on MicroEmulator without a display (record store in memory) and plays it the way a
// player does: through the canvas' keys, its frame loop and its paint.
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -7;
	// colours of the placeholder art
	static final int MENU_ITEM = 0x465A1E, MENU_ITEM_SELECTED = 0xC8A000, TEXT = 0xFFFFFF;

	final Midlet midlet;
	final GameCanvas canvas;

	Phone() {
		// The 240 x 320 device matches the size of the images that shot() paints.
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Midlet"});
		// The canvas field is set some time after the MIDlet becomes current, so both conditions
		// are waited for.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Midlet && ((Midlet) MIDletBridge.getCurrentMIDlet()).canvas != null);
		midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
	}

	// takes the step until the condition holds, for twenty seconds at the most
	static void until(BooleanSupplier condition, Runnable step) {
		// The deadline is checked only between steps, so a step running when it passes still
		// finishes.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			step.run();
		}
	}

	static void waitFor(BooleanSupplier condition) {
		until(condition, () -> sleep(10));
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	void press(int key) {
		canvas.keyPressed(key);
		// Press and release come in one call, with no frame between them.
		canvas.keyReleased(key);
	}

	// presses the key until the condition holds: a menu takes keys only once it has scrolled in
	void pressUntil(int key, BooleanSupplier condition) {
		until(condition, () -> {
			press(key);
			sleep(100);
		});
	}

	// answers the music question and waits for the main menu
	Phone toMenu(boolean music) {
		waitFor(() -> canvas.screen.state == 14);
		if (!music) {
			press(RIGHT);
		}
		press(FIRE);
		pressUntil(FIRE, () -> canvas.screen.state != 15);
		waitFor(() -> canvas.screen.state == 9 && rgb(shot(), 0, 185 + 4 * 20) == MENU_ITEM);
		return this;
	}

	// the main menu's entry at index, counted from 0
	void choose(int index, BooleanSupplier opened) {
		// Five UPs reach entry 0 from any entry, since UP stops at the top.
		for (int i = 0; i < 5; i++) {
			press(UP);
		}
		for (int i = 0; i < index; i++) {
			press(DOWN);
		}
		pressUntil(FIRE, opened);
	}

	Image shot() {
		Image image = Image.createImage(240, 320);
		canvas.paint(image.getGraphics());
		return image;
	}

	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte.
		return pixel[0] & 0xFFFFFF;
	}

	// how many pixels of the row have the colour
	static int count(Image image, int y, int colour) {
		return count(image, y, colour, 0, 240);
	}

	// how many pixels of the row between from and to have the colour
	static int count(Image image, int y, int colour, int from, int to) {
		int n = 0;
		for (int x = from; x < to; x++) {
			if (rgb(image, x, y) == colour) {
				n++;
			}
		}
		return n;
	}

	// the width that GameData gives a text in a font
	static int width(String text, int[] codes, int[] widths) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			// A character missing from codes adds nothing, and a code listed twice adds twice.
			for (int j = 0; j < codes.length; j++) {
				if (codes[j] == text.charAt(i)) {
					width += widths[j];
				}
			}
		}
		return width;
	}

	// a private field, read for an assertion or set where the game takes minutes to get there
	static Field field(Class<?> owner, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	String clock() {
		try {
			return (String) field(GameCanvas.class, "clockText").get(canvas);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	void setClock(int minutes, int seconds) {
		try {
			field(GameCanvas.class, "minutes").setInt(canvas, minutes);
			field(GameCanvas.class, "seconds").setInt(canvas, seconds);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	// starts a match from the main menu; from then on the test runs its frame loop
	void startMatch() throws InterruptedException {
		choose(0, () -> canvas.state == 1);
		waitFor(() -> canvas.running);
		// Stopping and joining the game thread leaves updateFrame to the test alone, so no two
		// threads advance the match.
		canvas.running = false;
		canvas.gameThread.join();
	}

	// the frame loop of GameCanvas.run, until the condition holds
	void playUntil(BooleanSupplier condition) {
		until(condition, () -> {
			canvas.updateFrame();
			sleep(50);
		});
	}

	void play(int millis) {
		long end = System.currentTimeMillis() + millis;
		playUntil(() -> System.currentTimeMillis() > end);
	}

	// holds fire until the kick-off is taken; the first needs the team badges shown for three seconds
	void kickOff() {
		canvas.keyPressed(FIRE);
		playUntil(() -> canvas.match.state == 2);
		canvas.keyReleased(FIRE);
	}

	// lets go of the ball and puts it, still, at the place (1/256 pixel)
	private void freeBall(int x, int y) {
		MatchController match = canvas.match;
		for (int i = 0; i < match.playerCount; i++) {
			match.teamA[i].hasBall = false;
			match.teamB[i].hasBall = false;
		}
		match.activeIndex = -1;
		match.velX = 0;
		match.velY = 0;
		match.ballX = x;
		match.ballY = y;
	}

	// the ball over a goal line between the posts: the lower goal is team B's
	void ballOverGoalLine(boolean lowerGoal) {
		MatchController match = canvas.match;
		// pitchWidth << 7 is half the width in 1/256 pixel (540 gives 69120, which is 270 pixels);
		// + binds before <<, so the ball lies 4 pixels past the line.
		freeBall(match.pitchWidth << 7, lowerGoal ? match.pitchHeight + 4 << 8 : -4 << 8);
		playUntil(() -> match.state == 26);
	}

	// a midfielder of team B slides into one of team A beside the ball until the referee calls a foul
	void foulOnTeamA(int ballX, int ballY) {
		MatchController match = canvas.match;
		Enemy victim = match.teamA[5];
		Enemy tackler = match.teamB[5];
		// A tackle is only sometimes a foul, so the scene is set up again before every frame until
		// the referee calls one.
		until(() -> match.state == 26, () -> {
			freeBall(ballX << 8, ballY << 8);
			// This is (ballX + 30) << 8, since + binds before <<.
			victim.posX = ballX + 30 << 8;
			victim.posY = ballY << 8;
			tackler.posX = victim.posX;
			// 1280 is 5 pixels above the victim.
			tackler.posY = victim.posY - 1280;
			tackler.setState(11);
			canvas.updateFrame();
		});
	}

	// holds fire for a moment: a set piece takes the kick when it is let go
	void shoot() {
		canvas.keyPressed(FIRE);
		play(200);
		canvas.keyReleased(FIRE);
		playUntil(() -> canvas.match.state == 2);
	}

	void quit() {
		canvas.running = false;
		// ENDE may already have destroyed the MIDlet.
		if (MIDletBridge.getCurrentMIDlet() == midlet) {
			midlet.destroyApp(true);
		}
	}
}
