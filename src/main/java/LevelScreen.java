/*
 * Runs one level of a side-scrolling action game. It loads a level's images, sounds, actor pools
 * and dialog pages in numbered steps. Then, each tick, it reads held keys, moves the player,
 * resolves contacts, bullet and blast hits, steers the camera and fires spawns scripted to fixed
 * map x positions. The int field state picks both the tick work in onTick and the screen in
 * drawScreen: 0 play, 1 pause, 2 menu, 3 dialog, 4 loading, 5 game over, 6 ending, 7 level clear.
 * Actors sit in fixed pools that are reused by taking the first inactive slot, and load step 22
 * adds them all to map part 1. Finishing a level saves the player's stats, disposes everything,
 * calls onEnter for the next level and sets state 4, where onTick runs one load step per tick
 * until loadNext calls onLoaded to restore the stats and resume play.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The public final methods (onTick, render, the key callbacks, onEnter and the show, hide, pause
 * and stop hooks) are the entry points, and the private methods are reached only from them. Most
 * fields are rebuilt per level by onEnter and loadStep and dropped by onDispose. Among what
 * survives from one level to the next are score, hintShown, the saved player stats, the
 * floating-text arrays, the canvas and the two timers.
 */
public final class LevelScreen extends GameLayer {

    // General
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Bit set of game actions currently held. onKeyPressed ORs bits in, onKeyReleased clears them,
     * and onTick hands the set to handleKeys each tick unless inputBlocked is set. Many screen
     * changes zero it outright, so a key still held when the screen changes does not act on the
     * new screen.
     */
    private int keyState = 0;
    /**
     * Taken from GameCanvas.getInstance() in onEnter, on a fresh entry only. It maps raw key
     * codes, sets the tick duration (50 ms in play, 100 ms on the level-clear screen), starts and
     * stops the loop and receives error reports.
     */
    private GameCanvas canvas;
    /**
     * 500 ms window opened by explode for bursts of more than three blasts; shakeCamera jitters
     * the view while remaining() is above zero. onPause and onHide call countDown on it, and
     * onShow calls start.
     */
    private Timer shakeTimer;
    /**
     * 150 ms timer that paces the blinking arrow. Each time remaining() reaches 0, drawArrow
     * resets and restarts it and toggles the arrow offset, so one blink phase lasts about 150 ms.
     */
    private Timer blinkTimer;

    // Sounds
    public MusicPlayer bgMusic;
    /**
     * Four effect players loaded in load step 4 from role0.mp3 to role3.mp3. In this class they
     * are only read by soundsIdle, which treats any of them whose state is not 300 as busy.
     */
    public MusicPlayer[] roleSounds;
    /**
     * Played once per explode call, but only when soundsIdle finds every effect player idle, so
     * blasts that arrive while a sound is playing add no new sound.
     */
    public MusicPlayer machineSound;

    // Characters
    public GameLevel player;
    /**
     * Pool of ten soldiers, reallocated by onEnter for every level and filled in load step 7. Idle
     * soldiers are parked at x -100, y -groundY. spawnSoldier reuses the first inactive slot, so
     * at most ten soldiers can be live and further spawn requests are dropped.
     */
    private Monster[] soldiers;
    /**
     * Two flying enemies, allocated only for levels 1 and 3. On the other levels the array stays
     * null after onDispose, which is why the shared collision code tests it for null. The level 1
     * and 3 scripts release them from the carter cut-scenes and during the level 3 boss fight.
     */
    private FlyingEnemy[] ninjas;
    /**
     * Five traitors, allocated for every level and built in load step 9. In checkContacts they
     * both take the player's attack and deal touchDamage, and several scripts spawn them in pairs
     * at both screen edges as follow-up waves.
     */
    private Monster3[] traitors;
    /**
     * Single mid-boss, built in load step 10 only when onEnter allocated officerImages, which it
     * does for levels 1, 3 and 5. It stays parked at (-100, -100) until spawnOfficer. Levels 1 and
     * 3 end on it, and level 5 spawns it twice with configure(50).
     */
    private ShooterEnemy officer;
    /**
     * Turret pool: four slots on levels 1 and 3, five on levels 2 and 4, and none on level 5. Load
     * step 11 passes each turret its slot index as the last constructor argument. The variant is
     * set at spawn time, and variant 3 turrets are skipped by the contact, ground and camera-lock
     * checks.
     */
    private Turret[] turrets;
    /**
     * Final boss of level 5, built in load step 20 only when whiteImages exists; that step hands
     * it whiteImages as its frame array. Its wave bullets hurt the player in checkBulletHits.
     */
    private Shooter shooter;
    /**
     * Created in load step 1 from the level number and tileImages. Its map gives the width and
     * height used for camera bounds. Map part 1 holds the ground events and every actor, and a
     * part looked up by name holds the events that stop bullets. onTick calls reset() on it every
     * play tick, and onDispose unloads it.
     */
    private LevelLoader levelLoader;
    /**
     * Twenty blast slots. explode sets alive and active on a free slot. checkBulletHits applies a
     * side 0 blast's damage and then clears active, while alive stays set, so the slot is not
     * reused meanwhile.
     */
    private TimedSprite[] explosions;
    /**
     * Twenty bullets shared by the player (player.bullets) and, as rockets, by soldiers, ninjas,
     * traitors, the officer and gunmen. A bullet with side 0 hurts enemies, and one of type 1 or 2
     * with side 1 hurts the player.
     */
    private MovingSprite[] bullets;
    /**
     * Twenty enemy bullets shared by soldiers, ninjas, traitors, the officer, turrets and trucks.
     * checkBulletHits tests them only against the player and the named event part.
     */
    private Projectile[] enemyBullets;
    /**
     * Twenty drop slots filled by spawnDrop. The slot's type sets its effect: 0, 1 and 7 heal or
     * score; 2 to 5 and 8 score; 9 refills ammo. Types 6 and 10 are breakable objects that can be
     * shot, blasted and stood on, and contact with the player wears them down.
     */
    private Unit[] fallers;
    /**
     * Three gunmen, allocated for levels 2, 4 and 5 and built in load step 17. They take damage
     * from bullets, blasts and the player's attack, but checkContacts gives them no touch damage.
     */
    private Monster3[] gunmen;
    /**
     * Boss of levels 2 and 4, also spawned twice on level 5 with configure(75). Load step 18
     * builds it only when forceImages exists.
     */
    private Monster2 force;
    /**
     * Five trucks on levels 2, 4 and 5. A truck explodes with six blasts when its hitPoints reach
     * 0, and checkGround lets the player stand on an active truck.
     */
    private Flyer[] trucks;

    // Screen state
    private int state;
    /**
     * Sub-screen of the menu state 2: 0 is the three-item option list and 1 the music and sound
     * settings. Bit 0x40000 leaves the settings back to 0.
     */
    private int subState;
    /**
     * panelWidth, panelHeight, textWidth and textHeight grow each time drawDialog runs, so the
     * dialog box and its visible text slide open over several frames. The state 3 branch of
     * handleKeys snaps them to full size, or clears them on a page turn.
     */
    private int panelWidth;
    private int panelHeight;
    private int textWidth;
    private int textHeight;
    /**
     * Selected menu item, wrapping within 0..2: 0 resumes play, 1 opens the settings, and 2 saves
     * the settings and returns to the main menu.
     */
    private int optionIndex;
    /**
     * Selected settings row, wrapping within 0..1: 0 is background music and 1 is sound effects.
     */
    private int settingIndex;
    /**
     * Level number starting at 1, used directly as an index into the per-level path tables, whose
     * slot 0 is empty. A fresh entry sets it from Draw.selectedLevel + 1, and completeLevel
     * increments it.
     */
    public int level = 1;
    public int maxStage = 3;
    /**
     * Sub-stage counter. When the player passes the map's right end with stage below maxStage,
     * checkStageEnd flashes the screen, rewinds the camera and player, and clears eventDone so the
     * script plays again. The final boss triggers on levels 2, 4 and 5 also require stage >=
     * maxStage.
     */
    public int stage;
    /**
     * World position of the view's top-left corner, in map pixels. Rendering passes the negatives
     * to map.draw, and the scripts compare cameraX with fixed map x positions to fire events.
     */
    public int cameraX;
    public int cameraY;
    /**
     * Right-hand bound of the view. In free scrolling it ratchets up to the furthest cameraX
     * reached, and the view may not fall more than one screen width behind it. In locked mode it
     * caps cameraX. Load step 1 and a sub-stage restart set it to 0.
     */
    private int cameraLimit;
    private int lookAhead;
    private int lookUp;
    /**
     * Fixed player start x of 25, set in load step 1 and applied in step 6.
     */
    public int spawnX;
    /**
     * Ground line in map pixels, set in load step 1 from the map height minus 17 on level 1, 15 on
     * level 3, 64 on level 2, 62 on level 4 and 50 on level 5. Spawns use it as their y,
     * checkGround starts a fall above it, and level 5 hurts a player more than 10 px below it.
     */
    public int groundY;
    private int bgOffsetX;
    /**
     * Spawn y for variant 2 turrets. Levels 1, 3 and 5 set it to groundY - viewHeight + 60, and
     * levels 2 and 4 to map height - screenHeight + 40.
     */
    private int lowLine;
    /**
     * Centre and size of the latest burst. burstCount doubles as the shake amplitude in
     * shakeCamera and drops to 0 when the shake window ends.
     */
    private int burstX;
    private int burstY;
    private int burstCount;
    /**
     * Top edge of the upper curtain bar, above the screen while no curtain shows. drawCurtains
     * moves it 5 px per frame between 0 and -screenHeight / 6, the bar's height.
     */
    private int curtainTop = -Draw.screenHeight / 5;
    /**
     * Top edge of the lower curtain bar: screenHeight while hidden and screenHeight - screenHeight
     * / 6 once closed.
     */
    private int curtainBottom = Draw.screenHeight;
    /**
     * Running score. Pickups add to it, and the HUD and the level-clear screen show it. Neither
     * onEnter nor onDispose resets it, so it keeps growing from level to level.
     */
    public int score;
    /**
     * Health shown by the trailing red bar in drawHud. It follows a drop by one point per frame
     * and jumps straight up on a heal; onLoaded syncs it to the player's health.
     */
    private int hpBar;
    /**
     * Indexed like pagers; the scripts pass only indices 0 and 1 to showTutorial.
     */
    private boolean[] tutorialShown;
    /**
     * Set when a type 9 drop is touched while the current weapon's ammo is already full.
     * drawFloatingTexts shows a message for one frame and clears the flag, so the message stays
     * visible only while the contact lasts.
     */
    private boolean noRefillNeeded;
    /**
     * Set when bit 0x40 forces weapon 0. The next idle tick in handleKeys restores
     * player.lastWeapon and clears the flag.
     */
    private boolean swapPending;
    /**
     * Write position in the floating-text ring. textValues, textX, textY and textStrings are
     * parallel arrays of ten, created once on a fresh entry. A value of -1 marks a text that is
     * drawn without a number.
     */
    private int textIndex;
    private int[] textValues;
    private int[] textX;
    private int[] textY;
    private String[] textStrings;
    /**
     * curtainsShown stays true from showCurtain until drawCurtains finishes opening. While it is
     * set, the pause and menu bits are ignored, and updateCamera stops following the map bottom
     * and only moves cameraY 5 px per frame while the bars move.
     */
    public boolean curtainsShown;
    /**
     * Both flags are cleared by drawCurtains when a move ends. Closing is checked first there, so
     * a hide requested during a close waits until the bars are fully in.
     */
    public boolean curtainsClosing;
    public boolean curtainsOpening;
    /**
     * Frames left in the sub-stage flash. drawFlash fills the screen white on odd counts and black
     * on even ones while counting down from 3, then posts a floating text.
     */
    private int flashFrames;
    /**
     * Ten hint flags. Index 0..9 maps to pagers 3..12, which exist only in level 1's list of
     * thirteen text files.
     */
    public static boolean[] hintShown = new boolean[10];
    /**
     * Page of currentPager now shown, counted from 1. It is reset to 1 when a dialog opens and
     * when it closes.
     */
    private int dialogIndex = 1;
    /**
     * loadTotal is the number of load steps (23, from getLoadStepCount) and loadProgress is the
     * next step to run; drawProgress shows their ratio as a percentage.
     */
    private int loadTotal;
    private int loadProgress;
    /**
     * Which portrait the dialog shows: 0 after a page whose first line starts with L, 1 after one
     * starting with E. A change of side restarts the panel slide.
     */
    private int speakerSide;
    /**
     * Horizontal offset of the blinking arrow, toggled between 0 and -5 px.
     */
    private int blinkOffset;
    /**
     * When set, updateCamera follows the player directly inside the window that ends at
     * cameraLimit instead of easing forward. Scripts set it when an encounter starts and clear it
     * once that encounter's enemies are gone.
     */
    private boolean cameraLocked;
    /**
     * frozen skips all tick work; inputBlocked skips only handleKeys. onLoaded clears
     * inputBlocked.
     */
    public boolean frozen;
    public boolean inputBlocked;
    /**
     * True while moving on to the next level. completeLevel sets it; onEnter then keeps the
     * timers, canvas and text arrays; onTick runs load steps in state 4 only while it is set; and
     * onLoaded restores the saved stats and clears it.
     */
    public boolean loadingNextLevel;
    /**
     * When set, onStop runs checkGameOver, unless a level load is pending.
     */
    public boolean endOnStop;
    /**
     * Step of a carter cut-scene: 0 walk in, 1 release ninjas, 2 walk out, 3 wait until the ninjas
     * are gone. It is reset to 0 when each cut-scene starts and in onLoaded.
     */
    private int bossPhase;
    /**
     * Per-level script flags indexed by event number. onEnter sizes them at 20 for level 1, 47 for
     * level 3, 29 for level 2, 31 for level 4 and 40 for level 5.
     */
    private boolean[] eventDone;

    // Images
    private Image[] hudImages;
    /**
     * Tile images for map drawing, one per chunk of bgBinPaths[level]. They are loaded in step 1
     * and passed to every map.draw call.
     */
    private Image[] mapImages;
    private Image[] explosionImages;
    /**
     * Images for the level loader, one per chunk of binPaths[level]. They are loaded in step 0 and
     * handed to levelLoader.load in step 1.
     */
    private Image[] tileImages;
    private Image[] playerImages;
    private Image[] soldierImages;
    private Image[] ninjaImages;
    private Image[] traitorImages;
    private Image[] officerImages;
    private Image[] turretImages;
    /**
     * Frames of the level 5 boss, one per chunk of /bin/white.bin. Only level 5 allocates this
     * array, so whether it is null decides if load steps 16, 19 and 20 do anything.
     */
    private Image[] whiteImages;
    /**
     * Replacement frame loaded in step 19; swapWhiteFrame puts it into slot 0 of whiteImages.
     */
    private Image readWhite;
    private Image[] bulletImages;
    private Image[] enemyBulletImages;
    /**
     * Loaded in step 16 and handed, with waveAnim, to shooter.initBullets in step 20, so step 16
     * has to run first.
     */
    public Image waveImage;
    private Image[] carterImages;
    public Image hurtImage;
    private Image[] fallImages;
    private Image gunmenImage;
    private Image[] forceImages;
    private Image truckImage;
    /**
     * Loaded by showEnding after onDispose; it is the only image drawEnding uses.
     */
    private Image endImage;

    // Animations
    private LevelData explosionAnim;
    /**
     * Animation data for each actor kind, loaded from .ant resources during the load steps. Every
     * actor in a pool is built from the same LevelData.
     */
    private LevelData playerAnim;
    private LevelData soldierAnim;
    private LevelData ninjaAnim;
    private LevelData traitorAnim;
    private LevelData officerAnim;
    private LevelData turretAnim;
    private LevelData whiteAnim;
    private LevelData bulletAnim;
    private LevelData enemyBulletAnim;
    public LevelData waveAnim;
    private LevelData carterAnim;
    /**
     * Two scripted sprites for the cut-scenes on levels 1 and 3. Slot 0 enters from the left using
     * sprites 2 and 3, and slot 1 from the right using sprites 0 and 1. Both are parked at (-100,
     * -100) when idle.
     */
    private SpriteObject[] carters;
    public LevelData hurtAnim;
    private LevelData fallAnim;
    private LevelData gunmenAnim;
    private LevelData forceAnim;
    private LevelData truckAnim;

    // Paths and data
    private String[] hudPaths;
    /**
     * Resource paths indexed by level, with slot 0 empty. onEnter rebuilds them for each level,
     * and onLoaded sets them to null once loading is over.
     */
    public String[] antPaths;
    public String[] mapPaths;
    public String[] bgBinPaths;
    public String[] binPaths;
    /**
     * Dialog text file paths per level, turned into pagers in load step 22.
     */
    private String[][] textPaths;

    /**
     * Captured once at class initialisation from the canvas of SMIDlet.instance. The camera
     * bounds, the player clamp, the render clear and map drawing use these, while most other
     * drawing uses Draw.screenWidth and Draw.screenHeight.
     */
    public static int viewWidth = SMIDlet.instance.canvas.screenWidth;
    public static int viewHeight = SMIDlet.instance.canvas.screenHeight;

    // Dialog
    private TextPager[] pagers;
    /**
     * Pager of the dialog now shown in state 3, set by showTutorial and showHint.
     */
    private TextPager currentPager;
    /**
     * Portrait for the current page, kept from the last page that started with L or E.
     */
    private Image speakerImage;

    // Player data kept between levels
    private int savedHealth;
    /**
     * Player stats copied by completeLevel before onDispose drops the player; onLoaded writes them
     * back into the newly built player.
     */
    private int[] savedAmmo;
    private int savedLives;
    private int savedWeapon;

    public static int totalLevels = 7;

