/*
 * Runs the whole game on one canvas. The constructor starts a background thread, and its run loop
 * updates the active mode and repaints about every 30 ms. Key and pointer callbacks only change
 * shared fields, which the next frame reads. The field lastState picks the mode: 0 hands input and
 * painting to the GameScreen controller, 12 loads images in batches and then enters 10, 2 or 3, 1
 * to 3 are play modes, 5 is a pause menu and 10 is a stage picker. Pointer hit-tests send the same
 * codes (-5, -6, -7) to handleCommand that keys do. Best results live in package fields and are
 * written through GameScreen's static save methods when a run ends or is left.
 */
package Main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;

public final class GameCanvas2 extends GameCanvas implements Runnable {
	/**
	 * Most of these images are loaded only once mode 12 runs. Several are sprite sheets with
	 * frames stacked vertically or side by side, drawn by clipping to one frame and shifting the
	 * image.
	 */
	private Image gameBackground, healthImage, healthFaceImage, gameOverImage, stageBackground,
			stageCellImage, stageLightImage;
	private Image softRightKey,softLeftKey,dayImage;
	private Image loadingWordImage, loadingImage;

	// 菜单
	private Image menuBackground, menuWordImage;
	private Image steImage;

	// 数字
	private Image gameNumberImage;
	// 对话框
	private Image dialogImage, dialogWordImage, dialogWord1Image;
	// 查看
	private Image viewImage;
	// 屏幕
	private int screenWidth = GameConfig.screenDefaultWidth;
	/**
	 * All layout uses these configured sizes; only the orientation check in run() asks the canvas
	 * for its real size.
	 */
	private int screenHeight = GameConfig.screenDefaultHeight;
	/**
	 * Holds every sprite slot plus the lives, score, growth, energy and flags that the HUD and
	 * end-of-run rules read.
	 */
	private SpriteField player;
	/**
	 * Ranges 0..3: it indexes stageSlots and slotCounts and scales the allowed lives as 8 + 2 *
	 * difficulty.
	 */
	private int difficulty;
	/**
	 * Set by a left soft key tap during play to show the pressed frame; cleared on pause and on
	 * game over.
	 */
	private boolean softKeyHeld;
	/**
	 * True after the pointer lifts, when run() speeds dragSpeed up toward 17; false while pressed,
	 * when it slows toward 11.
	 */
	private boolean dragReleased;
	/**
	 * Keeps the soft-key bar sliding up for 3000 ms after softKeyRaiseTime.
	 */
	private boolean softKeyRaised = false;
	/**
	 * Holds the day banner fully down for 1000 ms after counterTime.
	 */
	private boolean counterShown = false;
	/**
	 * Enables the sliding bar frame; run() clears it once hudOffset has slid back to 0.
	 */
	private boolean showHud;
	/**
	 * mirrored reflects drags around the press point; stageDone marks a finished story run and is
	 * only set together with stageOver.
	 */
	boolean mirrored,stageDone;
	boolean guardFlash = false;
	private long guardStartTime = 0;
	/**
	 * Package-visible timestamps: in mode 3 the dying flag clears 2000 ms after hitTime and
	 * exploded clears 4000 ms after explodeTime.
	 */
	long hitTime = 0, explodeTime = 0;
	/**
	 * Pixels of the soft-key bar shown above the bottom edge, 0..hudOffsetMax, where the max is
	 * one frame (a third) of softl.png.
	 */
	private int hudOffset, hudOffsetMax;
	/**
	 * Offset of the day banner, from hudYMin (minus one frame of day.png, fully hidden) up to 0
	 * (fully shown).
	 */
	private int hudY, hudYMin;
	/**
	 * The current mode, read by every callback and by the frame loop.
	 */
	int lastState;
	/**
	 * The play mode saved when pausing, so the pause menu can resume it, restart it or save the
	 * right record.
	 */
	private int previousState = 0;
	/**
	 * -100 marks a point that is not set yet; movement starts only once both the press and the
	 * drag point are real.
	 */
	private int pressStartX, pressStartY, dragX, dragY;
	static MusicPlayer music;
	private int stageIndex;
	/**
	 * 0..4, derived from bestDay on entering the picker; it limits which stage cells accept taps
	 * and how far the up key moves.
	 */
	private int unlockedStages = 0;
	/**
	 * Pause-menu row, cycling through -1, 0, 1 and 2.
	 */
	private int menuSelection;
	/**
	 * startTime is the base of the play clock. It moves forward by the pause length on resume and
	 * backward to start later stages.
	 */
	private long startTime, softKeyRaiseTime, counterTime;
	 //计数器
	private int tickCounter = 0;
	/**
	 * In modes 1 and 3 this counts 3000 ms units; in mode 2 it counts whole seconds.
	 */
	private long elapsedSeconds = 0;
	private long pauseTime = 0;
	/**
	 * Package-visible records and counters; bestDay also decides how many stages are unlocked.
	 */
	int   bestDay= 0, completedCount = 0,bestGrowth=0;
	private boolean stageOver;
	/**
	 * The elapsedSeconds value at which the last once-per-unit event fired: spawns in mode 2, life
	 * gains in modes 1 and 3.
	 */
	private int lastSpawnTime;
	/**
	 * Pixels per frame along the drag direction; resetGame sets it to 12 and run() ramps it
	 * between 11 and 17.
	 */
	private	int dragSpeed;
	/**
	 * Shared with the menu: its state, fromMenu, slider and pageIndex fields are how this canvas
	 * hands over control.
	 */
	private static GameScreen menuController;
	int  bestScore= 0;
	/**
	 * One row per difficulty giving the sprite kind of slots 1..n in mode 1; row lengths 4, 7, 10
	 * and 13 match slotCounts.
	 */
	final int[][] stageSlots = new int[][] { { 0, 0, 1, 1 },
			{ 0, 0, 1, 1, 1, 4, 3 }, { 0, 0, 0, 1, 1, 1, 4, 4, 2, 3 },
			{ 0, 0, 0, 1, 1, 1, 1, 1, 4, 4, 2, 3, 3 } };
	final int[] slotCounts=new int[]{4,7,10,13};
	/**
	 * Highest slot filled by the mode 2 spawner, used as the draw loop bound; resetGame sets it to
	 * 8 for mode 2.
	 */
	private int maxSlotIndex;
	/**
	 * Growth value that last started the guard flash, so one multiple of 20 triggers it once.
	 */
	private int flashGrowth=0;


	private String unsupportedMessage = "This game doesn't support horizontal screen mode, please change to vertical screen mode.\n";

	/**
	 * Builds only what the menu and loading screen need and creates the shared menu controller and
	 * music player. The frame thread starts last so run() sees these set. super(false) leaves key
	 * events going to keyPressed, and lastState 0 with menu state 21 gives the first frames to the
	 * menu.
	 */
	GameCanvas2(boolean suppressKeyEvents) {
		super(false);
		String[] badgeMessages = { "Congrats!You have attained the SB1 Yellow Sphere Senior Badge!",
				"Congrats!You have attained the SB1 Blue Nebula Master Badge!",
				"Congrats!You have attained the SB1 Red Fiery Double Master Badge!",
				"You are now,SB1 Conquest Grand Master!There is no greater honour, mighty one.The whole world bows before you." };
		setFullScreenMode(true);
		loadingImage = GameResources.loadImage("/loading.png");
		loadingWordImage = GameResources.loadImage("/loadingword.png"); //loading
		menuBackground = GameResources.loadImage("/menuback.png");
		menuController = new GameScreen(this);
		music = new MusicPlayer("/spotmusic.mid");
		player = new SpriteField(this);
		lastState = 0;
		menuController.state = 21;
		(new Thread(this)).start();
	}

