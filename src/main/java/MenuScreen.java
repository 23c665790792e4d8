/*
 * Runs the screens around the game: timed splash images, a yes/no music prompt, the main and
 * settings menus, help and credits text, a high-score table with name entry, the pause prompt and
 * a progress bar that loads assets. setState prepares a screen and records its id in subState;
 * paint draws whatever state holds and keyPressed handles keys for it. Timed screens, dialogs,
 * menus and the loading bar call canvas.repaint from paint, and those repeated frames drive
 * timers, animations and loading steps. A menu choice first scrolls the items out and then calls
 * setState with the saved subState. Screens that need assets pass through state 11, where
 * updateLoading loads one step per frame and finally switches state to subState; the start-up flow
 * runs 13, 241, 14, 15 and then 9.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen implements GameData {
    GameCanvas canvas;
    ResourceLoader loader;

    /**
     * Frame countdown between menu items appearing or disappearing; with the post-decrement test
     * in drawMenu, an item changes every second frame.
     */
    private int  scrollDelay;

    private Image background;

    /**
     * paint draws nothing while this is false; setState clears it during setup and sets it again
     * once the screen is prepared.
     */
    private boolean active;
    /**
     * The screen currently drawn and handled, e.g. 9 main menu, 5 settings, 6 high scores, 11
     * loading bar.
     */
    public int state;
    /**
     * Target screen: setState stores its own argument here, and keyPressed sets it before a
     * scroll-out so drawMenu and updateLoading know where to go next.
     */
    public int subState;
    private boolean vibrateOn;

    /**
     * Index of the highlighted menu item, kept within firstItem..itemCount-1 by moveSelection.
     */
    private int selected;
    private int   itemCount;
    private int   firstItem;
    private Image[] menuImages;
    public Image  sideImage;

    /**
     * Menu texts; beginScrollIn and beginScrollOut derive labelX and labelY from them.
     */
    private String[] labels;
    private int[]    labelX;
    private int[]    labelY;
    private boolean[] labelVisible;
    /**
     * Highest item index drawMenu currently shows; -1 means no item is drawn.
     */
    private int lastItem;

    // menu animation phase: 236 ready, 237 scrolling in, 238 scrolling out, 239 idle
    private int phase;

    private TextBox bigFont;
    private TextBox smallFont;
    private TextBox smallFontHighlight;
    private Font    font;

    public int progress;

    public int imageX;
    public int imageY;
    private int imageStartY;

    private int textY;

    /**
     * Blink state of the selected dialog answer, toggled by drawDialog.
     */
    private boolean blinkOn;
    private int blinkCounter;
    /**
     * Which answer of a yes/no dialog is highlighted; it starts true and is not reset when a new
     * dialog is built.
     */
    public boolean yesSelected;
    private int yesX;
    private int noX;
    private int yesY;
    private int noY;

    public Image logo;
    public boolean pendingRedraw = false;

    private ScoreTable highScores;
    private int scoreOffset;
    private int scoreCount;
    private int visibleRows;
    private int scoreStep;
    /**
     * Visible row where a new name is being entered, or -1 when no entry is running.
     */
    private int editRow;
    /**
     * Score waiting to be entered; updateLoading fills it from canvas.totalScore after a match.
     */
    private int newScore;

    /**
     * Six-character name under edit; keyPressed draws each character from a 37-symbol alphabet of
     * letters, digits and a space.
     */
    private char[] nameChars = {'A', 'A', 'A', 'A', 'A', 'A'};
    /**
     * Position of nameChars[cursorPos] within that alphabet.
     */
    private int    charIndex;
    private int    cursorPos;

    /**
     * Time a timed screen (13, 15, 241) was entered; compared against 5000 ms in paint and 2500 ms
     * in keyPressed.
     */
    private long startTime;

    public MenuScreen(GameCanvas appl) {
        canvas = appl;
        loader = new ResourceLoader(appl.midlet);

        font = Font.getFont(Font.FACE_PROPORTIONAL,
                            Font.STYLE_BOLD,
                            Font.SIZE_SMALL);

        // Six slots bound every menu: itemCount above 6 would make beginScrollIn index past these
        // arrays.
        labelX = new int[6];
        labelY = new int[6];
        labelVisible = new boolean[6];

        yesSelected = true;
        active = false;
    }

    /**
     * Draws the screen for state; the timed screens, dialogs, loading bar and menus request
     * another repaint, so paint keeps running each frame without input.
     */
    public void paint(Graphics g) {
        if (!active)
            return;

        switch (state) {
            case 3: 
                g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
                g.drawImage(logo, 213, 315, Graphics.TOP|Graphics.LEFT);
                // The clip runs from y 98 to two pixels below the text box, since 98 + (top - 100
                // + boxHeight + 4) = top + boxHeight + 2; the side image is drawn a second time
                // when that height exceeds one image.
                g.setClip(0, 98, 240, smallFont.getTop() - 100 + smallFont.getBoxHeight() + 4);
                g.drawImage(sideImage, 0, 98, Graphics.TOP|Graphics.LEFT);
                if ((smallFont.getTop() - 100 + smallFont.getBoxHeight() + 4) > sideImage.getHeight())
                    g.drawImage(sideImage, 0, 100 + sideImage.getHeight(), Graphics.TOP|Graphics.LEFT);
                drawBackdrop(g);
                bigFont.drawString(g, (240 - bigFont.stringWidth("HILFE")) >> 1, 100, "HILFE", 0);
                // Help text is drawn as a scrolling box that the up and down keys move; the
                // credits screen below uses drawText.
                smallFont.drawScrolling(g);
                break;
            case 4: 
                g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
                g.drawImage(logo, 213, 315, Graphics.TOP|Graphics.LEFT);
                g.setClip(0, 98, 240, smallFont.getTop() - 100 + smallFont.getBoxHeight() + 4);
                g.drawImage(sideImage, 0, 98, Graphics.TOP|Graphics.LEFT);
                if ((smallFont.getTop() - 100 + smallFont.getBoxHeight() + 4) > sideImage.getHeight())
                    g.drawImage(sideImage, 0, 100 + sideImage.getHeight(), Graphics.TOP|Graphics.LEFT);
                drawBackdrop(g);
                bigFont.drawString(g, (240 - bigFont.stringWidth("COPY-RIGHT")) >> 1, 100, "COPY-RIGHT", 0);
                smallFont.drawText(g);
                break;
            case 5: 
                g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
                g.drawImage(logo, 213, 315, Graphics.TOP|Graphics.LEFT);
                drawBackdrop(g);
                bigFont.drawString(g, (240 - bigFont.stringWidth("EINSTELLUNGEN")) >> 1, 100, "EINSTELLUNGEN", 0);
                drawMenu(g);
                break;
            case 6: 
                g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
                g.drawImage(logo, 213, 315, Graphics.TOP|Graphics.LEFT);
                drawBackdrop(g);
                highScores.getCount();
                int rowGap = 4;
                // Clip height for ten rows with a 4-pixel gap: 25 + 10 + 13 * 10 = 165 pixels from
                // y 98.
                g.setClip(0, 98, 240, 25 + 10 + (9 + rowGap) * visibleRows);
                g.drawImage(sideImage, 0, 98, Graphics.TOP|Graphics.LEFT);
                if ((25 + 10 + (9 + rowGap) * visibleRows) > sideImage.getHeight())
                    g.drawImage(sideImage, 0, 100 + sideImage.getHeight(), Graphics.TOP|Graphics.LEFT);
                bigFont.drawString(g, (240 - bigFont.stringWidth("HIGHSCORE")) >> 1, 100, "HIGHSCORE", 0);
                // Rows sit 13 pixels apart from y 135. The rank is shifted so that its right edge
                // lines up at 20 plus the width of "2", and the score is right-aligned 20 pixels
                // from the screen edge.
                for (int i = 0; i < visibleRows; i++) {
                    int idx = scoreOffset + i;
                    String name = highScores.getName(idx);
                    String score = Integer.toString(highScores.getScore(idx));
                    // While editing, this row shows nameChars and newScore instead of the stored
                    // entry, because the entry is inserted only on FIRE.
                    if (i == editRow) {
                        smallFont.drawString(g, 20 + (smallFont.stringWidth("2") - smallFont.stringWidth(Integer.toString(idx + 1))), 135 + (9 + rowGap) * i, Integer.toString(idx + 1) + ". " + String.valueOf(nameChars), 0);
                        smallFont.drawString(g, 240 - smallFont.stringWidth(Integer.toString(newScore)) - 20, 135 + (9 + rowGap) * i, Integer.toString(newScore), 0);
                        // Cursor x is the row prefix width plus the widths of the characters
                        // before cursorPos; the highlight font then redraws that single character
                        // on top.
                        int x = 20 + (smallFont.stringWidth("2") - smallFont.stringWidth(Integer.toString(idx + 1))) + smallFont.stringWidth(Integer.toString(idx + 1)) + smallFont.stringWidth(". ");
                        for (int j = 0; j < cursorPos; j++)
                            x += smallFont.stringWidth(String.valueOf(nameChars[j]));
                        smallFontHighlight.drawString(g, x, 135 + (9 + rowGap) * i, String.valueOf(nameChars[cursorPos]), 0);
                    } else {
                        smallFont.drawString(g, 20 + (smallFont.stringWidth("2") - smallFont.stringWidth(Integer.toString(idx + 1))), 135 + (9 + rowGap) * i, Integer.toString(idx + 1) + ". " + name, 0);
                        smallFont.drawString(g, 240 - smallFont.stringWidth(score) - 20, 135 + (9 + rowGap) * i, score, 0);
                    }
                }
                break;
            case 8: 
                // Draws the pause dialog over whatever the game left on screen, with no background
                // image; the repaint keeps the answer blinking.
                g.setClip(0, 0, 240, 320);
                g.setColor(0x000000);
                g.fillRoundRect(22, 72, 196, 69, 20, 20);
                smallFontHighlight.drawString(g, (240 - smallFontHighlight.stringWidth("PAUSE")) >> 1, 44, "PAUSE", 0);
                drawDialog(g, 30, 80, 180, 45);
                canvas.repaint();
                break;
            case 9: 
                g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
                drawMenu(g);
                break;
            case 11: 
                g.setClip(0, 300, 240, 16);
                g.setColor(0x000000);
                g.fillRect(0, 300, 240, 16);
                g.setColor(0xFFFFFF);
                g.fillRect(0, 301, 240, 14);
                g.setColor(0x000000);
                g.fillRect(0, 302, 240, 12);
                g.setColor(0xFF0000);
                // Fill width scales with progress; e.g. 60 gives 144 pixels. Values above 100
                // overshoot, and the clip stops them at 240.
                g.fillRect(0, 303, 240 * progress / 100, 10);
                // updateLoading performs one load step per painted frame, so this repaint is what
                // moves loading forward.
                updateLoading();
                canvas.repaint();
                break;
            case 13: 
                g.setClip(0, 0, 240, 320);
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(background, imageX, imageY, Graphics.TOP|Graphics.LEFT);
                // Leaves the first splash after five seconds; keys cannot end it early.
                if ((System.currentTimeMillis() - startTime) > 5000)
                    setState(241); 
                canvas.repaint();
                break;
            case 14: 
                g.setClip(0, 0, 240, 320);
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                // Shows the music prompt on black; keyPressed reads the answer.
                drawDialog(g, 30, 80, 180, 45);
                canvas.repaint();
                break;
            case 15: 
                g.setClip(0, 0, 240, 320);
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(background, imageX, imageY, Graphics.TOP|Graphics.LEFT);
                // Title image: paint leaves it after 5 s, and a key press leaves it after 2.5 s.
                if ((System.currentTimeMillis() - startTime) > 5000)
                    setState(9); 
                canvas.repaint();
                break;
            case 241: 
                g.setClip(0, 0, 240, 320);
                // Second splash, on a white background, followed by the music prompt.
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(background, imageX, imageY, Graphics.TOP|Graphics.LEFT);
                if ((System.currentTimeMillis() - startTime) > 5000)
                    setState(14); 
                canvas.repaint();
                break;
        }
    }

    /**
     * Handles one key for the current state. Menu states first let moveSelection shift the
     * highlight, then act on FIRE or 5 by saving the target in subState and starting the
     * scroll-out.
     */
    public void keyPressed(int key) {
        switch (state) {
            case 3: 
                // -7: right soft key
                if (key == -7) {
                    setState(5);
                } else if (key == Canvas.KEY_NUM2 || key == Canvas.UP) {
                    smallFont.scrollUp();
                    canvas.repaint();
                } else if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                    smallFont.scrollDown();
                    canvas.repaint();
                }
                break;
            case 4: 
                if (key == -7) {
                    setState(9);
                } else if (key == Canvas.KEY_NUM2 || key == Canvas.UP) {
                    smallFont.scrollUp();
                    canvas.repaint();
                } else if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                    smallFont.scrollDown();
                    canvas.repaint();
                }
                break;
            case 5: 
                moveSelection(key);
                if (key == -7) {
                    setState(9);
                } else if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
                    switch (selected) {
                        case 0: 
                            subState = 3;
                            // beginScrollOut does nothing unless the menu is idle, so FIRE during
                            // an animation has no effect; once the last item leaves, drawMenu
                            // calls setState(3).
                            beginScrollOut();
                            break;
                        case 1: 
                            // The music flag lives on canvas.sound; the label is rewritten to
                            // match, and the track starts or stops at once.
                            canvas.sound.enabled = !canvas.sound.enabled;
                            if (canvas.sound.enabled) {
                                labels[1] = "MUSIK AN";
                                canvas.sound.playLooped(0, canvas.sound.loopForever);
                            } else {
                                labels[1] = "MUSIK AUS";
                                canvas.sound.stopTrack(0);
                            }
                            break;
                        case 2: 
                            vibrateOn = !vibrateOn;
                            labels[2] = (vibrateOn ? "VIBRATION AN" : "VIBRATION AUS");
                            break;
                        case 3: 
                            subState = 9;
                            beginScrollOut();
                            break;
                    }
                }
                break;
            case 6: 
                if (key == -7) {
                    setState(9);
                } else if (editRow > -1) {
                    if (key == Canvas.KEY_NUM2 || key == Canvas.UP) {
                        // Up steps backwards through the alphabet and wraps, so from 'A' at index
                        // 0 it jumps to the space at index 36.
                        charIndex--;
                        if (charIndex < 0)
                            charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length() - 1;
                        nameChars[cursorPos] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(charIndex);
                    } else if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                        charIndex++;
                        if (charIndex >= "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length())
                            charIndex = 0;
                        nameChars[cursorPos] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(charIndex);
                    } else if (key == Canvas.KEY_NUM4 || key == Canvas.LEFT) {
                        // Left and right clamp the cursor to 0..5 without wrapping, and resync
                        // charIndex with the symbol already in that slot.
                        cursorPos--;
                        if (cursorPos < 0)
                            cursorPos = 0;
                        charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".indexOf(nameChars[cursorPos]);
                    } else if (key == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
                        cursorPos++;
                        if (cursorPos >= nameChars.length)
                            cursorPos = nameChars.length - 1;
                        charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".indexOf(nameChars[cursorPos]);
                    } else if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
                        // Stores the entry and ends editing; the row is drawn from the table from
                        // then on.
                        highScores.insert(String.valueOf(nameChars), newScore);
                        editRow = -1;
                        newScore = 0;
                    }
                }
                break;
            case 8: 
                if (key == Canvas.KEY_NUM4 || key == Canvas.LEFT || key == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
                    yesSelected = !yesSelected;
                    canvas.repaint();
                } else if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
                    // Yes leaves the match: canvas resources are released and the score is
                    // dropped. state is forced to 12 so that setState(9) goes through loading
                    // rather than straight to the menu.
                    if (yesSelected) {
                        active = false;
                        canvas.release();
                        canvas.state = 2;
                        state = 12;
                        canvas.totalScore = 0;
                        setState(9);
                    } else {
                        // No resumes play through canvas.startGame.
                        canvas.state = 1;
                        canvas.startGame();
                    }
                }
                break;
            case 9: 
                moveSelection(key);
                if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
                    switch (selected) {
                        case 0: 
                            subState = 12;
                            beginScrollOut();
                            break;
                        case 1: 
                            subState = 5;
                            beginScrollOut();
                            break;
                        case 2: 
                            subState = 6;
                            beginScrollOut();
                            break;
                        case 3: 
                            subState = 4;
                            beginScrollOut();
                            break;
                        case 4: 
                            // The fifth item calls destroyApp(false) directly, without a
                            // scroll-out.
                            canvas.midlet.destroyApp(false);
                            break;
                    }
                }
                break;
            case 13: 
                // Keys here only move imageStartY; leaving the splash still depends on the timer
                // in paint.
                if (imageY >= imageStartY)
                    imageStartY = 320;
                break;
            case 14: 
                if (key == Canvas.KEY_NUM4 || key == Canvas.LEFT || key == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
                    yesSelected = !yesSelected;
                    canvas.repaint();
                } else if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
                    // The chosen answer becomes canvas.sound.enabled before the title screen calls
                    // playLooped.
                    canvas.sound.enabled = yesSelected;
                    setState(15);
                }
                break;
            case 15: 
                // A key skips the title only once 2.5 seconds have passed.
                if ((System.currentTimeMillis() - startTime) > 2500)
                    setState(9); 
                break;
            case 241: 
                if (imageY >= imageStartY)
                    imageStartY = 320;
                break;
        }
    }

    /**
     * Drops references to menu graphics and fonts and asks the VM to collect twice, with a short
     * pause in between, so the memory can be reused for game resources.
     */
    public void unloadImages() {
        background = null;
        sideImage = null;
        menuImages = null;
        bigFont = null;
        smallFont = null;
        smallFontHighlight = null;
        Runtime r = Runtime.getRuntime();
        r.gc();
        loader.pause(100);
        r.gc();
    }

    /**
     * Draws items 0..lastItem, using the second item image for the selected one, then advances the
     * scroll animation one step and requests another frame.
     */
    private void drawMenu(Graphics g) {
        for (int i = 0; i <= lastItem; i++) {
            g.setClip(0, labelY[i], menuImages[0].getWidth(), menuImages[0].getHeight());
            if (i == selected)
                g.drawImage(menuImages[1], 0, labelY[i], Graphics.TOP|Graphics.LEFT);
            else
                g.drawImage(menuImages[0], 0, labelY[i], Graphics.TOP|Graphics.LEFT);
            bigFont.drawString(g, labelX[i] + 0, labelY[i] + 3, labels[i], 0);
        }

        if (phase == 237) {
            // Post-decrement: from 0 the test fails once (leaving -1) and passes on the next
            // frame, so one item appears every two frames; five items fill in after 8 frames.
            if (scrollDelay-- < 0) {
                scrollDelay = 0;
                lastItem++;
                if (lastItem >= itemCount) {
                    lastItem = itemCount - 1;
                    phase = 239;
                }
            }
        } else if (phase == 238) {
            if (scrollDelay-- < 0) {
                scrollDelay = 0;
                lastItem--;
                // Scroll-out ends one step after the last item vanishes. With firstItem 0,
                // lastItem goes 4..0, then -1 (nothing drawn), then -2, which triggers the clamp
                // to -1 and setState(subState).
                if (lastItem < firstItem - 1) {
                    lastItem = firstItem - 1;
                    phase = 239;
                    setState(subState);
                }
            }
        }

        // The repaint is unconditional, which keeps the animation running while the menu is
        // visible.
        canvas.repaint();
    }

    /**
     * Starts the scroll-in only from the ready phase 236, showing the first item and placing every
     * label at y = 185 + (item image height + 4) * i, centred across 240 pixels.
     */
    private void beginScrollIn() {
        if (phase != 236)
            return;
        lastItem = firstItem;
        phase = 237;
        scrollDelay = 0;
        for (int i = 0; i < itemCount; i++) {
            labelY[i] = 54 + 131 + (menuImages[0].getHeight() + 4) * i;
            labelX[i] = (240 - bigFont.measureString(labels[i], 0)) >> 1;
        }
    }

    /**
     * Mirrors beginScrollIn, but only from the idle phase 239 and starting with every item shown.
     */
    private void beginScrollOut() {
        if (phase != 239)
            return;
        lastItem = itemCount - 1;
        phase = 238;
        scrollDelay = 0;
        for (int i = 0; i < itemCount; i++) {
            labelY[i] = 54 + 131 + (menuImages[0].getHeight() + 4) * i;
            labelX[i] = (240 - bigFont.measureString(labels[i], 0)) >> 1;
        }
    }

    /**
     * Up and down move the highlight by one and clamp at firstItem and itemCount-1; the list does
     * not wrap.
     */
    private void moveSelection(int key) {
        if (key == Canvas.KEY_NUM2 || key == Canvas.UP) {
            selected--;
            selected = (selected < firstItem) ? firstItem : selected;
            canvas.repaint();
        } else if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
            selected++;
            selected = (selected >= itemCount) ? itemCount - 1 : selected;
            canvas.repaint();
        }
    }

    /**
     * Prepares screen id. It clears active, records id in subState, loads what the screen needs,
     * sets state (directly or through loading) and then re-enables drawing.
     */
    public void setState(int id) {
        active = false;
        subState = id;

        switch (id) {
            case 3: 
                smallFont = null;
                Image fontImage = loader.loadImage("fontSmall.png");
                int textWidth = 160;
                smallFont = new TextBox(40, 130, textWidth, 240 - 120, 0, 0, 0, 0, 0);
                smallFont.setFont(glyphCodes, glyphWidthsSmall, (byte)9, fontImage);
                fontImage = null;
                smallFont.setText("SCHL\u00dcPFE IN DIE ROLLE EINES VON 11 SPIELERN UND SCHIE\u00dfE DAS RUNDE IN DAS ECKIGE! ZIEL IST ES, MIT DEINEM TEAM DREI IMMER H\u00c4RTER WERDENDE GEGNER ZU BESIEGEN, UM ALS ABSOLUTER FU\u00dfBALL CHAMP IN DIE ANALEN DER BOLZPLATZGESCHICHTE EINZUGEHEN. # #STEUERUNG: #\u00c4NDERN DER RICHTUNG: 1,2,3,4,6,7,8,9 ODER JOYPAD #SCHNELLER LAUFEN: 2X DR\u00dcCKEN DER RICHTUNGSTASTE #DIREKTER PASS/FOULEN: #5 EINE SEK DR\u00dcCKEN: ST\u00c4RKER.", 0, 1, 10);
                smallFont.activate();
                smallFont.resetScroll();
                textY = imageX - 4;

                phase = 236;
                state = id;
                break;
            case 4: 
                smallFont = null;
                fontImage = loader.loadImage("fontBig.png");
                textWidth = 160;
                smallFont = new TextBox(40, 150, textWidth, 240 - 150, 0, 0, 0, 0, 0);
                smallFont.setFont(glyphCodes, glyphWidthsLarge, (byte)10, fontImage);
                fontImage = null;
                smallFont.setText("PROSIEBENSAT1 MEDIA AG UND SOFTGAMES. ENTWICKELT VON #VIVID DESIGN.", 0, 4, 0);
                smallFont.activate();
                smallFont.resetScroll();
                textY = imageX - 4;
                phase = 236;
                state = id;
                break;
            case 5: 
                selected = 0;
                firstItem = 0;
                // The settings menu reuses bigFont and menuImages already loaded for the main
                // menu, so it must be entered after those are in memory.
                itemCount = 2;
                phase = 236;
                labels = new String[itemCount];
                labels[0] = "HILFE";
                labels[1] = canvas.sound.enabled ? "MUSIK AN" : "MUSIK AUS";
                state = id;
                beginScrollIn();
                break;
            case 6: 
                bigFont = null;
                fontImage = loader.loadImage("fontBig.png");
                // The high-score screen needs three fonts: the big one for the title, the small
                // one for rows and its highlighted variant for the name cursor.
                bigFont = new TextBox(glyphCodes, glyphWidthsLarge, (byte)10, fontImage);
                fontImage = null;
                smallFont = null;
                fontImage = loader.loadImage("fontSmall.png");
                smallFont = new TextBox(glyphCodes, glyphWidthsSmall, (byte)9, fontImage);
                fontImage = null;
                smallFontHighlight = null;
                fontImage = loader.loadImage("fontSmall_r.png");
                smallFontHighlight = new TextBox(glyphCodes, glyphWidthsSmall, (byte)9, fontImage);
                fontImage = null;
                highScores = new ScoreTable("hsFunsoccer", playerNames.length);
                scoreCount = highScores.getCount();
                visibleRows = 10;
                scoreOffset = 0;
                scoreStep = 1;
                // A result above -1 turns on name entry in both keyPressed and paint.
                editRow = highScores.findRank(newScore);
                textY = imageX - 4;
                phase = 236;
                state = id;
                break;
            case 9: 
                // Coming from a match (12) or the start-up prompts (14, 15), the menu assets must
                // be loaded, so loading state 11 runs with subState 9; otherwise the menu is
                // rebuilt from what is already in memory.
                if (state == 12 || state == 14 || state == 15) {
                    startLoading();
                } else {
                    initMainMenu();
                    state = 9;
                }
                break;
            case 12: 
                // Starting a match also passes through state 11, where updateLoading reads
                // subState 12.
                startLoading();
                break;
            case 13: 
                logo = loader.loadImage("b.png");
                background = loader.loadImage("0.png");
                // Centres the image on the 240x320 screen.
                imageX = (240 - background.getWidth()) >> 1;
                imageStartY = (320 - background.getHeight()) >> 1;
                imageY = imageStartY;
                startTime = System.currentTimeMillis();
                state = 13;
                break;
            case 14: 
                smallFont = null;
                fontImage = loader.loadImage("fontSmall.png");
                smallFont = new TextBox(30, 80, 180, 45, 0, 0, 0, 0, 0);
                smallFont.setFont(glyphCodes, glyphWidthsSmall, (byte)9, fontImage);
                smallFont.activate();
                smallFont.setText("M\u00d6CHTEST DU DIE MUSIK EINSCHALTEN?", 0, 1, 1);
                smallFontHighlight = null;
                fontImage = loader.loadImage("fontSmall_r.png");
                smallFontHighlight = new TextBox(glyphCodes, glyphWidthsSmall, (byte)9, fontImage);
                fontImage = null;
                state = id;
                yesX = 30;
                // JA sits at x 30 and NEIN ends at x 210, both on y 125, just below the
                // 45-pixel-high text box at y 80.
                noY = yesY = 125;
                noX = 210 - smallFontHighlight.stringWidth("NEIN");
                state = id;
                break;
            case 15: 
                background = loader.loadImage("t.png");
                imageX = (240 - background.getWidth()) >> 1;
                imageY = (320 - background.getHeight()) >> 1;
                startTime = System.currentTimeMillis();
                // Music starts here, after the prompt has set canvas.sound.enabled.
                canvas.sound.playLooped(0, canvas.sound.loopForever);
                state = 15;
                break;
            case 241: 
                background = loader.loadImage("1.png");
                imageX = (240 - background.getWidth()) >> 1;
                imageStartY = (320 - background.getHeight()) >> 1;
                imageY = imageStartY;
                startTime = System.currentTimeMillis();
                state = 241;
                break;
        }
        active = true;
    }

    private void drawBackdrop(Graphics g) {
    }

    /**
     * Switches to the loading bar without touching subState, so the target screen is whatever
     * setState last recorded.
     */
    public void startLoading() {
        progress = 0;
        canvas.state = 2;
        state = 11;
    }

    /**
     * Public so that loading done elsewhere can advance the bar; it also logs the running total to
     * standard output.
     */
    public void addProgress(int percent) {
        progress += percent;
        System.out.println("addProgress: " + progress);
    }

    /**
     * Runs one loading step per frame. For subState 9, progress goes 0, 20, 40, 60, 80, 90, 100;
     * the >=100 branch then adds 10 per frame to 110, 120, 130, and on the next frame 130 > 120
     * hands control to subState.
     */
    private void updateLoading() {
        // The hand-off test runs before the >=100 branch, so the bar stays full for a few frames
        // before the switch.
        if (progress > 120) {
            state = subState;
            switch (state) {
                case 12: 
                    canvas.state = 1;
                    break;
                default: 
                    canvas.state = 2;
                    // After a match with points, the score moves into newScore and the high-score
                    // screen opens for name entry.
                    if (canvas.totalScore > 0) {
                        newScore = canvas.totalScore;
                        canvas.totalScore = 0;
                        setState(6);
                    }
                    break;
            }
        }
        loader.pause(10);
        if (progress >= 100) {
            addProgress(10);
            return;
        }

        switch (subState) {
            case 12: 
                // For a match, the first step stops music, frees menu graphics and builds the
                // yes/no dialog shown in pause state 8. Later steps call
                // canvas.loadStateResources, and progress passes 10 only through addProgress calls
                // made outside this method.
                if (progress < 10) {
                    canvas.sound.stopTrack(0);
                    unloadImages();
                    smallFont = null;
                    Image fontImage = loader.loadImage("fontSmall.png");
                    smallFont = new TextBox(30, 80, 180, 45, 0, 0, 0, 0, 0);
                    smallFont.setFont(glyphCodes, glyphWidthsSmall, (byte)9, fontImage);
                    smallFont.setText("M\u00d6CHTEST DU DAS SPIEL BEENDEN?", 0, 1, 1);
                    smallFont.activate();
                    fontImage = null;
                    smallFontHighlight = null;
                    fontImage = loader.loadImage("fontSmall_r.png");
                    smallFontHighlight = new TextBox(glyphCodes, glyphWidthsSmall, (byte)9, fontImage);
                    fontImage = null;
                    noY = yesY = 125;
                    yesX = 30;
                    noX = 210 - smallFontHighlight.stringWidth("NEIN");
                    addProgress(10);
                } else {
                    canvas.loadStateResources();
                }
                break;
            case 9: 
                if (progress < 10) {
                    background = loader.loadImage("menu.png");
                    addProgress(20);
                } else if (progress == 20) {
                    menuImages = new Image[2];
                    menuImages[0] = loader.loadImage("menuitem0.png");
                    menuImages[1] = loader.loadImage("menuitem1.png");
                    addProgress(20);
                } else if (progress == 40) {
                    bigFont = new TextBox(glyphCodes, glyphWidthsLarge, (byte)10, loader.loadImage("fontBig.png"));
                    addProgress(20);
                } else if (progress == 60) {
                    sideImage = loader.loadImage("ww.png");
                    addProgress(20);
                } else if (progress == 80) {
                    addProgress(10);
                } else if (progress == 90) {
                    // initMainMenu measures labels with bigFont and uses menuImages, so it runs
                    // only after those steps.
                    initMainMenu();
                    addProgress(10);
                }
                break;
            default: 
                break;
        }
    }

    /**
     * Sets up the five-item main menu, starts its scroll-in and starts looped music.
     */
    private void initMainMenu() {
        selected = 0;
        firstItem = 0;
        itemCount = 5;
        textY = 240;
        phase = 236;
        labels = new String[itemCount];
        labels[0] = "MATCH STARTEN";
        labels[1] = "EINSTELLUNGEN";
        labels[2] = "HIGHSCORE";
        labels[3] = "COPY-RIGHT";
        labels[4] = "ENDE";
        beginScrollIn();
        canvas.sound.playLooped(0, canvas.sound.loopForever);
    }

    /**
     * Draws a rounded panel that extends 8 pixels left, right and up and 16 pixels down from (x,
     * y, w, h), then the question and both answers; the chosen answer blinks in the highlight
     * font.
     */
    public void drawDialog(Graphics g, int x, int y, int w, int h) {
        int d = 8;

        g.setClip(0, 0, 240, 320);
        g.setColor(0x475B1E);
        g.fillRoundRect(x - d, y - d, w + (d << 1), h + d * 3, 20, 20);
        g.setColor(0xFFFFFF);
        g.drawRoundRect(x - d, y - d, w + (d << 1), h + d * 3, 20, 20);
        smallFont.drawText(g);
        smallFont.drawString(g, yesX, yesY, "JA", 0);
        smallFont.drawString(g, noX, noY, "NEIN", 0);

        // Counting down from 4 with a post-decrement, the blink toggles once every six calls.
        if (blinkCounter-- < 0) {
            blinkCounter = 4;
            blinkOn = !blinkOn;
        }
        if (yesSelected) {
            if (blinkOn)
                smallFontHighlight.drawString(g, yesX, yesY, "JA", 0);
        } else {
            if (blinkOn)
                smallFontHighlight.drawString(g, noX, noY, "NEIN", 0);
        }
    }

    /**
     * Builds the same yes/no layout as the pause dialog with another question; it changes no
     * state, so the caller decides when it appears.
     */
    public void showRetryDialog() {
        smallFont = null;
        Image fontImage = loader.loadImage("fontSmall.png");
        smallFont = new TextBox(30, 80, 180, 45, 0, 0, 0, 0, 0);
        smallFont.setFont(glyphCodes, glyphWidthsSmall, (byte)9, fontImage);
        smallFont.activate();
        smallFont.setText("M\u00d6CHTEST DU DAS TRAINING WIEDERHOLEN?", 0, 1, 1);
        smallFontHighlight = null;
        fontImage = loader.loadImage("fontSmall_r.png");
        smallFontHighlight = new TextBox(glyphCodes, glyphWidthsSmall, (byte)9, fontImage);
        fontImage = null;
        noY = yesY = 125;
        yesX = 30;
        noX = 210 - smallFontHighlight.stringWidth("NEIN");
    }
}