    /**
     * Advances one tick of the current state, and does nothing while frozen. Play (state 0) runs
     * contacts, then bullet and blast hits, then the camera, then player movement (which includes
     * the script and the ground test), then the loader reset. The end-of-stage test runs last so
     * it sees this tick's final position. States 1 to 3 only move the camera, so the view keeps
     * following curtain moves behind a pause, menu or dialog.
     */
    public final void onTick() {
        if (!frozen) {
            if (!inputBlocked) {
                handleKeys(keyState);
            }
            switch (state) {
                case 0:
                    checkContacts();
                    checkBulletHits();
                    updateCamera();
                    updatePlayer();
                    levelLoader.reset();
                    checkStageEnd();
                    return;
                case 1:
                case 2:
                case 3:
                    updateCamera();
                    // Zeroing keyState after handleKeys means a key acts on one tick only in these
                    // states, so each press on the pause, menu or dialog screen is handled once.
                    keyState = 0;
                    return;
                case 4:
                    // loadProgress advances only when a step succeeds, so a failing step is
                    // retried on the next tick. With loadTotal 23, steps 0 to 22 run one per tick,
                    // and the call with step 23 runs onLoaded and switches to state 0.
                    if (loadingNextLevel && loadNext(loadProgress, loadTotal)) {
                        loadProgress++;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts count blasts around (x, y) owned by side 0 or side 1. In checkBulletHits only side 0
     * blasts damage enemies, and nothing there reads side 1 blasts. Each blast takes the first
     * slot whose alive flag is clear; when all twenty are taken, the remaining blasts are not
     * created.
     */
    public final void explode(int count, int side, int x, int y) {
        // The sound plays only when no effect is playing, so overlapping blasts do not stack it.
        if (soundsIdle()) {
            machineSound.play(1);
        }

        // burstCount is kept for shakeCamera, which shakes by up to burstCount px while the timer
        // runs.
        burstX = x;
        burstY = y;
        burstCount = count;

        for (int burst = 0; burst < count; burst++) {
            for (int slot = 0; slot < explosions.length; slot++) {
                if (!explosions[slot].alive) {
                    explosions[slot].active = true;
                    explosions[slot].alive = true;
                    explosions[slot].side = side;
                    explosions[slot].setDamageForState(count);
                    // The spread grows with count. For count 6 the x offset is a multiple of 12
                    // between -24 and 24 and the y offset is -12 or 0. Damage equals count,
                    // and the start frame is random, so the blasts play out of step.
                    explosions[slot].x = burstX + GameUtils.randomInt(-2, 2) * (count << 1);
                    explosions[slot].y = burstY + GameUtils.randomInt(-1, 0) * (count << 1);
                    explosions[slot].initialize();
                    explosions[slot].sprite.setFrame(GameUtils.randomInt(0, explosions[slot].sprite.frames.length - 1));
                    // One slot per blast; the outer loop then places the next one.
                    break;
                }
            }
        }

        // Big bursts shake the camera for a while
        if (count > 3) {
            // Calling reset before start restarts the full 500 ms even when a shake is already
            // running.
            shakeTimer.reset();
            shakeTimer.start();
        }
    }

    /**
     * Queues a rising text in the ring of ten, starting 50 px above player.offsetY. A new text
     * goes 20 px below the previous one until that one has risen at least 20 px. Example: with the
     * previous text at offsetY - 60 (two 5 px frames), the new one starts at offsetY - 40; with it
     * at offsetY - 70, the new one starts at offsetY - 50. Slot 0 always starts at the base
     * position, even just after wrapping.
     */
    private void addFloatingText(String text, int value) {
        textStrings[textIndex] = text;
        textValues[textIndex] = value;
        textX[textIndex] = Draw.centerX;

        if (textIndex == 0 || textY[textIndex - 1] + 20 <= player.offsetY - 50) {
            textY[textIndex] = player.offsetY - 50;
        } else {
            textY[textIndex] = textY[textIndex - 1] + 20;
        }

        textIndex++;

        // Wraps after slot 9, so an eleventh text overwrites the oldest.
        if (textIndex > textValues.length - 1) {
            textIndex = 0;
        }
    }

    /**
     * Camera rules. lookAhead moves in steps of 6 while under 15, so it settles at 18 or -18 (0,
     * 6, 12, 18). lookUp rises by 2 up to 16 while the player jumps. It eases back down while
     * the player falls and is cleared on the ground.
     */
    private void updateCamera() {
        // cameraX targets player.x - centerX - lookAhead, so lookAhead 18 puts the player 18 px to
        // the right of the screen centre and -18 puts it 18 px to the left.
        if (player.facing == 4) {
            if (lookAhead < 15) {
                lookAhead += 6;
            }
        } else if (player.facing == 8 && lookAhead > -15) {
            lookAhead -= 6;
        }

        if (player.falling) {
            if (lookUp > 0) {
                lookUp -= 2;
            }
        } else if (player.airborne) {
            if (lookUp < 16) {
                lookUp += 2;
            }
        } else if (player.y >= groundY - 10) {
            lookUp = 0;
        }

        // Locked: the view tracks the target exactly but stays within the screen width below
        // cameraLimit, so the fight area is fixed around the furthest point reached. cameraLimit
        // itself is not raised in this branch.
        if (cameraLocked) {
            cameraX = player.x - Draw.centerX - lookAhead;
            if (cameraX > cameraLimit) {
                cameraX = cameraLimit;
            }

            if (cameraX < cameraLimit - Draw.screenWidth) {
                cameraX = cameraLimit - Draw.screenWidth;
            } else if (cameraX < 0) {
                cameraX = 0;
            }
        } else {
            // Free: cameraLimit first ratchets up to the cameraX left by the previous tick, before
            // this tick's move.
            if (cameraX > cameraLimit) {
                cameraLimit = cameraX;
            }

            // Eases in 16 px steps while the target is more than 8 px past cameraLimit or more
            // than 8 px behind cameraX, and snaps otherwise. Example: with cameraX and cameraLimit
            // both 100 and the target at 130, the gap 30 > 8 gives 116. Next tick the limit is
            // 116, 14 > 8 gives 132. Next tick the limit is 132, neither gap exceeds 8, and
            // cameraX snaps back to 130 while cameraLimit stays at 132.
            if (player.x - Draw.centerX - lookAhead - cameraLimit > 8) {
                cameraX += 16;
            } else if (cameraX - (player.x - Draw.centerX - lookAhead) > 8) {
                cameraX -= 16;
            } else {
                cameraX = player.x - Draw.centerX - lookAhead;
            }

            // Keeps the view at most one screen width behind cameraLimit and no further right than
            // the map width minus viewWidth.
            if (cameraX < cameraLimit - Draw.screenWidth) {
                cameraX = cameraLimit - Draw.screenWidth;
            } else if (cameraX > levelLoader.map.width - viewWidth) {
                cameraX = levelLoader.map.width - viewWidth;
            }

            // A final floor at 0, needed because cameraLimit - screenWidth is negative near the
            // start of the map.
            if (cameraX < 0) {
                cameraX = 0;
            }
        }

        // While the curtains are idle, the camera sits on the map bottom, raised by lookUp. It
        // is lowered by however far the bottom curtain has moved up, which is screenHeight / 6
        // when fully in. During a curtain move it drifts 5 px per frame instead.
        if (!curtainsShown) {
            cameraY = levelLoader.map.height - viewHeight - lookUp + (Draw.screenHeight - curtainBottom);
        } else if (curtainsShown && curtainsClosing) {
            cameraY += 5;
        } else if (curtainsShown && curtainsOpening) {
            cameraY -= 5;
        }

        // Background parallax at 1/8 of the camera speed, wrapping every background width.
        // Example: with a 240 px wide background and cameraX 1000, 1000 % 1920 = 1000 and -1000 >>
        // 3 = -125. drawBackground draws a second copy one screen width further right to fill the
        // gap.
        bgOffsetX = -(cameraX % (hudImages[0].getWidth() << 3)) >> 3;
        // The shake runs last so it jitters the already clamped position; it re-clamps only x.
        shakeCamera();
    }

    /**
     * For bursts of more than three blasts, moves the view every frame while the shake timer has
     * time left, by a random -burstCount..burstCount px in x and 0..burstCount px toward smaller
     * y. When the window ends, burstCount drops to 0, so later calls do nothing until the next big
     * burst.
     */
    private void shakeCamera() {
        if (burstCount > 3) {
            if (shakeTimer.remaining() > 0L) {
                cameraX += GameUtils.randomInt(-burstCount, burstCount);
                cameraY -= GameUtils.randomInt(0, burstCount);

                if (cameraX < 0) {
                    cameraX = 0;
                } else if (cameraX > levelLoader.map.width - Draw.screenWidth) {
                    cameraX = levelLoader.map.width - Draw.screenWidth;
                }
            } else {
                burstCount = 0;
            }
        }
    }

    /**
     * Moves the player for one play tick. It keeps the player inside the view, applies the jump or
     * fall and the horizontal drift from firing or crouching, then runs the level script and the
     * ground test. Clamp example: with cameraX 200 and viewWidth 240, the player's x is kept
     * between 210 and 430.
     */
    private void updatePlayer() {
        if (player.x < 10 + cameraX) {
            player.x = 10 + cameraX;
        } else if (player.x > viewWidth + cameraX - 10) {
            player.x = viewWidth + cameraX - 10;
        }

        // Jump arc: the player rises by jumpSpeed, which shrinks by gravity. At 0 the
        // player switches to falling, and the fall speed then grows by gravity each frame.
        if (player.airborne) {
            // Rising uses moveBy direction 1 and falling direction 2. With gravity 2, a jump from
            // 16 moves 16, 14, ... 2 px, reaches 0 and turns into a fall of 0, 2, 4 px per tick
            // until checkGround sets jumpSpeed back to 2.
            movePlayer(1, player.jumpSpeed, 0, true);
            player.jumpSpeed -= player.gravity;

            if (player.jumpSpeed <= 0) {
                player.airborne = false;
                player.falling = true;

                // On level 1, the first time the player reaches the top of a jump also opens hint
                // 2.
                if (level == 1 && !hintShown[2]) {
                    showHint(2);
                }
            }
        } else if (player.falling) {
            // A fall cancels the crouch before moving.
            if (player.crouched) {
                player.setCrouched(false);
            }

            movePlayer(2, player.jumpSpeed, 0, true);
            player.jumpSpeed += player.gravity;
        }

        // firing drifts the player 8 px in direction 4 and crouching 8 px in direction 8 each
        // tick, until checkGround clears both on landing.
        if (player.firing) {
            movePlayer(4, 8, 0, true);
        } else if (player.crouching) {
            movePlayer(8, 8, 0, true);
        }

        // The script runs after movement so its camera tests see this tick's view, and checkGround
        // comes last so a landing is judged on the final position.
        runLevelEvents();
        checkGround();
    }

    /**
     * Ends the run or the stage. Game over needs both lives and health at 0. checkGameOver then
     * waits for the player's animation to finish, so this branch repeats every tick until it does.
     * Passing 15 px before the map's right edge either clears the level or starts the next
     * sub-stage.
     */
    private void checkStageEnd() {
        if (player.lives <= 0 && player.health <= 0) {
            checkGameOver();
        } else if (player.x > levelLoader.map.width - 15) {
            // onEnter sets stage and maxStage to 0 on every level, so reaching the end goes
            // straight to the level-clear screen (state 7).
            if (stage >= maxStage) {
                // keyState is cleared so only a new press leaves the clear screen. The clear
                // screen runs at 100 ms ticks, and onLoaded restores 50 ms.
                keyState = 0;
                state = 7;
                canvas.setTickDuration(100L);
            } else {
                // Sub-stage restart: three flash frames, view and limit back to 0, player at
                // centerX, and every script flag cleared so the events fire again.
                flashFrames = 3;
                cameraX = 0;
                cameraLimit = 0;
                player.x = Draw.centerX;
                stage++;

                for (int i = 0; i < eventDone.length; i++) {
                    eventDone[i] = false;
                }
            }
        }
    }

    /**
     * Opens tutorial dialog index once per level. It returns false when the dialog opens and true
     * if it was already shown. tutorialShown is reallocated in loadStep step 22, so tutorials repeat on
     * each level.
     */
    private boolean showTutorial(int index) {
        if (!tutorialShown[index]) {
            state = 3;
            tutorialShown[index] = true;
            dialogIndex = 1;
            currentPager = pagers[index];
            showCurtain();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens hint dialog index, which uses pager index + 3 because pagers 0..2 are tutorials. It
     * returns false when the dialog opens and true when it is skipped. A hint is refused while a
     * dialog is already up (state 3) or while the player is in state 5. hintShown is static, so a
     * hint shown once stays shown for every later level and screen. Only level 1 loads more than
     * three pagers.
     */
    private boolean showHint(int index) {
        // Player state 5 is the one onLoaded sets at level start, so hints wait until the player
        // leaves it.
        if (!hintShown[index] && state != 3 && player.state != 5) {
            state = 3;
            hintShown[index] = true;
            dialogIndex = 1;
            currentPager = pagers[index + 3];
            showCurtain();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts the bars closing unless they already are. An opening in progress is cancelled, so the
     * bars reverse.
     */
    public final void showCurtain() {
        if (!curtainsClosing) {
            curtainsShown = true;
            curtainsClosing = true;
            curtainsOpening = false;
        }
    }

    /**
     * Only raises the opening flag. drawCurtains tests closing first, so a hide requested while
     * the bars are still closing takes effect once they are fully in.
     */
    private void hideCurtain() {
        if (!curtainsOpening) {
            curtainsOpening = true;
        }
    }

    /**
     * Resolves hits for one tick in four passes. Player-side bullets are tested against every
     * enemy group and hostile ones against the player; enemy bullets against the player; the boss
     * waves against the player; and side 0 blasts against every enemy group. An alive bullet that
     * overlaps an event of the part looked up by name is stopped there. Destroying a turret or
     * truck returns at once, leaving the rest of the passes for the next tick.
     */
    private void checkBulletHits() {
        for (int i1 = 0; i1 < bullets.length; i1++) {
            if (bullets[i1].alive) {
                // A bullet counts as player-side unless it is type 1 or 2 with side 1; those go to
                // the player test below. Among the player-side bullets, only side 0 ones are
                // tested against enemies.
                if (bullets[i1].type != 1 && bullets[i1].type != 2 || bullets[i1].side != 1) {
                    if (bullets[i1].side == 0) {
                        // Soldiers, ninjas and traitors: the first overlapping enemy that is not
                        // recoiling takes the damage and the loop breaks, so one bullet hits at
                        // most one enemy of each of these groups per tick. Type 3 adds a
                        // three-blast explosion, and types 4 and 5 are not used up.
                        for (int i2 = 0; i2 < soldiers.length; i2++) {
                            if (soldiers[i2].active && !soldiers[i2].recoiling && bullets[i1].collidesWith(soldiers[i2], false, null)) {
                                soldiers[i2].takeDamage(bullets[i1].damage);
                                if (bullets[i1].type == 3) {
                                    explode(3, 0, soldiers[i2].x, soldiers[i2].y);
                                }

                                if (bullets[i1].type != 4 && bullets[i1].type != 5) {
                                    bullets[i1].deactivate();
                                }
                                break;
                            }
                        }

                        if (ninjas != null) {
                            for (int i3 = 0; i3 < ninjas.length; i3++) {
                                if (ninjas[i3].active && !ninjas[i3].recoiling && bullets[i1].collidesWith(ninjas[i3], false, null)) {
                                    ninjas[i3].takeDamage(bullets[i1].damage);
                                    if (bullets[i1].type == 3) {
                                        explode(3, 0, ninjas[i3].x, ninjas[i3].y);
                                    }

                                    if (bullets[i1].type != 4 && bullets[i1].type != 5) {
                                        bullets[i1].deactivate();
                                    }
                                    break;
                                }
                            }
                        }

                        for (int i3 = 0; i3 < traitors.length; i3++) {
                            if (traitors[i3].active && !traitors[i3].recoiling && bullets[i1].collidesWith(traitors[i3], false, null)) {
                                traitors[i3].takeDamage(bullets[i1].damage);
                                if (bullets[i1].type == 3) {
                                    explode(3, 0, traitors[i3].x, traitors[i3].y);
                                }

                                if (bullets[i1].type != 4 && bullets[i1].type != 5) {
                                    bullets[i1].deactivate();
                                }
                                break;
                            }
                        }

                        if (turrets != null) {
                            for (int i4 = 0; i4 < turrets.length; i4++) {
                                if (turrets[i4].active && !turrets[i4].recoiling && bullets[i1].collidesWith(turrets[i4], false, null)) {
                                    turrets[i4].takeDamage(bullets[i1].damage);
                                    // A turret at zero hitPoints explodes with six blasts and ends
                                    // the method for this tick.
                                    if (turrets[i4].hitPoints <= 0) {
                                        explode(6, 0, turrets[i4].x, turrets[i4].y);
                                        return;
                                    }

                                    // Against turrets, the officer, the shooter, trucks and force,
                                    // type 5 also sets off a five-blast explosion, and only type 4
                                    // survives the hit.
                                    if (bullets[i1].type == 3) {
                                        explode(3, 0, turrets[i4].x, turrets[i4].y);
                                    } else if (bullets[i1].type == 5) {
                                        explode(5, 0, turrets[i4].x, turrets[i4].y);
                                    }

                                    if (bullets[i1].type != 4) {
                                        bullets[i1].deactivate();
                                    }
                                }
                            }
                        }

                        if (fallers != null) {
                            for (int i4 = 0; i4 < fallers.length; i4++) {
                                // Only faller types 6 and 10 can be shot. They lose hitPoints and
                                // nothing deactivates the bullet, so a single bullet keeps wearing
                                // them down on every frame it overlaps.
                                if (fallers[i4].alive && (fallers[i4].type == 6 || fallers[i4].type == 10) && bullets[i1].collidesWith(fallers[i4], false, null)) {
                                    fallers[i4].hitPoints -= bullets[i1].damage;
                                }
                            }
                        }

                        if (officer != null && officer.active && !officer.recoiling && officer.active && bullets[i1].collidesWith(officer, false, null)) {
                            officer.takeDamage(bullets[i1].damage);
                            if (bullets[i1].type == 3) {
                                explode(3, 0, officer.x, officer.y);
                            } else if (bullets[i1].type == 5) {
                                explode(5, 0, officer.x, officer.y);
                            }

                            if (bullets[i1].type != 4) {
                                bullets[i1].deactivate();
                            }
                        }

                        // Unlike the officer, the shooter is hit even while recoiling.
                        if (shooter != null && shooter.active && bullets[i1].collidesWith(shooter, false, null)) {
                            shooter.takeDamage(bullets[i1].damage);
                            if (bullets[i1].type == 3) {
                                explode(3, 0, shooter.x, shooter.y);
                            } else if (bullets[i1].type == 5) {
                                explode(5, 0, shooter.x, shooter.y);
                            }

                            if (bullets[i1].type != 4) {
                                bullets[i1].deactivate();
                            }
                        }

                        if (trucks != null) {
                            for (int i4 = 0; i4 < trucks.length; i4++) {
                                if (trucks[i4].active && bullets[i1].collidesWith(trucks[i4], false, null)) {
                                    trucks[i4].takeDamage(bullets[i1].damage);
                                    if (trucks[i4].hitPoints <= 0) {
                                        explode(6, 0, trucks[i4].x, trucks[i4].y);
                                        return;
                                    }

                                    // Truck blasts are centred on the bullet rather than on the
                                    // truck.
                                    if (bullets[i1].type == 3) {
                                        explode(3, 0, bullets[i1].x, bullets[i1].y);
                                    } else if (bullets[i1].type == 5) {
                                        explode(5, 0, bullets[i1].x, bullets[i1].y);
                                    }

                                    if (bullets[i1].type != 4) {
                                        bullets[i1].deactivate();
                                    }
                                }
                            }
                        }

                        // Gunmen are not checked for recoiling and the loop does not break, so a
                        // type 4 or 5 bullet can hit several of them in one tick.
                        if (gunmen != null) {
                            for (int i4 = 0; i4 < gunmen.length; i4++) {
                                if (gunmen[i4].active && bullets[i1].collidesWith(gunmen[i4], false, null)) {
                                    gunmen[i4].takeDamage(bullets[i1].damage);
                                    if (bullets[i1].type == 3) {
                                        explode(3, 0, gunmen[i4].x, gunmen[i4].y);
                                    }

                                    if (bullets[i1].type != 4 && bullets[i1].type != 5) {
                                        bullets[i1].deactivate();
                                    }
                                }
                            }
                        }

                        if (force != null && force.active && bullets[i1].collidesWith(force, false, null)) {
                            force.takeDamage(bullets[i1].damage);
                            if (bullets[i1].type == 3) {
                                explode(3, 0, force.x, force.y);
                            } else if (bullets[i1].type == 5) {
                                explode(5, 0, force.x, force.y);
                            }

                            if (bullets[i1].type != 4) {
                                bullets[i1].deactivate();
                            }
                        }
                    }
                } else if (!player.hurt && (player.collidesWith(bullets[i1], true, null) || bullets[i1].collidesWith(player, false, null))) {
                    // Applies only when the player is not already hurt. Either the player's or the
                    // bullet's collision test can register the hit, and the bullet is always used
                    // up.
                    player.takeDamage(bullets[i1].damage);
                    bullets[i1].deactivate();
                }

                // Events of the named part act as walls for every alive bullet: types 3 and 5
                // explode where the bullet is, and all types but 4 are stopped.
                for (int i2 = 0; i2 < levelLoader.map.findPart("事件").eventCount(); i2++) {
                    if (bullets[i1].overlaps(levelLoader.map.findPart("事件").getEvent(i2), null)) {
                        if (bullets[i1].type == 5) {
                            explode(5, 0, bullets[i1].x, bullets[i1].y);
                        } else if (bullets[i1].type == 3) {
                            explode(3, 0, bullets[i1].x, bullets[i1].y);
                        }

                        if (bullets[i1].type != 4) {
                            bullets[i1].deactivate();
                        }
                    }
                }
            }
        }

        // Enemy bullets always vanish when they hit the player. Type 8 adds one side 1 blast and
        // type 12 five, both at the player.
        for (int i1 = 0; i1 < enemyBullets.length; i1++) {
            if (enemyBullets[i1].alive) {
                if (!player.hurt && (enemyBullets[i1].collidesWith(player, true, null) || enemyBullets[i1].collidesWith(player, false, null))) {
                    player.takeDamage(enemyBullets[i1].damage);
                    if (enemyBullets[i1].type == 8) {
                        explode(1, 1, player.x, player.y);
                    } else if (enemyBullets[i1].type == 12) {
                        explode(5, 1, player.x, player.y);
                    }

                    enemyBullets[i1].deactivate();
                }

                for (int i2 = 0; i2 < levelLoader.map.findPart("事件").eventCount(); i2++) {
                    if (enemyBullets[i1].overlaps(levelLoader.map.findPart("事件").getEvent(i2), null)) {
                        if (enemyBullets[i1].type == 12) {
                            explode(5, 1, enemyBullets[i1].x, enemyBullets[i1].y);
                        } else if (enemyBullets[i1].type == 8) {
                            explode(1, 1, enemyBullets[i1].x, enemyBullets[i1].y);
                        }

                        enemyBullets[i1].deactivate();
                    }
                }
            }
        }

        // Boss wave bullets hurt the player without the hurt check and are used up on the hit.
        if (shooter != null && shooter.active) {
            for (int i1 = 0; i1 < shooter.waveBullets.length; i1++) {
                if (shooter.waveBullets[i1].alive && shooter.waveBullets[i1].collidesWith(player, false, null)) {
                    player.takeDamage(shooter.waveBullets[i1].damage);
                    shooter.waveBullets[i1].deactivate();
                }
            }
        }

        // Only side 0 blasts whose active flag is still set deal damage here. The blast's active
        // flag is cleared after the group checks, so it hurts on that tick and then stays alive
        // without dealing damage.
        for (int i1 = 0; i1 < explosions.length; i1++) {
            if (explosions[i1].alive && explosions[i1].active && explosions[i1].side == 0) {
                if (soldiers != null) {
                    for (int i2 = 0; i2 < soldiers.length; i2++) {
                        if (soldiers[i2].active && (soldiers[i2].collidesWith(explosions[i1], true, null) || soldiers[i2].collidesWith(explosions[i1], false, null))) {
                            soldiers[i2].takeDamage(explosions[i1].damage);
                        }
                    }
                }

                if (ninjas != null) {
                    for (int i2 = 0; i2 < ninjas.length; i2++) {
                        if (ninjas[i2].active && (ninjas[i2].collidesWith(explosions[i1], true, null) || ninjas[i2].collidesWith(explosions[i1], false, null))) {
                            ninjas[i2].takeDamage(explosions[i1].damage);
                        }
                    }
                }

                if (traitors != null) {
                    for (int i2 = 0; i2 < traitors.length; i2++) {
                        if (traitors[i2].active && (traitors[i2].collidesWith(explosions[i1], true, null) || traitors[i2].collidesWith(explosions[i1], false, null))) {
                            traitors[i2].takeDamage(explosions[i1].damage);
                        }
                    }
                }

                if (officer != null && officer.active && (officer.collidesWith(explosions[i1], true, null) || officer.collidesWith(explosions[i1], false, null))) {
                    officer.takeDamage(explosions[i1].damage);
                }

                if (shooter != null && shooter.active && (shooter.collidesWith(explosions[i1], true, null) || shooter.collidesWith(explosions[i1], false, null))) {
                    shooter.takeDamage(explosions[i1].damage);
                }

                if (gunmen != null) {
                    for (int i2 = 0; i2 < gunmen.length; i2++) {
                        if (gunmen[i2].active && (gunmen[i2].collidesWith(explosions[i1], true, null) || gunmen[i2].collidesWith(explosions[i1], false, null))) {
                            gunmen[i2].takeDamage(explosions[i1].damage);
                        }
                    }
                }

                if (force != null && force.active && (force.collidesWith(explosions[i1], true, null) || force.collidesWith(explosions[i1], false, null))) {
                    force.takeDamage(explosions[i1].damage);
                }

                if (trucks != null) {
                    for (int i2 = 0; i2 < trucks.length; i2++) {
                        if (trucks[i2].active && (trucks[i2].collidesWith(explosions[i1], true, null) || trucks[i2].collidesWith(explosions[i1], false, null))) {
                            trucks[i2].takeDamage(explosions[i1].damage);
                            if (trucks[i2].hitPoints <= 0) {
                                explode(6, 0, trucks[i2].x, trucks[i2].y);
                                return;
                            }
                        }
                    }
                }

                if (fallers != null) {
                    for (int i2 = 0; i2 < fallers.length; i2++) {
                        if (fallers[i2].alive && (fallers[i2].collidesWith(explosions[i1], true, null) || fallers[i2].collidesWith(explosions[i1], false, null))
                                && (fallers[i2].type == 6 || fallers[i2].type == 10)
                                && (fallers[i2].collidesWith(explosions[i1], false, null) || fallers[i2].collidesWith(explosions[i1], true, null))) {
                            fallers[i2].hitPoints -= explosions[i1].damage;
                        }
                    }
                }

                if (turrets != null) {
                    for (int i2 = 0; i2 < turrets.length; i2++) {
                        if (turrets[i2].active && (turrets[i2].collidesWith(explosions[i1], true, null) || turrets[i2].collidesWith(explosions[i1], false, null))) {
                            turrets[i2].takeDamage(explosions[i1].damage);
                            if (turrets[i2].hitPoints <= 0) {
                                explode(6, 0, turrets[i2].x, turrets[i2].y);
                                return;
                            }
                        }
                    }
                }

                explosions[i1].active = false;
            }
        }
    }

    /**
     * Applies body contact for one play tick: the player's attack against each enemy, enemy
     * touchDamage against the player, pickups, and wear on breakable drops. An enemy is not hit
     * while its recoiling flag is set, and the player is not hit while hurt is set.
     */
    private void checkContacts() {
        // player.listener is this screen (set in load step 6), so this reads the named event part
        // of levelLoader.map. If that part has no events, no contact is processed at all.
        if (player.listener.getMap().findPart("事件").eventCount() == 0) {
            return;
        }

        // The fifth level hurts the player below the ground line
        if (level == 5 && player.y > groundY + 10 && !player.hurt) {
            // The level 5 drain is 5 health per tick while hurt is clear.
            player.takeDamage(5);
        }

        for (int i1 = 0; i1 < soldiers.length; i1++) {
            if (soldiers[i1].active) {
                if (!soldiers[i1].recoiling && soldiers[i1].collidesWith(player, true, null)) {
                    soldiers[i1].takeDamage(player.attackPower);
                }

                if (!player.hurt && player.collidesWith(soldiers[i1], true, null)) {
                    player.takeDamage(soldiers[i1].touchDamage);
                }
            }
        }

        for (int i1 = 0; i1 < traitors.length; i1++) {
            if (traitors[i1].active) {
                if (!traitors[i1].recoiling && traitors[i1].collidesWith(player, true, null)) {
                    traitors[i1].takeDamage(player.attackPower);
                }

                if (!player.hurt && player.collidesWith(traitors[i1], true, null)) {
                    player.takeDamage(traitors[i1].touchDamage);
                }
            }
        }

        // Ninjas only take the player's attack here; they deal no touch damage.
        if (ninjas != null) {
            for (int i1 = 0; i1 < ninjas.length; i1++) {
                if (ninjas[i1].active && !ninjas[i1].recoiling && ninjas[i1].collidesWith(player, true, null)) {
                    ninjas[i1].takeDamage(player.attackPower);
                }
            }
        }

        if (officer != null && officer.active) {
            if (!officer.recoiling && officer.collidesWith(player, true, null)) {
                officer.takeDamage(player.attackPower);
            }

            if (!player.hurt && player.collidesWith(officer, true, null)) {
                player.takeDamage(officer.touchDamage);
            }
        }

        if (shooter != null && shooter.active) {
            if (!shooter.recoiling && shooter.collidesWith(player, true, null)) {
                shooter.takeDamage(player.attackPower);
            }

            if (!player.hurt && player.collidesWith(shooter, true, null)) {
                player.takeDamage(shooter.touchDamage);
            }
        }

        if (fallers != null) {
            for (int i1 = 0; i1 < fallers.length; i1++) {
                // A drop is collected when its test against the player passes. Types 0, 1 and 7
                // heal while health is below the maximum and add score otherwise, and types 2 to 5
                // and 8 add score. The floating text shows the amount.
                if (fallers[i1].alive && fallers[i1].collidesWith(player, false, null)) {
                    switch (fallers[i1].type) {
                        case 0:
                        case 1:
                        case 7:
                            if (player.health < player.maxHealth) {
                                player.heal(fallers[i1].getReward());
                                addFloatingText("回血 +", fallers[i1].getReward());
                            } else {
                                score += fallers[i1].getReward();
                                addFloatingText("得分 +", fallers[i1].getReward());
                            }

                            fallers[i1].deactivate();
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 8:
                            score += fallers[i1].getReward();
                            fallers[i1].deactivate();
                            addFloatingText("得分 +", fallers[i1].getReward());
                            break;
                        case 9:
                            // On level 1, the first touch of a type 9 drop only opens hint 3 and
                            // leaves the drop in place; a later touch collects it.
                            if (level == 1 && !hintShown[3]) {
                                showHint(3);
                                break;
                            }

                            // Refills only the current weapon, to its maximum.
                            if (player.ammo[player.weapon] < player.maxAmmo[player.weapon]) {
                                player.ammo[player.weapon] = player.maxAmmo[player.weapon];
                                fallers[i1].deactivate();
                                addFloatingText("子弹补满", -1);
                                break;
                            }

                            // The weapon is already full, so the drop stays, and drawFloatingTexts
                            // shows the no-refill message while contact lasts.
                            noRefillNeeded = true;
                            break;
                        default:
                            break;
                    }
                }

                // Breakable fallers lose 100 hitPoints per frame of contact. This runs even when
                // the faller is not alive.
                if ((fallers[i1].type == 6 || fallers[i1].type == 10) && fallers[i1].collidesWith(player, true, null)) {
                    fallers[i1].hitPoints -= 100;
                }
            }
        }

        if (turrets != null) {
            for (int i1 = 0; i1 < turrets.length; i1++) {
                // Turrets other than variant 3 take the player's attack; this loop does not test
                // active.
                if (turrets[i1].variant != 3 && turrets[i1].collidesWith(player, true, null)) {
                    turrets[i1].takeDamage(player.attackPower);
                    if (turrets[i1].hitPoints <= 0) {
                        explode(6, 0, turrets[i1].x, turrets[i1].y);
                    }
                }
            }
        }

        // A truck destroyed by the player's attack explodes with six blasts, and unlike in
        // checkBulletHits the pass continues.
        if (trucks != null) {
            for (int i1 = 0; i1 < trucks.length; i1++) {
                if (trucks[i1].active && trucks[i1].collidesWith(player, true, null)) {
                    trucks[i1].takeDamage(player.attackPower);
                    if (trucks[i1].hitPoints <= 0) {
                        explode(6, 0, trucks[i1].x, trucks[i1].y);
                    }
                }
            }
        }

        if (gunmen != null) {
            for (int i1 = 0; i1 < gunmen.length; i1++) {
                if (gunmen[i1].active && gunmen[i1].collidesWith(player, true, null)) {
                    gunmen[i1].takeDamage(player.attackPower);
                }
            }
        }

        if (force != null && force.active) {
            if (force.collidesWith(player, true, null)) {
                force.takeDamage(player.attackPower);
            }

            if (!player.hurt && player.collidesWith(force, true, null)) {
                player.takeDamage(force.touchDamage);
            }
        }
    }

    /**
     * Decides whether the player is standing. The first platform that matches wins and returns: a
     * ground event of map part 1 (y snapped to its top), an active truck, an active turret other
     * than variant 3, or a live breakable drop. Landing clears airborne, falling, firing and
     * crouching and sets jumpSpeed to 2. With nothing underfoot, a player above groundY starts
     * falling.
     */
    private void checkGround() {
        for (int i1 = 0; i1 < levelLoader.map.parts[1].eventCount(); i1++) {
            // A ground event counts when the player overlaps it, is not rising, and is no more
            // than 15 px below its top. Example: with top 200, a player at y 212 lands (212 <=
            // 215), and one at y 216 does not.
            if (player.overlaps(levelLoader.map.parts[1].getEvent(i1), null) && !player.airborne && player.y <= levelLoader.map.parts[1].getEvent(i1).top + 15) {
                // The player always stands on the top, the ground line included; otherwise it
                // stays below the line by the overshoot, and a respawn fall can miss the window.
                player.y = levelLoader.map.parts[1].getEvent(i1).top;

                player.airborne = false;
                player.setFalling(false);
                player.firing = false;
                player.crouching = false;
                player.jumpSpeed = 2;
                return;
            }
        }

        if (trucks != null) {
            for (int i1 = 0; i1 < trucks.length; i1++) {
                // Trucks, turrets and drops hold the player up without changing y.
                if (trucks[i1].active && player.collidesWith(trucks[i1], true, null) && !player.airborne) {
                    player.airborne = false;
                    player.setFalling(false);
                    player.firing = false;
                    player.crouching = false;
                    player.jumpSpeed = 2;
                    return;
                }
            }
        }

        if (turrets != null) {
            for (int i1 = 0; i1 < turrets.length; i1++) {
                if (turrets[i1].active) {
                    if (turrets[i1].variant != 3 && player.collidesWith(turrets[i1], true, null) && !player.airborne) {
                        player.airborne = false;
                        player.setFalling(false);
                        player.firing = false;
                        player.crouching = false;
                        player.jumpSpeed = 2;
                        return;
                    }
                }
            }
        }

        if (fallers != null) {
            for (int i1 = 0; i1 < fallers.length; i1++) {
                if (fallers[i1].alive && (fallers[i1].type == 6 || fallers[i1].type == 10) && player.collidesWith(fallers[i1], true, null) && !player.airborne) {
                    player.airborne = false;
                    player.setFalling(false);
                    player.firing = false;
                    player.crouching = false;
                    player.jumpSpeed = 2;
                    return;
                }
            }
        }

        // Reached only when nothing held the player up; at or below groundY no fall starts here.
        if (!player.airborne && player.y < groundY) {
            player.setFalling(true);
        }
    }

    // Scripted spawns, triggered as the camera passes fixed map positions
    private void runLevelEvents() {
        // Level 1. Each trigger fires once cameraX passes the spot minus screenWidth minus 30,
        // that is, once the spot is within 30 px of the right screen edge. Example: with a 240 px
        // screen, the spawn at 225 fires once cameraX exceeds -45, so right at the start. The
        // else-if chain fires at most one event per tick, in list order, so events that fall due
        // together come out on consecutive ticks.
        if (level == 1) {
            if (!eventDone[0] && cameraX > 100 - Draw.screenWidth - 30) {
                eventDone[0] = true;
            } else if (!eventDone[1] && cameraX > 150 - Draw.screenWidth - 30) {
                eventDone[1] = true;
                spawnSoldier(6, 8, 150, groundY);
            } else if (!eventDone[2] && cameraX > 180 - Draw.screenWidth - 30) {
                eventDone[2] = true;
                spawnSoldier(6, 4, 180, groundY);
            } else if (!eventDone[3] && cameraX > 225 - Draw.screenWidth - 30) {
                eventDone[3] = true;
                spawnSoldier(4, 4, 225, groundY);
            } else if (!eventDone[4] && cameraX > 315 - Draw.screenWidth - 30) {
                eventDone[4] = true;
                spawnSoldier(5, 4, 315, groundY);
            } else if (!eventDone[5] && cameraX > 350 - Draw.screenWidth - 30) {
                eventDone[5] = true;
                spawnSoldier(5, 8, 350, groundY);
            } else if (!eventDone[6] && cameraX > 400 - Draw.screenWidth - 30) {
                eventDone[6] = true;
                spawnDrop(6, 400, groundY);
            } else if (!eventDone[7] && cameraX > 500 - Draw.screenWidth - 30) {
                eventDone[7] = true;
                // The traitor appears at least 20 px left of the view's left edge while the
                // soldier comes from the right, so the player is flanked.
                spawnTraitor(0, 8, 500 - Draw.screenWidth - 50, groundY);
                spawnSoldier(0, 4, 500, groundY);
            } else if (!eventDone[8] && cameraX > 460 - Draw.screenWidth - 30) {
                eventDone[8] = true;
                spawnTurret(0, 0, 8, 460, groundY);
            } else if (!eventDone[9] && cameraX > 650 - Draw.screenWidth) {
                eventDone[9] = true;
                // Cut-scene start: the view locks, carter 0 is placed at least 35 px left of the
                // view and carter 1 at 685, 35 px past the spot. Both stand 10 px above the ground
                // line.
                cameraLocked = true;
                bossPhase = 0;
                carters[0].x = 650 - Draw.screenWidth - 35;
                carters[0].y = groundY - 10;
                carters[0].setSprite(carterAnim.sprites[2]);
                carters[0].sprite.countDown();
                carters[1].x = 685;
                carters[1].y = groundY - 10;
                carters[1].setSprite(carterAnim.sprites[0]);
                carters[1].sprite.countDown();
            } else if (!eventDone[10] && cameraX > 700 - Draw.screenWidth - 20) {
                eventDone[10] = true;
                spawnDrop(6, 700, groundY);
            } else if (!eventDone[11] && cameraX > 745 - Draw.screenWidth - 30) {
                eventDone[11] = true;
                spawnSoldier(4, 8, 745, groundY);
            } else if (!eventDone[12] && cameraX > 780 - Draw.screenWidth - 30) {
                eventDone[12] = true;
                spawnSoldier(4, 4, 780, groundY);
            } else if (!eventDone[13] && cameraX > 820 - Draw.screenWidth - 30) {
                eventDone[13] = true;
            } else if (!eventDone[14] && cameraX > 850 - Draw.screenWidth - 30) {
                eventDone[14] = true;
            } else if (!eventDone[15] && cameraX > 925 - Draw.screenWidth - 30) {
                eventDone[15] = true;
                cameraLocked = true;
                bossPhase = 0;
                spawnSoldier(5, 4, 925, groundY);
                spawnTraitor(0, 4, 925, groundY);
                carters[0].x = 925 - Draw.screenWidth - 28;
                carters[0].y = groundY - 10;
                carters[0].setSprite(carterAnim.sprites[2]);
                carters[0].sprite.countDown();
            } else if (!eventDone[16] && cameraX > 1000 - Draw.screenWidth - 30) {
                eventDone[16] = true;
                cameraLocked = true;
                spawnTurret(2, 0, 4, 1000, lowLine);
            } else if (!eventDone[17] && cameraX > 1100 - Draw.screenWidth - 30) {
                eventDone[17] = true;
                spawnSoldier(6, 4, 1100, groundY);
            } else if (!eventDone[18] && cameraX > 1030 - Draw.screenWidth - 30) {
                eventDone[18] = true;
                cameraLocked = true;
                spawnSoldier(0, 4, 1030, groundY);
            } else if (!eventDone[19] && cameraX > 1180 - Draw.screenWidth - 30) {
                eventDone[19] = true;
                cameraLocked = true;
                spawnOfficer(2, 4, 1130, groundY);
            }

            // Ongoing encounter handling. The else-if chain tests later flags first, so the most
            // recent encounter decides what runs. For the level 1 boss, the curtains close while
            // the officer is active at zero hitPoints; once it is inactive they open and the view
            // unlocks.
            if (eventDone[19]) {
                if (officer.active) {
                    if (officer.hitPoints <= 0) {
                        showCurtain();
                    }
                } else {
                    hideCurtain();
                    cameraLocked = false;
                }

                // The boss fight also opens tutorial 1 once.
                if (!tutorialShown[1]) {
                    showTutorial(1);
                }
            } else if (eventDone[18]) {
                // The view stays locked until no active soldier is on screen.
                for (int i1 = 0; i1 < soldiers.length; i1++) {
                    if (soldiers[i1].active && soldiers[i1].isOnScreen()) {
                        return;
                    }
                }

                cameraLocked = false;
            } else if (eventDone[16]) {
                // Unlocks once every active turret is of variant 3.
                for (int i1 = 0; i1 < turrets.length; i1++) {
                    if (turrets[i1].active) {
                        if (turrets[i1].variant != 3) {
                            return;
                        }
                    }
                }

                cameraLocked = false;
            } else if (eventDone[15]) {
                // Single-carter cut-scene. Phase 0 walks carter 0 7 px per tick until it is within
                // 30 px of the player, then switches it to sprite 3 and steps 4 px. Phase 1
                // releases one ninja at its x, 20 px above the ground line. Phase 2 walks it on at
                // 7 px per tick until it is more than screenWidth + 40 from cameraX, then parks
                // it. Phase 3 waits until no ninja is active before unlocking.
                if (bossPhase == 3) {
                    for (int i1 = 0; i1 < ninjas.length; i1++) {
                        if (ninjas[i1].active) {
                            return;
                        }
                    }

                    cameraLocked = false;
                    return;
                }

                if (bossPhase == 0) {
                    if (Math.abs(carters[0].x - player.x) > 30) {
                        carters[0].x = carters[0].x + 7;
                    } else {
                        carters[0].setSprite(carterAnim.sprites[3]);
                        carters[0].x = carters[0].x + 4;
                        bossPhase = 1;
                    }
                } else if (bossPhase == 1) {
                    bossPhase = 2;
                    spawnNinja(9, 8, carters[0].x, groundY - 20);
                    carters[0].setSprite(carterAnim.sprites[2]);
                } else if (bossPhase == 2) {
                    carters[0].x = carters[0].x + 7;
                    if (Math.abs(carters[0].x - cameraX) > Draw.screenWidth + 40) {
                        carters[0].x = -100;
                        carters[0].y = -100;
                        bossPhase = 3;
                    }
                }
            } else if (eventDone[9]) {
                if (bossPhase == 3) {
                    for (int i1 = 0; i1 < ninjas.length; i1++) {
                        if (ninjas[i1].active) {
                            return;
                        }
                    }

                    cameraLocked = false;
                    return;
                }

                if (bossPhase == 0) {
                    // The two carters close in 7 px each, shrinking the gap by 14 per tick, until
                    // the gap falls into (centerX, centerX + 30]. That window is wider than one 14
                    // px step, so a gap above it always lands inside. Example: with centerX 120
                    // the gap goes 200, 186, 172, 158, 144; then both step 4 px (gap 136) and
                    // phase 1 begins.
                    if (Math.abs(carters[0].x - carters[1].x) > Draw.centerX + 30) {
                        carters[0].x = carters[0].x + 7;
                        carters[1].x = carters[1].x - 7;
                    } else if (Math.abs(carters[0].x - carters[1].x) > Draw.centerX) {
                        carters[0].setSprite(carterAnim.sprites[3]);
                        carters[1].setSprite(carterAnim.sprites[1]);
                        carters[0].x = carters[0].x + 4;
                        carters[1].x = carters[1].x - 4;
                        bossPhase = 1;
                    }
                } else if (bossPhase == 1) {
                    bossPhase = 2;
                    spawnNinja(9, 8, carters[0].x, groundY - 20);
                    spawnNinja(9, 4, carters[1].x, groundY - 20);
                    carters[0].setSprite(carterAnim.sprites[2]);
                    carters[1].setSprite(carterAnim.sprites[0]);
                } else if (bossPhase == 2) {
                    carters[0].x = carters[0].x + 7;
                    carters[1].x = carters[1].x - 7;
                    // Both carters are parked as soon as either one is more than screenWidth + 40
                    // from cameraX.
                    for (int i1 = 0; i1 < carters.length; i1++) {
                        if (Math.abs(carters[i1].x - cameraX) > Draw.screenWidth + 40) {
                            carters[0].x = -100;
                            carters[0].y = -100;
                            carters[1].x = -100;
                            carters[1].y = -100;
                            bossPhase = 3;
                            break;
                        }
                    }
                }
            }

            // Tutorial 0 shows near the start, then hint 0 once the view has moved. Each branch
            // returns, so at most one dialog opens per tick. showHint refuses while a dialog is
            // up, so the call repeats on later ticks.
            if (!tutorialShown[0] && cameraX < 20) {
                showTutorial(0);
                return;
            }

            if (!hintShown[0] && cameraX > 0) {
                showHint(0);
                return;
            }

            // Weapon hints, once per weapon
            switch (player.weapon) {
                // Weapon hints 4 to 9 follow current weapons 0 to 5, each shown once. Every case
                // returns, so nothing below runs for level 1.
                case 0:
                    if (!hintShown[4]) {
                        showHint(4);
                    }
                    return;
                case 1:
                    if (!hintShown[5]) {
                        showHint(5);
                    }
                    return;
                case 2:
                    if (!hintShown[6]) {
                        showHint(6);
                    }
                    return;
                case 3:
                    if (!hintShown[7]) {
                        showHint(7);
                    }
                    return;
                case 4:
                    if (!hintShown[8]) {
                        showHint(8);
                    }
                    return;
                case 5:
                    if (!hintShown[9]) {
                        showHint(9);
                    }
                    return;
                default:
                    return;
            }
        }

        // Level 3. The first two triggers are separate ifs and can fire on the same tick as the
        // chain that follows; the chain itself fires one event per tick.
        if (level == 3) {
            if (!eventDone[0] && cameraX > 135 - Draw.screenWidth - 30) {
                eventDone[0] = true;
                spawnDrop(6, 135, groundY);
            }

            if (!eventDone[1] && cameraX > 180 - Draw.screenWidth - 30) {
                eventDone[1] = true;
                spawnSoldier(5, 8, 180, groundY);
            }

            if (!eventDone[2] && cameraX > 225 - Draw.screenWidth - 30) {
                eventDone[2] = true;
                spawnSoldier(5, 4, 225, groundY);
            } else if (!eventDone[3] && cameraX > 285 - Draw.screenWidth - 30) {
                eventDone[3] = true;
                spawnSoldier(6, 8, 285, groundY);
            } else if (!eventDone[4] && cameraX > 320 - Draw.screenWidth - 30) {
                eventDone[4] = true;
                spawnDrop(6, 320, groundY);
            } else if (!eventDone[5] && cameraX > 350 - Draw.screenWidth - 30) {
                eventDone[5] = true;
                spawnSoldier(4, 4, 350, groundY);
            } else if (!eventDone[6] && cameraX > 400 - Draw.screenWidth - 30) {
                eventDone[6] = true;
                cameraLocked = true;
                spawnSoldier(0, 8, 380, groundY);
                spawnSoldier(0, 8, 380, groundY);
                bossPhase = 0;
                carters[0].x = 400 - Draw.screenWidth - 35;
                carters[0].y = groundY - 10;
                carters[0].setSprite(carterAnim.sprites[2]);
                carters[0].sprite.countDown();
            } else if (!eventDone[7] && cameraX > 430 - Draw.screenWidth - 30) {
                eventDone[7] = true;
                spawnSoldier(6, 8, 430, groundY);
            } else if (!eventDone[8] && cameraX > 465 - Draw.screenWidth - 30) {
                eventDone[8] = true;
                spawnSoldier(6, 4, 465, groundY);
            } else if (!eventDone[9] && cameraX > 550 - Draw.screenWidth - 30) {
                eventDone[9] = true;
                spawnSoldier(4, 8, 550, groundY);
            } else if (!eventDone[10] && cameraX > 585 - Draw.screenWidth - 30) {
                eventDone[10] = true;
                spawnSoldier(4, 4, 585, groundY);
            } else if (!eventDone[11] && cameraX > 650 - Draw.screenWidth - 30) {
                eventDone[11] = true;
            } else if (!eventDone[12] && cameraX > 685 - Draw.screenWidth - 30) {
                eventDone[12] = true;
                cameraLocked = true;
                spawnSoldier(0, 4, 685 - Draw.screenWidth - 20, groundY);
                spawnSoldier(0, 8, 665, groundY);
                bossPhase = 0;
                carters[0].x = 685 - Draw.screenWidth - 35;
                carters[0].y = groundY - 10;
                carters[0].setSprite(carterAnim.sprites[2]);
                carters[0].sprite.countDown();
            } else if (!eventDone[13] && cameraX > 700 - Draw.screenWidth - 30) {
                eventDone[13] = true;
                spawnDrop(6, 700, groundY);
            } else if (!eventDone[14] && cameraX > 750 - Draw.screenWidth - 30) {
                eventDone[14] = true;
                spawnSoldier(6, 4, 750, groundY);
            } else if (!eventDone[15] && cameraX > 850 - Draw.screenWidth - 30) {
                eventDone[15] = true;
                spawnTurret(1, 2, 4, 850, groundY);
            } else if (!eventDone[16] && cameraX > 900 - Draw.screenWidth) {
                eventDone[16] = true;
                spawnSoldier(0, 8, 900 - Draw.screenWidth - 20, groundY);
                spawnTraitor(0, 8, 900 - Draw.screenWidth - 20, groundY);
                spawnTraitor(0, 8, 900 - Draw.screenWidth - 20, groundY);
            } else if (!eventDone[17] && cameraX > 965 - Draw.screenWidth - 30) {
                eventDone[17] = true;
                spawnSoldier(4, 8, 965, groundY);
            } else if (!eventDone[18] && cameraX > 1000 - Draw.screenWidth - 30) {
                eventDone[18] = true;
                spawnSoldier(5, 4, 1000, groundY);
            } else if (!eventDone[19] && cameraX > 1030 - Draw.screenWidth - 30) {
                eventDone[19] = true;
                spawnSoldier(6, 8, 1030, groundY);
            } else if (!eventDone[20] && cameraX > 1065 - Draw.screenWidth - 30) {
                eventDone[20] = true;
                spawnSoldier(6, 4, 1065, groundY);
            } else if (!eventDone[21] && cameraX > 1130 - Draw.screenWidth - 30) {
                eventDone[21] = true;
            } else if (!eventDone[22] && cameraX > 1285 - Draw.screenWidth - 30) {
                eventDone[22] = true;
            } else if (!eventDone[23] && cameraX > 1325 - Draw.screenWidth - 30) {
                eventDone[23] = true;
                spawnSoldier(5, 4, 1325, groundY);
            } else if (!eventDone[24] && cameraX > 1385 - Draw.screenWidth - 30) {
                eventDone[24] = true;
                spawnSoldier(6, 8, 1385, groundY);
            } else if (!eventDone[25] && cameraX > 1420 - Draw.screenWidth - 30) {
                eventDone[25] = true;
                spawnDrop(6, 1420, groundY);
            } else if (!eventDone[26] && cameraX > 1450 - Draw.screenWidth - 30) {
                eventDone[26] = true;
                spawnSoldier(4, 4, 1450, groundY);
            } else if (!eventDone[27] && cameraX > 1475 - Draw.screenWidth) {
                eventDone[27] = true;
                cameraLocked = true;
                spawnSoldier(0, 8, 1475 - Draw.screenWidth - 20, groundY);
                spawnSoldier(0, 8, 1475 - Draw.screenWidth - 20, groundY);
                bossPhase = 0;
                carters[0].x = 1475 - Draw.screenWidth - 35;
                carters[0].y = groundY - 10;
                carters[0].setSprite(carterAnim.sprites[2]);
                carters[0].sprite.countDown();
                carters[1].x = 1510;
                carters[1].y = groundY - 10;
                carters[1].setSprite(carterAnim.sprites[0]);
                carters[1].sprite.countDown();
            } else if (!eventDone[28] && cameraX > 1530 - Draw.screenWidth - 30) {
                eventDone[28] = true;
                spawnSoldier(6, 8, 1530, groundY);
            } else if (!eventDone[29] && cameraX > 1565 - Draw.screenWidth - 30) {
                eventDone[29] = true;
                spawnSoldier(6, 4, 1565, groundY);
            } else if (!eventDone[30] && cameraX > 1650 - Draw.screenWidth - 30) {
                eventDone[30] = true;
                spawnSoldier(4, 8, 1650, groundY);
            } else if (!eventDone[31] && cameraX > 1685 - Draw.screenWidth - 30) {
                eventDone[31] = true;
                spawnSoldier(4, 4, 1685, groundY);
            } else if (!eventDone[32] && cameraX > 1750 - Draw.screenWidth - 30) {
                eventDone[32] = true;
                spawnTurret(0, 0, 4, 1750, groundY);
            } else if (!eventDone[33] && cameraX > 1785 - Draw.screenWidth) {
                eventDone[33] = true;
                cameraLocked = true;
                spawnSoldier(0, 8, 1765, groundY);
                spawnSoldier(0, 4, 1785 - Draw.screenWidth - 20, groundY);
                bossPhase = 0;
                carters[0].x = 1785 - Draw.screenWidth - 35;
                carters[0].y = groundY - 10;
                carters[0].setSprite(carterAnim.sprites[2]);
                carters[0].sprite.countDown();
                carters[1].x = 1820;
                carters[1].y = groundY - 10;
                carters[1].setSprite(carterAnim.sprites[0]);
                carters[1].sprite.countDown();
            } else if (!eventDone[34] && cameraX > 1835 - Draw.screenWidth - 30) {
                eventDone[34] = true;
                spawnDrop(6, 1835, groundY);
            } else if (!eventDone[35] && cameraX > 1865 - Draw.screenWidth - 30) {
                eventDone[35] = true;
                spawnSoldier(5, 4, 1865, groundY);
            } else if (!eventDone[36] && cameraX > 1955 - Draw.screenWidth) {
                eventDone[36] = true;
                spawnTurret(2, 0, 4, 1985, lowLine);
            } else if (!eventDone[37] && cameraX > 2000 - Draw.screenWidth) {
                eventDone[37] = true;
                cameraLocked = true;
                spawnSoldier(0, 8, 2000 - Draw.screenWidth - 20, groundY);
                spawnTraitor(0, 8, 2000 - Draw.screenWidth - 20, groundY);
                spawnTraitor(0, 8, 2000 - Draw.screenWidth - 20, groundY);
            } else if (!eventDone[38] && cameraX > 2065 - Draw.screenWidth - 30) {
                eventDone[38] = true;
                spawnSoldier(4, 8, 2065, groundY);
            } else if (!eventDone[39] && cameraX > 2100 - Draw.screenWidth - 30) {
                eventDone[39] = true;
                spawnSoldier(6, 4, 2100, groundY);
            } else if (!eventDone[40] && cameraX > 2130 - Draw.screenWidth - 30) {
                eventDone[40] = true;
                spawnSoldier(6, 8, 2130, groundY);
            } else if (!eventDone[41] && cameraX > 2165 - Draw.screenWidth - 30) {
                eventDone[41] = true;
                spawnSoldier(5, 4, 2165, groundY);
            } else if (!eventDone[42] && cameraX > 2200 - Draw.screenWidth - 30) {
                eventDone[42] = true;
                spawnDrop(6, 2200, groundY);
            } else if (!eventDone[43] && cameraX > 2250 - Draw.screenWidth - 30) {
                eventDone[43] = true;
                spawnDrop(6, 2250, groundY);
            } else if (!eventDone[44] && cameraX > 2450 - Draw.screenWidth) {
                eventDone[44] = true;
                cameraLocked = true;
                spawnOfficer(2, 4, 2430, groundY);
                spawnSoldier(0, 8, 2450 - Draw.screenWidth - 20, groundY);
                spawnSoldier(0, 4, 2470, groundY);
            }

            // Level 3 boss: tutorial 1 shows once, then the officer is fought alongside waves.
            // When its hitPoints reach 0, every soldier, traitor and ninja is removed and the
            // curtains close; once it is inactive, they open and the view unlocks.
            if (eventDone[44]) {
                if (!tutorialShown[1]) {
                    showTutorial(1);
                }

                if (officer.active) {
                    if (officer.hitPoints <= 0) {
                        for (int i1 = 0; i1 < soldiers.length; i1++) {
                            if (soldiers[i1].active) {
                                soldiers[i1].deactivate();
                            }
                        }

                        for (int i1 = 0; i1 < traitors.length; i1++) {
                            if (traitors[i1].active) {
                                traitors[i1].deactivate();
                            }
                        }

                        for (int i1 = 0; i1 < ninjas.length; i1++) {
                            if (ninjas[i1].active) {
                                ninjas[i1].deactivate();
                            }
                        }

                        showCurtain();
                    } else if (!eventDone[45]) {
                        // Wave 2 (flag 45) comes once no soldier is active: two traitors, 20 px
                        // beyond each screen edge. Wave 3 (flag 46) comes once no traitor is
                        // active: two ninjas placed the same way, 20 px above the ground line.
                        for (int i1 = 0; i1 < soldiers.length; i1++) {
                            if (soldiers[i1].active) {
                                return;
                            }
                        }

                        eventDone[45] = true;
                        spawnTraitor(0, 8, cameraX + Draw.screenWidth + 20, groundY);
                        spawnTraitor(0, 4, cameraX - 20, groundY);
                    } else if (eventDone[45] && !eventDone[46]) {
                        for (int i1 = 0; i1 < traitors.length; i1++) {
                            if (traitors[i1].active) {
                                return;
                            }
                        }

                        eventDone[46] = true;
                        spawnNinja(9, 8, cameraX + Draw.screenWidth + 20, groundY - 20);
                        spawnNinja(9, 4, cameraX - 20, groundY - 20);
                    }
                } else {
                    hideCurtain();
                    cameraLocked = false;
                }
            } else if (eventDone[37]) {
                // Unlocks only when no soldier or traitor remains on screen; enemies that are off
                // screen do not hold the lock.
                for (int i1 = 0; i1 < soldiers.length; i1++) {
                    if (soldiers[i1].active && soldiers[i1].isOnScreen()) {
                        return;
                    }
                }

                for (int i1 = 0; i1 < traitors.length; i1++) {
                    if (traitors[i1].active && traitors[i1].isOnScreen()) {
                        return;
                    }
                }

                cameraLocked = false;
            } else if (eventDone[33]) {
                // The same two-carter cut-scene as on level 1, used for the encounters at 1785 and
                // 1475.
                if (bossPhase == 3) {
                    for (int i1 = 0; i1 < ninjas.length; i1++) {
                        if (ninjas[i1].active) {
                            return;
                        }
                    }

                    cameraLocked = false;
                    return;
                }

                if (bossPhase == 0) {
                    if (Math.abs(carters[0].x - carters[1].x) > Draw.centerX + 30) {
                        carters[0].x = carters[0].x + 7;
                        carters[1].x = carters[1].x - 7;
                    } else if (Math.abs(carters[0].x - carters[1].x) > Draw.centerX) {
                        carters[0].setSprite(carterAnim.sprites[3]);
                        carters[1].setSprite(carterAnim.sprites[1]);
                        carters[0].x = carters[0].x + 4;
                        carters[1].x = carters[1].x - 4;
                        bossPhase = 1;
                    }
                } else if (bossPhase == 1) {
                    bossPhase = 2;
                    spawnNinja(9, 8, carters[0].x, groundY - 20);
                    spawnNinja(9, 4, carters[1].x, groundY - 20);
                    carters[0].setSprite(carterAnim.sprites[2]);
                    carters[1].setSprite(carterAnim.sprites[0]);
                } else if (bossPhase == 2) {
                    carters[0].x = carters[0].x + 7;
                    carters[1].x = carters[1].x - 7;
                    for (int i1 = 0; i1 < carters.length; i1++) {
                        if (Math.abs(carters[i1].x - cameraX) > Draw.screenWidth + 40) {
                            carters[0].x = -100;
                            carters[0].y = -100;
                            carters[1].x = -100;
                            carters[1].y = -100;
                            bossPhase = 3;
                            break;
                        }
                    }
                }
            } else if (eventDone[27]) {
                if (bossPhase == 3) {
                    for (int i1 = 0; i1 < ninjas.length; i1++) {
                        if (ninjas[i1].active) {
                            return;
                        }
                    }

                    cameraLocked = false;
                    return;
                }

                if (bossPhase == 0) {
                    if (Math.abs(carters[0].x - carters[1].x) > Draw.centerX + 30) {
                        carters[0].x = carters[0].x + 7;
                        carters[1].x = carters[1].x - 7;
                    } else if (Math.abs(carters[0].x - carters[1].x) > Draw.centerX) {
                        carters[0].setSprite(carterAnim.sprites[3]);
                        carters[1].setSprite(carterAnim.sprites[1]);
                        carters[0].x = carters[0].x + 4;
                        carters[1].x = carters[1].x - 4;
                        bossPhase = 1;
                    }
                } else if (bossPhase == 1) {
                    bossPhase = 2;
                    spawnNinja(9, 8, carters[0].x, groundY - 20);
                    spawnNinja(9, 4, carters[1].x, groundY - 20);
                    carters[0].setSprite(carterAnim.sprites[2]);
                    carters[1].setSprite(carterAnim.sprites[0]);
                } else if (bossPhase == 2) {
                    carters[0].x = carters[0].x + 7;
                    carters[1].x = carters[1].x - 7;
                    for (int i1 = 0; i1 < carters.length; i1++) {
                        if (Math.abs(carters[i1].x - cameraX) > Draw.screenWidth + 40) {
                            carters[0].x = -100;
                            carters[0].y = -100;
                            carters[1].x = -100;
                            carters[1].y = -100;
                            bossPhase = 3;
                            break;
                        }
                    }
                }
            } else if (eventDone[12]) {
                // The single-carter cut-scenes here unlock only when no ninja and no soldier is on
                // screen; off-screen ones are ignored.
                if (bossPhase == 3) {
                    for (int i1 = 0; i1 < ninjas.length; i1++) {
                        if (ninjas[i1].active && ninjas[i1].isOnScreen()) {
                            return;
                        }
                    }

                    for (int i1 = 0; i1 < soldiers.length; i1++) {
                        if (soldiers[i1].active && soldiers[i1].isOnScreen()) {
                            return;
                        }
                    }

                    cameraLocked = false;
                    return;
                }

                if (bossPhase == 0) {
                    if (Math.abs(carters[0].x - player.x) > 30) {
                        carters[0].x = carters[0].x + 7;
                    } else {
                        carters[0].setSprite(carterAnim.sprites[3]);
                        carters[0].x = carters[0].x + 4;
                        bossPhase = 1;
                    }
                } else if (bossPhase == 1) {
                    bossPhase = 2;
                    spawnNinja(9, 8, carters[0].x, groundY - 20);
                    carters[0].setSprite(carterAnim.sprites[2]);
                } else if (bossPhase == 2) {
                    carters[0].x = carters[0].x + 7;
                    if (Math.abs(carters[0].x - cameraX) > Draw.screenWidth + 40) {
                        carters[0].x = -100;
                        carters[0].y = -100;
                        bossPhase = 3;
                    }
                }
            } else if (eventDone[6]) {
                if (bossPhase == 3) {
                    for (int i1 = 0; i1 < ninjas.length; i1++) {
                        if (ninjas[i1].active && ninjas[i1].isOnScreen()) {
                            return;
                        }
                    }

                    for (int i1 = 0; i1 < soldiers.length; i1++) {
                        if (soldiers[i1].active && soldiers[i1].isOnScreen()) {
                            return;
                        }
                    }

                    cameraLocked = false;
                    return;
                }

                if (bossPhase == 0) {
                    if (Math.abs(carters[0].x - player.x) > 30) {
                        carters[0].x = carters[0].x + 7;
                    } else {
                        carters[0].setSprite(carterAnim.sprites[3]);
                        carters[0].x = carters[0].x + 4;
                        bossPhase = 1;
                    }
                } else if (bossPhase == 1) {
                    bossPhase = 2;
                    spawnNinja(9, 8, carters[0].x, groundY - 20);
                    carters[0].setSprite(carterAnim.sprites[2]);
                } else if (bossPhase == 2) {
                    carters[0].x = carters[0].x + 7;
                    if (Math.abs(carters[0].x - cameraX) > Draw.screenWidth + 40) {
                        carters[0].x = -100;
                        carters[0].y = -100;
                        bossPhase = 3;
                    }
                }
            }

            if (!tutorialShown[0]) {
                return;
            }
        } else if (level == 2) {
            // Level 2. Spawns at groundY - 104 place soldiers and trucks 104 px above the ground
            // line.
            if (!eventDone[0] && cameraX > 240 - Draw.screenWidth - 30) {
                eventDone[0] = true;
                spawnSoldier(6, 8, 240, groundY);
            } else if (!eventDone[1] && cameraX > 290 - Draw.screenWidth - 30) {
                eventDone[1] = true;
                spawnSoldier(6, 4, 290, groundY);
            } else if (!eventDone[2] && cameraX > 430 - Draw.screenWidth - 30) {
                eventDone[2] = true;
                spawnSoldier(4, 8, 430, groundY);
            } else if (!eventDone[3] && cameraX > 470 - Draw.screenWidth - 30) {
                eventDone[3] = true;
                spawnSoldier(5, 4, 470, groundY);
            } else if (!eventDone[4] && cameraX > 565 - Draw.screenWidth - 30) {
                eventDone[4] = true;
                spawnTraitor(0, 4, 565, groundY);
            } else if (!eventDone[5] && cameraX > 580 - Draw.screenWidth - 30) {
                eventDone[5] = true;
                spawnSoldier(6, 4, 580, groundY - 104);
            } else if (!eventDone[6] && cameraX > 645 - Draw.screenWidth - 30) {
                eventDone[6] = true;
                spawnSoldier(6, 4, 645, groundY - 104);
            } else if (!eventDone[7] && cameraX > 650 - Draw.screenWidth - 30) {
                eventDone[7] = true;
                spawnTruck(1, 0, 4, 650, groundY);
            } else if (!eventDone[8] && cameraX > 870 - Draw.screenWidth - 30) {
                eventDone[8] = true;
                spawnSoldier(6, 8, 870, groundY - 104);
            } else if (!eventDone[9] && cameraX > 935 - Draw.screenWidth - 30) {
                eventDone[9] = true;
                spawnSoldier(6, 4, 935, groundY - 104);
            } else if (!eventDone[10] && cameraX > 950 - Draw.screenWidth - 30) {
                eventDone[10] = true;
                spawnTruck(0, 2, 4, 950, groundY);
            } else if (!eventDone[11] && cameraX > 1000 - Draw.screenWidth - 30) {
                eventDone[11] = true;
                cameraLocked = true;
                spawnSoldier(2, 8, 980, groundY);
                spawnTraitor(2, 8, 980, groundY);
            } else if (!eventDone[12] && cameraX > 1110 - Draw.screenWidth - 30) {
                eventDone[12] = true;
                spawnSoldier(5, 4, 1110, groundY);
            } else if (!eventDone[13] && cameraX > 1140 - Draw.screenWidth - 30) {
                eventDone[13] = true;
                spawnSoldier(5, 8, 1140, groundY);
            } else if (!eventDone[14] && cameraX > 1180 - Draw.screenWidth - 30) {
                eventDone[14] = true;
            } else if (!eventDone[15] && cameraX > 1350 - Draw.screenWidth) {
                eventDone[15] = true;
                spawnTurret(2, 0, 4, 1380, lowLine);
            } else if (!eventDone[16] && cameraX > 1400 - Draw.screenWidth - 30) {
                eventDone[16] = true;
                spawnSoldier(4, 4, 1400, groundY);
            } else if (!eventDone[17] && cameraX > 1450 - Draw.screenWidth - 30) {
                eventDone[17] = true;
                spawnTruck(2, 2, 4, 1450, groundY);
            } else if (!eventDone[18] && cameraX > 1485 - Draw.screenWidth - 30) {
                eventDone[18] = true;
                spawnTruck(2, 2, 4, 1485, groundY);
            } else if (!eventDone[19] && cameraX > 1630 - Draw.screenWidth - 30) {
                eventDone[19] = true;
                spawnSoldier(4, 8, 1630, groundY);
            } else if (!eventDone[20] && cameraX > 1670 - Draw.screenWidth - 30) {
                eventDone[20] = true;
                spawnSoldier(5, 4, 1670, groundY);
            } else if (!eventDone[21] && cameraX > 1720 - Draw.screenWidth - 30) {
                eventDone[21] = true;
                spawnTraitor(0, 4, 1720, groundY);
            } else if (!eventDone[22] && cameraX > 1820 - Draw.screenWidth - 30) {
                eventDone[22] = true;
                spawnSoldier(6, 4, 1820, groundY - 104);
            } else if (!eventDone[23] && cameraX > 1850 - Draw.screenWidth - 30) {
                eventDone[23] = true;
                spawnSoldier(6, 8, 1850, groundY - 104);
            } else if (!eventDone[24] && cameraX > 1890 - Draw.screenWidth - 30) {
                eventDone[24] = true;
                spawnTruck(0, 2, 4, 1890, groundY);
            } else if (!eventDone[25] && cameraX > 2170 - Draw.screenWidth - 30) {
                eventDone[25] = true;
                spawnSoldier(6, 4, 2170, groundY - 104);
            } else if (!eventDone[26] && cameraX > 2150 - Draw.screenWidth - 30) {
                eventDone[26] = true;
                spawnTruck(2, 2, 4, 2150, groundY - 104);
            } else if (!eventDone[27] && cameraX > 2200 - Draw.screenWidth - 30) {
                eventDone[27] = true;
                spawnTruck(2, 2, 4, 2200, groundY - 104);
            } else if (!eventDone[28] && cameraX > 2500 - Draw.screenWidth && stage >= maxStage) {
                // The final boss waits for the last sub-stage as well as the camera, and appears
                // 20 px before the trigger spot at 2500.
                eventDone[28] = true;
                cameraLocked = true;
                spawnForce(7, 4, 2480, groundY);
            }

            // While force is active at zero hitPoints the curtains close; once it is inactive they
            // open and the view unlocks. Tutorial 1 shows once the boss fight has started.
            if (eventDone[28]) {
                if (force.active) {
                    if (force.hitPoints <= 0) {
                        showCurtain();
                    }
                } else {
                    hideCurtain();
                    cameraLocked = false;
                }

                if (!tutorialShown[1]) {
                    showTutorial(1);
                }
            } else if (eventDone[11]) {
                // After encounter 11, the view unlocks once no truck other than variant 3, no
                // soldier and no traitor is active on screen.
                for (int i1 = 0; i1 < trucks.length; i1++) {
                    if (trucks[i1].active) {
                        if (trucks[i1].variant != 3 && trucks[i1].isOnScreen()) {
                            return;
                        }
                    }
                }

                for (int i1 = 0; i1 < soldiers.length; i1++) {
                    if (soldiers[i1].active && soldiers[i1].isOnScreen()) {
                        return;
                    }
                }

                for (int i1 = 0; i1 < traitors.length; i1++) {
                    if (traitors[i1].active && traitors[i1].isOnScreen()) {
                        return;
                    }
                }

                cameraLocked = false;
            }

            // Level 2 shows tutorial 0 only while the view is within 20 px of the map start.
            if (!tutorialShown[0] && cameraX < 20) {
                showTutorial(0);
                return;
            }
        } else if (level == 4) {
            // Level 4 follows the same trigger pattern; spawns at groundY - 80 and groundY - 104
            // stand above the ground line.
            if (!eventDone[0] && cameraX > 210 - Draw.screenWidth - 30) {
                eventDone[0] = true;
                spawnSoldier(4, 8, 210, groundY);
            } else if (!eventDone[1] && cameraX > 250 - Draw.screenWidth - 30) {
                eventDone[1] = true;
                spawnSoldier(4, 4, 250, groundY);
            } else if (!eventDone[2] && cameraX > 320 - Draw.screenWidth - 30) {
                eventDone[2] = true;
                spawnTruck(2, 2, 4, 320, groundY - 104);
            } else if (!eventDone[3] && cameraX > 370 - Draw.screenWidth - 30) {
                eventDone[3] = true;
                spawnSoldier(4, 4, 370, groundY - 104);
            } else if (!eventDone[4] && cameraX > 420 - Draw.screenWidth - 30) {
                eventDone[4] = true;
                spawnTruck(2, 2, 4, 420, groundY - 104);
            } else if (!eventDone[5] && cameraX > 470 - Draw.screenWidth - 30) {
                eventDone[5] = true;
                spawnTruck(0, 2, 4, 470, groundY);
            } else if (!eventDone[6] && cameraX > 580 - Draw.screenWidth - 30) {
                eventDone[6] = true;
                spawnSoldier(6, 8, 580, groundY - 80);
            } else if (!eventDone[7] && cameraX > 620 - Draw.screenWidth - 30) {
                eventDone[7] = true;
                spawnSoldier(6, 4, 620, groundY - 80);
                spawnTruck(1, 2, 4, 620, groundY);
            } else if (!eventDone[8] && cameraX > 670 - Draw.screenWidth - 30) {
                eventDone[8] = true;
                spawnSoldier(5, 4, 670, groundY - 80);
            } else if (!eventDone[9] && cameraX > 720 - Draw.screenWidth - 30) {
                eventDone[9] = true;
            } else if (!eventDone[10] && cameraX > 800 - Draw.screenWidth - 30) {
                eventDone[10] = true;
                spawnGunman(0, 4, 800, groundY);
            } else if (!eventDone[11] && cameraX > 1050 - Draw.screenWidth) {
                eventDone[11] = true;
                spawnTraitor(0, 8, 1050 - Draw.screenWidth - 20, groundY);
                spawnTraitor(0, 4, 1070, groundY);
            } else if (!eventDone[12] && cameraX > 1110 - Draw.screenWidth - 30) {
                eventDone[12] = true;
                spawnTruck(2, 2, 4, 1110, groundY);
            } else if (!eventDone[13] && cameraX > 1130 - Draw.screenWidth - 30) {
                eventDone[13] = true;
                spawnTruck(2, 2, 4, 1130, groundY);
            } else if (!eventDone[14] && cameraX > 1370 - Draw.screenWidth - 30) {
                eventDone[14] = true;
                spawnSoldier(5, 8, 1370, groundY - 80);
            } else if (!eventDone[15] && cameraX > 1410 - Draw.screenWidth - 30) {
                eventDone[15] = true;
                spawnSoldier(5, 4, 1410, groundY - 80);
            } else if (!eventDone[16] && cameraX > 1400 - Draw.screenWidth - 30) {
                eventDone[16] = true;
                spawnGunman(0, 4, 1400, groundY);
            } else if (!eventDone[17] && cameraX > 1600 - Draw.screenWidth - 30) {
                eventDone[17] = true;
                spawnTruck(1, 2, 8, 1600, groundY);
            } else if (!eventDone[18] && cameraX > 1700 - Draw.screenWidth) {
                eventDone[18] = true;
                spawnTurret(2, 0, 4, 1730, lowLine);
            } else if (!eventDone[19] && cameraX > 1870 - Draw.screenWidth - 30) {
                eventDone[19] = true;
                spawnSoldier(6, 4, 1870, groundY - 104);
                spawnTruck(2, 2, 4, 1870, groundY);
            } else if (!eventDone[20] && cameraX > 1900 - Draw.screenWidth - 30) {
                eventDone[20] = true;
                spawnSoldier(6, 8, 1900, groundY - 104);
            } else if (!eventDone[21] && cameraX > 1920 - Draw.screenWidth - 30) {
                eventDone[21] = true;
                spawnTruck(2, 2, 4, 1920, groundY);
            } else if (!eventDone[22] && cameraX > 2070 - Draw.screenWidth - 30) {
                eventDone[22] = true;
                spawnSoldier(6, 8, 2070, groundY - 80);
            } else if (!eventDone[23] && cameraX > 2110 - Draw.screenWidth - 30) {
                eventDone[23] = true;
                spawnSoldier(6, 4, 2110, groundY - 80);
            } else if (!eventDone[24] && cameraX > 2100 - Draw.screenWidth - 30) {
                eventDone[24] = true;
                spawnTruck(0, 2, 4, 2100, groundY);
            } else if (!eventDone[25] && cameraX > 2150 - Draw.screenWidth) {
                eventDone[25] = true;
                cameraLocked = true;
                spawnTraitor(0, 8, 2150 - Draw.screenWidth - 20, groundY);
                spawnTraitor(0, 8, 2150 - Draw.screenWidth - 20, groundY);
            } else if (!eventDone[26] && cameraX > 2290 - Draw.screenWidth - 30) {
                eventDone[26] = true;
                spawnTruck(2, 2, 4, 2290, groundY);
            } else if (!eventDone[27] && cameraX > 2340 - Draw.screenWidth - 30) {
                eventDone[27] = true;
                spawnTruck(2, 2, 4, 2340, groundY);
            } else if (!eventDone[28] && cameraX > 2500 - Draw.screenWidth && stage >= maxStage) {
                eventDone[28] = true;
                cameraLocked = true;
                spawnForce(7, 4, 2480, groundY);
                spawnSoldier(0, 8, 2500 - Draw.screenWidth - 20, groundY);
                spawnSoldier(0, 4, 2520, groundY);
            }

            // Level 4 boss: tutorial 1 shows once, and waves come while force is active. At zero
            // hitPoints all soldiers and traitors are removed and the curtains close; once force
            // is inactive, they open and the view unlocks.
            if (eventDone[28]) {
                if (!tutorialShown[1]) {
                    showTutorial(1);
                }

                if (force.active) {
                    if (force.hitPoints <= 0) {
                        for (int i1 = 0; i1 < soldiers.length; i1++) {
                            if (soldiers[i1].active) {
                                soldiers[i1].deactivate();
                            }
                        }

                        for (int i1 = 0; i1 < traitors.length; i1++) {
                            if (traitors[i1].active) {
                                traitors[i1].deactivate();
                            }
                        }

                        showCurtain();
                    } else if (!eventDone[29]) {
                        // Flag 29 spawns two traitors just outside both screen edges once no
                        // soldier is active; flag 30 then adds a soldier and a traitor once no
                        // traitor is active.
                        for (int i1 = 0; i1 < soldiers.length; i1++) {
                            if (soldiers[i1].active) {
                                return;
                            }
                        }

                        eventDone[29] = true;
                        spawnTraitor(0, 8, cameraX + Draw.screenWidth + 20, groundY);
                        spawnTraitor(0, 4, cameraX - 20, groundY);
                    } else if (eventDone[29] && !eventDone[30]) {
                        for (int i1 = 0; i1 < traitors.length; i1++) {
                            if (traitors[i1].active) {
                                return;
                            }
                        }

                        eventDone[30] = true;
                        spawnSoldier(0, 8, cameraX + Draw.screenWidth + 20, groundY);
                        spawnTraitor(0, 4, cameraX - 20, groundY);
                    }
                } else {
                    hideCurtain();
                    cameraLocked = false;
                }
            } else if (eventDone[25]) {
                // Unlocks once no truck other than variant 3 and no traitor is active on screen.
                for (int i1 = 0; i1 < trucks.length; i1++) {
                    if (trucks[i1].active) {
                        if (trucks[i1].variant != 3 && trucks[i1].isOnScreen()) {
                            return;
                        }
                    }
                }

                for (int i1 = 0; i1 < traitors.length; i1++) {
                    if (traitors[i1].active && traitors[i1].isOnScreen()) {
                        return;
                    }
                }

                cameraLocked = false;
            }

            if (!tutorialShown[0]) {
                return;
            }
        } else if (level == 5) {
            // Level 5 moves each boss into position one trigger before the trigger that spawns it,
            // and spawns the officer and force with configure. Triggers that only set a flag spawn
            // nothing.
            if (!eventDone[0] && cameraX > 150 - Draw.screenWidth - 30) {
                eventDone[0] = true;
                spawnSoldier(6, 8, 150, groundY);
            } else if (!eventDone[1] && cameraX > 180 - Draw.screenWidth - 30) {
                eventDone[1] = true;
                spawnSoldier(6, 4, 180, groundY);
            } else if (!eventDone[2] && cameraX > 225 - Draw.screenWidth - 30) {
                eventDone[2] = true;
                spawnSoldier(4, 4, 225, groundY);
            } else if (!eventDone[3] && cameraX > 315 - Draw.screenWidth - 30) {
                eventDone[3] = true;
            } else if (!eventDone[4] && cameraX > 350 - Draw.screenWidth - 30) {
                eventDone[4] = true;
            } else if (!eventDone[5] && cameraX > 400 - Draw.screenWidth - 30) {
                eventDone[5] = true;
                spawnTruck(2, 2, 4, 400, groundY);
            } else if (!eventDone[6] && cameraX > 420 - Draw.screenWidth) {
                eventDone[6] = true;
                spawnTraitor(0, 8, 420 - Draw.screenWidth - 20, groundY);
            } else if (!eventDone[7] && cameraX > 460 - Draw.screenWidth - 30) {
                eventDone[7] = true;
                spawnTruck(2, 2, 8, 460, groundY);
            } else if (!eventDone[8] && cameraX > 650 - Draw.screenWidth - 30) {
                eventDone[8] = true;
            } else if (!eventDone[9] && cameraX > 700 - Draw.screenWidth - 30) {
                eventDone[9] = true;
                spawnTruck(2, 2, 4, 700, groundY);
            } else if (!eventDone[10] && cameraX > 745 - Draw.screenWidth - 30) {
                eventDone[10] = true;
                spawnSoldier(4, 8, 745, groundY);
            } else if (!eventDone[11] && cameraX > 780 - Draw.screenWidth - 30) {
                eventDone[11] = true;
                spawnSoldier(4, 4, 780, groundY);
            } else if (!eventDone[12] && cameraX > 820 - Draw.screenWidth - 30) {
                eventDone[12] = true;
            } else if (!eventDone[13] && cameraX > 830 - Draw.screenWidth - 30) {
                eventDone[13] = true;
                spawnGunman(0, 4, 830, groundY);
                officer.x = 905;
                officer.y = groundY;
            } else if (!eventDone[14] && cameraX > 925 - Draw.screenWidth) {
                eventDone[14] = true;
                cameraLocked = true;
                spawnOfficer(2, 4, 905, groundY);
                officer.configure(50);
            } else if (!eventDone[15] && cameraX > 1020 - Draw.screenWidth - 30) {
                eventDone[15] = true;
                spawnTruck(2, 2, 4, 1020, groundY);
                force.x = 1080;
                force.y = groundY;
            } else if (!eventDone[16] && cameraX > 1100 - Draw.screenWidth) {
                eventDone[16] = true;
                cameraLocked = true;
                spawnForce(7, 4, 1080, groundY);
                force.configure(75);
            } else if (!eventDone[17] && cameraX > 1185 - Draw.screenWidth - 30) {
                eventDone[17] = true;
                spawnSoldier(5, 8, 1185, groundY);
            } else if (!eventDone[18] && cameraX > 1225 - Draw.screenWidth - 30) {
                eventDone[18] = true;
                spawnSoldier(5, 4, 1225, groundY);
            } else if (!eventDone[19] && cameraX > 1285 - Draw.screenWidth - 30) {
                eventDone[19] = true;
                spawnGunman(0, 4, 1285, groundY);
            } else if (!eventDone[20] && cameraX > 1320 - Draw.screenWidth - 30) {
                eventDone[20] = true;
                spawnDrop(6, 1320, groundY);
            } else if (!eventDone[21] && cameraX > 1350 - Draw.screenWidth - 30) {
                eventDone[21] = true;
                spawnSoldier(4, 4, 1350, groundY);
                officer.x = 1355;
                officer.y = groundY;
            } else if (!eventDone[22] && cameraX > 1375 - Draw.screenWidth) {
                eventDone[22] = true;
                cameraLocked = true;
                spawnOfficer(2, 4, 1355, groundY);
                officer.configure(50);
                spawnSoldier(0, 8, 1375 - Draw.screenWidth - 20, groundY);
                spawnTraitor(0, 8, 1375 - Draw.screenWidth - 20, groundY);
            } else if (!eventDone[23] && cameraX > 1430 - Draw.screenWidth - 30) {
                eventDone[23] = true;
                spawnSoldier(6, 8, 1430, groundY);
            } else if (!eventDone[24] && cameraX > 1465 - Draw.screenWidth - 30) {
                eventDone[24] = true;
                spawnSoldier(6, 4, 1465, groundY);
            } else if (!eventDone[25] && cameraX > 1550 - Draw.screenWidth - 30) {
                eventDone[25] = true;
                spawnSoldier(5, 8, 1550, groundY);
            } else if (!eventDone[26] && cameraX > 1585 - Draw.screenWidth - 30) {
                eventDone[26] = true;
                spawnSoldier(5, 4, 1585, groundY);
            } else if (!eventDone[27] && cameraX > 1650 - Draw.screenWidth - 30) {
                eventDone[27] = true;
                force.x = 1765;
                force.y = groundY;
            } else if (!eventDone[28] && cameraX > 1700 - Draw.screenWidth) {
                eventDone[28] = true;
                cameraLocked = true;
                spawnForce(7, 4, 1680, groundY);
                force.configure(75);
                spawnTraitor(0, 8, 1700 - Draw.screenWidth - 20, groundY);
                spawnTraitor(0, 8, 1700 - Draw.screenWidth - 20, groundY);
            } else if (!eventDone[29] && cameraX > 1835 - Draw.screenWidth - 30) {
                eventDone[29] = true;
            } else if (!eventDone[30] && cameraX > 1835 - Draw.screenWidth - 30) {
                eventDone[30] = true;
            } else if (!eventDone[31] && cameraX > 1955 - Draw.screenWidth - 30) {
                eventDone[31] = true;
            } else if (!eventDone[32] && cameraX > 2065 - Draw.screenWidth - 30) {
                eventDone[32] = true;
            } else if (!eventDone[33] && cameraX > 2100 - Draw.screenWidth - 30) {
                eventDone[33] = true;
            } else if (!eventDone[34] && cameraX > 2130 - Draw.screenWidth - 30) {
                eventDone[34] = true;
            } else if (!eventDone[35] && cameraX > 2165 - Draw.screenWidth - 30) {
                eventDone[35] = true;
            } else if (!eventDone[36] && cameraX > 2200 - Draw.screenWidth - 30) {
                eventDone[36] = true;
                spawnDrop(6, 2200, groundY);
                spawnDrop(6, 2250, groundY);
                // The shooter is moved to 2380 here and spawned at 2480 by event 37.
                shooter.x = 2380;
                shooter.y = groundY;
            } else if (!eventDone[37] && cameraX > 2500 - Draw.screenWidth && stage >= maxStage) {
                eventDone[37] = true;
                cameraLocked = true;
                spawnShooter(0, 4, 2480, groundY);
            }

            // Level 5 boss: tutorial 1 shows once, the curtains close while the shooter is active
            // at zero hitPoints, and once it is inactive they open and the view unlocks.
            if (eventDone[37]) {
                if (!tutorialShown[1]) {
                    showTutorial(1);
                }

                if (shooter.active) {
                    if (shooter.hitPoints <= 0) {
                        showCurtain();
                    }
                } else {
                    hideCurtain();
                    cameraLocked = false;
                }
            } else if (eventDone[28]) {
                // Earlier encounters unlock once their boss is inactive and, where the loops below
                // require it, no traitor or soldier is left on screen.
                if (force.active) {
                    return;
                }

                for (int i1 = 0; i1 < traitors.length; i1++) {
                    if (traitors[i1].active && traitors[i1].isOnScreen()) {
                        return;
                    }
                }

                cameraLocked = false;
            } else if (eventDone[22]) {
                if (officer.active) {
                    return;
                }

                for (int i1 = 0; i1 < traitors.length; i1++) {
                    if (traitors[i1].active && traitors[i1].isOnScreen()) {
                        return;
                    }
                }

                for (int i1 = 0; i1 < soldiers.length; i1++) {
                    if (soldiers[i1].active && soldiers[i1].isOnScreen()) {
                        return;
                    }
                }

                cameraLocked = false;
            } else if (eventDone[16]) {
                if (force.active) {
                    return;
                }

                cameraLocked = false;
            } else if (eventDone[14]) {
                if (officer.active) {
                    return;
                }

                cameraLocked = false;
            }

            // Level 5 shows tutorial 0 while the view is within 20 px of the start.
            if (!tutorialShown[0] && cameraX < 20) {
                showTutorial(0);
            }
        }
    }

    /**
     * shooter.images holds this same array, so replacing slot 0 swaps the shooter's first frame to
     * the readWhite image.
     */
    public final void swapWhiteFrame() {
        whiteImages[0] = null;
        whiteImages[0] = readWhite;
    }

    /**
     * Movement is ignored in player state 4. Crouching makes moveBy ignore tiles, and the step
     * size of 8 is fixed.
     */
    private void movePlayer(int direction, int distance, int stepCount, boolean ignoreEvents) {
        // Callers pass stepCount 0 for the vertical moves in updatePlayer and 8 for walking in
        // handleKeys.
        if (player.state != 4) {
            if (player.crouched) {
                player.moveBy(levelLoader.map.parts[1], direction, distance, stepCount, 8, true, false, ignoreEvents);
                return;
            }
            player.moveBy(levelLoader.map.parts[1], direction, distance, stepCount, 8, false, false, ignoreEvents);
        }
    }

    // True when no sound effect is currently playing
    public final boolean soundsIdle() {
        // An effect player counts as idle only in state 300. machineSound is checked first, then
        // the four role sounds.
        if (machineSound.player.getState() != 300) {
            return false;
        }
        for (int i = 0; i < roleSounds.length; i++) {
            if (roleSounds[i].player.getState() != 300) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the whole view to black, selects the small font, draws the current state's screen,
     * and restores a full-screen clip because the draw helpers leave narrow clips behind.
     */
    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.setFont(font);
        drawScreen(g);
        g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
        g.setColor(255, 0, 0);
    }

    /**
     * keyState is a bit set of game actions. Mapped bits are first passed through the canvas's
     * getGameAction, and presses OR their bits in.
     */
    public final void onKeyPressed(int action, boolean mapped) {
        if (mapped) {
            action = canvas.getGameAction(action);
        }
        keyState |= action;
    }

    /**
     * Weapon cycling acts on release rather than press, and only in play: bit 0x10000 moves to the
     * next weapon and 0x8000 to the previous one.
     */
    public final void onKeyReleased(int action, boolean mapped) {
        if (mapped) {
            action = canvas.getGameAction(action);
        }

        if (state == 0) {
            if ((action & 0x10000) != 0) {
                player.nextWeapon();
            } else if ((action & 0x8000) != 0) {
                player.previousWeapon();
            }
        }

        // Clears only the released bits; other held bits stay set.
        keyState &= ~action;
    }

    /**
     * Applies the held-key bit set for the current state. In play it tests bits in priority order
     * and acts on the first match. In states 1, 2, 3, 5 and 6 keys are compared by equality, so a
     * combination of bits does nothing there. State 7 accepts any key.
     */
    public final void handleKeys(int keys) {
        switch (state) {
            case 0:
                // Bit 0x40000 stops the music and pauses, and bit 0x20000 opens the menu. Both are
                // ignored while curtains show, and in either case keyState is cleared and no other
                // bit is handled this tick.
                if ((keys & 0x40000) != 0) {
                    keyState = 0;
                    if (!curtainsShown) {
                        bgMusic.stop();
                        state = 1;
                        return;
                    }
                    break;
                }
                if ((keys & 0x20000) != 0) {
                    keyState = 0;
                    if (!curtainsShown) {
                        state = 2;
                        return;
                    }
                    break;
                }
                // Bit 4 with 0x20, on the ground: the player is moved 20 px in direction 2 in one
                // moveBy call, passing true in the argument position that movePlayer sets true
                // when crouched, and is then left falling. Bit 4 alone crouches when the player is
                // on the ground.
                if ((keys & 4) != 0) {
                    if ((keys & 0x20) != 0) {
                        if (!player.airborne) {
                            if (!player.falling) {
                                player.setState(2);
                                player.jumpSpeed = 20;
                                player.moveBy(levelLoader.map.parts[1], 2, player.jumpSpeed, 0, 0, true, false, false);
                                player.jumpSpeed = 2;
                            }
                            player.falling = true;
                            return;
                        }
                        break;
                    }
                    if (!player.crouched && !player.airborne && !player.falling) {
                        player.setState(0);
                        player.setCrouched(true);
                    }
                    return;
                }
                // Bit 8 sets facing 4 and transform 0 and walks 8 px with stepCount 8. With bit 1
                // also held, the player is set ready in state 1. Otherwise ready follows spawning,
                // and state 1 is set only on the ground.
                if ((keys & 8) != 0) {
                    player.crouched = false;
                    if ((keys & 1) != 0) {
                        player.setReady(true);
                        player.setFacing(4);
                        player.setTransform(0);
                        player.setState(1);
                    } else {
                        player.crouching = false;
                        if (player.spawning) {
                            player.setReady(true);
                        } else {
                            player.setReady(false);
                        }
                        player.setFacing(4);
                        player.setTransform(0);
                        if (!player.falling && !player.airborne) {
                            player.setState(1);
                        }
                    }
                    movePlayer(4, 8, 8, true);
                    return;
                }
                // Bit 0x10 mirrors bit 8, with facing 8, transform 4 and movement in direction 8.
                if ((keys & 0x10) != 0) {
                    player.crouched = false;
                    if ((keys & 1) != 0) {
                        player.setReady(true);
                        player.setFacing(8);
                        player.setTransform(4);
                        player.setState(1);
                    } else {
                        player.crouching = false;
                        if (player.spawning) {
                            player.setReady(true);
                        } else {
                            player.setReady(false);
                        }
                        player.setFacing(8);
                        player.setTransform(4);
                        if (!player.falling && !player.airborne) {
                            player.setState(1);
                        }
                    }
                    movePlayer(8, 8, 8, true);
                    return;
                }
                // Bit 0x40 switches to weapon 0 in state 3 and sets swapPending, so the previous
                // weapon comes back when the keys go idle. On level 1 it first opens hint 1.
                if ((keys & 0x40) != 0) {
                    if (level == 1 && !hintShown[1]) {
                        showHint(1);
                    }
                    swapPending = true;
                    player.setWeapon(0);
                    player.setState(3);
                    return;
                }
                // Nothing below runs while bit 0x100, 0x1000 or 0x4000 is held.
                if ((keys & 0x100) == 0 && (keys & 0x1000) == 0 && (keys & 0x4000) == 0) {
                    // Jumping starts with jumpSpeed 16. When moving, the jump bit is cleared from
                    // keyState so holding it does not re-jump after landing.
                    if ((keys & 2) != 0) {
                        if (player.crouched) {
                            player.setCrouched(false);
                            keyState &= ~2;
                        }
                        if (!player.airborne && !player.falling) {
                            player.setState(2);
                            player.airborne = true;
                            player.jumpSpeed = 16;
                            return;
                        }
                        break;
                    }
                    // Bit 1 alone sets state 3.
                    if ((keys & 1) != 0) {
                        player.setState(3);
                        return;
                    }
                    // Idle branch: runs only when no bit is held and the player is not in state 5.
                    // A spawning player is put in state 3; otherwise the player is returned to a
                    // standing or airborne state.
                    if ((keys & 0x20) == 0 && keys == 0 && player.state != 5) {
                        if (player.spawning) {
                            player.setState(3);
                        } else {
                            // The player stays in state 3 while weapon 0's animation is
                            // unfinished, or, with another weapon, while curtains are hidden and
                            // the player is not falling.
                            if (player.state == 3) {
                                if (player.weapon == 0) {
                                    if (!player.isAnimationFinished()) {
                                        return;
                                    }
                                } else if (!curtainsShown && !player.falling) {
                                    return;
                                }
                            }
                            // The weapon forced by bit 0x40 is swapped back here.
                            if (swapPending) {
                                player.setWeapon(player.lastWeapon);
                                swapPending = false;
                            }
                            // On the ground the player goes to state 0; in the air, state 3
                            // becomes state 2.
                            if (!player.falling && !player.airborne) {
                                player.setState(0);
                            } else if (player.state == 3) {
                                player.setState(2);
                            }
                        }
                        if (!player.crouched && player.spawning) {
                            break;
                        }
                        // Transform follows facing, 4 using 0 and 8 using 4, matching the walking
                        // branches.
                        if (player.facing == 4) {
                            player.setTransform(0);
                            return;
                        }
                        if (player.facing == 8) {
                            player.setTransform(4);
                            return;
                        }
                    }
                }
                break;
            case 1:
                // Only the 0x40000 bit on its own resumes play, restarting the music.
                if (keys == 262144) {
                    bgMusic.play(-1);
                    keyState = 0;
                    state = 0;
                    return;
                }
                break;
            case 2:
                if (subState == 0) {
                    switch (keys) {
                        case 1:
                        case 131072:
                            // Bit 1 or 0x20000 confirms: option 0 resumes, 1 opens the settings,
                            // and 2 saves settings, shows the main menu and sets state 4.
                            if (optionIndex == 0) {
                                state = 0;
                                break;
                            }
                            if (optionIndex == 1) {
                                subState = 1;
                                break;
                            }
                            if (optionIndex == 2) {
                                state = 4;
                                SMIDlet.instance.saveSettings();
                                SMIDlet.instance.showMenu();
                            }
                            break;
                        // Bits 8 and 16 decrease and increase the selection through 0..2 with
                        // wrap-around; 0x40000 leaves the menu.
                        case 8:
                            optionIndex--;
                            if (optionIndex < 0) {
                                optionIndex = 2;
                            }
                            break;
                        case 16:
                            optionIndex++;
                            if (optionIndex > 2) {
                                optionIndex = 0;
                            }
                            break;
                        case 262144:
                            subState = 0;
                            state = 0;
                            break;
                        default:
                            break;
                    }
                    // Keys are cleared every tick in the menu so each press acts once.
                    clearKeys();
                    return;
                }
                if (subState == 1) {
                    switch (keys) {
                        case 1:
                        case 131072:
                            // Music toggle: switching music off closes bgMusic when its
                            // playerState is 0, and switching it on reloads and plays soundbg.mp3
                            // when playerState is not 0. The sound row only flips its flag.
                            if (settingIndex == 0) {
                                if (MusicPlayer.isMusicOn()) {
                                    MusicPlayer.setMusicOn(false);
                                    if (bgMusic.playerState == 0) {
                                        bgMusic.close();
                                    }
                                    break;
                                }
                                MusicPlayer.setMusicOn(true);
                                if (bgMusic.playerState != 0) {
                                    bgMusic.load("soundbg.mp3", "mpeg");
                                    bgMusic.play(-1);
                                }
                                break;
                            }
                            if (settingIndex == 1) {
                                if (MusicPlayer.isSoundOn()) {
                                    MusicPlayer.setSoundOn(false);
                                    break;
                                }
                                MusicPlayer.setSoundOn(true);
                            }
                            break;
                        // Settings use bits 2 and 4 to step through the two rows; 0x40000 saves
                        // and returns to the option list.
                        case 2:
                            settingIndex--;
                            if (settingIndex < 0) {
                                settingIndex = 1;
                            }
                            break;
                        case 4:
                            settingIndex++;
                            if (settingIndex > 1) {
                                settingIndex = 0;
                            }
                            break;
                        case 262144:
                            subState = 0;
                            SMIDlet.instance.saveSettings();
                            break;
                        default:
                            break;
                    }
                    clearKeys();
                    return;
                }
                break;
            case 3:
                // Only bit 1 or bit 4 on its own advances the dialog.
                switch (keys) {
                    case 1:
                    case 4:
                        // First press finishes the panel animation, the next one turns the page
                        if (textWidth >= Draw.screenWidth && textHeight >= 30) {
                            textHeight = 0;
                            textWidth = 0;
                            dialogIndex++;
                            // Past the last page, the dialog closes: play resumes, the curtains
                            // open, the panel restarts from zero for the next dialog and held keys
                            // are dropped. With pageCount 2, page 1 turns to page 2 and the next
                            // turn closes.
                            if (dialogIndex > currentPager.pageCount) {
                                dialogIndex = 1;
                                state = 0;
                                hideCurtain();
                                resetPanel();
                                clearKeys();
                                break;
                            }
                            return;
                        }
                        // First press: show the panel and text at full size at once.
                        panelWidth = Draw.screenWidth;
                        panelHeight = 30;
                        textWidth = Draw.screenWidth;
                        textHeight = 30;
                        return;
                    default:
                        break;
                }
                return;
            case 5:
            case 6:
                // On the game-over or ending screen, bit 0x20000 on its own returns to the main
                // menu.
                if (keys == 131072) {
                    SMIDlet.instance.showMenu();
                    return;
                }
                break;
            case 7:
                // Any key leaves the clear screen. keyState was zeroed on entry, so it has to be a
                // new press.
                if (keys != 0) {
                    completeLevel();
                }
                break;
            default:
                break;
        }
    }

    private void clearKeys() {
        keyState = 0;
    }

    private void resetPanel() {
        panelWidth = 0;
        panelHeight = 0;
    }

    /**
     * Draws the HUD from fixed regions of the ui strip (hudImages[8]) and the weapon icons
     * (hudImages[9]): lives and score as digit strips, then the health bar, then the current
     * weapon's icon and ammo.
     */
    private void drawHud(Graphics g) {
        g.setClip(0, 0, 100, 23);
        g.drawImage(hudImages[8], 0, 0, Graphics.TOP | Graphics.LEFT);

        g.setClip(12, 25, 7, 6);
        g.drawImage(hudImages[8], -83, -10, Graphics.TOP | Graphics.LEFT);

        g.setClip(22, 25, 7, 8);
        g.drawImage(hudImages[8], -60, 0, Graphics.TOP | Graphics.LEFT);

        drawNumber(g, hudImages[8], player.lives, 32, 23, 0, 33, 80, 9);
        drawNumber(g, hudImages[8], score, 53, 1, 0, 33, 80, 9);

        // Trailing bar: hpBar drops one point per frame toward health and jumps straight up on
        // healing.
        if (hpBar > player.health) {
            hpBar--;
            if (hpBar < player.health) {
                hpBar = player.health;
            }
        } else {
            hpBar = player.health;
        }

        g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
        g.setColor(255, 0, 0);
        // A red trailing bar under an orange current bar, both 75 px wide at full health. Example:
        // with maxHealth 100, health 60 and hpBar 70, red is 52 px and orange 45 px, so 7 px of
        // red show the recent loss.
        g.fillRect(22, 15, hpBar * 75 / player.maxHealth, 5);

        g.setColor(230, 154, 50);
        g.fillRect(22, 15, player.health * 75 / player.maxHealth, 5);
        // Weapons 0 and 1 show a fixed glyph from the ui strip in place of an ammo count; weapons
        // 2 to 5 draw getAmmo as digits at x 150.
        if (player.weapon == 0) {
            GameCanvas.drawRegion(g, hudImages[9], 49, 7, 13, 21, 0, 121, 5, Graphics.TOP | Graphics.LEFT);
            g.setClip(157, 8, 9, 6);
            g.drawImage(hudImages[8], 67, -18, Graphics.TOP | Graphics.LEFT);
        } else if (player.weapon == 1) {
            GameCanvas.drawRegion(g, hudImages[9], 31, 0, 25, 11, 0, 115, 7, Graphics.TOP | Graphics.LEFT);
            g.setClip(157, 8, 9, 6);
            g.drawImage(hudImages[8], 67, -18, Graphics.TOP | Graphics.LEFT);
        } else if (player.weapon == 2) {
            GameCanvas.drawRegion(g, hudImages[9], 0, 0, 29, 17, 0, 112, 4, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, hudImages[8], player.getAmmo(player.weapon), 150, 5, 0, 33, 80, 9);
        } else if (player.weapon == 3) {
            GameCanvas.drawRegion(g, hudImages[9], 45, 28, 26, 14, 0, 113, 5, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, hudImages[8], player.getAmmo(player.weapon), 150, 5, 0, 33, 80, 9);
        } else if (player.weapon == 4) {
            GameCanvas.drawRegion(g, hudImages[9], 0, 32, 45, 10, 0, 103, 7, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, hudImages[8], player.getAmmo(player.weapon), 150, 5, 0, 33, 80, 9);
        } else if (player.weapon == 5) {
            GameCanvas.drawRegion(g, hudImages[9], 0, 17, 48, 15, 0, 103, 5, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, hudImages[8], player.getAmmo(player.weapon), 150, 5, 0, 33, 80, 9);
        }
    }

    // Draws a number digit by digit from a strip of ten glyphs
    private static void drawNumber(Graphics g, Image digits, int value, int x, int y, int offsetX, int offsetY, int stripWidth, int digitHeight) {
        // Takes digits from the least significant up and draws each in its slot from the left.
        // Example, value 305 (length 3): place 10 gives digit 5 in slot 2, place 100 gives 300 %
        // 100 = 0 in slot 1, and place 1000 gives 300 / 100 = 3 in slot 0. A value of 0 draws a
        // single 0.
        int place = 1;
        int length = Integer.toString(value).length();

        for (int i = 0; i < length; i++) {
            place *= 10;
            int remainder = value % place;
            value -= remainder;
            int digit = remainder / Math.max(place / 10, 1);
            // Each glyph is stripWidth / 10 wide (8 px for the 80 px strip). The clip shows one
            // glyph, and the image is shifted left by digit glyph widths plus offsetX, and up by
            // offsetY.
            g.setClip(x + (length - i - 1) * stripWidth / 10, y, stripWidth / 10, digitHeight);
            g.drawImage(digits, x + (length - i - 1) * stripWidth / 10 - digit * stripWidth / 10 - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawScreen(Graphics g) {
        // Layer order in play: background and map, HUD, boss bar, floating texts, curtains, then
        // the arrow and the flash on top. The dialog state draws the same scene without the HUD
        // and puts the dialog over the curtains.
        switch (state) {
            case 0:
                drawBackground(g);
                drawHud(g);
                drawBossHealth(g);
                drawFloatingTexts(g);
                drawCurtains(g);
                drawArrow(g);
                drawFlash(g);
                return;
            case 1:
                drawPause(g);
                return;
            case 2:
                drawMenu(g);
                return;
            case 3:
                drawBackground(g);
                drawCurtains(g);
                drawDialog(g);
                return;
            case 4:
                drawProgress(g, loadProgress, loadTotal);
                return;
            case 5:
                drawBackground(g);
                drawGameOver(g);
                return;
            case 6:
                drawEnding(g);
                return;
            case 7:
                drawLevelClear(g);
                break;
            default:
                break;
        }
    }

    private void drawBackground(Graphics g) {
        // Levels 1 and 3 scroll two copies of the sky with parallax. Levels 2 and 4 paint a sky
        // colour and a fixed collage of clipped pieces of the sky image. Level 5 shows the map
        // alone. Every path draws the map last, shifted by the negative camera position.
        if (level != 1 && level != 3) {
            if (level != 2 && level != 4) {
                if (level == 5) {
                    levelLoader.map.draw(g, mapImages, -cameraX, -cameraY, 0, 0, viewWidth, viewHeight, false);
                }
                return;
            }

            g.setColor(81, 151, 199); // sky blue
            g.fillRect(0, 0, Draw.screenWidth, Draw.screenHeight - 40);

            g.setClip(0, 0, 121, 25);
            g.drawImage(hudImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

            g.setClip(149, 5, 35, 15);
            g.drawImage(hudImages[0], 83, -20, Graphics.TOP | Graphics.LEFT);

            g.setClip(81, 75, 35, 15);
            g.drawImage(hudImages[0], 15, 50, Graphics.TOP | Graphics.LEFT);

            g.setClip(0, 56, 65, 26);
            g.drawImage(hudImages[0], 0, 31, Graphics.TOP | Graphics.LEFT);

            g.setClip(175, 50, 65, 26);
            g.drawImage(hudImages[0], 175, 25, Graphics.TOP | Graphics.LEFT);

            g.setClip(99, 49, 43, 13);
            g.drawImage(hudImages[0], 32, 9, Graphics.TOP | Graphics.LEFT);
            levelLoader.map.draw(g, mapImages, -cameraX, -cameraY, 0, 0, viewWidth, viewHeight, false);
            return;
        }

        // The second copy, one screen width to the right, covers what the shifted first copy
        // leaves uncovered; bgOffsetX stays between 0 and just above minus the image width.
        g.drawImage(hudImages[0], bgOffsetX, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(hudImages[0], bgOffsetX + Draw.screenWidth, 0, Graphics.TOP | Graphics.LEFT);
        levelLoader.map.draw(g, mapImages, -cameraX, -cameraY, 0, 0, viewWidth, viewHeight, false);
    }

    /**
     * Shows the frozen scene behind a white band with centred text and a softkey label.
     */
    private void drawPause(Graphics g) {
        drawBackground(g);
        g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
        g.setColor(255, 255, 255);
        g.fillRect(0, Draw.centerY - 12, Draw.screenWidth, 24);
        g.setColor(0, 0, 0);
        g.drawString("暂停", Draw.centerX, Draw.centerY - 10, Graphics.TOP | Graphics.HCENTER);
        Draw.drawHud(g, null, "继续");
    }

    /**
     * Option list: one of hudImages 1 to 3 for the selected option, with hudImages[4] drawn
     * through drawRegion with transform 1 on the left and plainly on the right. Settings: two rows
     * whose colour pairs swap to mark settingIndex.
     */
    private void drawMenu(Graphics g) {
        drawBackground(g);
        if (subState == 0) {
            if (optionIndex == 0) {
                g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
                g.drawImage(hudImages[1], Draw.centerX, Draw.centerY - 7, Graphics.TOP | Graphics.HCENTER);
            } else if (optionIndex == 1) {
                g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
                g.drawImage(hudImages[2], Draw.centerX, Draw.centerY - 7, Graphics.TOP | Graphics.HCENTER);
            } else if (optionIndex == 2) {
                g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
                g.drawImage(hudImages[3], Draw.centerX, Draw.centerY - 7, Graphics.TOP | Graphics.HCENTER);
            }

            GameCanvas.drawRegion(g, hudImages[4], 0, 0, hudImages[4].getWidth(), hudImages[4].getHeight(), 1, Draw.centerX - 36 - 15, Draw.centerY - 5, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
            g.drawImage(hudImages[4], Draw.centerX + 36 + 5, Draw.centerY - 5, Graphics.TOP | Graphics.LEFT);
            Draw.drawHud(g, "选择", "返回");
        } else if (subState == 1) {
            String musicLabel;
            if (MusicPlayer.musicOn) {
                musicLabel = "开";
            } else {
                musicLabel = "关";
            }

            String soundLabel;
            if (MusicPlayer.soundOn) {
                soundLabel = "开";
            } else {
                soundLabel = "关";
            }

            g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
            if (settingIndex == 0) {
                Draw.drawColoredText(g, "背景音乐 : " + musicLabel, Draw.centerX, Draw.centerY - 10, Graphics.TOP | Graphics.HCENTER, 255, 255, 255, 0, 0, 0);
                Draw.drawColoredText(g, "音效 :" + soundLabel, Draw.centerX, Draw.centerY + 15, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 255, 255, 255);
            } else if (settingIndex == 1) {
                Draw.drawColoredText(g, "背景音乐 : " + musicLabel, Draw.centerX, Draw.centerY - 10, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 255, 255, 255);
                Draw.drawColoredText(g, "音效 :" + soundLabel, Draw.centerX, Draw.centerY + 15, Graphics.TOP | Graphics.HCENTER, 255, 255, 255, 0, 0, 0);
            }

            Draw.drawHud(g, "更改", "返回");
        }
    }

    /**
     * Grows the panel by 20 px in width and 5 px in height per frame, up to screenWidth and 40,
     * and the text window by 15 px and 3 px up to the same limits. With a 240 px screen the panel
     * is full after 12 frames and the text after 16. The text reaches the 30 px height that
     * handleKeys checks after 10 frames.
     */
    private void drawDialog(Graphics g) {
        panelWidth += 20;
        panelHeight += 5;
        textWidth += 15;
        textHeight += 3;
        if (panelHeight > 40) {
            panelHeight = 40;
        }

        if (panelWidth > Draw.screenWidth) {
            panelWidth = Draw.screenWidth;
        }

        if (textHeight > 40) {
            textHeight = 40;
        }

        if (textWidth > Draw.screenWidth) {
            textWidth = Draw.screenWidth;
        }

        // A leading "L" or "E" picks the speaker portrait
        String[] lines = currentPager.getPage(dialogIndex);
        // A page whose first line starts with L shows hudImages[7] on side 0, and one starting
        // with E shows hudImages[6] on side 1; the letter is removed before drawing. Switching
        // sides resets the panel so it slides in again. A page with neither letter keeps the
        // previous portrait and side.
        if (lines[0].substring(0, 1).equals("L")) {
            if (speakerSide == 1) {
                resetPanel();
            }

            speakerImage = hudImages[7];
            speakerSide = 0;
            lines[0] = lines[0].substring(1);
        } else if (lines[0].substring(0, 1).equals("E")) {
            if (speakerSide == 0) {
                resetPanel();
            }

            speakerImage = hudImages[6];
            speakerSide = 1;
            lines[0] = lines[0].substring(1);
        }

        drawDialogPanel(g, speakerImage, 0, 50, panelWidth, panelHeight, speakerSide);
        // The text is clipped to the growing text window, so it is revealed as the window widens;
        // lines are 20 px apart, starting 3 px below the panel top.
        g.setClip(0, 50, textWidth, textHeight);
        drawLines(g, lines, 5, 53, Graphics.TOP | Graphics.LEFT, true);
    }

    /**
     * Draws the portrait for the given side, then tiles hudImages[5] over the panel and outlines
     * it twice in white, giving a 2 px border.
     */
    private void drawDialogPanel(Graphics g, Image portrait, int x, int y, int panelWidth, int panelHeight, int side) {
        if (side == 0) {
            if (portrait != null) {
                g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
                // Anchored at its bottom, the portrait stands on the
                // top edge of the panel at y and slides with panelWidth.
                g.drawImage(portrait, x - panelWidth + Draw.screenWidth, y, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else if (side == 1 && portrait != null) {
            g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
            // Side 1 anchors the portrait's right edge at panelWidth, so it moves with the panel's
            // growing right edge.
            g.drawImage(portrait, panelWidth, y, Graphics.BOTTOM | Graphics.RIGHT);
        }

        g.setClip(x, y, panelWidth, panelHeight);

        // panelWidth / tileWidth + 1 columns, and likewise rows, cover a partial last tile; the
        // clip cuts off the overflow.
        for (int i = 0; i < panelWidth / hudImages[5].getWidth() + 1; i++) {
            for (int j = 0; j < panelHeight / hudImages[5].getHeight() + 1; j++) {
                g.drawImage(hudImages[5], x + i * hudImages[5].getWidth(), y + j * hudImages[5].getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setColor(255, 255, 255);
        g.drawRect(x, y, panelWidth, panelHeight);
        g.drawRect(x + 1, y + 1, panelWidth - 2, panelHeight - 2);
    }

    private void drawFloatingTexts(Graphics g) {
        if (noRefillNeeded) {
            g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
            Draw.drawText(g, "此武器无需弹药补充", Draw.centerX, Draw.centerY >> 1, Graphics.TOP | Graphics.HCENTER);
            noRefillNeeded = false;
        }

        // Each text rises 5 px per frame and is retired to y -100 once it is more than 90 px above
        // player.y; a retired slot stays at -100 until it is reused. Every text is drawn 15 px
        // left of player.offsetX, so texts follow the player sideways.
        for (int i = 0; i < textY.length; i++) {
            if (textY[i] < player.y - 50 - 40) {
                textY[i] = -100;
            } else {
                g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
                if (textValues[i] == -1) {
                    g.setColor(239, 207, 90);
                    g.drawString(textStrings[i], player.offsetX - 15, textY[i], Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.setColor(239, 207, 90);
                    g.drawString(new StringBuffer(String.valueOf(textStrings[i])).append(" ").append(textValues[i]).toString(),
                            player.offsetX - 15, textY[i], Graphics.TOP | Graphics.HCENTER);
                }

                textY[i] -= 5;
            }
        }

        player.drawOverlayText(g, "弹药不足 请更换武器", Draw.centerX, Draw.centerY >> 1, 17);
    }

    /**
     * Shows the boss's health as a 70 px blue bar at the right edge while the boss is active and
     * within one screen width of the player: the officer on levels 1 and 3, force on 2 and 4, and
     * the shooter on 5.
     */
    private void drawBossHealth(Graphics g) {
        if (level != 1 && level != 3) {
            if (level != 2 && level != 4) {
                if (level == 5 && shooter.active && Math.abs(shooter.x - player.x) < Draw.screenWidth) {
                    // The clip's top moves down by the fraction of health lost, so only the
                    // remaining share of the bar shows. Example: with maxHitPoints 100 and
                    // hitPoints 40, the top is 33 + 70 * 60 / 100 = 75, leaving 28 px of the 70 px
                    // fill, which is 40%.
                    g.setClip(Draw.screenWidth - 14, 33 + 70 * (shooter.maxHitPoints - shooter.hitPoints) / shooter.maxHitPoints, 6, 76);
                    g.setColor(0, 72, 216);
                    g.fillRect(Draw.screenWidth - 14, 33, 6, 70);
                    GameCanvas.drawRegion(g, hudImages[10], 0, 0, hudImages[10].getWidth(), hudImages[10].getHeight(), 4, Draw.screenWidth - 5, 30, Graphics.TOP | Graphics.RIGHT);
                    GameCanvas.drawRegion(g, hudImages[10], 3, 0, 23, 12, 4, Draw.screenWidth - 5, 56, Graphics.TOP | Graphics.RIGHT);
                    GameCanvas.drawRegion(g, hudImages[10], 0, 0, hudImages[10].getWidth(), hudImages[10].getHeight(), 16, Draw.screenWidth - 5, 79, Graphics.TOP | Graphics.RIGHT);
                }
            } else if (force.active && Math.abs(force.x - player.x) < Draw.screenWidth) {
                g.setClip(Draw.screenWidth - 14, 33 + 70 * (force.maxHitPoints - force.hitPoints) / force.maxHitPoints, 6, 76);
                g.setColor(0, 72, 216);
                g.fillRect(Draw.screenWidth - 14, 33, 6, 70);
                GameCanvas.drawRegion(g, hudImages[10], 0, 0, hudImages[10].getWidth(), hudImages[10].getHeight(), 4, Draw.screenWidth - 5, 30, Graphics.TOP | Graphics.RIGHT);
                GameCanvas.drawRegion(g, hudImages[10], 3, 0, 23, 12, 4, Draw.screenWidth - 5, 56, Graphics.TOP | Graphics.RIGHT);
                GameCanvas.drawRegion(g, hudImages[10], 0, 0, hudImages[10].getWidth(), hudImages[10].getHeight(), 16, Draw.screenWidth - 5, 79, Graphics.TOP | Graphics.RIGHT);
            }
        } else if (officer.active && Math.abs(officer.x - player.x) < Draw.screenWidth) {
            g.setClip(Draw.screenWidth - 14, 33 + 70 * (officer.maxHitPoints - officer.hitPoints) / officer.maxHitPoints, 6, 76);
            g.setColor(0, 72, 216);
            g.fillRect(Draw.screenWidth - 14, 33, 6, 70);
            GameCanvas.drawRegion(g, hudImages[10], 0, 0, hudImages[10].getWidth(), hudImages[10].getHeight(), 4, Draw.screenWidth - 5, 30, Graphics.TOP | Graphics.RIGHT);
            GameCanvas.drawRegion(g, hudImages[10], 3, 0, 23, 12, 4, Draw.screenWidth - 5, 56, Graphics.TOP | Graphics.RIGHT);
            GameCanvas.drawRegion(g, hudImages[10], 0, 0, hudImages[10].getWidth(), hudImages[10].getHeight(), 16, Draw.screenWidth - 5, 79, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Curtain bars are screenHeight / 6 tall. Closing moves them 5 px per frame and ends as soon
     * as either bar reaches place. Opening ends only when both are fully out, and then clears
     * curtainsShown.
     */
    private void drawCurtains(Graphics g) {
        if (curtainsShown) {
            g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
            g.setColor(0);
            g.fillRect(0, curtainTop, Draw.screenWidth, Draw.screenHeight / 6);
            g.fillRect(0, curtainBottom, Draw.screenWidth, Draw.screenHeight / 6);
            // Example with a 240 px screen: the bars are 40 px tall. From the open positions -40
            // and 240, closing takes 9 frames with the last step clamping both bars, and opening
            // from 0 and 200 also takes 9 frames.
            if (curtainsClosing) {
                curtainTop += 5;
                if (curtainTop > 0) {
                    curtainTop = 0;
                    curtainsClosing = false;
                }

                curtainBottom -= 5;
                if (curtainBottom < Draw.screenHeight - Draw.screenHeight / 6) {
                    curtainBottom = Draw.screenHeight - Draw.screenHeight / 6;
                    curtainsClosing = false;
                }
            } else if (curtainsOpening) {
                curtainTop -= 5;
                curtainBottom += 5;
                if (curtainTop < -Draw.screenHeight / 6 && curtainBottom > Draw.screenHeight) {
                    curtainTop = -Draw.screenHeight / 6;
                    curtainBottom = Draw.screenHeight;
                    curtainsOpening = false;
                    curtainsShown = false;
                }
            }
        }
    }

    /**
     * The arrow blinks by toggling a 0 / -5 px offset each time the 150 ms blink timer runs out.
     * It shows at the level start or after the final boss.
     */
    private void drawArrow(Graphics g) {
        if (level == 1) {
            // On level 1 the arrow shows once the last encounter's officer is gone, or while the
            // view is at the map start.
            if (eventDone[19] && !officer.active || cameraX == 0) {
                g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
                g.drawImage(hudImages[11], Draw.screenWidth - 10 + blinkOffset, Draw.centerY, Graphics.VCENTER | Graphics.RIGHT);
                if (blinkTimer.remaining() == 0L) {
                    blinkTimer.reset();
                    blinkTimer.start();
                    blinkOffset = blinkOffset == 0 ? -5 : 0;
                }
            }
        } else if (level == 3) {
            if (cameraX == 0 || eventDone[44] && !officer.active) {
                g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
                g.drawImage(hudImages[11], Draw.screenWidth - 10 + blinkOffset, Draw.centerY, Graphics.VCENTER | Graphics.RIGHT);
                if (blinkTimer.remaining() == 0L) {
                    blinkTimer.reset();
                    blinkTimer.start();
                    blinkOffset = blinkOffset == 0 ? -5 : 0;
                }
            }
        } else if (level == 2 && (!force.active || cameraX == 0)) {
            // Levels 2 and 4 also require eventDone[28].
            if (eventDone[28]) {
                g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
                g.drawImage(hudImages[11], Draw.screenWidth - 10 + blinkOffset, Draw.centerY, Graphics.VCENTER | Graphics.RIGHT);
                if (blinkTimer.remaining() == 0L) {
                    blinkTimer.reset();
                    blinkTimer.start();
                    blinkOffset = blinkOffset == 0 ? -5 : 0;
                }
            }
        } else if (level == 4 && (!force.active || cameraX == 0)) {
            if (eventDone[28]) {
                g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
                g.drawImage(hudImages[11], Draw.screenWidth - 10 + blinkOffset, Draw.centerY, Graphics.VCENTER | Graphics.RIGHT);
                if (blinkTimer.remaining() == 0L) {
                    blinkTimer.reset();
                    blinkTimer.start();
                    blinkOffset = blinkOffset == 0 ? -5 : 0;
                }
            }
        } else if (level == 5 && (!shooter.active || cameraX == 0) && eventDone[37]) {
            g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
            g.drawImage(hudImages[11], Draw.screenWidth - 10 + blinkOffset, Draw.centerY, Graphics.VCENTER | Graphics.RIGHT);
            if (blinkTimer.remaining() == 0L) {
                blinkTimer.reset();
                blinkTimer.start();
                blinkOffset = blinkOffset == 0 ? -5 : 0;
            }
        }
    }

    private void drawFlash(Graphics g) {
        if (flashFrames > 0) {
            if (flashFrames % 2 == 0) {
                g.setColor(0, 0, 0);
            } else {
                g.setColor(255, 255, 255);
            }

            g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
            g.fillRect(0, 0, Draw.screenWidth, Draw.screenHeight);
            flashFrames--;
            if (flashFrames == 0) {
                addFloatingText("继续前进 -->", -1);
            }
        }
    }

    private void drawLevelClear(Graphics g) {
        drawBackground(g);
        g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
        // Each line is redrawn every frame with a random offset of up to 2 px each way, so the
        // text trembles.
        Draw.drawText(g, new StringBuffer("恭喜你通过第").append(level).append("关").toString(),
                Draw.centerX + GameUtils.randomInt(-2, 2), Draw.centerY - 40 + GameUtils.randomInt(-2, 2), Graphics.TOP | Graphics.HCENTER);
        Draw.drawText(g, new StringBuffer("总得分 ").append(score).toString(), Draw.centerX + GameUtils.randomInt(-2, 2),
                Draw.centerY + GameUtils.randomInt(-2, 2), Graphics.TOP | Graphics.HCENTER);
        Draw.drawText(g, new StringBuffer("剩余生命数 ").append(player.lives).toString(), Draw.centerX + GameUtils.randomInt(-2, 2),
                Draw.centerY + 30 + GameUtils.randomInt(-2, 2), Graphics.TOP | Graphics.HCENTER);
        Draw.drawText(g, "按任意键继续", Draw.centerX + GameUtils.randomInt(-2, 2), Draw.centerY + 75 + GameUtils.randomInt(-2, 2), Graphics.TOP | Graphics.HCENTER);
    }

    private static void drawGameOver(Graphics g) {
        g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
        Draw.drawText(g, "游戏结束", Draw.centerX, Draw.centerY, Graphics.TOP | Graphics.HCENTER);
        Draw.drawText(g, "确定", 5, Draw.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
    }

    private void drawEnding(Graphics g) {
        g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, Draw.screenWidth, Draw.screenHeight);

        g.drawImage(endImage, Draw.centerX, Draw.centerY, Graphics.VCENTER | Graphics.HCENTER);
        Draw.drawText(g, "< 终 >", Draw.centerX, Draw.centerY, Graphics.TOP | Graphics.HCENTER);
        Draw.drawText(g, "确定", 5, Draw.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
    }

    private static void drawLines(Graphics g, String[] text, int x, int y, int anchor, boolean outlined) {
        for (int i = 0; i < text.length; i++) {
            if (outlined) {
                Draw.drawText(g, text[i], x, y + i * 20, anchor);
            } else {
                g.drawString(text[i], x, y + i * 20, anchor);
            }
        }
    }

    public final void drawProgress(Graphics g, int progress, int total) {
        g.setColor(0);
        g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setColor(163, 184, 204);
        // The percentage uses integer division: 11 of 23 steps shows 47%.
        g.drawString(new StringBuffer(String.valueOf(progress * 100 / total)).append("%").toString(), canvas.screenWidth - 15, canvas.halfHeight, Graphics.BOTTOM | Graphics.RIGHT);
        Draw.drawLoadingBar(g, 15, canvas.halfHeight, canvas.screenWidth - 30, progress, total);
    }

    /**
     * Prepares a level for loading. It resets the camera lock and x, and on a fresh entry
     * (loadingNextLevel clear) it creates the timers, fetches the canvas, reads the level from
     * Draw.selectedLevel and allocates the floating-text ring. It then builds the path tables and
     * allocates the per-level arrays that the load steps fill; only the entry counts of the .bin
     * files are read here.
     */
    public final void onEnter() {
        try {
            cameraLocked = false;
            cameraX = 0;
            if (!loadingNextLevel) {
                shakeTimer = new Timer(500L);
                blinkTimer = new Timer(150L);
                blinkTimer.reset();
                blinkTimer.start();
                canvas = GameCanvas.getInstance();
                level = Draw.selectedLevel + 1;
                textX = new int[10];
                textY = new int[10];
                textValues = new int[10];
                textStrings = new String[10];
            }

            // hudImages take this order: 0 the sky, 1 to 3 menu option images, 4 menu arrows, 5
            // the dialog tile, 6 and 7 the E and L portraits, 8 the HUD strip, 9 weapon icons, 10
            // the boss bar frame, 11 the blinking arrow. The sky and head numbers are 3 for levels
            // 2 and 4 and 1 for level 3, so those levels share art.
            hudPaths = new String[]{new StringBuffer("/sky").append(level == 2 ? 3 : level == 4 ? 3 : level == 3 ? 1 : level).append(".png")
                    .toString(), "/menu/7.png", "/menu/1.png", "/menu/6.png", "/menu/5.png", "/box.png",
                    new StringBuffer("/head").append(level == 2 ? 3 : level == 4 ? 3 : level == 3 ? 1 : level).append(".png").toString(),
                    "/leadinghead.png", "/ui.png", "/icongun.png", "/bossblood.png", "/arraw.png"};
            // Slot 0 of each table is empty so the level number indexes it directly. Level 4
            // reuses level 2's .ant, .bin and dizhuan files, and level 3 reuses level 1's .bin and
            // dizhuan files.
            antPaths = new String[]{"", "/ant/1.ant", "/ant/2.ant", "/ant/3.ant", "/ant/2.ant", "/ant/5.ant"};
            binPaths = new String[]{"", "/bin/1.bin", "/bin/3.bin", "/bin/1.bin", "/bin/3.bin", "/bin/5.bin"};
            mapPaths = new String[]{"", "/map/1.map", "/map/2.map", "/map/3.map", "/map/4.map", "/map/5.map"};
            bgBinPaths = new String[]{"", "/bin/dizhuan1.bin", "/bin/dizhuan3.bin", "/bin/dizhuan1.bin", "/bin/dizhuan3.bin",
                    "/bin/dizhuan5.bin"};
            // Level 1 lists thirteen files, three tutorials then ten hints; every other level
            // lists three.
            textPaths = new String[][]{new String[0],
                    {"/str/0.str", "/str/1.str", "/str/2.str", "/str/first0.str", "/str/first1.str", "/str/first2.str",
                    "/str/first3.str", "/str/first4.str", "/str/first5.str", "/str/first6.str", "/str/first7.str",
                    "/str/first8.str", "/str/first9.str"}, {"/str/6.str", "/str/7.str", "/str/8.str"},
                    {"/str/3.str", "/str/4.str", "/str/5.str"}, {"/str/9.str", "/str/10.str", "/str/11.str"},
                    {"/str/12.str", "/str/13.str", "/str/14.str"}};
            // Each array is sized from the entry count of its .bin file, and loadStep fills one
            // image per entry.
            mapImages = new Image[DataFile.readEntryCount(bgBinPaths[level])];
            tileImages = new Image[DataFile.readEntryCount(binPaths[level])];
            hudImages = new Image[hudPaths.length];
            playerImages = new Image[1];
            bulletImages = new Image[1];
            enemyBulletImages = new Image[1];
            soldierImages = new Image[1];
            traitorImages = new Image[1];
            explosionImages = new Image[DataFile.readEntryCount("/bin/explosion.bin")];
            fallImages = new Image[DataFile.readEntryCount("/bin/fall.bin")];
            // Pools every level has. The level branches below add the rest and return early, so
            // groups a level does not use keep their previous value, which is null after
            // onDispose.
            soldiers = new Monster[10];
            traitors = new Monster3[5];
            explosions = new TimedSprite[20];
            bullets = new MovingSprite[20];
            enemyBullets = new Projectile[20];
            fallers = new Unit[20];
            roleSounds = new MusicPlayer[4];
            // Levels 1 and 3 get the officer, ninjas, turrets and carters.
            if (level == 1) {
                maxStage = 0;
                stage = 0;
                eventDone = new boolean[20];
                ninjaImages = new Image[1];
                officerImages = new Image[1];
                turretImages = new Image[1];
                carterImages = new Image[1];
                carters = new SpriteObject[2];
                ninjas = new FlyingEnemy[2];
                turrets = new Turret[4];
                return;
            }
            if (level == 3) {
                maxStage = 0;
                stage = 0;
                eventDone = new boolean[47];
                ninjaImages = new Image[1];
                officerImages = new Image[1];
                turretImages = new Image[1];
                carterImages = new Image[1];
                carters = new SpriteObject[2];
                ninjas = new FlyingEnemy[2];
                turrets = new Turret[4];
                return;
            }
            // Levels 2 and 4 get turrets, gunmen, trucks and force.
            if (level == 2) {
                maxStage = 0;
                stage = 0;
                turretImages = new Image[1];
                turrets = new Turret[5];
                gunmen = new Monster3[3];
                trucks = new Flyer[5];
                forceImages = new Image[1];
                eventDone = new boolean[29];
                return;
            }
            if (level == 4) {
                maxStage = 0;
                stage = 0;
                turretImages = new Image[1];
                turrets = new Turret[5];
                gunmen = new Monster3[3];
                trucks = new Flyer[5];
                forceImages = new Image[1];
                eventDone = new boolean[31];
                return;
            }
            // Level 5 gets force, the officer, the shooter's frames, gunmen and trucks; any other
            // level number allocates nothing more.
            if (level != 5) {
                return;
            }
            maxStage = 0;
            stage = 0;
            forceImages = new Image[1];
            officerImages = new Image[1];
            whiteImages = new Image[DataFile.readEntryCount("/bin/white.bin")];
            gunmen = new Monster3[3];
            trucks = new Flyer[5];
            eventDone = new boolean[40];
        } catch (Exception e) {
            // Failures are reported with the current loadProgress in the message.
            canvas.reportError(e, new StringBuffer("initNextLevel at ").append(loadProgress).toString());
        }
    }

    private boolean loadNext(int step, int total) {
        // Past the last step it finishes instead of loading, and returning true lets onTick
        // advance once more.
        if (step >= total) {
            onLoaded();
            state = 0;
            return true;
        }
        return loadStep(step);
    }

    /**
     * Carries health, ammo, lives and weapon over from completeLevel. The path arrays are dropped
     * afterwards, so loadStep cannot run again until onEnter rebuilds them.
     */
    public final void onLoaded() {
        if (loadingNextLevel) {
            player.health = savedHealth;
            for (int i = 0; i < savedAmmo.length; i++) {
                player.ammo[i] = savedAmmo[i];
            }
            player.lives = savedLives;
            player.setWeapon(savedWeapon);
        }

        binPaths = null;
        antPaths = null;
        mapPaths = null;
        bgBinPaths = null;
        hudPaths = null;
        // Background music starts playing only here, once everything is loaded.
        bgMusic.play(-1);
        inputBlocked = false;
        loadingNextLevel = false;
        // hpBar starts equal to health so the trailing bar does not animate at level start.
        hpBar = player.health;
        bossPhase = 0;
        state = 0;
        player.visible = true;
        // The player begins in state 5, in which showHint refuses and the idle branch of
        // handleKeys does nothing.
        player.setState(5);
        // Back to 50 ms ticks after the 100 ms clear screen; canvas.dirty is set as well.
        canvas.setTickDuration(50L);
        canvas.dirty = true;
    }

    /**
     * Drops every per-level resource so images and actors can be collected. Each array is emptied
     * slot by slot and then set to null, the level loader is unloaded, and the music and effect
     * players are closed. Score, level, the saved stats, timers, canvas, the text ring and
     * hintShown are kept.
     */
    public final void onDispose() {
        if (hudImages != null) {
            for (int i = 0; i < hudImages.length; i++) {
                hudImages[i] = null;
            }
            hudImages = null;
        }
        if (mapImages != null) {
            for (int i = 0; i < mapImages.length; i++) {
                mapImages[i] = null;
            }
            mapImages = null;
        }
        if (tileImages != null) {
            for (int i = 0; i < tileImages.length; i++) {
                tileImages[i] = null;
            }
            tileImages = null;
        }
        eventDone = null;
        if (soldierImages != null) {
            for (int i = 0; i < soldierImages.length; i++) {
                soldierImages[i] = null;
            }
            soldierImages = null;
        }
        soldierAnim = null;
        if (soldiers != null) {
            for (int i = 0; i < soldiers.length; i++) {
                soldiers[i] = null;
            }
            soldiers = null;
        }
        if (traitorImages != null) {
            for (int i = 0; i < traitorImages.length; i++) {
                traitorImages[i] = null;
            }
            traitorImages = null;
        }
        traitorAnim = null;
        if (traitors != null) {
            for (int i = 0; i < traitors.length; i++) {
                traitors[i] = null;
            }
            traitors = null;
        }
        if (carterImages != null) {
            for (int i = 0; i < carterImages.length; i++) {
                carterImages[i] = null;
            }
            carterImages = null;
        }
        carterAnim = null;
        if (carters != null) {
            for (int i = 0; i < carters.length; i++) {
                carters[i] = null;
            }
            carters = null;
        }
        if (ninjaImages != null) {
            for (int i = 0; i < ninjaImages.length; i++) {
                ninjaImages[i] = null;
            }
            ninjaImages = null;
        }
        ninjaAnim = null;
        if (ninjas != null) {
            for (int i = 0; i < ninjas.length; i++) {
                ninjas[i] = null;
            }
            ninjas = null;
        }
        if (officerImages != null) {
            for (int i = 0; i < officerImages.length; i++) {
                officerImages[i] = null;
            }
            officerImages = null;
        }
        officerAnim = null;
        if (officer != null) {
            officer = null;
        }
        readWhite = null;
        if (whiteImages != null) {
            for (int i = 0; i < whiteImages.length; i++) {
                whiteImages[i] = null;
            }
            whiteImages = null;
        }
        whiteAnim = null;
        if (shooter != null) {
            shooter = null;
        }
        if (bulletImages != null) {
            for (int i = 0; i < bulletImages.length; i++) {
                bulletImages[i] = null;
            }
            bulletImages = null;
        }
        bulletAnim = null;
        if (bullets != null) {
            for (int i = 0; i < bullets.length; i++) {
                bullets[i] = null;
            }
            bullets = null;
        }
        if (enemyBulletImages != null) {
            for (int i = 0; i < enemyBulletImages.length; i++) {
                enemyBulletImages[i] = null;
            }
            enemyBulletImages = null;
        }
        enemyBulletAnim = null;
        if (enemyBullets != null) {
            for (int i = 0; i < enemyBullets.length; i++) {
                enemyBullets[i] = null;
            }
            enemyBullets = null;
        }
        if (explosionImages != null) {
            for (int i = 0; i < explosionImages.length; i++) {
                explosionImages[i] = null;
            }
            explosionImages = null;
        }
        explosionAnim = null;
        if (explosions != null) {
            for (int i = 0; i < explosions.length; i++) {
                explosions[i] = null;
            }
            explosions = null;
        }
        if (fallImages != null) {
            for (int i = 0; i < fallImages.length; i++) {
                fallImages[i] = null;
            }
            fallImages = null;
        }
        fallAnim = null;
        if (fallers != null) {
            for (int i = 0; i < fallers.length; i++) {
                fallers[i] = null;
            }
            fallers = null;
        }
        if (forceImages != null) {
            for (int i = 0; i < forceImages.length; i++) {
                forceImages[i] = null;
            }
            forceImages = null;
        }
        forceAnim = null;
        if (force != null) {
            force = null;
        }
        gunmenImage = null;
        gunmenAnim = null;
        if (gunmen != null) {
            for (int i = 0; i < gunmen.length; i++) {
                gunmen[i] = null;
            }
            gunmen = null;
        }
        truckImage = null;
        truckAnim = null;
        if (trucks != null) {
            for (int i = 0; i < trucks.length; i++) {
                trucks[i] = null;
            }
            trucks = null;
        }
        if (explosionImages != null) {
            for (int i = 0; i < explosionImages.length; i++) {
                explosionImages[i] = null;
            }
            explosionImages = null;
        }
        explosionAnim = null;
        if (explosions != null) {
            for (int i = 0; i < explosions.length; i++) {
                explosions[i] = null;
            }
            explosions = null;
        }
        if (turretImages != null) {
            for (int i = 0; i < turretImages.length; i++) {
                turretImages[i] = null;
            }
            turretImages = null;
        }
        turretAnim = null;
        if (turrets != null) {
            for (int i = 0; i < turrets.length; i++) {
                turrets[i] = null;
            }
            turrets = null;
        }
        // unload is called before the reference is dropped.
        if (levelLoader != null) {
            levelLoader.unload();
            levelLoader = null;
        }
        if (playerImages != null) {
            playerImages[0] = null;
            playerImages = null;
            playerAnim = null;
        }
        player = null;
        waveImage = null;
        waveAnim = null;
        tutorialShown = null;
        hurtAnim = null;
        hurtImage = null;
        if (pagers != null) {
            for (int i = 0; i < pagers.length; i++) {
                pagers[i] = null;
            }
            pagers = null;
        }
        currentPager = null;
        speakerImage = null;
        if (bgMusic != null) {
            bgMusic.close();
            bgMusic = null;
        }
        if (machineSound != null) {
            machineSound.close();
        }
        machineSound = null;
        if (roleSounds != null) {
            for (int i = 0; i < roleSounds.length; i++) {
                roleSounds[i].close();
                roleSounds[i] = null;
            }
            roleSounds = null;
        }
    }

    // Loads one part of the level per call; returns false on failure
    public final boolean loadStep(int step) {
        // Steps 0 to 22 each load one slice: tiles, map and level loader, bullets, enemy bullets,
        // sounds, HUD, player, each enemy kind, blasts, drops and boss assets; step 22 then adds
        // every actor to map part 1. Steps for groups the level does not have fall through to the
        // final return true. The order matters: the player needs the bullet pool and groundY, the
        // enemies need the player and the loader, and the shooter needs waveAnim from step 16.
        Runtime runtime = Runtime.getRuntime();
        try {
            if (step == 0) {
                for (int i = 0; i < tileImages.length; i++) {
                    byte[] data = DataFile.readChunk(binPaths[level], i);
                    tileImages[i] = Image.createImage(data, 0, data.length);
                }
                return true;
            }
            if (step == 1) {
                for (int i = 0; i < mapImages.length; i++) {
                    byte[] data = DataFile.readChunk(bgBinPaths[level], i);
                    mapImages[i] = Image.createImage(data, 0, data.length);
                }
                levelLoader = new LevelLoader();
                levelLoader.load(level, tileImages);
                // Player start and view limit for the new level; groundY and lowLine depend on the
                // level.
                spawnX = 25;
                cameraLimit = 0;
                if (level == 1) {
                    groundY = levelLoader.map.height - 17;
                    lowLine = groundY - viewHeight + 60;
                    cameraX = 0;
                    return true;
                }
                if (level == 3) {
                    groundY = levelLoader.map.height - 15;
                    lowLine = groundY - viewHeight + 60;
                    cameraX = 0;
                    return true;
                }
                if (level == 2) {
                    // Levels 2, 4 and 5 also start cameraY at groundY; updateCamera recomputes it
                    // whenever no curtain shows.
                    cameraY = groundY = levelLoader.map.height - 64;
                    lowLine = levelLoader.map.height - Draw.screenHeight + 40;
                    cameraX = 0;
                    return true;
                }
                if (level == 4) {
                    cameraY = groundY = levelLoader.map.height - 62;
                    lowLine = levelLoader.map.height - Draw.screenHeight + 40;
                    cameraX = 0;
                    return true;
                }
                if (level == 5) {
                    cameraY = groundY = levelLoader.map.height - 50;
                    lowLine = groundY - viewHeight + 60;
                    cameraX = 0;
                }
                return true;
            }
            if (step == 2) {
                bulletImages[0] = Image.createImage("/bullet.png");
                bulletAnim = LevelData.loadFromResource("/ant/bullet.ant");
                for (int i = 0; i < bullets.length; i++) {
                    bullets[i] = new MovingSprite(bulletAnim);
                    bullets[i].setImage(bulletImages[0]);
                    // Bullets report to this screen through listener.
                    bullets[i].listener = this;
                }
                return true;
            }
            if (step == 3) {
                enemyBulletImages[0] = Image.createImage("/bulletEnemy.png");
                enemyBulletAnim = LevelData.loadFromResource("/ant/bulletEnemy.ant");
                for (int i = 0; i < enemyBullets.length; i++) {
                    enemyBullets[i] = new Projectile(enemyBulletAnim);
                    enemyBullets[i].setImage(enemyBulletImages[0]);
                }
                return true;
            }
            // One background track, one effect for explosions and four role effects, all loaded as
            // mpeg.
            if (step == 4) {
                bgMusic = new MusicPlayer();
                bgMusic.load("soundbg.mp3", "mpeg");
                machineSound = new MusicPlayer();
                machineSound.load("machine.mp3", "mpeg");
                for (int i = 0; i < roleSounds.length; i++) {
                    roleSounds[i] = new MusicPlayer();
                    roleSounds[i].load(new StringBuffer("role").append(i).append(".mp3").toString(), "mpeg");
                }
                return true;
            }
            if (step == 5) {
                for (int i = 0; i < hudPaths.length; i++) {
                    hudImages[i] = Image.createImage(hudPaths[i]);
                }
                return true;
            }
            if (step == 6) {
                playerImages[0] = Image.createImage("/leading.png");
                playerAnim = LevelData.loadFromResource("/ant/leading.ant");
                // The player is created only when missing. After onDispose() it always is, so each
                // level starts with a new player and carried stats are restored in onLoaded.
                if (player == null) {
                    player = new GameLevel(playerAnim, spawnX, groundY - 50);
                }
                // The player starts falling from where it was placed, facing 8 with transform 4 at
                // x 25, and fires from the shared bullet pool.
                player.falling = true;
                player.setImage(playerImages[0]);
                player.listener = this;
                player.setFacing(8);
                player.setTransform(4);
                player.bullets = bullets;
                player.x = spawnX;
            } else if (step == 7) {
                soldierImages[0] = Image.createImage("/soldier.png");
                soldierAnim = LevelData.loadFromResource("/ant/soldier.ant");
                for (int i = 0; i < soldiers.length; i++) {
                    // Soldiers share the player-side pool as rockets and the enemy pool as
                    // bullets, and stay parked at (-100, -groundY) until spawned.
                    soldiers[i] = new Monster(soldierAnim, player, levelLoader, 0, 0);
                    soldiers[i].setImage(soldierImages[0]);
                    soldiers[i].x = -100;
                    soldiers[i].y = -groundY;
                    soldiers[i].setDirection(4);
                    soldiers[i].setPose(0);
                    soldiers[i].setMode(6);
                    soldiers[i].listener = this;
                    soldiers[i].rockets = bullets;
                    soldiers[i].bullets = enemyBullets;
                }
                return true;
            } else if (step == 8 && ninjas != null) {
                ninjaImages[0] = Image.createImage("/ninja.png");
                ninjaAnim = LevelData.loadFromResource("/ant/ninja.ant");
                for (int i = 0; i < ninjas.length; i++) {
                    ninjas[i] = new FlyingEnemy(ninjaAnim, player, levelLoader, 44, -100);
                    ninjas[i].setDirection(8);
                    ninjas[i].setImage(ninjaImages[0]);
                    ninjas[i].rockets = bullets;
                    ninjas[i].bullets = enemyBullets;
                }
                return true;
            } else if (step == 9) {
                traitorImages[0] = Image.createImage("/traitor.png");
                traitorAnim = LevelData.loadFromResource("/ant/traitor.ant");
                for (int i = 0; i < traitors.length; i++) {
                    traitors[i] = new Monster3(traitorAnim, player, levelLoader, 132, -100);
                    traitors[i].setImage(traitorImages[0]);
                    traitors[i].rockets = bullets;
                    traitors[i].bullets = enemyBullets;
                }
                return true;
            } else if (step == 10 && officerImages != null) {
                // The officer is built in mode 2 and parked at (-100, -100).
                officerImages[0] = Image.createImage("/officer.png");
                officerAnim = LevelData.loadFromResource("/ant/officer.ant");
                officer = new ShooterEnemy(officerAnim, player, levelLoader, -100, -100);
                officer.setImage(officerImages[0]);
                officer.setMode(2);
                officer.rockets = bullets;
                officer.bullets = enemyBullets;
            } else if (step == 11 && turrets != null) {
                turretImages[0] = Image.createImage("/machine.png");
                turretAnim = LevelData.loadFromResource("/ant/machine.ant");
                for (int i = 0; i < turrets.length; i++) {
                    // Turrets are parked at (-100, -groundY) and get their slot index.
                    turrets[i] = new Turret(turretAnim, player, levelLoader, -100, -groundY, 0 + i);
                    turrets[i].setDirection(4);
                    turrets[i].setMode(3);
                    turrets[i].setImage(turretImages[0]);
                    turrets[i].bullets = enemyBullets;
                }
                return true;
            } else if (step == 12 && carters != null) {
                carterImages[0] = Image.createImage("/carter.png");
                carterAnim = LevelData.loadFromResource("/ant/carter.ant");
                // Carter 0 starts on sprite 0 and carter 1 on sprite 2; the scripts swap both as
                // the sprites move.
                carters[0] = new SpriteObject(carterAnim.sprites[0], -100, -100);
                carters[1] = new SpriteObject(carterAnim.sprites[2], -100, -100);
                carters[0].setImage(carterImages[0]);
                carters[1].setImage(carterImages[0]);
            } else if (step == 13) {
                // Blast images come from /bin/explosion.bin, one per entry, and every blast slot
                // shares that array.
                for (int i = 0; i < explosionImages.length; i++) {
                    byte[] data = DataFile.readChunk("/bin/explosion.bin", i);
                    explosionImages[i] = Image.createImage(data, 0, data.length);
                }
                explosionAnim = LevelData.loadFromResource("/ant/explosion.ant");
                for (int i = 0; i < explosions.length; i++) {
                    explosions[i] = new TimedSprite(explosionAnim);
                    explosions[i].images = explosionImages;
                }
                return true;
            } else if (step == 14) {
                for (int i = 0; i < fallImages.length; i++) {
                    byte[] data = DataFile.readChunk("/bin/fall.bin", i);
                    fallImages[i] = Image.createImage(data, 0, data.length);
                }
                fallAnim = LevelData.loadFromResource("/ant/fall.ant");
                for (int i = 0; i < fallers.length; i++) {
                    fallers[i] = new Unit(fallAnim);
                    fallers[i].images = fallImages;
                    fallers[i].x = -100;
                    fallers[i].y = -100;
                    // Drops are parked at (-100, -100) in state 6 until spawnDrop uses them.
                    fallers[i].setState(6);
                }
                return true;
            } else if (step == 15) {
                hurtImage = Image.createImage("/hurt.png");
                hurtAnim = LevelData.loadFromResource("/ant/hurt.ant");
            } else if (step == 16) {
                // Only level 5, which allocates whiteImages, loads the wave art; step 20 passes it
                // to the shooter.
                if (whiteImages != null) {
                    waveImage = Image.createImage("/wave.png");
                    waveAnim = LevelData.loadFromResource("/ant/wave.ant");
                }
            } else if (step == 17) {
                if (gunmen != null) {
                    gunmenImage = Image.createImage("/gunmen.png");
                    gunmenAnim = LevelData.loadFromResource("/ant/gunmen.ant");
                    for (int i = 0; i < gunmen.length; i++) {
                        gunmen[i] = new Monster3(gunmenAnim, player, levelLoader, -100, -100);
                        gunmen[i].setImage(gunmenImage);
                        gunmen[i].createHurtMarkers();
                        gunmen[i].rockets = bullets;
                    }
                    return true;
                }
            } else if (step == 18) {
                if (forceImages != null) {
                    forceImages[0] = Image.createImage("/force.png");
                    forceAnim = LevelData.loadFromResource("/ant/force.ant");
                    force = new Monster2(forceAnim, player, levelLoader, -100, -100);
                    force.setImage(forceImages[0]);
                }
            } else if (step == 19) {
                if (whiteImages != null) {
                    readWhite = Image.createImage("/readwhite.png");
                }
            } else if (step == 20) {
                // Level 5: boss frames from /bin/white.bin, then the shooter itself, facing 4,
                // with its wave bullets built from step 16's art.
                if (whiteImages != null) {
                    for (int i = 0; i < whiteImages.length; i++) {
                        byte[] data = DataFile.readChunk("/bin/white.bin", i);
                        whiteImages[i] = Image.createImage(data, 0, data.length);
                    }
                    whiteAnim = LevelData.loadFromResource("/ant/white.ant");
                    shooter = new Shooter(whiteAnim, player, levelLoader, -100, -100);
                    shooter.images = whiteImages;
                    shooter.setDirection(4);
                    shooter.initBullets(waveAnim, waveImage);
                    return true;
                }
            } else if (step == 21) {
                if (trucks != null) {
                    truckImage = Image.createImage("/truck.png");
                    truckAnim = LevelData.loadFromResource("/ant/truck.ant");
                    for (int i = 0; i < trucks.length; i++) {
                        trucks[i] = new Flyer(truckAnim, player, levelLoader, -100, -100, 1);
                        trucks[i].setImage(truckImage);
                        trucks[i].bullets = enemyBullets;
                    }
                    return true;
                }
            } else if (step == 22) {
                // Put every actor into the map layer and prepare the dialog pages
                if (turrets != null) {
                    // Every actor pool is added to map part 1 in this order, with the player after
                    // the drops and the blasts last; createHurtMarkers runs for each fighter.
                    for (int i = 0; i < turrets.length; i++) {
                        levelLoader.map.parts[1].addSprite(turrets[i]);
                        turrets[i].createHurtMarkers();
                    }
                }
                if (trucks != null) {
                    for (int i = 0; i < trucks.length; i++) {
                        levelLoader.map.parts[1].addSprite(trucks[i]);
                        trucks[i].createHurtMarkers();
                    }
                }
                if (carters != null) {
                    levelLoader.map.parts[1].addSprite(carters[0]);
                    levelLoader.map.parts[1].addSprite(carters[1]);
                }
                for (int i = 0; i < bullets.length; i++) {
                    levelLoader.map.parts[1].addSprite(bullets[i]);
                }
                for (int i = 0; i < enemyBullets.length; i++) {
                    levelLoader.map.parts[1].addSprite(enemyBullets[i]);
                }
                for (int i = 0; i < soldiers.length; i++) {
                    levelLoader.map.parts[1].addSprite(soldiers[i]);
                    soldiers[i].createHurtMarkers();
                }
                if (ninjas != null) {
                    for (int i = 0; i < ninjas.length; i++) {
                        levelLoader.map.parts[1].addSprite(ninjas[i]);
                        ninjas[i].createHurtMarkers();
                    }
                }
                for (int i = 0; i < traitors.length; i++) {
                    levelLoader.map.parts[1].addSprite(traitors[i]);
                    traitors[i].createHurtMarkers();
                }
                if (officer != null) {
                    levelLoader.map.parts[1].addSprite(officer);
                    officer.createHurtMarkers();
                }
                if (shooter != null) {
                    levelLoader.map.parts[1].addSprite(shooter);
                    shooter.createHurtMarkers();
                }
                if (force != null) {
                    levelLoader.map.parts[1].addSprite(force);
                    force.createHurtMarkers();
                }
                if (gunmen != null) {
                    for (int i = 0; i < gunmen.length; i++) {
                        levelLoader.map.parts[1].addSprite(gunmen[i]);
                        gunmen[i].createHurtMarkers();
                    }
                }
                for (int i = 0; i < fallers.length; i++) {
                    levelLoader.map.parts[1].addSprite(fallers[i]);
                }
                levelLoader.map.parts[1].addSprite(player);
                player.createHurtMarkers();
                for (int i = 0; i < explosions.length; i++) {
                    levelLoader.map.parts[1].addSprite(explosions[i]);
                }
                // Every sprite in parts 0 and 1 reports to this screen.
                for (int i = 0; i < levelLoader.map.parts[0].spriteCount(); i++) {
                    levelLoader.map.parts[0].getSprite(i).listener = this;
                }
                for (int i = 0; i < levelLoader.map.parts[1].spriteCount(); i++) {
                    levelLoader.map.parts[1].getSprite(i).listener = this;
                }
                // One pager per text file, laid out with width screenWidth - 10 and the shared
                // small font, and one tutorialShown flag per pager.
                pagers = new TextPager[textPaths[level].length];
                tutorialShown = new boolean[textPaths[level].length];
                for (int i = 0; i < pagers.length; i++) {
                    pagers[i] = new TextPager(Draw.loadText(textPaths[level][i], 0), Draw.screenWidth - 10, 25, 3, font);
                }
                return true;
            }
            return true;
        } catch (Throwable e) {
            // Any Throwable, including running out of memory, is reported with the heap in use and
            // the step. Returning false makes onTick retry the same step on the next tick.
            canvas.reportError(e, new StringBuffer("已使用内存: ")
                    .append(runtime.totalMemory() - runtime.freeMemory()).append("  error at ->").append(step).toString());
            return false;
        }
    }

    /**
     * Uses the first inactive soldier whose spawn accepts; if none does, nothing spawns.
     */
    private void spawnSoldier(int kind, int direction, int x, int y) {
        for (int i = 0; i < soldiers.length; i++) {
            if (!soldiers[i].active && soldiers[i].spawn(kind, direction, x, y)) {
                return;
            }
        }
    }

    private void spawnNinja(int kind, int direction, int x, int y) {
        for (int i = 0; i < ninjas.length; i++) {
            if (!ninjas[i].active && ninjas[i].spawn(kind, direction, x, y)) {
                return;
            }
        }
    }

    private void spawnTraitor(int kind, int direction, int x, int y) {
        for (int i = 0; i < traitors.length; i++) {
            if (!traitors[i].active && traitors[i].spawn(kind, direction, x, y)) {
                return;
            }
        }
    }

    /**
     * setVariant runs on each free slot tried, even when spawn then refuses it.
     */
    private void spawnTurret(int variant, int kind, int direction, int x, int y) {
        for (int i = 0; i < turrets.length; i++) {
            if (!turrets[i].active) {
                turrets[i].setVariant(variant);
                if (turrets[i].spawn(kind, direction, x, y)) {
                    return;
                }
            }
        }
    }

    /**
     * A drop slot is free when not alive, while enemy slots are free when not active.
     */
    public final void spawnDrop(int kind, int x, int y) {
        for (int i = 0; i < fallers.length; i++) {
            if (!fallers[i].alive && fallers[i].spawn(kind, x, y)) {
                return;
            }
        }
    }

    private void spawnGunman(int kind, int direction, int x, int y) {
        for (int i = 0; i < gunmen.length; i++) {
            if (!gunmen[i].active && gunmen[i].spawn(kind, direction, x, y)) {
                return;
            }
        }
    }

    /**
     * As in spawnTurret, the variant is set on each free truck tried.
     */
    private void spawnTruck(int variant, int kind, int direction, int x, int y) {
        for (int i = 0; i < trucks.length; i++) {
            if (!trucks[i].active) {
                trucks[i].setVariant(variant);
                if (trucks[i].spawn(kind, direction, x, y)) {
                    return;
                }
            }
        }
    }

    /**
     * The single boss is spawned directly, whatever its current state.
     */
    private void spawnOfficer(int kind, int direction, int x, int y) {
        officer.spawn(kind, direction, x, y);
    }

    private void spawnForce(int kind, int direction, int x, int y) {
        force.spawn(kind, direction, x, y);
    }

    private void spawnShooter(int kind, int direction, int x, int y) {
        shooter.spawn(kind, direction, x, y);
    }

    /**
     * Matches steps 0 to 22 of loadStep.
     */
    public final int getLoadStepCount() {
        return 23;
    }

    /**
     * Map of the current level's loader, read through player.listener in checkContacts.
     */
    public final SpriteSheet getMap() {
        return levelLoader.map;
    }

    /**
     * Stats are copied before onDispose(), which drops the player. Finishing level 2 makes level 3
     * and unlocks 2. Finishing level 5 makes level 6, caps Draw.unlockedLevel at 4 and shows the
     * ending.
     */
    private void completeLevel() {
        // The guard stops a repeated key in state 7 from starting the transition twice.
        if (!loadingNextLevel) {
            savedHealth = player.health;
            savedAmmo = new int[player.ammo.length];
            for (int i = 0; i < savedAmmo.length; i++) {
                savedAmmo[i] = player.ammo[i];
            }
            savedLives = player.lives;
            savedWeapon = player.weapon;
            loadingNextLevel = true;
            state = 4;
            onDispose();
            level++;
            // Example: finishing level 3 makes level 4 and sets unlockedLevel to 3; finishing
            // level 4 makes level 5 and sets it to 4.
            if (level >= 5) {
                Draw.unlockedLevel = 4;
            } else {
                Draw.unlockedLevel = level - 1;
            }
            if (level > 5) {
                showEnding();
            } else {
                onEnter();
            }
            // Loading starts at step 0 of 23 on the next ticks. After showEnding the state is 6,
            // so onTick never reaches its loading case.
            loadProgress = 0;
            loadTotal = getLoadStepCount();
            SMIDlet.instance.saveSettings();
        }
    }

    public final void checkGameOver() {
        // Waits for the player's current animation to finish before showing game over; the music
        // is closed, not stopped.
        if (player.isAnimationFinished()) {
            player.visible = false;
            state = 5;
            bgMusic.close();
        }
    }

    private void showEnding() {
        // state 6 is set before onDispose, and the end image is loaded after everything else has
        // been dropped.
        state = 6;
        onDispose();
        try {
            endImage = Image.createImage("/menu/feng.png");
        } catch (Exception e) {
            canvas.reportError(e, "gameWin()");
        }
    }

    public final void onPause() {
        shakeTimer.countDown();
    }

    public final void onHide() {
        if (bgMusic != null) {
            bgMusic.stop();
        }
        // Losing focus mid-play pauses the game unless curtains are up; a dialog or menu stays as
        // it is.
        if (state == 0 && !curtainsShown) {
            state = 1;
        }
        shakeTimer.countDown();
        canvas.stop();
        // Cleared so keys held while the screen was hidden do not stay set.
        keyState = 0;
    }

    public final void onShow() {
        // Music resumes unless the game is paused; the shake timer and the canvas loop restart.
        if (bgMusic != null && state != 1) {
            bgMusic.play(-1);
        }
        shakeTimer.start();
        canvas.start();
    }

    public final Actor onActorAdded(Actor actor) {
        // Added sprite objects start their sprite's countDown.
        if (actor instanceof SpriteObject) {
            ((SpriteObject) actor).sprite.countDown();
        }
        return actor;
    }

    public final void onLoop() {
        System.out.println("is looped be in");
    }

    public final void onStop() {
        // While a level load is pending the state is kept at 4; otherwise, with endOnStop set, it
        // checks for game over.
        if (loadingNextLevel) {
            state = 4;
        } else if (endOnStop) {
            checkGameOver();
        }
        System.out.println("is stoped be in");
    }

    /**
     * player.shotArmed is set only for the player's bulletOut event, and only when the frame
     * changed since lastShotFrame.
     */
    public final void onEvent(String eventName, Object source) {
        if (source instanceof GameLevel && eventName.equals("bulletOut") && player.lastShotFrame != player.getFrameIndex()) {
            player.shotArmed = true;
        }
    }

    public final void drawSprite(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        // Untransformed frames take a direct path: clip to the frame rectangle and draw the whole
        // image shifted by the source offset. Other transforms go through GameCanvas.drawRegion.
        if (transform == 0) {
            g.setClip(x, y, width, height);
            g.drawImage(image, x - srcX, y - srcY, anchor);
            return;
        }
        GameCanvas.drawRegion(g, image, srcX, srcY, width, height, transform, x, y, anchor);
    }
}