	/**
	 * Puts a play session back to its start. Callers set lastState first, because mode 2 is
	 * recognised here and gets difficulty 2 with slots up to 8. The pointer fields go back to
	 * -100, so nothing moves until a fresh press and drag. Music restarts at the slider's
	 * percentage: sliderValue 3 of sliderMax 5 gives volume 60.
	 */
	private void resetGame() {
		difficulty = 0;
		startTime = System.currentTimeMillis();
		if (lastState == 2) {
			difficulty = 2;
			maxSlotIndex=8;
		}
		player.reset(difficulty);
		softKeyRaiseTime = -1;
		counterTime = -1;
		lastSpawnTime = 0;
		dragSpeed=12;
		pressStartX = -100;
		pressStartY = -100;
		dragX = -100;
		dragY = -100;
		softKeyHeld=false;
		showHud = true;
		mirrored = false;
		stageOver = false;
		dragReleased=false;
		stageDone=false;
		menuSelection = 0;
		music.play();
		music.setVolume(menuController.sliderValue*100/menuController.sliderMax);
	}

	/**
	 * Menu keys go to the controller; keys in the play, pause and picker modes go to
	 * handleCommand; other modes ignore keys.
	 */
	protected final void keyPressed(int keyCode) {
		switch (lastState) {
		case 0:
			menuController.handleKey(keyCode);
			break;
		case 1:
		case 2:
		case 3:
		case 5:
		case 10:
			handleCommand(keyCode);
			break;
		default:
			break;
		}
	}

	protected final void keyReleased(int keyCode) {
	}

	/**
	 * Menu modes receive only the y coordinate, for scrolling. In play, drags after game over are
	 * ignored.
	 */
	protected final void pointerDragged(int x, int y) {
		if (lastState == 0
				|| lastState == 4) {
			menuController.handlePointerDragged(y);
		} else if ((lastState == 1
				|| lastState == 2
				|| lastState == 3)
				&& (!stageOver)) {
			if(!mirrored){
				dragX = x;
				dragY = y;
			}
			else {
				// mirror the drag point around the press point
				dragX = 2*pressStartX - x;
				// Example: a press at (100, 200) and the pointer at (130, 180) give a drag point
				// of (70, 220), so motion goes the other way.
				dragY = 2*pressStartY - y;
			}
		}
	}

	/**
	 * Only play modes care: run() uses this flag to change dragSpeed after the finger lifts.
	 */
	protected final void pointerReleased(int x, int y) {
		switch (lastState) {
		case 1:
		case 2:
		case 3:
			dragReleased = true;
			break;
		default:
		}
	}

	/**
	 * Turns taps into commands by hit-testing drawn areas. The soft keys sit in the bottom
	 * corners, as wide as softl.png and one third of its height.
	 */
	protected final void pointerPressed(int x, int y) {
		switch (lastState) {
		case 0:
		case 4:
			menuController.handlePointerPressed(x, y);
			break;
		case 1:
		case 2:
		case 3:
			dragReleased=false;
		
			int softKeyWidth = softLeftKey.getWidth();
			int softKeyHeight =softLeftKey.getHeight()/3;
			int startY = screenHeight - softKeyHeight;
			
			// During play a tap on the left soft key sends -6 and still becomes the new movement
			// origin. Resetting the drag point to -100 stops motion until the pointer moves.
			if (!stageOver) {
				if ((x > 0) && (x < softKeyWidth) && (y > startY)
						&& (y < screenHeight) ) {
					handleCommand(-6);
				}
				pressStartX = x;
				pressStartY = y;
				dragX = -100;
				dragY = -100;
			}
			// After game over the bottom-left key sends -6 (leave) and the bottom-right one sends
			// -7 (restart).
			if (stageOver) {
				if ((x > 0) && (x < softKeyWidth) && (y > startY)
						&& (y < screenHeight) ) {
					handleCommand(-6);
				}
				if ((x < screenWidth) && (x > screenWidth - softKeyWidth)
						&& (y > startY) && (startY < screenHeight)) {
					handleCommand(-7);
				}
			}
			break;
		case 5: {
			int softKeyWidth2 = softLeftKey.getWidth();
			int softKeyHeight2 = softLeftKey.getHeight()/3;
			// In the pause menu and picker the soft key zone is 1.5 frames tall.
			int startY2 = screenHeight - softKeyHeight2 * 3 / 2;
			if ((x > 0) && (x < softKeyWidth2) && (y > startY2)
					&& (y < screenHeight)) {
				handleCommand(-6);
			} else if ((x < screenWidth)
					&& (x > screenWidth - softKeyWidth2) && (y > startY2) && (startY2 < screenHeight)) {
				handleCommand(-7);
			}
			// Row r of the pause menu starts at screenHeight/3 + r * rowHeight + menuOffset, where
			// rowHeight is a quarter of menuword.png. Painting uses the same formula for the
			// cursor. A tap on the highlighted row confirms it with -5.
			int itemWidth = steImage.getWidth();
			int itemHeight = steImage.getHeight();
			int x4 = (screenWidth - itemWidth) / 2;
			int y4 = (screenHeight / 3 + menuSelection
					* menuWordImage.getHeight() / 4 + ScreenLayout.menuOffset);
			if (x > x4 && x < x4 + itemWidth && y > y4
					&& y < y4 + itemHeight) {
				handleCommand(-5);
				break;
			}
			 // y4 is now the top of row 1, so the next four tests check rows 0, 1, 2 and -1.
			 // Example: screenHeight 320, rowHeight 20 and offset 0 put row 0 at 106 and row 1 at
			 // 126; a tap at y 110 selects row 0.
			 y4 = (screenHeight / 3+ (menuWordImage.getHeight() / 4) + ScreenLayout.menuOffset);
			if (x > x4 && x < x4 + itemWidth && y > y4
					- (menuWordImage.getHeight() / 4) && y < y4 + itemHeight -(menuWordImage.getHeight() / 4)) {
				menuSelection=0;
				break;
			}
			if (x > x4 && x < x4 + itemWidth && y > y4
					&& y < y4 + itemHeight) {
				menuSelection=1;
				break;
			}
			if (x > x4 && x < x4 + itemWidth && y > y4+ (menuWordImage.getHeight() / 4) 
					&& y < y4 + itemHeight + (menuWordImage.getHeight() / 4)) {
				menuSelection=2;
				break;
			}
			if (x > x4 && x < x4 + itemWidth && y > y4-2*menuWordImage.getHeight() / 4
					&& y < y4 + itemHeight -2*menuWordImage.getHeight() / 4) {
				menuSelection=-1;
				break;
			}
				
			break;
		}
		case 10: {
			int softKeyWidth2 = softLeftKey.getWidth();
			int softKeyHeight2 = softLeftKey.getHeight()/3;
			int startY2 = screenHeight - softKeyHeight2 * 3 / 2;
			if ((x > 0) && (x < softKeyWidth2) && (y > startY2)
					&& (y < screenHeight)) {
				handleCommand(-6);
			} else if ((x < screenWidth) && (x > screenWidth - softKeyWidth2)
					&& (y > startY2) && (startY2 < screenHeight)) {
				handleCommand(-7);
			}
			// Each cell sits at a fixed spot and reacts only if its index is unlocked. It sets
			// stageIndex and then sends -5, which handleCommand's mode 10 branch turns into a
			// started stage.
			int itemWidth = stageCellImage.getWidth();
			int itemHeight = stageCellImage.getHeight() / 6;

			int x2 = 0;
			int startY3 = screenHeight - itemHeight;
			if (x > x2 && x < x2 + itemWidth && y > startY3
					&& y < startY3 + itemHeight) {
				if (unlockedStages >= 0) {
					stageIndex = 0;
					handleCommand(-5);
				}
			}

			x2 = screenWidth / 2;
			startY3 = ((screenHeight << 1) / 4 - 5);
			if (x > x2 && x < x2 + itemWidth && y > startY3
					&& y < startY3 + itemHeight) {
				if (unlockedStages >= 1) {
					stageIndex = 1;
					handleCommand(-5);
				}
			}

			x2 = -7;
			 startY3 = (screenHeight / 4 + 5);
			if (x > x2 && x < x2 + itemWidth && y > startY3
					&& y < startY3 + itemHeight) {
				if (unlockedStages>= 2) {
					stageIndex = 2;
					handleCommand(-5);
				}
			}

			x2 = screenWidth / 2 - 5;
			startY3 = 9;
			if (x > x2 && x < x2 + itemWidth && y > startY3
					&& y < itemHeight + startY3) {
				if (unlockedStages>= 3) {
					stageIndex = 3;
					handleCommand(-5);
					break;
				}
			}
			
			break;
		}
		default:
		}
	}

