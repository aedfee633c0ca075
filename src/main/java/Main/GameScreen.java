/*
 * Runs the front-end screens of the game: the title logo reveals, a sound prompt, the main menu, a
 * volume slider, a scrolling text page, three help pages, a badge page, an exit prompt, mode
 * selection with best results, and a first-time intro page for each mode. The integer `state`
 * picks the screen. `handleKey`, `handlePointerPressed`, `handlePointerDragged` and the per-tick
 * `handleKeyState` change `state` and the scroll, page and selection fields. The `paint*` methods
 * read those fields and draw sprite-sheet slices through clip rectangles. Painting also writes
 * `listTop` and `contentHeight`, which the scroll clamps later read. The static `Storage` objects
 * and the static `game` reference are shared by the logo loader and the three static save methods.
 */
package Main;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    /**
     * Help page shown in state 4, kept in 0..2 by the wrap in `handleKeyState`. Page p uses
     * `pageLines[6p]` to `pageLines[6p+5]` and title row p+7.
     */
    int pageIndex = 0;
    /**
     * Eighteen texts in three groups of six. The first text of each group has no icon. The next
     * five pair in order with columns 0..4 of ball.png. This works because `paintContent` passes
     * `i % 6 - 1` as the column, which is -1 for the first text and 0..4 for the rest.
     */
    private String[] helpTexts = {
        "Use the up/down/left/right keys to control Furry Ball’s movement. For touch phones,press down on screen to stop Furry Ball where it is, and slide in the direction that you want Furry Ball to go. Mode page shows the score for each mode. Detailed play for each mode as follow.Bar at bottom of screen shows Furry Ball’s state. Keep Furry Ball from getting overly akaline (blue/left shifted) or acidic (yellow/right shifted). By absorbing surrounding substances, Furry Ball can balance its akaline or acidic states. So move Furry Ball around to avoid or hit these substances based on its shifting states. Note that left to its own, Furry Ball naturally shifts towards an acidic state. Keep Furry Ball alive for all of the 180 days!",
        "Blue substance. Absorb this to increase Furry Ball’s alkaline content.", "Yellow substance. Absorb this to increase Furry Ball’s acid content.",
        "Blue flower substance. If absorbed will cause Furry Ball to move in opposite direction to controls. Absorb another to return controls to normal.",
        "Green substance. If absorbed, will greatly increase Furry Ball’s current alkaline or acid state.",
        "Pink flower substance. If absorbed, will cause Furry Ball to instantly reappear in another location.",
        "Use the up/down/left/right keys to control Furry Ball’s movement. For touch phones,press down on screen to stop Furry Ball where it is, and slide in the direction that you want Furry Ball to go. Mode page shows the score for each mode. Detailed play for each mode as follow."
       + "Grow Mode Grow Furry Ball by absorbing the pink flower substance. Each game has 5 life.", "Blue substance. Hitting this shall cost 1 life.", " Yellow substance. Hitting this shall increase 1 life.",
        "Blue flower substance. Absorbing this will give Furry Ball 3 seconds of immunity against all harmful substances (blue & green).", "Green substance. Hitting this shall cost 2 life.",
        "Pink flower substance. Absorb this to grow Furry Ball.",
        "Use the up/down/left/right keys to control Furry Ball’s movement. For touch phones,press down on screen to stop Furry Ball where it is, and slide in the direction that you want Furry Ball to go. Mode page shows the score for each mode. Detailed play for each mode as follow."
       + "Challenge Mode This is the Story mode on steriods! Play is similar to story mode, except that objective is now to keep Furry Ball alive AND to gain points.",
        " Blue substance. Absorb this to increase Furry Ball’s alkaline content, and earn 20 points.", "Yellow substance. Absorb this to increase Furry Ball’s acid content, and earn 20 points.",
        "Blue flower substance. If absorbed will cause Furry Ball to move in opposite direction to controls. Absorb another to return controls to normal. Earns 50 points.",
        "Green substance. If absorbed, will greatly increase Furry Ball’s current alkaline or acid state. Earns 50 points.",
        "Pink flower substance. If absorbed, will cause Furry Ball to instantly reappear in another location. No points."
    };
    /**
     * Wrapped lines for each entry of `helpTexts`, built once in the constructor so painting only
     * has to draw them.
     */
    private Vector[] pageLines = new Vector[18];
    private Image backImage;
    private Image mainBack;
    private Image softLeft;
    private Image softRight;
    private Image menuTitle;
    private Image arrow;
    private Image musicFrame;
    private Image modeFrame;
    private Image logoFirst;
    private Image logoSecond;
    private Image exitImage;
    private Image musicImage;
    private Image ballImage;
    private Image menuBack;
    private Image modeImage;
    private Image modeNumbers;
    private Image badgeTwo;
    private Image badgeOne;
    private Image soundImage;
    private String modeText;
    private Vector modeTextLines = new Vector();
    /**
     * Pixels the list content is shifted up. It is kept at 0 or above by every scroll handler, and
     * reset to 0 whenever the page or screen changes.
     */
    private int scrollOffset = 0;
    /**
     * Set when a mode's intro page is confirmed, or when that mode has a saved record. Once set,
     * choosing the mode skips its intro. They are static, so they outlive any one `GameScreen`.
     */
    private static boolean storyIntroSeen = false;
    private static boolean challengeIntroSeen = false;
    private static boolean growIntroSeen = false;
    private int scrollStep = Settings.scrollStep;
    private int textWidth = Settings.textWidth;
    private int listHeight = Settings.listHeight;
    private int screenWidth;
    private int screenHeight;
    private static Font font = Settings.font;
    /**
     * Mode choice, cycling through -1, 0 and 1. It also picks the intro state (-1→17, 0→18, 1→19)
     * and the vertical band of the mode image the frame sits on.
     */
    int selectedMode;
    /**
     * Current screen. The constructor leaves it at 0. The logo states 21 and 22, the sound prompt
     * 23 and the one-tick state 20 lead into it.
     */
    int state;
    /**
     * When true, leaving the volume, text and help screens with the right soft key hands control
     * back through `game.lastState = 5` instead of returning to state 0.
     */
    boolean fromMenu;
    private int gridCols;
    private int gridRows;
    /**
     * One random value per logo cell, compared each frame against `pulseLevel` to decide which
     * cells a white block hides.
     */
    private int[][] pulseGrid;
    /**
     * Highlighted main-menu entry, 1..6, which becomes the next `state` on select (1 is remapped
     * to 7). Entry 5 is skipped while `game.completedCount` is 0.
     */
    private int menuItem;
    /**
     * Set to plus or minus the title width when the menu entry changes. `handleKeyState` eases it
     * back to 0 by `slideSpeed` per tick.
     */
    private int menuSlide;
    private int slideSpeed;
    private int titleOffset;
    /**
     * Volume step, 0..`sliderMax`. The volume passed on is `sliderValue * 100 / sliderMax`, so the
     * starting 3 of 6 gives 50.
     */
    int sliderValue;
    int sliderMax;
    /**
     * Static so the static save methods can read the best results. Those methods need a
     * `GameScreen` to have been built first, since only the constructor assigns it.
     */
    private static GameCanvas2 game;
    private int lineGap;
    /**
     * Largest end-of-content y returned by `drawWrappedText` since the last reset. Scroll clamps
     * use it as the content bottom, so it is zeroed whenever the page changes and is rebuilt by
     * the next paint.
     */
    private int contentHeight;
    /**
     * Page-turn request from the key handler: 0 none, 1 next, 2 previous. `handleKeyState`
     * consumes it on the next tick.
     */
    private int scrollRequest;
    /**
     * Y of the last touch on a scrollable page. -1 until the first press there, which keeps drags
     * ignored before then.
     */
    private int lastTouchY;
    /**
     * Top of the visible list window. It is written during painting of states 4 and 17–19, then
     * used by the scroll clamps.
     */
    private int listTop;
    private boolean pulseUp;
    /**
     * Reveal threshold for the logo grid. It climbs to 15 and falls back to 0 in `handleKeyState`,
     * with the screen advancing on reaching 0.
     */
    private int pulseLevel;
    /**
     * Created lazily and shared by the logo loader and the save methods. Each is opened before and
     * closed after every use.
     */
    private static Storage storyStore;
    private static Storage growStore;
    private static Storage challengeStore;

    /**
     * Sets layout and animation defaults from `GameConfig` and `Settings`. It randomises the logo
     * grid, pre-wraps all help texts and loads only the images the logo, sound prompt and main
     * menu need. The images for the other screens are first loaded when the first logo reveal
     * ends.
     */
    GameScreen(GameCanvas2 canvas) {
        this.screenWidth = GameConfig.screenDefaultWidth;
        this.screenHeight = GameConfig.screenDefaultHeight;
        this.selectedMode = -1;
        this.fromMenu = false;
        this.gridCols = Settings.gridCols;
        this.gridRows = Settings.gridRows;
        this.pulseGrid = new int[this.gridRows][this.gridCols];
        this.menuItem = 1;
        this.menuSlide = 0;
        this.slideSpeed = 4;
        this.titleOffset = Settings.titleOffset;
        this.sliderValue = 3;
        this.sliderMax = 6;
        this.lineGap = 5;
        this.contentHeight = 0;
        this.scrollRequest = 0;
        this.lastTouchY = -1;
        this.listTop = 0;
        this.pulseUp = true;
        this.pulseLevel = 1;
        game = canvas;

        // Every logo cell gets its own random threshold, so cells appear at different levels and
        // the logo is revealed piecemeal.
        for(int col = this.gridCols - 1; col >= 0; --col) {
            for(int row = this.gridRows - 1; row >= 0; --row) {
                this.pulseGrid[row][col] = GameResources.randomInt(0, 15);
            }
        }

        // The count 18 matches both `helpTexts` and `pageLines`. Each text is wrapped to
        // `textWidth` at spaces using the shared font.
        for(int i = 0; i < 18; ++i) {
            this.pageLines[i] = GameResources.wrapText(this.helpTexts[i], font, this.textWidth, " ");
        }

        // The text for state 3 is kept raw here and wrapped only when that screen is opened from
        // the menu.
        this.modeText = (new TextData()).text;
        this.logoFirst = GameResources.loadImage("/logo1.png");
        this.logoSecond = GameResources.loadImage("/logo2.png");
        this.soundImage = GameResources.loadImage("/sound.png");
        this.softLeft = GameResources.loadImage("/softl.png");
        this.softRight = GameResources.loadImage("/softr.png");
        this.mainBack = GameResources.loadImage("/mainback.png");
        this.backImage = GameResources.loadImage("/back.png");
        this.arrow = GameResources.loadImage("/arrow.png");
        this.menuTitle = GameResources.loadImage("/menustr.png");
        this.menuBack = GameResources.loadImage("/menuback.png");
        this.state = 0;
    }

    final void paintBackground(Graphics graphics) {
        // The other paint steps leave small clip rectangles behind, so the full screen is reopened
        // before drawing the backdrop.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        switch(this.state) {
        case 0:
            graphics.drawImage(this.mainBack, 0, 0, 0);
            return;
        // States 5, 7 and 23 show the plain menu backdrop, without the extra overlay that the
        // default case adds.
        case 5:
        case 7:
        case 23:
            graphics.drawImage(this.menuBack, 0, 0, 0);
            return;
        // State 20 lasts one tick before `handleKeyState` moves to state 0, so nothing is drawn
        // for it.
        case 20:
            return;
        default:
            graphics.drawImage(this.menuBack, 0, 0, 0);
            graphics.drawImage(this.backImage, 0, 0, 0);
        }
    }

    /**
     * Draws the soft-key graphics. The left key appears only in states 6, 7 and 17–19. Those
     * states fall through into the right-key switch, so they get both keys, while states 2–5 get
     * only the right one.
     */
    final void paintSoftKeys(Graphics graphics) {
        int width = this.softLeft.getWidth();
        // The left sheet holds three rows and its first row is drawn. Its row height also sets the
        // shared bottom edge `leftY` for both keys.
        int leftH = this.softLeft.getHeight() / 3;
        int leftY = this.screenHeight - leftH;
        int width1;
        int leftX;
        switch(this.state) {
        case 6:
        case 7:
        case 17:
        case 18:
        case 19:
            graphics.setClip(0, leftY, width, leftH);
            graphics.drawImage(this.softLeft, 0, leftY, 0);
        default:
            width1 = this.softRight.getWidth();
            // The right sheet holds two rows. Drawing it at `leftY - rightH` through a clip at
            // `leftY` shows its second row.
            int rightH = this.softRight.getHeight() / 2;
            leftX = this.screenWidth - width1;
            switch(this.state) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 17:
            case 18:
            case 19:
                graphics.setClip(leftX, leftY, width1, rightH);
                graphics.drawImage(this.softRight, leftX, leftY - rightH, 0);
            default:
            }
        }
    }

    /**
     * Draws the foreground for the current state. Most elements are slices of sprite sheets,
     * chosen by clipping to one cell and offsetting the image so the wanted cell lands inside the
     * clip.
     */
    final void paintContent(Graphics graphics) {
        int width;
        int rowH;
        int x;
        switch(this.state) {
            // Main menu: `menu` title row `menuItem - 1` of the ten-row sheet, with left and right
            // arrows near the bottom edge.
            case 0:
                width = this.menuTitle.getWidth();
                rowH = this.menuTitle.getHeight() / 10;
                int titleY = this.screenHeight - this.screenHeight / 7 + this.titleOffset;
                int titleX = (this.screenWidth - width) / 2;
                graphics.setClip(titleX, titleY, width, rowH);
                // Shifting the sheet up by `(menuItem - 1)` rows brings that row into the clip.
                // For example, `menuItem` 3 shows row 2.
                graphics.drawImage(this.menuTitle, titleX, titleY - (this.menuItem - 1) * rowH, 0);
                // The arrow sheet is two arrows side by side. The left half is drawn at the left.
                // The right arrow is drawn at `rightArrowX - x` so its right half falls in the
                // clip.
                x = this.arrow.getWidth() / 2;
                int arrowH = this.arrow.getHeight();
                int leftArrowX = this.screenWidth / 20 + x;
                int arrowY = titleY + (this.menuTitle.getHeight() / 10 - arrowH) / 2;
                graphics.setClip(leftArrowX, arrowY, x, arrowH);
                graphics.drawImage(this.arrow, leftArrowX, arrowY, 0);
                int rightArrowX = this.screenWidth - this.screenWidth / 20 - x * 2;
                graphics.setClip(rightArrowX, arrowY, x, arrowH);
                graphics.drawImage(this.arrow, rightArrowX - x, arrowY, 0);
                return;
            case 1:
            default:
                return;
            // States 2–6 share a title at row height × 5, using sheet row `state - 1`, so state 2
            // shows row 1 and state 6 shows row 5.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                width = this.menuTitle.getWidth();
                rowH = this.menuTitle.getHeight() / 10;
                x = (this.screenWidth - width) / 2;
                int y = rowH * 5;
                graphics.setClip(x, y, width, rowH);
                graphics.drawImage(this.menuTitle, x, y - (this.state - 1) * rowH, 0);
                if(this.state == 2) {
                    width = this.musicImage.getWidth();
                    rowH = this.musicImage.getHeight();
                    x = (this.screenWidth - width) / 2 + 3;
                    y = (this.screenHeight - rowH) / 2 - 1;
                    // The clip width grows with the slider as a fill bar. At `sliderValue` 3, half
                    // of `musicImage` shows; at 6 all of it does.
                    graphics.setClip(x, y, this.sliderValue * width / 6, rowH);
                    graphics.drawImage(this.musicImage, x, y, 0);
                    int frameW = this.musicFrame.getWidth();
                    int frameH = this.musicFrame.getHeight();
                    int frameX = (this.screenWidth - frameW) / 2;
                    int frameY = (this.screenHeight - frameH) / 2;
                    graphics.setClip(frameX, frameY, frameW, frameH);
                    graphics.drawImage(this.musicFrame, frameX, frameY, 0);
                    return;
                }

                if(this.state == 3) {
                    // Plain scrolling text: lines centred one by one, drawn from the window top
                    // minus `scrollOffset`.
                    int textY = (this.screenHeight - this.listHeight - 5) / 2 + 15;
                    int lineH = font.getHeight();
                    graphics.setClip(0, textY, this.screenWidth, this.listHeight + 5);
                    int lineY = textY - this.scrollOffset;
                    graphics.setFont(font);

                    for(int i = 0; i < this.modeTextLines.size(); ++i) {
                        GameResources.drawString((String)this.modeTextLines.elementAt(i),
                                      (this.screenWidth - font.stringWidth((String)this.modeTextLines.elementAt(i))) / 2, lineY, 0, graphics);
                        lineY += lineH;
                    }
                    return;
                }

                // Help pages: title row `pageIndex + 7`, page arrows on either side, then the six
                // entries of the page scrolled inside the list window.
                if(this.state == 4) {
                    width = this.menuTitle.getWidth();
                    rowH = this.menuTitle.getHeight() / 10;
                    x = (this.screenWidth - width) / 2;
                    y = rowH * 6 + 10;
                    graphics.setClip(x, y, width, rowH);
                    graphics.drawImage(this.menuTitle, x, y - (this.pageIndex + 7) * rowH, 0);
                    int pageArrowW = this.arrow.getWidth() / 2;
                    int pageArrowH = this.arrow.getHeight();
                    // The arrows sit just outside the title: the left half of the arrow sheet ends
                    // at the title's left edge, and the right half starts at its right edge.
                    int leftX = x - pageArrowW;
                    graphics.setClip(leftX, y, pageArrowW, pageArrowH);
                    graphics.drawImage(this.arrow, leftX, y, 0);
                    int rightX = leftX + (pageArrowW + this.menuTitle.getWidth());
                    graphics.setClip(rightX, y, pageArrowW, pageArrowH);
                    graphics.drawImage(this.arrow, rightX - pageArrowW, y, 0);
                    // The list window starts below the arrows. It is stored in `listTop` so the
                    // scroll clamps use the same top that painting used.
                    this.listTop = (this.screenHeight - this.listHeight - 5) / 2 + 15 + pageArrowH;
                    int textTop = this.listTop;
                    int textH = font.getHeight();
                    graphics.setClip(0, textTop, this.screenWidth, this.listHeight + 5 - textH);
                    int textCursor = textTop - this.scrollOffset;
                    graphics.setFont(font);

                    // Each entry starts where the previous one ended. The box height given is the
                    // room left to the window bottom, minus one line, so the clips stay inside the
                    // window.
                    for(int i = 6 * this.pageIndex; i < 6 * (this.pageIndex + 1); ++i) {
                        textCursor = this.drawWrappedText(graphics, this.ballImage, i % 6 - 1, this.pageLines[i], textCursor, this.textWidth + 20,
                                                          this.listTop + this.listHeight - textCursor - textH, this.listTop);
                    }
                    return;
                }

                // Badge page: one large badge, then three small badges in a row below it. The
                // cells chosen depend on `game.completedCount`.
                if(this.state == 5) {
                    int badgeY = y + rowH;
                    int badgeW = this.badgeOne.getWidth();
                    int badgeH = this.badgeOne.getHeight() / 2;
                    int badgeX = (this.screenWidth - badgeW) / 2;
                    graphics.setClip(badgeX, badgeY, badgeW, badgeH);
                    // `badgeOne` has two rows. Below 4 completions the sheet is shifted up one
                    // row, showing the second row; from 4 on, the first row shows.
                    if(game.completedCount < 4) {
                        graphics.drawImage(this.badgeOne, badgeX, badgeY - badgeH, 0);
                    } else {
                        graphics.drawImage(this.badgeOne, badgeX, badgeY, 0);
                    }
                    badgeY += badgeH;
                    int badgeTwoW = this.badgeTwo.getWidth();
                    int badgeTwoH = this.badgeTwo.getHeight() / 4;
                    // The three small badges are centred as a block three widths wide.
                    int badgeTwoX = (this.screenWidth - badgeTwoW * 3) / 2;

                    for(int i = 0; i < 3; ++i) {
                        graphics.setClip(badgeTwoX, badgeY, badgeTwoW, badgeTwoH);
                        // Badge i shows row i once `completedCount` is at least i+1, otherwise row
                        // 3. With 2 completions, the badges show rows 0, 1 and 3.
                        if(game.completedCount < i + 1) {
                            graphics.drawImage(this.badgeTwo, badgeTwoX, badgeY - badgeTwoH * 3, 0);
                        } else {
                            graphics.drawImage(this.badgeTwo, badgeTwoX, badgeY - i * badgeTwoH, 0);
                        }
                        badgeTwoX += badgeTwoW;
                    }
                    return;
                }

                if(this.state == 6) {
                    width = this.exitImage.getWidth();
                    rowH = this.exitImage.getHeight();
                    x = (this.screenWidth - width) / 2;
                    y = (this.screenHeight - rowH) * 5 / 8 - 34;
                    graphics.setClip(x, y, width, rowH);
                    graphics.drawImage(this.exitImage, x, y, 0);
                }

                return;
            // Mode select: title row 6, the three-band mode image, a frame over the selected band,
            // and the best day, best score and best growth as digit strips.
            case 7:
                width = this.menuTitle.getWidth();
                rowH = this.menuTitle.getHeight() / 10;
                x = (this.screenWidth - width) / 2;
                int value = rowH * 4;
                value /= 3;
                graphics.setClip(x, value, width, rowH);
                graphics.drawImage(this.menuTitle, x, value - rowH * 6, 0);
                width = this.modeImage.getWidth();
                rowH = this.modeImage.getHeight();
                x = (this.screenWidth - width) / 2;
                int modeY = (this.screenHeight - rowH) / 2;
                graphics.setClip(x, modeY, width, rowH);
                graphics.drawImage(this.modeImage, x, modeY, 0);
                width = this.modeFrame.getWidth();
                rowH = this.modeFrame.getHeight();
                x = (this.screenWidth - width) / 2;
                modeY = (this.screenHeight - rowH) / 2;
                // The frame moves by a third of the mode image per step. Mode -1 puts it a third
                // above centre, 0 centred, 1 a third below.
                value = modeY + this.selectedMode * this.modeImage.getHeight() / 3;
                graphics.setClip(x, value, width, rowH);
                graphics.drawImage(this.modeFrame, x, value, 0);
                // The best day is split into hundreds, tens and units, e.g. 127 gives 1, 2, 7.
                // Each digit picks a column of the ten-column `modenum` strip by shifting it left
                // `digit × numW`.
                int bestDay = game.bestDay;
                value = bestDay / 100;
                bestDay %= 100;
                int secondDigit = bestDay / 10;
                bestDay %= 10;
                int numW = this.modeNumbers.getWidth() / 10;
                int numH = this.modeNumbers.getHeight();
                int numY = (this.screenHeight - numH) / 2 + numH / 2 - this.modeImage.getHeight() / 3;
                // The three digits start two digit widths right of a centred three-digit block.
                // With a screen 240 wide and digits 10 wide, x runs 125, 135, 145.
                int numX = (this.screenWidth - numW * 3) / 2 + numW * 2;
                graphics.setClip(numX, numY, numW, numH);
                graphics.drawImage(this.modeNumbers, numX - value * numW, numY, 0);
                numX += numW;
                graphics.setClip(numX, numY, numW, numH);
                graphics.drawImage(this.modeNumbers, numX - secondDigit * numW, numY, 0);
                numX += numW;
                graphics.setClip(numX, numY, numW, numH);
                graphics.drawImage(this.modeNumbers, numX - bestDay * numW, numY, 0);
                // The best score is shown as five digits, so leading zeros appear: 4580 is drawn
                // as 0, 4, 5, 8, 0.
                int bestScore = game.bestScore;
                value = bestScore / 10000;
                bestScore %= 10000;
                secondDigit = bestScore / 1000;
                bestScore %= 1000;
                int thirdDigit = bestScore / 100;
                bestScore %= 100;
                int fourthDigit = bestScore / 10;
                bestScore %= 10;
                numW = this.modeNumbers.getWidth() / 10;
                numH = this.modeNumbers.getHeight();
                numX = (this.screenWidth - numW * 5) / 2 + numW * 2;
                // The score row sits two thirds of the mode image below the day row, matching the
                // bottom band (mode 1).
                numY = numY + 2 * this.modeImage.getHeight() / 3;
                graphics.setClip(numX, numY, numW, numH);
                graphics.drawImage(this.modeNumbers, numX - value * numW, numY, 0);
                numX += numW;
                graphics.setClip(numX, numY, numW, numH);
                graphics.drawImage(this.modeNumbers, numX - secondDigit * numW, numY, 0);
                numX += numW;
                graphics.setClip(numX, numY, numW, numH);
                graphics.drawImage(this.modeNumbers, numX - thirdDigit * numW, numY, 0);
                numX += numW;
                graphics.setClip(numX, numY, numW, numH);
                graphics.drawImage(this.modeNumbers, numX - fourthDigit * numW, numY, 0);
                numX += numW;
                graphics.setClip(numX, numY, numW, numH);
                graphics.drawImage(this.modeNumbers, numX - bestScore * numW, numY, 0);
                // The best growth uses four digits. Its row moves back up a third of the mode
                // image, to the middle band (mode 0).
                int bestGrowth = game.bestGrowth;
                value = bestGrowth / 1000;
                bestGrowth %= 1000;
                secondDigit = bestGrowth / 100;
                bestGrowth %= 100;
                thirdDigit = bestGrowth / 10;
                bestGrowth %= 10;
                numW = this.modeNumbers.getWidth() / 10;
                numH = this.modeNumbers.getHeight();
                numX = (this.screenWidth - numW * 4) / 2 + numW * 2;
                numY = numY - this.modeImage.getHeight() / 3;
                graphics.setClip(numX, numY, numW, numH);
                graphics.drawImage(this.modeNumbers, numX - value * numW, numY, 0);
                numX += numW;
                graphics.setClip(numX, numY, numW, numH);
                graphics.drawImage(this.modeNumbers, numX - secondDigit * numW, numY, 0);
                numX += numW;
                graphics.setClip(numX, numY, numW, numH);
                graphics.drawImage(this.modeNumbers, numX - thirdDigit * numW, numY, 0);
                numX += numW;
                graphics.setClip(numX, numY, numW, numH);
                graphics.drawImage(this.modeNumbers, numX - bestGrowth * numW, numY, 0);
                return;
            // Intro pages: states 17, 18 and 19 show title rows 7, 8 and 9, and help groups 0, 1
            // and 2 (`pageLines` 0–5, 6–11, 12–17).
            case 17:
            case 18:
            case 19:
                width = this.menuTitle.getWidth();
                rowH = this.menuTitle.getHeight() / 10;
                x = (this.screenWidth - width) / 2;
                y = rowH * 5;
                graphics.setClip(x, y, width, rowH);
                graphics.drawImage(this.menuTitle, x, y - (this.state - 10) * rowH, 0);
                // There are no page arrows here, so the list window starts one arrow height higher
                // than in state 4.
                this.listTop = (this.screenHeight - this.listHeight - 5) / 2 + 15;
                int listY = this.listTop;
                graphics.setClip(0, listY, this.screenWidth, this.listHeight + 5);
                int lineY = listY - this.scrollOffset;
                graphics.setFont(font);

                for(int i = 6 * (this.state - 17); i < 6 * (this.state - 16); ++i) {
                    lineY = this.drawWrappedText(graphics, this.ballImage, i % 6 - 1, this.pageLines[i], lineY, this.textWidth + 20,
                                                 this.listTop + this.listHeight - lineY, this.listTop);
                }
                return;
            // First logo: drawn centred on white. Each grid cell whose random value is above
            // `pulseLevel` is covered by a white block. The +1 on each block's size closes gaps
            // left by integer division.
            case 21:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                x = (this.screenWidth - this.logoFirst.getWidth()) / 2;
                y = (this.screenHeight - this.logoFirst.getHeight()) / 2;
                graphics.drawImage(this.logoFirst, x, y, 0);

                for(int i = this.gridCols - 1; i >= 0; --i) {
                    for(int j = this.gridRows - 1; j >= 0; --j) {
                        if(this.pulseGrid[j][i] > this.pulseLevel) {
                            graphics.fillRect(x + i * this.logoFirst.getWidth() / this.gridCols,
                                              y + j * this.logoFirst.getHeight() / this.gridRows,
                                              this.logoFirst.getWidth() / this.gridCols + 1, this.logoFirst.getHeight() / this.gridRows + 1);
                        }
                    }
                }
                return;
            // Second logo, covered cell by cell in the same way as state 21.
            case 22:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                x = (this.screenWidth - this.logoSecond.getWidth()) / 2;
                y = (this.screenHeight - this.logoSecond.getHeight()) / 2;
                graphics.drawImage(this.logoSecond, x, y, 0);

                for(int i = this.gridCols - 1; i >= 0; --i) {
                    for(int j = this.gridRows - 1; j >= 0; --j) {
                        if(this.pulseGrid[j][i] > this.pulseLevel) {
                            graphics.fillRect(x + i * this.logoSecond.getWidth() / this.gridCols,
                                              y + j * this.logoSecond.getHeight() / this.gridRows,
                                              this.logoSecond.getWidth() / this.gridCols + 1,
                                              this.logoSecond.getHeight() / this.gridRows + 1);
                        }
                    }
                }
                return;
            // Sound prompt image centred. Its bottom-left and bottom-right thirds are the touch
            // targets in `handlePointerPressed`.
            case 23:
                width = this.soundImage.getWidth();
                rowH = this.soundImage.getHeight();
                x = (this.screenWidth - width) / 2;
                y = (this.screenHeight - rowH) / 2;
                graphics.setClip(x, y, width, rowH);
                graphics.drawImage(this.soundImage, x, y, 0);
        }
    }

    /**
     * Draws one help entry at `y` and returns the y below it plus a 10-pixel gap. If `column` is 0
     * or more, a centred icon from column `column` of the five-column `image` comes first,
     * followed by `lineGap`. Clips start no higher than `clipTop` and end at `y + boxHeight`, so
     * entries scrolled partly out of the window are cut off. The returned bottom also raises
     * `contentHeight`.
     */
    private int drawWrappedText(Graphics graphics, Image image, int column,
                                Vector lines, int y, int blockWidth, int boxHeight, int clipTop) {
        int textY;
        // A negative column means the entry has no icon, so its text starts right at `y`.
        if(column < 0) {
            textY = y;
        } else {
            int imgW = image.getWidth() / 5;
            int imgH = image.getHeight();
            int imgX = (this.screenWidth - imgW) / 2;
            // When the room left (`boxHeight`) is less than the icon height, the icon clip is cut
            // to that room. An icon starting above the window is clipped from `clipTop` down to
            // its own bottom, `y + imgH`.
            if(boxHeight < imgH) {
                if(y < clipTop) {
                    graphics.setClip(imgX, clipTop, imgW, y + imgH - clipTop);
                } else {
                    graphics.setClip(imgX, y, imgW, boxHeight);
                }

                graphics.drawImage(image, imgX - imgW * column, y, 0);
            } else if(y < clipTop) {
                graphics.setClip(imgX, clipTop, imgW, y + imgH - clipTop);
            } else {
                graphics.setClip(imgX, y, imgW, imgH);
            }

            graphics.drawImage(image, imgX - imgW * column, y, 0);
            // Text begins below the icon plus `lineGap`. With an icon 32 high and the gap of 5,
            // text starts 37 pixels below `y`.
            textY = y + (imgH + this.lineGap);
        }

        int textX = (this.screenWidth - blockWidth) / 2;
        int lineH = font.getHeight();
        // For text starting above the window, the clip height reduces to `y + boxHeight -
        // clipTop`: from the window top to the same bottom edge as the icon.
        if(textY < clipTop) {
            graphics.setClip(textX, clipTop, this.screenWidth, textY + (y + boxHeight - textY) - clipTop);
        } else {
            graphics.setClip(0, textY, this.screenWidth, y + boxHeight - textY);
        }

        graphics.setFont(font);

        for(int i = 0; i < lines.size(); ++i) {
            // Each line is centred by its own width, so `blockWidth` affects only the clip's left
            // edge in the first branch.
            GameResources.drawString((String)lines.elementAt(i),
                          (this.screenWidth - font.stringWidth((String)lines.elementAt(i))) / 2, textY, 0, graphics);
            textY += lineH;
        }

        textY += 10;
        if(textY > this.contentHeight) {
            this.contentHeight = textY;
        }

        return textY;
    }

    /**
     * Key handling for each state. The codes 50, 52, 53, 54 and 56 are MIDP `Canvas.KEY_NUM2`,
     * `KEY_NUM4`, `KEY_NUM5`, `KEY_NUM6` and `KEY_NUM8`. Each is paired here with a negative code:
     * -1 and -2 with up and down, -3 and -4 with left and right, -5 with select. -6 acts as the
     * left soft key and -7 as the right one.
     */
    final void handleKey(int keyCode) {
        switch(this.state) {
        case 0:
            switch(keyCode) {
            case -7:
                switch(this.state) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    this.state = 0;
                    break;
                default:
                    break;
                }
                break;
            case -6:
                if(this.state == 6) {
                    GameMID.instance.notifyDestroyed();
                }
                break;
            case -5:
            case 53:
                // The menu entry becomes the state directly. Entry 1 leads to mode select (7), and
                // entries 3 and 4 first prepare their screen's text and scroll before the next
                // paint.
                this.state = this.menuItem;
                if(this.state == 1) {
                    this.state = 7;
                    return;
                }

                if(this.state == 3) {
                    this.modeTextLines = GameResources.wrapText(this.modeText, font, this.textWidth, " ");
                    this.scrollOffset = 0;
                    return;
                }

                if(this.state == 4) {
                    this.pageIndex = 0;
                    this.scrollOffset = 0;
                    return;
                }

                if(this.state == 7) {
                    game.lastState = this.state;
                }
                break;
            case -4:
            case 54:
                ++this.menuItem;
                // With no completions, entry 5 is stepped over. Going right from 4 lands on 6,
                // which then wraps to 1 on the next press.
                if(game.completedCount == 0 && this.menuItem == 5) {
                    ++this.menuItem;
                }

                if(this.menuItem == 7) {
                    this.menuItem = 1;
                }

                // Starts the slide from the side the new entry comes in from; `handleKeyState`
                // runs it back to 0.
                this.menuSlide = -this.menuTitle.getWidth();
                System.out.println("num:" + this.menuItem);
                break;
            case -3:
            case 52:
                --this.menuItem;
                // The same skip going left: from 6, entry 5 is passed and 4 is selected. Below 1
                // wraps to 6.
                if(game.completedCount == 0 && this.menuItem == 5) {
                    --this.menuItem;
                }

                if(this.menuItem == 0) {
                    this.menuItem = 6;
                }

                this.menuSlide = this.menuTitle.getWidth();
                break;
            default:
                break;
            }
            break;
        case 2:
            switch(keyCode) {
            // Only the `fromMenu` path passes the slider on to the music volume as a percentage,
            // e.g. 4 of 6 gives 66.
            case -7:
                if(!this.fromMenu) {
                    this.state = 0;
                } else {
                    game.lastState = 5;
                    GameCanvas2.music.setVolume(this.sliderValue * 100 / this.sliderMax);
                }
                break;
            case -4:
            case 54:
                // The slider stays in 0..`sliderMax`; presses beyond either end do nothing.
                if(this.sliderValue < this.sliderMax) {
                    ++this.sliderValue;
                }
                break;
            case -3:
            case 52:
                if(this.sliderValue > 0) {
                    --this.sliderValue;
                }
                break;
            default:
                break;
            }
            break;
        case 3:
            if(keyCode == -7) {
                if(!this.fromMenu) {
                    this.state = 0;
                } else {
                    game.lastState = 5;
                }
            }
            break;
        case 4:
            switch(keyCode) {
            case -7:
                this.scrollOffset = 0;
                if(!this.fromMenu) {
                    this.state = 0;
                } else {
                    game.lastState = 5;
                }
                break;
            case -4:
            case 54:
                // Page turns are only requested here. `handleKeyState` applies them, so the page,
                // offset and content height change together.
                this.scrollRequest = 1;
                break;
            case -3:
            case 52:
                this.scrollRequest = 2;
                break;
            default:
                break;
            }
            break;
        case 5:
            if(keyCode == -7) {
                this.state = 0;
            }
            break;
        // Exit prompt: the left soft key ends the MIDlet through `notifyDestroyed`, and the right
        // one returns to the menu.
        case 6:
            if(keyCode == -6) {
                GameMID.instance.notifyDestroyed();
            } else if(keyCode == -7) {
                this.state = 0;
            }
            break;
        case 7:
            switch(keyCode) {
            case -7:
                this.state = 0;
                break;
            case -6:
            case -5:
            case 53:
                // Cleared before opening a mode or its intro, so the scroll clamp is rebuilt from
                // the new page's first paint.
                this.contentHeight = 0;
                this.listTop = 0;
                this.scrollOffset = 0;
                // A mode's intro is shown only until it has been confirmed once or a saved record
                // has marked it seen. After that, select goes straight to `game.lastState = 12`.
                if(this.selectedMode == -1 && !storyIntroSeen) {
                    this.state = 17;
                    return;
                }

                if(this.selectedMode == 1 && !challengeIntroSeen) {
                    this.state = 19;
                    return;
                }

                if(this.selectedMode == 0 && !growIntroSeen) {
                    this.state = 18;
                    return;
                }

                game.lastState = 12;
                break;
            // Up and down cycle `selectedMode` through -1, 0 and 1, wrapping at both ends.
            case -2:
            case 56:
                ++this.selectedMode;
                if(this.selectedMode > 1) {
                    this.selectedMode = -1;
                }
                break;
            case -1:
            case 50:
                --this.selectedMode;
                if(this.selectedMode < -1) {
                    this.selectedMode = 1;
                }
                break;
            default:
                break;
            }
            break;
        // On an intro page, the right soft key goes back to mode select. Select records the intro
        // as seen for the current mode, then hands off the same way as mode select, through
        // `lastState` 12.
        case 17:
        case 18:
        case 19:
            switch(keyCode) {
            case -7:
                this.contentHeight = 0;
                this.state = 7;
                this.scrollOffset = 0;
                break;
            case -6:
            case -5:
            case 53:
                switch(this.selectedMode) {
                case -1:
                    storyIntroSeen = true;
                    break;
                case 0:
                    growIntroSeen = true;
                    break;
                case 1:
                    challengeIntroSeen = true;
                }

                this.contentHeight = 0;
                game.lastState = 12;
                break;
            default:
                break;
            }
            break;
        // Both answers leave through state 20, which becomes state 0 on the next tick. The right
        // soft key also sets the volume to 0 before leaving; the left one keeps the slider as it
        // is.
        case 23:
            if(keyCode == -6) {
                this.state = 20;
            } else if(keyCode == -7) {
                this.sliderValue = 0;
                GameCanvas2.music.setVolume(this.sliderValue * 100 / this.sliderMax);
                this.state = 20;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Turns touches into the same actions as keys by calling `handleKey` with the matching code.
     * Any `handleKey` call here can change `state` before the per-state checks that follow, so
     * those checks run against the new state.
     */
    public final void handlePointerPressed(int x, int y) {
        int width;
        int rowH;
        int titleY;
        switch(this.state) {
        case 0:
            width = this.menuTitle.getWidth();
            rowH = this.menuTitle.getHeight() / 10;
            int titleX = (this.screenWidth - width) / 2;
            titleY = this.screenHeight - this.screenHeight / 7 + this.titleOffset;
            // Main menu: a touch left of the title or right of it, from one row above the title to
            // the screen bottom, steps the entry. A touch on the title row itself selects.
            if(x < titleX + 10 && x > 0 && y > titleY - rowH && y < this.screenHeight) {
                this.handleKey(-3);
            } else if(x > titleX + this.menuTitle.getWidth() - 10 && x < this.screenWidth && y > titleY - rowH && y < this.screenHeight) {
                this.handleKey(-4);
            } else if(x > titleX + 10 && x < titleX + this.menuTitle.getWidth() - 10 && y >= titleY && y <= titleY + rowH) {
                this.handleKey(-5);
            }
        case 1:
        default:
            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 17:
        case 18:
        case 19:
            // Soft-key zones for the other screens. Both zones are as wide as the right soft-key
            // image and one of its rows high, measured up from the bottom edge.
            width = this.softRight.getWidth();
            rowH = this.softRight.getHeight() / 2;
            titleY = this.screenHeight - rowH;
            if(x > 0 && x < width && y > titleY - rowH && y < this.screenHeight) {
                this.handleKey(-6);
            } else if(x < this.screenWidth && x > this.screenWidth - width && y > titleY - rowH && titleY < this.screenHeight) {
                this.handleKey(-7);
            }

            // Tapping a soft key may already have switched to another screen, in which case the
            // checks below test that screen's zones.
            switch(this.state) {
            case 2:
                width = this.musicImage.getWidth();
                rowH = this.musicImage.getHeight();
                int sliderX = (this.screenWidth - width) / 2;
                int sliderY = (this.screenHeight - rowH) / 2;
                // Touches left or right of the slider bar, within half a bar height above or below
                // it, step the slider as the left and right keys do.
                if(x < sliderX && x > 0 && y > sliderY - rowH / 2 && y < sliderY + rowH * 3 / 2) {
                    this.handleKey(-3);
                } else if(x > sliderX + width && x < this.screenWidth && y > sliderY - rowH / 2 && y < sliderY + rowH * 3 / 2) {
                    this.handleKey(-4);
                }
                break;
            case 3:
            default:
                return;
            case 4:
                width = this.menuTitle.getWidth();
                rowH = this.menuTitle.getHeight() / 10;
                int pageTitleX = (this.screenWidth - width) / 2;
                // The hit band starts half a row above the drawn title and is one and a half rows
                // tall, which makes the page arrows easier to hit.
                int pageTitleY = rowH * 11 / 2 + 10;
                if(x < pageTitleX && x > 0 && y > pageTitleY && y < pageTitleY + rowH * 3 / 2) {
                    this.handleKey(-3);
                } else if(x > pageTitleX + width && x < this.screenWidth && y > pageTitleY && y < pageTitleY + rowH * 3 / 2) {
                    this.handleKey(-4);
                }

                // Remembered so a drag that follows scrolls relative to where this touch began.
                this.lastTouchY = y;
                break;
            case 5:
            case 6:
                return;
            // A touch on the current frame selects that mode. Otherwise the mode image is split
            // into thirds, and a touch in a third selects -1, 0 or 1 from top to bottom.
            case 7:
                width = this.modeFrame.getWidth();
                rowH = this.modeFrame.getHeight();
                int frameX = (this.screenWidth - width) / 2;
                int modeY = (this.screenHeight - rowH) / 2;
                modeY += this.selectedMode * this.modeImage.getHeight() / 3;
                if(x > frameX && x < frameX + width && y > modeY && y < modeY + rowH) {
                    this.handleKey(-5);
                } else {
                    int numW = this.modeImage.getWidth();
                    int numH = this.modeImage.getHeight();
                    int numX = (this.screenWidth - numW) / 2;
                    modeY = (this.screenHeight - numH) / 2;
                    if(x > numX && x < numX + numW && y > modeY && y < modeY + numH / 3) {
                        this.selectedMode = -1;
                    } else if(x > numX && x < numX + numW && y > modeY + numH / 3 && y < modeY + numH * 2 / 3) {
                        this.selectedMode = 0;
                    } else if(x > numX && x < numX + numW && y > modeY + numH * 2 / 3 && y < modeY + numH) {
                        this.selectedMode = 1;
                    }
                }
                return;
            case 17:
            case 18:
            case 19:
                this.lastTouchY = y;
                return;
            }

            return;
        case 23:
            width = this.soundImage.getWidth();
            rowH = this.soundImage.getHeight();
            int soundX = (this.screenWidth - width) / 2;
            int soundY = (this.screenHeight - rowH) / 2;
            // Sound prompt: the bottom third of the image, left third for the left soft key and
            // right third for the right one.
            if(x > soundX && x < soundX + width / 3 && y > soundY + (rowH - rowH / 3) && y < soundY + rowH) {
                this.handleKey(-6);
            }

            if(x > soundX + (width - width / 3) && x < soundX + width && y > soundY + (rowH - rowH / 3) && y < soundY + rowH) {
                this.handleKey(-7);
            }

        case 20:
        case 21:
        case 22:
        }
    }

    /**
     * Scrolls the list on the help and intro pages so the content follows the finger. Moving from
     * y 200 to 180 adds 20 to `scrollOffset`. The upper bound is checked first and the bound at 0
     * last, so short content always ends up at 0.
     */
    protected final void handlePointerDragged(int y) {
        if((this.state == 4 || this.state == 18 || this.state == 19 || this.state == 17) && this.lastTouchY != -1) {
            this.scrollOffset -= y - this.lastTouchY;
            this.lastTouchY = y;
            // Largest offset: content bottom minus window top and height, plus one line of slack.
            // With `contentHeight` 400, `listTop` 60, `listHeight` 200 and a 16-pixel font, the
            // largest offset is 156.
            if(this.scrollOffset > this.contentHeight - this.listHeight - this.listTop + font.getHeight()) {
                this.scrollOffset = this.contentHeight - this.listHeight - this.listTop + font.getHeight();
            }

            if(this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }

    }

    /**
     * Per-tick update. It runs the menu slide, the scrolling from held keys and the page turns,
     * the one-tick state 20, and the logo reveal. At the end of the first logo it loads the saved
     * records and the images for the later screens.
     */
    final void handleKeyState(int keyState) {
        switch(this.state) {
        case 0:
            if(this.menuSlide > 0) {
                this.menuSlide -= this.slideSpeed;
                if(this.menuSlide < 0) {
                    this.menuSlide = 0;
                }
            } else if(this.menuSlide < 0) {
                this.menuSlide += this.slideSpeed;
                if(this.menuSlide > 0) {
                    this.menuSlide = 0;
                }
            }

        case 1:
        case 2:
        default:
            break;
        case 3:
            break;
        case 4:
            // The bits 2 and 64 are the positions MIDP `GameCanvas` uses for up and down in
            // `getKeyStates`. Holding one scrolls by `scrollStep` per tick, clamped as in
            // `handlePointerDragged`.
            if((keyState & 2) != 0) {
                this.scrollOffset -= this.scrollStep;
                if(this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
            }

            if((keyState & 64) != 0) {
                this.scrollOffset += this.scrollStep;
                if(this.scrollOffset > this.contentHeight - this.listHeight - this.listTop + font.getHeight()) {
                    this.scrollOffset = this.contentHeight - this.listHeight - this.listTop + font.getHeight();
                }
            }

            // A requested page turn resets the scroll and the content height, then moves the page,
            // wrapping 2→0 going forward and 0→2 going back.
            if(this.scrollRequest == 1) {
                this.contentHeight = 0;
                this.scrollOffset = 0;
                ++this.pageIndex;
                if(this.pageIndex >= 3) {
                    this.pageIndex = 0;
                }

                this.scrollRequest = 0;
            } else if(this.scrollRequest == 2) {
                this.contentHeight = 0;
                this.scrollOffset = 0;
                --this.pageIndex;
                if(this.pageIndex <= -1) {
                    this.pageIndex = 2;
                }

                this.scrollRequest = 0;
            }
            break;
        case 17:
        case 18:
        case 19:
            if((keyState & 2) != 0) {
                this.scrollOffset -= this.scrollStep;
                if(this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
            }

            if((keyState & 64) != 0) {
                this.scrollOffset += this.scrollStep;
                if(this.scrollOffset > this.contentHeight - this.listHeight - this.listTop + font.getHeight()) {
                    this.scrollOffset = this.contentHeight - this.listHeight - this.listTop + font.getHeight();
                }
            }
            break;
        // Delays the switch to the main menu by one tick.
        case 20:
            this.state = 0;
            break;
        case 21:
        case 22:
            // The level climbs from 1 to 15, pauses 1.2 s there, then falls. It is checked before
            // the step, so 15 is followed by 14 on the same tick. When the next logo starts at 0,
            // the same check turns it upward again.
            if(this.pulseLevel == 15) {
                GameResources.sleep(1200L);
                this.pulseUp = false;
            } else if(this.pulseLevel == 0) {
                this.pulseUp = true;
            }

            if(this.pulseUp) {
                ++this.pulseLevel;
            } else {
                --this.pulseLevel;
            }

            // A reveal ends only on the way down, when the level returns to 0: the first logo
            // moves to the second, and the second to the sound prompt.
            if(this.pulseLevel == 0) {
                switch(this.state) {
                case 21:
                    // The first logo image is dropped once shown, and the screens after the logos
                    // get their records and images here.
                    this.logoFirst = null;
                    this.state = 22;

                    if(growStore == null) {
                        growStore = new Storage("s12");
                    }

                    // Records hold numbered ints: best growth in record 1 of "s12"; best day and
                    // completions in records 1 and 2 of "s14"; best score in record 1 of "show1".
                    growStore.recordStore = growStore.open();
                    if(growStore.hasRecords()) {
                        game.bestGrowth = growStore.readInt(1);
                        growIntroSeen = true;
                        System.out.println("MC read  " + game.bestGrowth);
                    }

                    growStore.close();

                    if(storyStore == null) {
                        storyStore = new Storage("s14");
                    }

                    storyStore.recordStore = storyStore.open();
                    if(storyStore.hasRecords()) {
                        // The stored day replaces the current best only if larger. The completion
                        // count and the other bests are taken from storage as stored.
                        if(game.bestDay < storyStore.readInt(1)) {
                            game.bestDay = storyStore.readInt(1);
                        }

                        game.completedCount = storyStore.readInt(2);
                        // A saved record means that mode has been played, so its intro is marked
                        // seen and is skipped from then on.
                        storyIntroSeen = true;
                        System.out.println("MC.organindex[i]read  " + game.bestDay + "num" + game.completedCount);
                    }

                    storyStore.close();
                    // These images are used by the badge, mode, exit, volume and help screens, and
                    // by the intro pages. They are assigned only here, so those screens need the
                    // first logo to have finished.
                    this.badgeOne = GameResources.loadImage("/badge01.png");
                    this.badgeTwo = GameResources.loadImage("/badge02.png");
                    this.ballImage = GameResources.loadImage("/ball.png");
                    this.modeImage = GameResources.loadImage("/mode.png");
                    this.modeNumbers = GameResources.loadImage("/modenum.png");
                    this.modeFrame = GameResources.loadImage("/modekuang.png");
                    this.exitImage = GameResources.loadImage("/exit.png");
                    this.musicFrame = GameResources.loadImage("/musickuang.png");
                    this.musicImage = GameResources.loadImage("/musicimg.png");

                    if(challengeStore == null) {
                        challengeStore = new Storage("show1");
                    }

                    challengeStore.recordStore = challengeStore.open();
                    if(challengeStore.hasRecords()) {
                        game.bestScore = challengeStore.readInt(1);
                        challengeIntroSeen = true;
                    }

                    challengeStore.close();
                    System.out.println("MC read s " + game.bestScore);
                    return;
                case 22:
                    this.state = 23;
                    this.logoSecond = null;
                    break;
                default:
                }
            }
        }

    }

    /**
     * Writes the best day and the completion count to "s14". Existing records 1 and 2 are
     * overwritten; an empty store gets them added in that same order, matching the record numbers
     * the load in `handleKeyState` reads.
     */
    public static void saveStoryRecord() {
        if(storyStore == null) {
            storyStore = new Storage("s14");
        }

        storyStore.recordStore = storyStore.open();
        if(storyStore.hasRecords()) {
            storyStore.setInt(game.bestDay, 1);
            storyStore.setInt(game.completedCount, 2);
        } else {
            storyStore.addInt(game.bestDay);
            storyStore.addInt(game.completedCount);
        }

        storyStore.close();
    }

    /**
     * Writes the best growth to "s12", overwriting record 1 or adding it when the store is empty.
     */
    public static void saveGrowRecord() {
        if(growStore == null) {
            growStore = new Storage("s12");
        }

        growStore.recordStore = growStore.open();
        if(growStore.hasRecords()) {
            growStore.setInt(game.bestGrowth, 1);
        } else {
            growStore.addInt(game.bestGrowth);
            System.out.println("save void " + game.bestGrowth);
        }

        growStore.close();
    }

    /**
     * Writes the best score to "show1", overwriting record 1 or adding it when the store is empty.
     */
    public static void saveChallengeRecord() {
        if(challengeStore == null) {
            challengeStore = new Storage("show1");
        }

        challengeStore.recordStore = challengeStore.open();
        if(challengeStore.hasRecords()) {
            challengeStore.setInt(game.bestScore, 1);
        } else {
            challengeStore.addInt(game.bestScore);
        }

        System.out.println("save");
        challengeStore.close();
    }
}
