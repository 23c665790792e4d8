import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest implements GameData {
	/**
	 * In this order the index of a label is the entry number that choose and label take.
	 */
	private static final String[] MENU = {"MATCH STARTEN", "EINSTELLUNGEN", "HIGHSCORE", "COPY-RIGHT", "ENDE"};

	private final Phone phone = new Phone();
	private final GameCanvas canvas = phone.canvas;

	@After
	public void quit() {
		phone.quit();
	}

	private static int bigText(String text) {
		return Phone.width(text, glyphCodes, glyphWidthsLarge);
	}

	private static int smallText(String text) {
		return Phone.width(text, glyphCodes, glyphWidthsSmall);
	}

	// white pixels on the row of the menu entry's label
	private int label(Image shot, int entry) {
		// Entries are 20 pixels apart from row 185, with the label 8 rows in: entry 2 is on row
		// 233.
		return Phone.count(shot, 185 + 20 * entry + 8, Phone.TEXT);
	}

	@Test
	public void splashesMusicQuestionTitleAndMainMenu() {
		Phone.waitFor(() -> canvas.screen.state == 13);
		assertEquals(0x3C3CC8, Phone.rgb(phone.shot(), 120, 160));
		Phone.waitFor(() -> canvas.screen.state == 241);
		Image second = phone.shot();
		assertEquals(0xC83C3C, Phone.rgb(second, 120, 160));
		assertEquals(0xFFFFFF, Phone.rgb(second, 5, 5));
		Phone.waitFor(() -> canvas.screen.state == 14);
		Image question = phone.shot();
		// JA and NEIN, one of them in the highlight colour, and the dialog's frame on both sides
		assertEquals(smallText("JANEIN") + 2, Phone.count(question, 129, Phone.TEXT) + Phone.count(question, 129, 0xFF3C3C));
		// More than 100 white pixels on row 84 means the dialog frame is drawn.
		assertTrue(Phone.count(question, 84, Phone.TEXT) > 100);
		// Fire with no arrow key answers yes, as toMenu(true) does.
		phone.press(Phone.FIRE);
		assertEquals(15, canvas.screen.state);
		assertEquals(0x287828, Phone.rgb(phone.shot(), 120, 160));
		phone.pressUntil(Phone.FIRE, () -> canvas.screen.state != 15);
		// The last entry's left pixel reaching the plain item colour marks the end of the menu's
		// scroll-in, after which it takes keys.
		Phone.waitFor(() -> canvas.screen.state == 9 && Phone.rgb(phone.shot(), 0, 185 + 4 * 20) == Phone.MENU_ITEM);
		Image menu = phone.shot();
		for (int i = 0; i < MENU.length; i++) {
			assertEquals(MENU[i], bigText(MENU[i]), label(menu, i));
		}
	}

	@Test
	public void mainMenuMovesTheSelectionOpensEachEntryAndEnds() {
		phone.toMenu(false);
		assertEquals(Phone.MENU_ITEM_SELECTED, Phone.rgb(phone.shot(), 0, 186));
		// Up on the first entry keeps the selection there, and six downs over five entries stop on
		// the last.
		phone.press(Phone.UP);
		assertEquals(Phone.MENU_ITEM_SELECTED, Phone.rgb(phone.shot(), 0, 186));
		for (int i = 0; i < 6; i++) {
			phone.press(Phone.DOWN);
		}
		Image bottom = phone.shot();
		assertEquals(Phone.MENU_ITEM, Phone.rgb(bottom, 0, 186));
		assertEquals(Phone.MENU_ITEM_SELECTED, Phone.rgb(bottom, 0, 186 + 4 * 20));
		// Each index matches a menu entry; 0 is left out because MatchTest starts matches.
		int[] screens = {-1, 5, 6, 4};
		String[] titles = {null, "EINSTELLUNGEN", "HIGHSCORE", "COPY-RIGHT"};
		for (int i = 1; i < screens.length; i++) {
			int screen = screens[i];
			phone.choose(i, () -> canvas.screen.state == screen);
			// The screen's title is drawn on row 105 in the large font.
			assertEquals(bigText(titles[i]), Phone.count(phone.shot(), 105, Phone.TEXT));
			phone.press(Phone.SOFT);
			assertEquals(9, canvas.screen.state);
			// Waiting for the menu to scroll in again keeps the next choose from pressing keys too
			// early.
			Phone.waitFor(() -> Phone.rgb(phone.shot(), 0, 185 + 4 * 20) == Phone.MENU_ITEM);
		}
		// ENDE destroys the midlet, so the emulator's current MIDlet is no longer this one.
		phone.choose(4, () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
	}

	@Test
	public void settingsSwitchTheMusicAndOpenTheHelp() {
		phone.toMenu(true);
		phone.choose(1, () -> canvas.screen.state == 5);
		assertEquals(bigText("MUSIK AN"), label(phone.shot(), 1));
		// Settings open on entry 0, help, so down moves to the music switch on entry 1.
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertFalse(canvas.sound.enabled);
		assertEquals(bigText("MUSIK AUS"), label(phone.shot(), 1));
		phone.press(Phone.FIRE);
		assertTrue(canvas.sound.enabled);
		assertEquals(bigText("MUSIK AN"), label(phone.shot(), 1));
		phone.press(Phone.UP);
		// Up goes back to entry 0, which opens the help.
		phone.pressUntil(Phone.FIRE, () -> canvas.screen.state == 3);
		assertEquals(bigText("HILFE"), Phone.count(phone.shot(), 105, Phone.TEXT));
		phone.press(Phone.SOFT);
		assertEquals(5, canvas.screen.state);
		phone.press(Phone.SOFT);
		assertEquals(9, canvas.screen.state);
	}

	// the pixels of the help's text box
	private int[] helpBox() {
		// 160 by 120 pixels from (40, 130), the area where the help text is drawn.
		int[] pixels = new int[160 * 120];
		phone.shot().getRGB(pixels, 0, 160, 40, 130, 160, 120);
		return pixels;
	}

	@Test
	public void helpScrollsBetweenItsEndsAndCopyrightShowsItsText() {
		phone.toMenu(false);
		phone.choose(1, () -> canvas.screen.state == 5);
		phone.pressUntil(Phone.FIRE, () -> canvas.screen.state == 3);
		Image help = phone.shot();
		// Rows 130 to 249 have no white outside columns 40 to 199, so wrapped lines stay within
		// the box.
		for (int y = 130; y < 250; y++) {
			assertEquals(0, Phone.count(help, y, Phone.TEXT) - Phone.count(help, y, Phone.TEXT, 40, 200));
		}
		int[] top = helpBox();
		phone.press(Phone.UP);
		// Up at the top leaves the same pixels because the scroll stops at 0.
		assertTrue(Arrays.equals(top, helpBox()));
		phone.press(Phone.DOWN);
		assertFalse(Arrays.equals(top, helpBox()));
		// 40 downs are enough to reach the end, and one more press changes nothing.
		for (int i = 0; i < 40; i++) {
			phone.press(Phone.DOWN);
		}
		int[] end = helpBox();
		phone.press(Phone.DOWN);
		assertTrue(Arrays.equals(end, helpBox()));
		for (int i = 0; i < 40; i++) {
			phone.press(Phone.UP);
		}
		assertTrue(Arrays.equals(top, helpBox()));
		// The first soft key leaves the help for settings, the second leaves settings for the
		// menu.
		phone.press(Phone.SOFT);
		phone.press(Phone.SOFT);
		phone.choose(3, () -> canvas.screen.state == 4);
		Image copyright = phone.shot();
		String[] lines = {"PROSIEBENSAT1 MEDIA AG", "UND SOFTGAMES.", "ENTWICKELT VON", "VIVID DESIGN."};
		for (int i = 0; i < lines.length; i++) {
			assertEquals(lines[i], bigText(lines[i]), Phone.count(copyright, 155 + 14 * i, Phone.TEXT));
		}
		phone.press(Phone.SOFT);
		assertEquals(9, canvas.screen.state);
	}

	@Test
	public void freshHighScoreTableShowsTheDefaults() {
		phone.toMenu(false);
		phone.choose(2, () -> canvas.screen.state == 6);
		Image table = phone.shot();
		for (int i = 0; i < 10; i++) {
			// Default row i reads rank, dot, space, then playerNames[i] followed directly by
			// playerRatings[i].
			String row = (i + 1) + ". " + playerNames[i] + playerRatings[i];
			assertEquals(row, smallText(row), Phone.count(table, 135 + 13 * i + 4, Phone.TEXT));
		}
	}

	@Test
	public void musicPlaysFromTheTitleUntilSwitchedOff() throws IllegalAccessException {
		// The private static array of players is read by reflection to check the state of the
		// title music.
		Player[] players = (Player[]) Phone.field(SoundPlayer.class, "players").get(null);
		phone.toMenu(true);
		assertEquals(0, canvas.sound.currentTrack);
		assertEquals(Player.STARTED, players[0].getState());
		phone.choose(1, () -> canvas.screen.state == 5);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		// Switching the music off sets currentTrack to -1 and leaves the player no longer started.
		assertEquals(-1, canvas.sound.currentTrack);
		assertNotEquals(Player.STARTED, players[0].getState());
	}
}