	/**
	 * All input-driven mode changes go through here, keyed by lastState and then by key code. 50,
	 * 53 and 56 are the MIDP codes for digits 2, 5 and 8.
	 */
	private void handleCommand(int keyCode) {
		switch (lastState) {
		case 1:
		case 2:
		case 3:
			if (!stageOver) {
				switch (keyCode) {
				// The first tap starts raising the bar. A tap when the bar is fully up (hudOffset
				// == hudOffsetMax) pauses into mode 5 and saves the play mode and pause time.
				case -6: {
					softKeyRaised = true;
					softKeyRaiseTime = System.currentTimeMillis();
					softKeyHeld = true;
					showHud = false;
					if (hudOffset == hudOffsetMax && softKeyHeld) {
						previousState = lastState;
						lastState = 5;
						pauseTime = System.currentTimeMillis();
						menuController.fromMenu = true;
						showHud=true;
						softKeyHeld=false;						
						break;
					}
				break;
				}
				default:
				}
			} else if (stageOver && keyCode == -7 && !stageDone) {
				if (lastState == 1){
				resetGame();
				if(stageIndex==1) {startTime-=(31*3000);lastSpawnTime=31;player.lives=5;}
				else if (stageIndex==2) {startTime-=(71*3000);lastSpawnTime=71;player.lives=6;}
				else if (stageIndex==3) {startTime-=(121*3000);lastSpawnTime=121;player.lives=7;}
				}
				else  resetGame();
				hudOffset=hudOffsetMax;
			}else if (stageOver && (keyCode == -6||keyCode == -5) && !stageDone) {
				music.setVolume(0);
				lastState = 0;
				menuController.state = 7;
			}else if (lastState ==1 && stageDone){
				switch(keyCode){
				case 53:
				case -5:	
				case -6:{
				music.setVolume(0);
				lastState = 0;
				menuController.state = 5;
				stageOver=false;
				stageDone=false;
				return;
				}
				case -7:{
					music.setVolume(0);
					lastState = 0;
					menuController.state = 7;
					stageOver=false;
					stageDone=false;
					break;
					}
				default:
					return;
				}
				}
			break;

		case 5:
			switch (keyCode) {
			case 53:
			case -5:
			case -6:
				switch (menuSelection) {
				// Row -1 restarts the paused mode. lastState is restored first because resetGame
				// reads it; mode 1 then skips ahead to its stage, as on a game-over restart.
				case -1: {
					lastState = previousState;
					if(lastState==1){menuController.fromMenu = false;
					showHud=true;
					resetGame();
					if(stageIndex==1) {startTime-=(31*3000);lastSpawnTime=31;player.lives=5;}
					else if (stageIndex==2) {startTime-=(71*3000);lastSpawnTime=71;player.lives=7;}
					else if (stageIndex==3) {startTime-=(121*3000);lastSpawnTime=121;player.lives=8;}
					}
					else {resetGame();menuController.fromMenu = false;}
					
					break;
				}
				// Row 0 quits to menu state 7, first saving the record of the paused mode if it
				// was beaten: days for mode 1, score for mode 2, growth for mode 3.
				case 0: {
					if ((elapsedSeconds > bestDay)&& (previousState == 1)){
							bestDay = (int)elapsedSeconds;
						GameScreen.saveStoryRecord(); 
					}
					if ((player.growth > bestGrowth)&& (previousState == 3)){
						bestGrowth=player.growth;
						GameScreen.saveGrowRecord();	
					}
					if ((player.score > bestScore)&& (previousState == 2)){
						bestScore=player.score;
						GameScreen.saveChallengeRecord();	
					}
					music.setVolume(0);
					lastState = 0;
					menuController.state = 7;
				menuController.fromMenu = false;
					break;
				}
				case 1:
					lastState = 0;
					menuController.state = 2;
					break;
				// Row 2 opens menu state 4 on the page for the paused mode: mode 1 gives page 0,
				// mode 2 page 2, mode 3 page 1.
				case 2: {
					if (previousState == 1) {
						menuController.pageIndex = 0;
					}
					if (previousState == 2) {
						menuController.pageIndex = 2;
					}
					if (previousState == 3) {
						menuController.pageIndex = 1;
					}
					lastState = 0;
					menuController.state = 4;
					break;
				}
				
					
				default:
				}
				break;
			case -1:
			case 50:
				// The selection wraps: up from -1 gives -2, replaced by 2; down from 2 gives 3,
				// replaced by -1.
				menuSelection--;
				if(menuSelection==-2) menuSelection=2;
				break;
			case -2:
			case 56:
				menuSelection++;
				if(menuSelection>=3) menuSelection=-1;
				break;
			case -7:
				lastState = previousState;
				menuController.fromMenu = false;
				// Resuming adds the pause length to startTime so paused time is not counted; a
				// 6000 ms pause in mode 1 leaves elapsedSeconds as it was.
				startTime += System.currentTimeMillis() - pauseTime;
				break;
			default:
			} break;
		// Confirming starts mode 1 at stageIndex; lastState is set before resetGame so mode 2
		// settings are not applied.
		case 10:
			switch (keyCode) {
			case 53:
			case -5:
			case -6:
				if (stageIndex < 4) {
					lastState = 1;
					resetGame();
					if(stageIndex==1) {startTime-=(31*3000);lastSpawnTime=31;player.lives=5;}
					else if (stageIndex==2) {startTime-=(71*3000);lastSpawnTime=71;player.lives=7;}
					else if (stageIndex==3) {startTime-=(121*3000);lastSpawnTime=121;player.lives=8;}
				}
				break;
			case -1:
			case 50: {
				// Up moves to the next stage but never past unlockedStages; on reaching or passing
				// it the index is clamped.
				stageIndex++;
				if (stageIndex >= unlockedStages) {
					stageIndex = unlockedStages;
					return;
				}
				break;
			}
			case -2:
			case 56:
				if (stageIndex>0)
					stageIndex--;
				break;
			case -7:
				music.setVolume(0);
				lastState = 0;
				menuController.state = 7;
				break;
			default:
			}
			break;
		default:
		}
	}

