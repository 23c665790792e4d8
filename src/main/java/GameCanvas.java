/*
 * Runs a football match game and its menu on one full-screen canvas. `state` chooses what `paint`
 * draws: 1 is the match with its HUD, 2 is the menu, and 20 is a panel chosen by `subState`. Each
 * call to `loadStateResources` does one loading step picked by `screen.progress` and adds 10 to
 * it; the step at 90 starts the game thread. That thread calls `updateFrame` and `repaint` every
 * 50 ms while `running` is set. Key callbacks set held flags that `updateFrame` passes to
 * `MatchController`, and `setState` moves the game to the panel state 20.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable, GameData {
	/**
	 * Number of paints between blink decisions; with 3 the counter runs 3, 2, 1, 0, -1, so the
	 * caption toggles on every fifth paint.
	 */
	private int blinkPeriod = 3;
	private int blinkCounter;
	private boolean blinkOn;
	public SoundPlayer sound;
	Midlet midlet;
	MenuScreen screen;
	ResourceLoader loader;
	TiledBackground pitch;
	Thread gameThread;
	TextBox scoreFont;
	TextBox clockFont;
	TextBox textFont;
	MatchController match;
	/**
	 * While true, `updateClock` stops advancing the match clock but keeps its once-per-second
	 * housekeeping.
	 */
	public boolean paused = false;
	/**
	 * Set by sub-state 10 at half time so the 45-minute check cannot fire a second time.
	 */
	public boolean timerStopped;
	public Image arrowsImage;
	public Image circleYellowImage;
	public Image circleRedImage;
	public int reserved;
	public boolean fixedStrength;
	public boolean ballHeld;
	public boolean flagA;
	public boolean flagB;
	private long startTime;
	/**
	 * 1 is the match, 2 is the menu and 20 is a panel selected by `subState`.
	 */
	public int state;
	public boolean running;
	private long lastFrameTime;
	private long lastClockTick;
	public long now;
	private boolean upKeyHeld;
	private boolean leftKeyHeld;
	private boolean rightKeyHeld;
	private boolean downKeyHeld;
	/**
	 * The `*Held` flags are what the match sees; they come from game actions or are latched from
	 * the numeric `*KeyHeld` flags in `updateFrame`.
	 */
	private boolean upHeld;
	private boolean leftHeld;
	private boolean downHeld;
	private boolean rightHeld;
	private boolean fireKeyHeld;
	private boolean fireHeld;
	/**
	 * While true, the badge band is drawn and `updateFrame` does not advance the match.
	 */
	private boolean overlayShown;
	private int kitIndex;
	private int leftBadgeY;
	private int rightBadgeY;
	private int centerBadgeY;
	public int matchNumber;
	private Image leftBadgeImage;
	private Image rightBadgeImage;
	private Image centerBadgeImage;
	public int scoreA;
	public int scoreB;
	private String clockText;
	private int seconds;
	private int minutes;
	private Image iconImage;
	private int iconX;
	private int iconY;
	/**
	 * Index into `captionImages`; 15 means no caption is shown.
	 */
	public byte phase;
	public int totalScore;
	private int subState;
	private Image[] captionImages;
	private long phaseStart;
	private long lastAnimTick;
	private Image lifeFullImage;
	private Image lifeEmptyImage;
	private boolean[] livesLost;
	private int lives;
	private int matchScore;
	private boolean upLeftKeyHeld;
	private boolean upRightKeyHeld;
	private boolean downLeftKeyHeld;
	private boolean downRightKeyHeld;
	/**
	 * Records that `hideNotify` stopped a running game, so `showNotify` only resumes in that case.
	 */
	private boolean resumeOnShow = false;
	public boolean started = false;
	public boolean loaded = false;

	public GameCanvas(Midlet midlet) {
		this.midlet = midlet;
		this.screen = new MenuScreen(this);
		this.loader = new ResourceLoader(midlet);
		this.sound = new SoundPlayer();
		this.totalScore = 0;

		this.setFullScreenMode(true);

		this.state = 2;
		this.screen.setState(13);

		Display.getDisplay(midlet).setCurrent(this);
	}

	/**
	 * The loop ends as soon as `running` goes false, whether from `hideNotify`, the key code -7,
	 * or a panel being closed.
	 */
	public void run() {
		while (this.running) {
			this.updateFrame();
			this.repaint();
			this.loader.sleep(50);
		}
	}

	public void updateFrame() {
		this.now = System.currentTimeMillis();

		if (this.overlayShown) {
			// The overlay closes only when fire is held and more than 3000 ms have passed since
			// `startTime`.
			if (this.fireHeld && this.now - this.startTime > 3000L) {
				this.overlayShown = false;
			}

			// Keeping `lastFrameTime` current means the first once-per-second step after the
			// overlay waits a full second.
			this.lastFrameTime = this.now;

			// Camera coordinates carry 8 fraction bits, so `>> 8` drops them; for example, cameraX
			// 2560 gives 10 and a scroll of 55.
			this.pitch.setScroll(45 + (this.match.cameraX >> 8), 48 + (this.match.cameraY >> 8));
			return;
		}
		//
		// check key states
		//

		if (this.upKeyHeld || this.upHeld) {
			// Only the first matching branch runs, so an already latched or straight direction
			// wins over the diagonals. A diagonal key latches two flags, and they stay set until
			// `keyReleased` or `clearKeys` clears them.
			this.upHeld = true;
		} else if (this.downKeyHeld || this.downHeld) {
			this.downHeld = true;
		} else if (this.leftKeyHeld || this.leftHeld) {
			this.leftHeld = true;
		} else if (this.rightKeyHeld || this.rightHeld) {
			this.rightHeld = true;
		} else if (this.upLeftKeyHeld) {
			this.upHeld = true;
			this.leftHeld = true;
		} else if (this.upRightKeyHeld) {
			this.upHeld = true;
			this.rightHeld = true;
		} else if (this.downLeftKeyHeld) {
			this.downHeld = true;
			this.leftHeld = true;
		} else if (this.downRightKeyHeld) {
			this.downHeld = true;
			this.rightHeld = true;
		}
		// A false result from the match clears `fireHeld`, so fire must be pressed again before it
		// is passed as true.
		if (!this.match.updateFrame(this.leftHeld, this.rightHeld, this.upHeld, this.downHeld, this.fireHeld, true)) {
			this.fireHeld = false;
		}

		this.pitch.setScroll(45 + (this.match.cameraX >> 8), 48 + (this.match.cameraY >> 8));
		this.updateClock();
	}

	public void paint(Graphics g) {
		switch (this.state) {
			case 1:
				pitch.renderAll(g);
				this.match.drawScene(g);
				// Phase 15 means no caption. Other phases below the array length blink their
				// caption centred over the scene.
				if (this.phase != 15) {
					g.setClip(0, 0, 240, 320);

					if (this.phase < this.captionImages.length) {
						if (this.blinkOn) {
							// The shift binds looser than the minus, so this computes (240 -
							// width) / 2; a width of 100 gives x = 70.
							g.drawImage(this.captionImages[this.phase], 240 - this.captionImages[this.phase].getWidth() >> 1, 320 - this.captionImages[this.phase].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
						}

						// The test uses the value before the decrement, so the toggle happens when
						// the counter reads -1, and it is then reset to `blinkPeriod`.
						if (this.blinkCounter-- < 0) {
							this.blinkCounter = this.blinkPeriod;
							this.blinkOn = !this.blinkOn;
						}
					}
				}

				//
				// HUD
				//

				g.setClip(0, 0, 240, 320);
				g.drawImage(this.iconImage, this.iconX, this.iconY, Graphics.TOP | Graphics.LEFT);
				// Shows the score as "A:B", for example "2:1".
				this.scoreFont.drawString(g, 5, 5, String.valueOf(new StringBuffer(Integer.toString(this.scoreA)).append(":").append(Integer.toString(this.scoreB))), 0);
				this.clockFont.drawString(g, 200, 5, this.clockText, 0);

				// The badge band: an outer fill over rows 180 to 211 and an inner fill 30 pixels
				// high starting at 181, which the badge y values are computed against.
				if (this.overlayShown) {
					g.setClip(0, 0, 240, 320);
					g.setColor(8683463);
					g.fillRect(0, 180, 240, 32);
					g.setColor(1710247);
					g.fillRect(0, 181, 240, 30);
					g.drawImage(this.leftBadgeImage, 0, this.leftBadgeY, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.rightBadgeImage, 240 - this.rightBadgeImage.getWidth(), this.rightBadgeY, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.centerBadgeImage, 240 - this.centerBadgeImage.getWidth() >> 1, this.centerBadgeY, Graphics.TOP | Graphics.LEFT);
				}

				g.drawImage(this.screen.logo, 213, 315, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				this.screen.paint(g);
				break;
			// Panels for the end of a match, the end of the cup and half time, drawn by
			// `subState`.
			case 20:
				this.paintOverlay(g);
		}
	}

	/**
	 * Checks both the game action and the raw key code, so a key that maps to both has its flags
	 * cleared either way.
	 */
	protected synchronized void keyReleased(int keyCode) {
		switch (this.getGameAction(keyCode)) {
			case Canvas.UP:
				this.upKeyHeld = false;
				this.upHeld = false;
				break;
			case Canvas.LEFT:
				this.leftKeyHeld = false;
				this.leftHeld = false;
				break;
			case Canvas.RIGHT:
				this.rightKeyHeld = false;
				this.rightHeld = false;
				break;
			case Canvas.DOWN:
				this.downKeyHeld = false;
				this.downHeld = false;
				break;
			case Canvas.FIRE:
				this.fireKeyHeld = false;
				this.fireHeld = false;
		}

		// Releasing a diagonal key clears both direction latches it set and its own flag;
		// releasing a straight numeric key clears only its `*KeyHeld` flag, and the latch stays
		// until the game action is released.
		switch (keyCode) {
			default:
				break;
			case Canvas.KEY_NUM1:
				this.leftHeld = false;
				this.upHeld = false;
				this.upLeftKeyHeld = false;
				break;
			case Canvas.KEY_NUM2:
				this.upKeyHeld = false;
				break;
			case Canvas.KEY_NUM3:
				this.rightHeld = false;
				this.upHeld = false;
				this.upRightKeyHeld = false;
				break;
			case Canvas.KEY_NUM4:
				this.leftKeyHeld = false;
				break;
			case Canvas.KEY_NUM6:
				this.rightKeyHeld = false;
				break;
			case Canvas.KEY_NUM7:
				this.leftHeld = false;
				this.downHeld = false;
				this.downLeftKeyHeld = false;
				break;
			case Canvas.KEY_NUM8:
				this.downKeyHeld = false;
				break;
			case Canvas.KEY_NUM9:
				this.rightHeld = false;
				this.downHeld = false;
				this.downRightKeyHeld = false;
		}

	}

	protected synchronized void keyPressed(int keyCode) {
		// Key code -7 is kept out of the game-action mapping and handled only by the state switch
		// below.
		if (keyCode != -7) {
			switch (this.getGameAction(keyCode)) {
				case Canvas.UP:
					this.upHeld = true;
					break;
				case Canvas.LEFT:
					this.leftHeld = true;
					break;
				case Canvas.RIGHT:
					this.rightHeld = true;
					break;
				case Canvas.DOWN:
					this.downHeld = true;
					break;
				case Canvas.FIRE:
					this.fireHeld = true;
			}
		}

		switch (keyCode) {
			default:
				break;
			case Canvas.KEY_NUM1:
				this.upLeftKeyHeld = true;
				break;
			case Canvas.KEY_NUM2:
				this.upKeyHeld = true;
				break;
			case Canvas.KEY_NUM3:
				this.upRightKeyHeld = true;
				break;
			case Canvas.KEY_NUM4:
				this.leftKeyHeld = true;
				break;
			case Canvas.KEY_NUM6:
				this.rightKeyHeld = true;
				break;
			case Canvas.KEY_NUM7:
				this.downLeftKeyHeld = true;
				break;
			case Canvas.KEY_NUM8:
				this.downKeyHeld = true;
				break;
			case Canvas.KEY_NUM9:
				this.downRightKeyHeld = true;
		}

		switch (this.state) {
			case 1:
				// Key code -7 during a match stops the frame loop and shows menu state 8.
				if (keyCode == -7) {
					this.running = false;
					this.state = 2;
					this.screen.state = 8;
					this.repaint();
				}
				break;
			case 2:
				// Game actions are turned into numeric key codes (UP to 2, LEFT to 4, RIGHT to 6,
				// DOWN to 8, FIRE to 5), so the menu only has to handle digits.
				if (keyCode != -7) {
					switch (this.getGameAction(keyCode)) {
						case Canvas.UP:
							keyCode = Canvas.KEY_NUM2;
							break;
						case Canvas.LEFT:
							keyCode = Canvas.KEY_NUM4;
							break;
						case Canvas.RIGHT:
							keyCode = Canvas.KEY_NUM6;
							break;
						case Canvas.DOWN:
							keyCode = Canvas.KEY_NUM8;
							break;
						case Canvas.FIRE:
							keyCode = Canvas.KEY_NUM5;
					}
				}

				this.screen.keyPressed(keyCode);
				this.repaint();
				break;
			case 20:
				// Each panel closes on key code -7, fire, or key 5; other keys are ignored and
				// only cleared.
				switch (this.subState) {
					case 5:
						if (keyCode == -7 || this.fireHeld || keyCode == Canvas.KEY_NUM5) {
							this.running = false; // pause
							this.onLeaveMatch();
							this.state = 2;
							this.screen.pendingRedraw = true;
							this.screen.setState(9);
							this.repaint();
						}
						break;
					case 8:
						if (keyCode == -7 || this.fireHeld || keyCode == Canvas.KEY_NUM5) {
							this.setState(12);
						}
						break;
					case 6:
						if (keyCode == -7 || this.fireHeld || keyCode == Canvas.KEY_NUM5) {
							// A won match moves on to the next opponent, or to the cup-complete
							// panel after the third match.
							this.nextMatch();
						}
						break;
					case 9:
						if (keyCode == -7 || this.fireHeld || keyCode == Canvas.KEY_NUM5) {
							this.running = false; // pause
							// A lost match resets the running cup total before returning to the
							// menu.
							this.totalScore = 0;
							this.onLeaveMatch();
							this.state = 2;
							this.screen.pendingRedraw = false;
							this.screen.setState(9);
							this.repaint();
						}
						break;
					case 10:
						if (keyCode == -7 || this.fireHeld || keyCode == Canvas.KEY_NUM5) {
							// Half time rebuilds the match and goes back to state 1 without
							// restarting the thread.
							this.loadMatch(false);
							this.state = 1;
						}
						break;
					case 7:
						if (keyCode == -7 || this.fireHeld || keyCode == Canvas.KEY_NUM5) {
							this.running = false;
							this.onLeaveMatch();
							this.state = 2;
							this.screen.pendingRedraw = false;
							this.screen.setState(9);
							this.repaint();
						}
				}
				// Clears every key flag so the press that closed a panel does not carry into the
				// next screen.
				this.clearKeys();
		}
	}

	public void onLeaveMatch() {

	}

	/**
	 * Drops the large references first so the two `gc` calls, 100 ms apart, can reclaim them.
	 */
	public void release() {
		this.pitch.release();
		this.pitch = null;
		this.gameThread = null;
		this.textFont = null;
		this.leftBadgeImage = null;
		this.rightBadgeImage = null;
		this.centerBadgeImage = null;
		this.match = null;
		Runtime runtime = Runtime.getRuntime();
		runtime.gc();
		this.loader.sleep(100);
		runtime.gc();
	}

	/**
	 * Each call does one loading step keyed by `screen.progress` and adds 10 to it, so steps run
	 * in order from 10 to 90; any other value does nothing.
	 */
	public void loadStateResources() {
		this.clearKeys();

		if (this.screen.progress == 10) {
			this.pitch = new TiledBackground(45, 48, 6, 6);
			this.pitch.initialize(this.loader.loadImage("trawa.png"), 270, 360, 4, 4, 14, 17);
			this.screen.addProgress(10);
		} else if (this.screen.progress == 20) {
			// Slots 0 to 5 hold the numbered board images and slot 6 holds the straight piece.
			Image[] leftBoards = new Image[7];
			Image[] rightBoards = new Image[7];
			Image[] topBoards = new Image[7];

			for (int index = 0; index < 6; ++index) {
				leftBoards[index] = this.loader.loadImage("bandy/" + Integer.toString(index) + "_l.png");
				rightBoards[index] = this.loader.loadImage("bandy/" + Integer.toString(index) + "_r.png");
				topBoards[index] = this.loader.loadImage("bandy/" + Integer.toString(index) + "_t.png");
			}

			leftBoards[6] = this.loader.loadImage("bandy/v.png");
			rightBoards[6] = this.loader.loadImage("bandy/v.png");
			topBoards[6] = this.loader.loadImage("bandy/h.png");
			this.pitch.setImages(this.loader.loadImage("bramka_up.png"), this.loader.loadImage("bramka_down.png"), this.loader.loadImage("bramka_down_cien.png"), leftBoards, rightBoards, topBoards);
			this.screen.addProgress(10);
		} else if (this.screen.progress == 30) {
			this.kitIndex = 0;
			this.matchNumber = 1;
			// The first match opens with the badge overlay and the first opponent's image.
			this.overlayShown = true;
			this.leftBadgeImage = this.loader.loadImage("l.png");
			this.rightBadgeImage = this.loader.loadImage("l_" + Integer.toString(this.kitIndex) + ".png");
			this.centerBadgeImage = this.loader.loadImage("vs.png");
			// Centres each badge in the 30-pixel band starting at y 181; an image 20 high gives y
			// = 186.
			this.leftBadgeY = 181 + (30 - this.leftBadgeImage.getHeight() >> 1);
			this.rightBadgeY = 181 + (30 - this.rightBadgeImage.getHeight() >> 1);
			this.centerBadgeY = 181 + (30 - this.centerBadgeImage.getHeight() >> 1);
			this.screen.addProgress(10);
		} else if (this.screen.progress == 40) {
			this.scoreFont = new TextBox(digitCodes, digitWidthsLarge, (byte) 10, this.loader.loadImage("digitsBig.png"));
			this.clockFont = new TextBox(digitCodes, digitWidthsSmall, (byte) 9, this.loader.loadImage("digitsSmall.png"));
			Image fontImage = this.loader.loadImage("fontBig.png");
			this.textFont = new TextBox(16, 32, 208, 256, 0, 0, 0, 0, 0);
			this.textFont.setFont(glyphCodes, glyphWidthsLarge, (byte) 10, fontImage);
			this.textFont.setSpacing(64);
			this.textFont.layout();
			this.screen.addProgress(10);
		} else if (this.screen.progress == 50) {
			this.iconImage = this.loader.loadImage("ig.png");
			// Centred horizontally: an image 40 wide gives x = 100.
			this.iconX = 240 - this.iconImage.getWidth() >> 1;
			this.iconY = 4;
			this.screen.addProgress(10);
		} else if (this.screen.progress == 60) {
			this.captionImages = new Image[3];
			this.captionImages[0] = this.loader.loadImage("t_goal.png");
			this.captionImages[1] = this.loader.loadImage("t_foul.png");
			this.captionImages[2] = this.loader.loadImage("t_penalty.png");
			// Starts with no caption.
			this.phase = 15;
			this.screen.addProgress(10);
		} else if (this.screen.progress == 70) {
			this.scoreA = 0;
			this.scoreB = 0;
			this.minutes = 0;
			this.seconds = 0;
			this.clockText = "00:00";
			this.timerStopped = false;
			this.screen.addProgress(10);
		} else if (this.screen.progress == 80) {
			this.arrowsImage = this.loader.loadImage("strzalki.png");
			this.circleYellowImage = this.loader.loadImage("circle_mark_y.png");
			this.circleRedImage = this.loader.loadImage("circle_mark_r.png");
			// The match must exist before `startGame`, because `updateFrame` reads `match` on
			// every frame.
			this.loadMatch(false);
			this.screen.addProgress(10);
		} else if (this.screen.progress == 90) {
			this.startGame();
			// Aligns the pitch animation timer with the game start so its first advance comes 3 s
			// later.
			this.lastAnimTick = this.startTime;
			this.screen.addProgress(10);
		}

	}

	/**
	 * Losing the screen stops the loop and sends a match in progress back to menu state 8.
	 */
	protected void hideNotify() {
		if (this.running) {
			this.running = false;
			this.resumeOnShow = true;
		}

		if (this.state == 1) {
			this.state = 2;
			this.screen.state = 8;
			this.repaint();
		}
	}

	protected void showNotify() {
		if (this.resumeOnShow) {
			this.running = true;
			this.resumeOnShow = false;
			this.repaint();
		}
	}

	/**
	 * Two timers run here: a once-per-second step for captions and pitch animation, and the match
	 * clock, which does not run while `paused` is set.
	 */
	private void updateClock() {
		if (this.now - this.lastFrameTime > 1000L) {
			this.lastFrameTime = this.now;
			// A caption is cleared once more than 2000 ms have passed since `setPhase`.
			if (this.phase != 15 && this.now - this.phaseStart > 2000L) {
				this.setPhase((byte) 15);
			}

			if (this.now - this.lastAnimTick > 3000L) {
				this.pitch.advanceAnimation();
				this.lastAnimTick = this.now;
			}
		}

		if (this.paused) {
			return;
		}

		// A game second needs more than 55 ms since the last tick, so with frames 50 ms apart at
		// least two frames pass for each game second.
		if (this.now - this.lastClockTick > 55L) {
			this.lastClockTick = this.now;
			++this.seconds;
			if (this.seconds > 59) {
				++this.minutes;
				this.seconds = 0;
			}

			// Both parts are padded to two digits, so 5 minutes and 7 seconds gives "05:07".
			if (this.minutes < 10) {
				this.clockText = "0" + Integer.toString(this.minutes);
			} else {
				this.clockText = Integer.toString(this.minutes);
			}

			this.clockText = this.clockText + ":";
			if (this.seconds < 10) {
				this.clockText = this.clockText + "0" + Integer.toString(this.seconds);
			} else {
				this.clockText = this.clockText + Integer.toString(this.seconds);
			}

			// Reaching 45:01 sets the clock back to 45:00, blows the whistle, pauses, and opens
			// the half-time sub-state.
			if (!this.timerStopped && 45 == this.minutes && 0 < this.seconds) {
				this.sound.play(2);
				this.paused = true;
				this.minutes = 45;
				this.seconds = 0;
				this.setState(10);
			} else if (90 == this.minutes && 0 < this.seconds) {
				this.sound.play(2);
				this.paused = true;
				this.minutes = 90;
				this.seconds = 0;
				if (this.scoreA > this.scoreB) {
					this.setState(6);
				} else {
					this.setState(9);
				}
			}
		}

	}

	public void setPhase(byte phase) {
		this.phase = phase;
		// Restarting the blink makes the new caption visible at once, and `phaseStart` starts its
		// 2-second lifetime.
		this.phaseStart = this.now;
		this.blinkOn = true;
		this.blinkCounter = this.blinkPeriod;

		switch (phase) {
			case 0:
				this.sound.play(3);
		}

	}

	private void nextMatch() {
		++this.kitIndex;
		// The opponent index cycles 0, 1, 2, 0.
		this.kitIndex = this.kitIndex > 2 ? 0 : this.kitIndex;
		this.overlayShown = true;
		this.rightBadgeImage = this.loader.loadImage("l_" + Integer.toString(this.kitIndex) + ".png");
		// Places the badge's bottom edge at y 212 instead of centring it as the first load does.
		this.rightBadgeY = 212 - this.rightBadgeImage.getHeight();
		++this.matchNumber;
		this.loadMatch(false);
		this.timerStopped = false;
		this.state = 1;
		this.startTime = System.currentTimeMillis();
		this.clockText = "00:00";
		this.minutes = 0;
		this.seconds = 0;
		this.scoreA = 0;
		this.scoreB = 0;

		// `matchNumber` starts at 1, so reaching 4 means three matches were won and the
		// cup-complete panel replaces the match.
		if (this.matchNumber > 3) {
			this.setState(7);
		}

	}

	public void startGame() {
		// `running` must be true before the thread starts, or `run` would exit at once.
		this.running = true;
		this.startTime = System.currentTimeMillis();
		this.gameThread = new Thread(this);
		this.paused = false;
		this.gameThread.start();
	}

	public void paintOverlay(Graphics g) {
		switch (this.subState) {
			case 5:
			case 8:
				this.drawPanel(g);
				g.setClip(0, 0, 240, 320);

				for (int i = 0; i < this.lives; ++i) {
					if (this.livesLost[i]) {
						g.drawImage(this.lifeFullImage, 193 + i * (this.lifeEmptyImage.getWidth() + 3), 8, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(this.lifeEmptyImage, 193 + i * (this.lifeEmptyImage.getWidth() + 3), 8, Graphics.TOP | Graphics.LEFT);
					}
				}

				this.scoreFont.drawString(g, 5, 5, Integer.toString(this.matchScore), 0);
				break;
			case 6:
			case 7:
			case 9:
				this.drawPanel(g);
				break;
			// Half-time band: both badges with the score centred between them at the centre
			// badge's y.
			case 10:
				g.setClip(0, 0, 240, 320);
				g.setColor(8683463);
				g.fillRect(0, 180, 240, 32);
				g.setColor(1710247);
				g.fillRect(0, 181, 240, 30);
				g.drawImage(this.screen.logo, 213, 315, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.leftBadgeImage, 0, this.leftBadgeY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.rightBadgeImage, 240 - this.rightBadgeImage.getWidth(), this.rightBadgeY, Graphics.TOP | Graphics.LEFT);
				this.scoreFont.drawString(g, 240 - this.scoreFont.stringWidth(Integer.toString(this.scoreA) + ":" + Integer.toString(this.scoreB)) >> 1, this.centerBadgeY, String.valueOf(new StringBuffer(Integer.toString(this.scoreA)).append(":").append(Integer.toString(this.scoreB))), 0);
				break;
			case 12:
				this.screen.drawDialog(g, 30, 80, 180, 45);
		}

	}

	/**
	 * Stores the sub-state, prepares its text and music, and always switches to state 20.
	 */
	public void setState(int newSubState) {
		this.subState = newSubState;

		switch (this.subState) {
			case 6:
				// Points are 3000 + 500 per goal scored - 300 per goal conceded, floored at 0; 2:1
				// gives 3700, and 0:11 gives 0.
				int points = 3000;
				points += this.scoreA * 500;
				points += -300 * this.scoreB;
				if (points < 0) {
					points = 0;
				}

				this.matchScore = points;
				this.totalScore += this.matchScore;
				this.textFont.setText(new StringBuffer("DAS MATCH IST ABGESCHLOSSEN! # #DEINE PUNKTE: ").append(Integer.toString(this.matchScore)).append(" #").append("PUNKTE INSGESAMT:").append(" ").append(Integer.toString(this.totalScore)).toString(), 0, 1, 1);
				// A loop count of -1 repeats the result music until another track stops it.
				this.sound.playLooped(6, this.sound.loopForever);
				break;
			case 7:
				this.textFont.setText("DER D-11-B CUP IST ABGESCHLOSSEN! # #", 0, 1, 1);
				this.sound.playLooped(6, this.sound.loopForever);
				break;
			case 9:
				this.textFont.setText("DAS MATCH IST VERLOREN! # #PUNKTE INSGESAMT: " + this.totalScore, 0, 1, 1);
				this.sound.playLooped(5, this.sound.loopForever);
				break;
			case 10:
				this.timerStopped = true;
				break;
			case 12:
				this.screen.showRetryDialog();
		}

		this.state = 20;
	}

	/**
	 * Draws the panel over the same rectangle given to `textFont` when it was created, then the
	 * text inside it.
	 */
	private void drawPanel(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(4676382);
		g.fillRoundRect(16, 32, 208, 256, 20, 20);
		g.setColor(16777215);
		g.drawRoundRect(16, 32, 208, 256, 20, 20);
		this.textFont.paint(g);
	}

	private void loadMatch(boolean reversed) {
		// The kit image is chosen by `kitIndex`, so each opponent's players get their own image.
		this.match = new MatchController(this, reversed, true, 11, 540, 720, 45, 48, 232, 318, 240, 320, this.loader.loadImage("pilka.png"), this.loader.loadImage("p.png"), this.loader.loadImage("p" + Integer.toString(this.kitIndex) + ".png"), this.loader.loadImage("b1f.png"), this.loader.loadImage("b2f.png"), this.loader.loadImage("x.png"), this.loader.loadImage("sedzia.png"));
	}

	public void clearKeys() {
		this.leftKeyHeld = false;
		this.leftHeld = false;
		this.rightKeyHeld = false;
		this.rightHeld = false;
		this.upKeyHeld = false;
		this.upHeld = false;
		this.downKeyHeld = false;
		this.downHeld = false;
		this.fireKeyHeld = false;
		this.fireHeld = false;
		this.upLeftKeyHeld = false;
		this.upRightKeyHeld = false;
		this.downLeftKeyHeld = false;
		this.downRightKeyHeld = false;
	}

	public void onStoppage() {

	}
}