	/**
	 * Pulls the day banner down for 1000 ms; run() calls it each time a time unit passes in mode
	 * 1.
	 */
	public final void showCounter() {
		counterShown = true;
		counterTime = System.currentTimeMillis();
	}

	/**
	 * Each pass checks orientation, updates the current mode, paints, applies end-of-run rules,
	 * flushes and sleeps 30 ms. The update comes before painting, so each frame shows that frame's
	 * values.
	 */
	public final void run() {
		while (true) {
			Graphics graphics = getGraphics();
			// In landscape only a wrapped notice is drawn, with lines up to 3/4 of the width and
			// 1.5 font heights apart; no game logic runs until the screen is upright.
			if (getWidth() > getHeight()) {
				graphics.setColor(0, 0, 0);
				graphics.setClip(0, 0, getWidth(), getHeight());
				graphics.fillRect(0, 0, getWidth(), getHeight());
				graphics.setColor(255, 255, 255);
				graphics.setClip(0, 0, getWidth(), getHeight());
				Vector lines = GameResources.wrapText(unsupportedMessage,
						graphics.getFont(), getWidth() / 4 * 3, " ");
				int width = getWidth() / 2;
				int lineY = getHeight() / 5;
				int fontHeight = graphics.getFont().getHeight();
				graphics.setClip(0, lineY, getWidth(), getHeight());
				for (int i = 0; i < lines.size(); i++) {
					GameResources.drawString((String) lines.elementAt(i), width, lineY,
							Graphics.TOP | Graphics.HCENTER, graphics);
					lineY += fontHeight * 3 / 2;
				}
				flushGraphics();
				continue;
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			int key = getKeyStates();
			// Loading adds 3 per frame. It loads the first image batch at 6 and the second when
			// the counter equals screenWidth/2. From screenWidth on it enters the mode given by
			// selectedMode: -1 the picker, 1 mode 2, 0 mode 3.
			if (lastState == 12) {
				tickCounter+=3;// 计数
				if (tickCounter == 6) {
					 healthImage = GameResources.loadImage("/health.png");
					healthFaceImage = GameResources.loadImage("/healthface.png");
					gameBackground = GameResources.loadImage("/gameback.png");
					softLeftKey = GameResources.loadImage("/softl.png"); // Left Soft Key
					softRightKey = GameResources.loadImage("/softr.png"); // Right Soft Key
					GameResources.loadImage("/menustr.png");
					dayImage=GameResources.loadImage("/day.png");
					hudY =hudYMin= -dayImage.getHeight()/3;
					hudOffset = hudOffsetMax = softLeftKey.getHeight()/3;
				}
				if (tickCounter == screenWidth / 2) {
					 gameNumberImage = GameResources.loadImage("/gamenum.png");
					gameOverImage = GameResources.loadImage("/gameover.png");
					stageBackground = GameResources.loadImage("/stageback.png");
					stageLightImage = GameResources.loadImage("/stagelight.png");
					stageCellImage = GameResources.loadImage("/stagecell.png");
					dialogImage = GameResources.loadImage("/dialog.png");
					dialogWordImage = GameResources.loadImage("/dialogword.png");
					dialogWord1Image = GameResources.loadImage("/dialogword1.png");
					viewImage = GameResources.loadImage("/view.png");
					menuWordImage=GameResources.loadImage("/menuword.png");
					steImage=GameResources.loadImage("/ste.png");
				}
				if (tickCounter >= screenWidth) {
					if (menuController.selectedMode == -1) {
						lastState = 10;
						stageIndex = 0;
						// Unlock thresholds on bestDay: 31..70 gives 1, 71..120 gives 2, 121..180
						// gives 3, above 180 gives 4. The picker starts on the highest unlocked
						// stage, so bestDay 75 opens on stage 2.
						if(bestDay<30) unlockedStages=0;
						if(bestDay>30 && bestDay<=70) unlockedStages=1;
						if(bestDay>70 && bestDay<=120) unlockedStages=2;
						if(bestDay>120 && bestDay<=180) unlockedStages=3;
						if (bestDay>180) unlockedStages=4;
						stageIndex=unlockedStages;
						}
					
					if (menuController.selectedMode == 1) {
						lastState = 2;
						resetGame();						
					}
					
					if (menuController.selectedMode == 0) {
						lastState = 3;
						resetGame();
					}
					tickCounter = 0;
				}
			}
			if (lastState == 1
					|| lastState == 2
					|| lastState == 3){
				if (lastState == 1 || lastState == 3 ){
					elapsedSeconds = ((System.currentTimeMillis() - startTime) / 3000L);
				}
				if (lastState == 2){
					elapsedSeconds = ((System.currentTimeMillis() - startTime) / 1000L);}
				// While a press exists the drag replaces velocity 0. The step is the unit drag
				// direction times dragSpeed: press (100,100), drag (130,140) gives distance 50,
				// and speed 12 moves 7 and 9 after integer division. A zero distance is skipped to
				// avoid dividing by zero.
				if(!stageDone){
					if (pressStartX !=-100) {
					player.velX[0]=0;
					player.velY[0]=0;
					if(dragX!=-100) {
					if (dragSpeed < 17 && dragReleased) dragSpeed++;
					else if (!dragReleased && dragSpeed > 11) dragSpeed--;
					// move along the drag direction, scaled by the current speed
					int distance=(int)Math.sqrt((dragX-pressStartX)*(dragX-pressStartX) + (dragY-pressStartY)*(dragY-pressStartY));
					if (distance != 0) {
					player.moveX((dragX-pressStartX)*dragSpeed/distance);
					player.moveY((dragY-pressStartY)*dragSpeed/distance);
					}
					}
					}
				}
				// Difficulty follows the clock: units 1..30 give 0, 31..70 give 1, 71..120 give 2,
				// later ones 3; at 0 it keeps resetGame's value. Mode 1 ends at exactly 180. The
				// first four finishes reset bestDay to 0 and count completedCount, later ones
				// store 180. stageOver stops the same unit from ending it again.
				if (!stageOver) {
					if (((lastState == 1 || (lastState == 3 && !stageOver)))) {
						if (elapsedSeconds > 0 && elapsedSeconds <= 30) difficulty = 0;
						if (elapsedSeconds > 30 && elapsedSeconds <= 70) { difficulty = 1; stageIndex=1;}
						if (elapsedSeconds > 70 && elapsedSeconds <= 120) {difficulty = 2;stageIndex=2;}
						if (elapsedSeconds > 120) {difficulty = 3;stageIndex=3;}
						if (elapsedSeconds ==180 && lastState == 1) {stageOver=true;if(completedCount<4){bestDay=0;
							completedCount++;
							GameScreen.saveStoryRecord();}
							else {
								bestDay=180;
								GameScreen.saveStoryRecord();}
							stageDone=true;}
					}
					if (lastState == 2 && !stageOver) {
						difficulty = 2;
					}
				}

				// Once per second, the first empty slot (kind -1) among 1..39 gets a kind and
				// maxSlotIndex grows to cover it. lastSpawnTime moves only when a slot is found,
				// so when all are full the search repeats each frame.
				if ((lastState == 2) && (elapsedSeconds
						- lastSpawnTime) >= 1) {
			for(int slot=1;slot<=39;slot++){
						if (player.kind[slot]==-1) {
					if(slot>maxSlotIndex) maxSlotIndex=slot;
					switch (GameResources.randomInt(0,4)) {
							case 0:	
							case 1:
								player.kind[slot] = 0;
								break;
							case 2:
							case 3:
								player.kind[slot] = 1;
								break;
							case 4:
								player.kind[slot] = GameResources.randomInt(2,4);
								break;
							}
						lastSpawnTime = (int) elapsedSeconds;
						break;
						}
		
					
				}
				}
				// Each new multiple of 20 growth starts a 3000 ms guard flash; flashGrowth stops
				// the same value from restarting it.
				if (lastState == 3){
					if(player.growth%20==0 && flashGrowth!=player.growth) {guardStartTime = System.currentTimeMillis();
						guardFlash = true;
						flashGrowth=player.growth;
						}
				if(guardFlash &&	System.currentTimeMillis() - guardStartTime > 3000) {
					guardFlash = false;
				}
					if (player.dying 
							&& System.currentTimeMillis() - hitTime > 2000) {
						player.dying = false;
					}
					if (System.currentTimeMillis() - explodeTime > 4000) {
						player.exploded = false;
					}
					// At a non-zero multiple of 9 growth, and while not dead, slots 4 and 1 become
					// kinds 3 and 2. Otherwise both go back to 0, and dead clears once growth
					// leaves a multiple of 9.
					if(player.growth%9==0&& player.growth!=0&&!player.dead)
						{player.growKind[4]=3;player.growKind[1]=2;}
					if(player.growth%9!=0 || player.dead){
						if(player.growth%9!=0) player.dead=false;
						player.growKind[4]=0;player.growKind[1]=0;
					}
				}
				// The banner slides up 3 px per frame once the counter time is over. The bar rises
				// 3 px per frame while raised and sinks 1 px per frame afterwards, and stops
				// drawing at 0.
				if ((System.currentTimeMillis() - counterTime) > 1000) {
					counterShown = false;
				}
				if (counterShown) {
					hudY = 0;
				} else {
					if (hudY > hudYMin) {
						hudY = hudY - 3;
					} else
						hudY = hudYMin;
					if ((System.currentTimeMillis() - softKeyRaiseTime) > 3000) {
						softKeyRaised = false;
					}
					if (softKeyRaised) {
						if (hudOffset < hudOffsetMax) {
							hudOffset = hudOffset + 3;
						}
						if (hudOffset >= hudOffsetMax) {
							hudOffset = hudOffsetMax;
						}
					} else {
						if (hudOffset > 0){
							hudOffset = hudOffset - 1;
						}
						else {
						hudOffset = 0;
						showHud = false;
					}
				}
			}
			} else if (lastState == 0) {
				menuController.handleKeyState(key);
			}
		
			if (lastState == 0) {
				menuController.paintBackground(graphics);
				menuController.paintContent(graphics);
				menuController.paintSoftKeys(graphics);
			} else {
				// Non-menu modes clear to green and then draw their background.
				graphics.setColor(0, 255, 0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				switch (lastState) {
				case 1:
				case 2:
				case 3:
					graphics.drawImage(gameBackground, 0, 0, 0);
					break;
				case 5:
					graphics.drawImage(menuBackground, 0, 0, 0);
					break;
				case 10:
					graphics.drawImage(stageBackground, 0, 0, 0);
					break;
				case 12:
					graphics.drawImage(menuBackground, 0, 0, 0);
					graphics.drawImage(loadingWordImage, (screenWidth - loadingWordImage.getWidth()) / 2,
							(screenHeight - loadingWordImage.getHeight()) / 2, 0);
					break;		
				default:
					graphics.drawImage(gameBackground, 0, 0, 0);
					
				}

				switch (lastState) {
				// No break ends this case, so mode 1 also runs the mode 2 code below: the
				// game-over image, health bar and slot loop.
				case 1:
					// The end dialog appears once player.timer passes 30, with the player moved to
					// its corner. dialogword.png holds 4 rows and shows row completedCount - 1.
					// Counts 1..3 use rows 0..2 and count 4 uses dialogword1.png.
					if (stageDone) {
								if(lastState==1){
									int width = dialogImage.getWidth();
									int dialogHeight = dialogImage.getHeight();
									int x = (screenWidth - width) / 2;
									int y = (screenHeight - dialogHeight) / 2;
									if (player.timer > 30) {
										player.setX(x);
										player.setY(y);
										graphics.setClip(x, y, width, dialogHeight);
										graphics.drawImage(dialogImage, x, y, 0);
										if (completedCount <4){
											int dialogWordHeight=dialogWordImage.getHeight()/4;
										int wordY = y + (5 * dialogHeight) / 13;
										int wordWidth = dialogWordImage.getWidth();
										int wordX = (screenWidth - wordWidth) / 2;
										graphics.setClip(wordX, wordY, wordWidth, dialogWordHeight);
										graphics.drawImage(dialogWordImage, wordX, wordY-(completedCount-1)*dialogWordHeight, 0);
										int viewY = wordY + (5 * dialogWordHeight) / 4;
										int viewWidth = viewImage.getWidth();
										int viewHeight = viewImage.getHeight();
										int viewX = (screenWidth - viewWidth) / 2;
										graphics.setClip(viewX, viewY, viewWidth, viewHeight);
										graphics.drawImage(viewImage, viewX, viewY, 0);
										}
										else {
											int mWordY = y + (5 * dialogHeight) / 12;
											int mWordWidth = dialogWord1Image.getWidth();
											int mWordHeight = dialogWordImage.getHeight();
											int mWordX = (screenWidth - mWordWidth) / 2;
											graphics.setClip(mWordX, mWordY, mWordWidth, mWordHeight);
											graphics.drawImage(dialogWord1Image, mWordX, mWordY, 0);
										}
										} 
									player.draw(0, 5, difficulty, graphics,	lastState);
								}
					}
					// day.png has 3 rows and mode 1 uses the second. The 11-glyph number strip
					// shows glyph d by shifting the image left d glyph widths inside a one-glyph
					// clip; 127 units show 1, 2, 7.
					if (!stageOver) {
					int width = dayImage.getWidth();
					int dayImageHeight = dayImage.getHeight()/3;
					int startY =0+hudY;
					graphics.setClip(0, startY, width, dayImageHeight);
					graphics.drawImage(dayImage, 0, startY-dayImageHeight, 0);

					// gamenum.png holds 11 glyphs side by side
					int numberWidth = gameNumberImage.getWidth() / 11;
					int numberHeight = gameNumberImage.getHeight();
					int numberX = screenWidth / 40;
					int numberY = (screenHeight / 15+hudY) -11;
					int dayDigit1 = (int) elapsedSeconds / 100;
					int dayDigit2 = (int) elapsedSeconds % 100 / 10;
					int dayDigit3 = (int) elapsedSeconds % 100 % 10;

					graphics.setClip(numberX, numberY, numberWidth, numberHeight);
					graphics.drawImage(gameNumberImage,
							numberX - dayDigit1 * numberWidth, numberY,
							0);
					numberX += numberWidth;

					graphics.setClip(numberX, numberY, numberWidth, numberHeight);
					graphics.drawImage(gameNumberImage,
							numberX - dayDigit2 * numberWidth, numberY,
							0);
					numberX += numberWidth;

					graphics.setClip(numberX, numberY, numberWidth, numberHeight);
					graphics.drawImage(gameNumberImage,
							numberX - dayDigit3 * numberWidth, numberY,
							0);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					}
					
				case 2:
					// The game-over image shows for modes 1 and 2, but not after a finished story
					// run.
					if (stageOver && !stageDone) {
						int width = gameOverImage.getWidth();
						int height = gameOverImage.getHeight();
						int x = (screenWidth - width) / 2;
						int y = (screenHeight - height) / 2;
						graphics.setClip(x, y, width, height);
						graphics.drawImage(gameOverImage, x, y, 0);
					}
					if (!stageOver) {
						if (((lastState == 2))) {
						int width = dayImage.getWidth();
						int dayImageHeight = dayImage.getHeight()/3;
						int startY =0+hudY;
						graphics.setClip(0, startY, width, dayImageHeight);
						graphics.drawImage(dayImage, 0, startY, 0);
							// Four digits run from ten-thousands to tens, then a fixed 0 glyph
							// follows; a score of 12345 shows as 12340.
							int scoreDigit1 = player.score / 10000;
							int scoreDigit2= (player.score % 10000) / 1000;
							int scoreDigit3 = (player.score % 1000) / 100;
							int scoreDigit4 = (player.score % 100) / 10;
						
						int numberX = screenWidth / 40+7;
						int numberY =(screenHeight / 15+hudY) -10;
						int numberWidth = gameNumberImage.getWidth() / 11;
						int numberHeight = gameNumberImage.getHeight();
						graphics.setClip(numberX, numberY, numberWidth, numberHeight);
						graphics.drawImage(gameNumberImage,
								numberX - scoreDigit1 * numberWidth, numberY, 0);
						numberX += numberWidth;
						graphics.setClip(numberX, numberY, numberWidth, numberHeight);
						graphics.drawImage(gameNumberImage,
								numberX - scoreDigit2 * numberWidth, numberY, 0);
						numberX += numberWidth;
						graphics.setClip(numberX, numberY, numberWidth, numberHeight);
						graphics.drawImage(gameNumberImage,
								numberX - scoreDigit3 * numberWidth, numberY, 0);
						numberX += numberWidth;
						graphics.setClip(numberX, numberY, numberWidth, numberHeight);
						graphics.drawImage(gameNumberImage,
								numberX - scoreDigit4 * numberWidth, numberY, 0);
						numberX += numberWidth;
						// last digit is always drawn as 0
						graphics.setClip(numberX, numberY, numberWidth, numberHeight);
						graphics.drawImage(gameNumberImage,
								numberX, numberY, 0);}
					}
					// The bar is centred at the bottom. Face frame 1 caps the left end, frame 2
					// the right, and frame 0 marks lives at x + barWidth / (8 + 2 * difficulty) *
					// lives - faceWidth / 2. A 200 px bar at difficulty 0 with 5 lives puts the
					// marker centre 125 px in. The divisor matches the lives limit that ends the
					// game below.
					if (!stageOver) {
						int width = healthImage.getWidth();
						int height = healthImage.getHeight();
						int x = (screenWidth - width) / 2;
						int y = screenHeight - height + ScreenLayout.statusBarOffset;
						graphics.setClip(x, y, width, height);
						graphics.drawImage(healthImage, x, y, 0);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						width = healthFaceImage.getWidth();
						height = healthFaceImage.getHeight() / 3;
						// Lifts the faces so their bottom edge lines up with the bar's bottom
						// edge.
						y = y - (height - healthImage.getHeight());
						graphics.setClip(x - width, y, width, height);
						graphics.drawImage(healthFaceImage, x - width, y - height, 0);
						graphics.setClip(screenWidth - x, y, width, height);
						graphics.drawImage(healthFaceImage, screenWidth - x, y - 2 * height, 0);
						x += healthImage.getWidth()
								/ (8 + difficulty * 2) * player.lives - width / 2;
						graphics.setClip(x, y, width, height);
						graphics.drawImage(healthFaceImage, x, y, 0);
						graphics.setClip(0, 0, screenWidth, screenHeight);

						player.draw(0, 5, difficulty, graphics, lastState);
						// Each slot takes its kind from the stage table for the difficulty. Every
						// frame it is drawn, hit-tested, given interact only for kind 1, respawned
						// and steered, in that order.
						if (lastState == 1) {
							for (int slot = 1; slot <= slotCounts[difficulty]; slot++) {
								player.draw(slot, stageSlots[difficulty][slot-1], difficulty, graphics,
										lastState);
								player.onHit(slot, stageSlots[difficulty][slot-1],
										difficulty, lastState);
								if(stageSlots[difficulty][slot-1]==1) player.interact(slot, difficulty, lastState);							
								player.respawn(slot);
								player.steer(slot, stageSlots[difficulty][slot-1]);
							}
						}
						// Mode 2 runs the same steps on the kinds the spawner assigned, up to the
						// highest filled slot.
						if (lastState == 2) {
							for (int slot = 1; slot <= maxSlotIndex; slot++) {
								player.draw(slot, player.kind[slot], difficulty, graphics,
										lastState);
								player.onHit(slot, player.kind[slot],
										difficulty, lastState);
								
								if(player.kind[slot]==1) player.interact(slot, difficulty, lastState);
								player.respawn(slot);
								player.steer(slot, player.kind[slot]);
							}
						}
					}
					break;

				// Mode 3 shows the game-over image and stops; otherwise it draws day.png's third
				// row, growth and energy, then the slots.
				case 3:
					if (stageOver) {
						int width = gameOverImage.getWidth();
						int height = gameOverImage.getHeight();
						int x = (screenWidth - width) / 2;
						int y = (screenHeight - height) / 2;
						graphics.setClip(x, y, width, height);
						graphics.drawImage(gameOverImage, x, y, 0);
						break;
					} else{
						int width = dayImage.getWidth();
						int dayImageHeight = dayImage.getHeight()/3;
						int startY =0+hudY;
						graphics.setClip(0, startY, width, dayImageHeight);
						graphics.drawImage(dayImage, 0, startY-2*dayImageHeight, 0);
						// Glyph 10 serves as a label before three growth digits. Energy below it
						// is a single glyph, so only 0..9 show as digits.
						int numberWidth = gameNumberImage.getWidth() / 11;
						int numberHeight = gameNumberImage.getHeight();
						int numberX = screenWidth / 8;
						int numberY = screenHeight / 60+hudY;
						int growthDigit1 = player.growth / 100;
						int growthDigit2 = player.growth % 100 / 10;
						int growthDigit3 = player.growth % 100 % 10;

						graphics.setClip(numberX, numberY, numberWidth, numberHeight);
						graphics.drawImage(gameNumberImage,
								numberX - 1 * 10 * numberWidth, numberY, 0);
						numberX += numberWidth;

						graphics.setClip(numberX, numberY, numberWidth, numberHeight);
						graphics.drawImage(gameNumberImage,
								numberX - growthDigit1 * numberWidth, numberY, 0);
						numberX += numberWidth;

						graphics.setClip(numberX, numberY, numberWidth, numberHeight);
						graphics.drawImage(gameNumberImage,
								numberX - growthDigit2 * numberWidth, numberY, 0);
						numberX += numberWidth;

						graphics.setClip(numberX, numberY, numberWidth, numberHeight);
						graphics.drawImage(gameNumberImage,
								numberX - growthDigit3 * numberWidth, numberY, 0);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						numberX = screenWidth / 8;
						numberY=numberY+numberHeight-3;
						int energyLeftDigit = player.energy;

						graphics.setClip(numberX, numberY, numberWidth, numberHeight);
						graphics.drawImage(gameNumberImage, numberX - 1 * 10 * numberWidth,
								numberY, 0);

						numberX += numberWidth;
						graphics.setClip(numberX, numberY, numberWidth, numberHeight);
						graphics.drawImage(gameNumberImage,
								numberX - energyLeftDigit * numberWidth, numberY, 0);
					}
				
					// During a guard flash slot 3 is forced to kind 1 and not steered. One extra
					// slot after the table, kind 4, is settled instead of steered.
					player.draw(0, 5, difficulty, graphics, lastState);
					
					for (int slot = 1; slot <= slotCounts[difficulty]; slot++) {
						if(guardFlash && slot==3)
						{player.draw(slot, 1, difficulty, graphics,
								lastState);
						player.onHit(slot, 1, difficulty,	lastState);
						player.respawn(slot);
						continue;
						}
						player.draw(slot, player.growKind[slot], difficulty, graphics,
								lastState);
						player.onHit(slot, player.growKind[slot],
								difficulty, lastState);
						player.respawn(slot);
						player.steer(slot, 0);
					}
					
					player.draw(slotCounts[difficulty]+1,4,
							difficulty, graphics, lastState);
					player.onHit(slotCounts[difficulty]+1,4, difficulty,
							lastState);
					player.respawn(slotCounts[difficulty]+1);
					player.settle(slotCounts[difficulty]+1,lastState);
					break;
				// stagecell.png holds 6 frames. These cases fall through: stageIndex 0 draws
				// frames 5, 4 and 3 at three spots, 1 draws 4 and 3, 2 draws 3, and 3 draws none.
				case 10: {
						int itemWidth = stageCellImage.getWidth();
						int itemHeight = stageCellImage.getHeight() / 6;
						switch (stageIndex + 1) {
						case 0:
						case 1: {
							int x = screenWidth / 2 + 25;
							int y = (screenHeight<<1)/4 + 19;
							graphics.setClip(x, y, itemWidth, itemHeight);
							graphics.drawImage(stageCellImage, x,
									y - 5 * itemHeight, 0);
							
						}
						case 2: {
							int x = -4;
							int y = screenHeight/4 + 43;
							graphics.setClip(x, y, itemWidth, itemHeight);
							graphics.drawImage(stageCellImage, x,
									y - 4 * itemHeight, 0);
						}
						case 3: {
							int x = screenWidth / 2 + 11;
							int y = 44;
							graphics.setClip(x, y, itemWidth, itemHeight);
							graphics.drawImage(stageCellImage, x,
									y - 3 * itemHeight, 0);
							break;
						}
						default:
						}
						
						// The same fall-through on unlockedStages draws frames 2, 1 and 0: three
						// cells at 0 unlocked, two at 1, one at 2, none at 3 or 4.
						switch (unlockedStages + 1) {
						case 0:
						case 1: {
							int x = screenWidth / 2 + 15;
							int y = (screenHeight<<1)/4 + 27;
							graphics.setClip(x, y, itemWidth, itemHeight);
							graphics.drawImage(stageCellImage, x, y - 2
									* itemHeight, 0);
							
							
						}
						case 2: {
							int x = 0 + 2;
							int y = screenHeight/4 + 27;
							graphics.setClip(x, y, itemWidth, itemHeight);
							graphics.drawImage(stageCellImage, x, y - 1
									* itemHeight, 0);
						}
						case 3: {
							int x = screenWidth / 2 + 15;
							int y = 34;
							graphics.setClip(x, y, itemWidth, itemHeight);
							graphics.drawImage(stageCellImage, x, y, 0);
							break;
						}
						default:
						}
					// The lights also fall through, at fixed pixel centres: stageIndex 3 or 4
					// draws six, 2 draws four, 1 draws two, 0 none.
					int lightWidth = stageLightImage.getWidth();
					int lightHeight = stageLightImage.getHeight();
					switch (stageIndex) {
					case 3:
					case 4: {
					int x3=144- lightWidth/2;
					int y3=201-lightHeight/2;
					graphics.setClip(x3, y3, lightWidth,lightHeight);
					graphics.drawImage(stageLightImage, x3, y3, 0);
					x3 += 45;
					y3-=38;
					graphics.setClip(x3, y3, lightWidth,lightHeight);
					graphics.drawImage(stageLightImage, x3, y3, 0);
					}
					case 2: {
						int x2=198-lightWidth/2;
						int y2=371-lightHeight/2;
						graphics.setClip(x2, y2, lightWidth,lightHeight);
						graphics.drawImage(stageLightImage, x2, y2, 0);
						x2-=43;
						y2-=47;
						graphics.setClip(x2, y2, lightWidth,lightHeight);
						graphics.drawImage(stageLightImage, x2, y2, 0);
					}
					case 1: {
						int x5=140-lightWidth/2;
						int y5=513-lightHeight/2;
						graphics.setClip(x5, y5, lightWidth,lightHeight);
						graphics.drawImage(stageLightImage, x5, y5, 0);
						x5 += 56;
						y5-=42;
						graphics.setClip(x5, y5, lightWidth,lightHeight);
						graphics.drawImage(stageLightImage, x5, y5, 0);
					}
						break;
					default:
					}
					break;
				}
				// The cursor row uses the same formula as the pause-menu tap test, so both must
				// change together.
				case 5: {
					int itemWidth1 = steImage.getWidth();
					int itemHeight1 = steImage.getHeight();
					         
					int x2 = (screenWidth - itemWidth1) / 2;
					int y2 = screenHeight / 3+menuSelection * menuWordImage.getHeight()/4 +ScreenLayout.menuOffset;
					graphics.setClip(x2, y2, itemWidth1, itemHeight1);
					graphics.drawImage(steImage, x2, y2, 0);
					
					itemWidth1 = menuWordImage.getWidth();
					itemHeight1 = menuWordImage.getHeight();
					x2 = (screenWidth - itemWidth1) / 2;
					y2 = (screenHeight  - itemHeight1) / 2 ;
					graphics.setClip(x2, y2, itemWidth1, itemHeight1);
					graphics.drawImage(menuWordImage, x2, y2, 0);
					
					break;
				}
				// loading.png has 5 stacked frames. The shown frame offset is 4 - tickCounter * 5
				// / screenWidth: screenWidth 240 and tickCounter 120 give 2.
				case 12: {
					int loadingImageHeight = loadingImage.getHeight();
					int frameHeight = loadingImageHeight / 5;
					int width = loadingImage.getWidth();
					int x = (screenWidth - width) / 2;
					int y = (screenHeight - frameHeight) / 2
							- loadingWordImage.getHeight() * 4;
					graphics.setClip(x, y, width, frameHeight);
					// loading.png holds 5 frames stacked vertically
					graphics.drawImage(loadingImage, x, y - (4 - tickCounter
							* 5 / screenWidth) * frameHeight, 0);
					graphics.setClip(0, 0, screenWidth, screenHeight);

					break;
				}
						default:
				}
				// softl.png frames: frame 0 in the pause menu, in the picker below stageIndex 4
				// and after game over; frame 2 slides with hudOffset while showHud is set; frame 1
				// while held.
				switch (lastState) {
				case 1:
				case 2:
				case 3:
				case 5:
				case 10:{
					int softKeyWidth = softLeftKey.getWidth();
					int softKeyHeight = softLeftKey.getHeight() / 3;
					int startY = screenHeight - softKeyHeight;
					graphics.setClip(0, startY, softKeyWidth, softKeyHeight);
					
					int softKeyWidth2 =softLeftKey.getWidth();
					
					if((lastState==10 && stageIndex != 4)
							|| lastState==5) {
						softKeyHeight = softLeftKey.getHeight() / 3;
						startY = screenHeight - softKeyHeight;
						graphics.setClip(0, startY, softKeyWidth2, softKeyHeight);
						graphics.drawImage(softLeftKey, 0, startY, 0);
					}	
					if (lastState == 1 || lastState == 2 || lastState == 3) {
						softKeyHeight = softLeftKey.getHeight() / 3;
						startY = screenHeight - hudOffset;
						if(showHud){graphics.setClip(0, startY, softKeyWidth2, softKeyHeight);
						graphics.drawImage(softLeftKey, 0, startY-2*softKeyHeight, 0);}
						
						if (softKeyHeld){
							graphics.setClip(0, startY, softKeyWidth2, softKeyHeight);
							graphics.drawImage(softLeftKey, 0, startY-softKeyHeight, 0);}
					}
					if ((lastState == 1 || lastState == 2 || lastState == 3) && (stageOver||stageDone)) {
						softKeyHeight = softLeftKey.getHeight() / 3;
						startY = screenHeight - softKeyHeight;
						graphics.setClip(0, startY, softKeyWidth2, softKeyHeight);
						graphics.drawImage(softLeftKey, 0, startY, 0);
					}
					break;
				}
				default:
				}	
				// The right key is clipped to the left key's frame size. After game over it shows
				// frame 0, after a finished story run frame 1, and in modes 5 and 10 frame 1.
				switch (lastState) {
				case  1:
				case  2:
				case  3: {
					int softKeyWidth2 = softLeftKey.getWidth();
					int softKeyHeight2 = softLeftKey.getHeight()/3;
					int startY2 = screenHeight - softKeyHeight2;
					int startX2=screenWidth-softKeyWidth2;
					graphics.setClip(startX2, startY2, softKeyWidth2, softKeyHeight2);
					if(stageOver && !stageDone) graphics.drawImage(softRightKey,startX2,startY2 , 0);
					if(stageDone) graphics.drawImage(softRightKey,startX2,startY2-softKeyHeight2 , 0);
					break;
				}
				case 5:
				case 10: {
					int softKeyWidth2 = softLeftKey.getWidth();
					int softKeyHeight2 = softLeftKey.getHeight()/3;
					int startY2 = screenHeight - softKeyHeight2;
					int startX2 = screenWidth-softKeyWidth2;
					graphics.setClip(startX2, startY2, softKeyWidth2, softKeyHeight2);
					graphics.drawImage(softRightKey,startX2,startY2-softKeyHeight2 , 0);
					break;
				}
				default:
				}
				// Once per elapsed unit, mode 1 gains a life and shows the counter; mode 3 only
				// moves lastSpawnTime. Mode 3 ends when energy reaches 0 or less, saving a better
				// growth record.
				if (lastState == 1
						|| lastState == 3) {
					if ((elapsedSeconds  - lastSpawnTime) >= 1) {
						if ((lastState == 1))
							{showCounter();
						player.lives++;
					}
						lastSpawnTime = (int) elapsedSeconds;
					}
					if (lastState == 3
							&& player.energy <= 0) {
						stageOver = true;
						if(player.growth > bestGrowth){
							bestGrowth= player.growth;
							GameScreen.saveGrowRecord();
						}
					}
				}
				// Modes 1 and 2 end when lives leave 0..8 + 2 * difficulty; at difficulty 1 that
				// is -1 or 11. A better day or score record is then saved. Below 2 lives or above
				// 6 + 2 * difficulty the player is hidden.
				if ((lastState == 1
						|| lastState == 2)) {
					if (player.lives < 0
							|| player.lives > 8 + difficulty * 2) {
						stageOver = true;
						softKeyHeld = false;
						showHud = false;
						if (elapsedSeconds > bestDay
								&& lastState == 1 && !stageDone){
							bestDay = (int)elapsedSeconds;
							GameScreen.saveStoryRecord();
						}
						if (lastState == 2 && player.score>bestScore){
							bestScore=player.score;
							GameScreen.saveChallengeRecord();
						}
					}
					if (player.lives < 2
							|| player.lives > 6 + difficulty * 2) {
						player.hidden = true;
					} else {
						player.hidden = false;
					}
				}
			}
			// The fixed 30 ms sleep comes on top of the frame's own work, so frames are a little
			// slower than 30 ms apart.
			flushGraphics();
			GameResources.sleep(30L);
		}
	}

	/**
	 * Music resumes only in the pause menu, which is where hideNotify leaves any interrupted play
	 * mode.
	 */
	public final void showNotify() {

		if (lastState == 5) {
			music.play();
			music.setVolume(menuController.sliderValue*100/menuController.sliderMax);
		}
	}

	/**
	 * Music always stops when the canvas is hidden. A play mode is paused the same way as by the
	 * soft key, so -7 later subtracts the hidden time from the clock.
	 */
	public final void hideNotify() {
			try {
				music.player.stop();
			} catch (MediaException mediaError) {
				mediaError.printStackTrace();
			}
		if(lastState == 1 || lastState == 2 || lastState == 3 ){
			previousState = lastState;
			lastState = 5;
			showHud=true;
			softKeyHeld=false;
			pauseTime = System.currentTimeMillis();
			menuController.fromMenu = true;
		}
	}
}
