/*
 * Runs the menu front end as a GameLayer: a loader fills the menu images, a frame strip, a sprite
 * and two text pagers step by step, then key presses drive a small state machine held in screen,
 * and the paint methods draw whichever screen is current. Keys are not acted on when pressed;
 * onKeyPressed stores the code in pendingKey, and handleKey consumes it from both render and
 * onTick. The main menu (screen 2) leads to a level map (5), two paged text lists (3 and 4) and
 * settings (6), and each of these returns to 2. onEnter must run before loadStep, and loading must
 * finish before onTick or painting, since it builds the arrays, background and hero they use.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas
    extends GameLayer
{

    private static final Font font;
    /**
     * Horizontal nudge for the left arrow: a key sets it to -10 and the next paint of an arrowed
     * screen zeroes it.
     */
    private int leftArrowShift;
    /**
     * Main-menu choice from 0 to 4; it also picks which of images[0] to images[4] paintMainMenu
     * draws.
     */
    private int selected;
    /**
     * Level-map cursor, kept between 0 and Draw.unlockedLevel; paintLevelMap draws a highlight
     * only for values 0 to 4.
     */
    private int levelIndex;
    /**
     * Settings row: 0 toggles the music flag, 1 the sound flag.
     */
    private int soundIndex;
    private int rightArrowShift;
    /**
     * Current screen: 2 main menu, 3 levelWords pages, 4 wordList pages, 5 level map, 6 settings;
     * any other value draws nothing beyond render's black fill.
     */
    private int screen;
    private int width;
    private int height;
    /**
     * One-based page passed to the pagers' getPage; reset to 1 whenever a list screen is left.
     */
    private int pageNumber;
    /**
     * Set to 1 when a level is confirmed; render checks it after painting.
     */
    private int launch;
    /**
     * Images decoded from /bin/menu.bin; sized in onEnter, filled in the final load step and
     * handed to hero.
     */
    private Image frames[];
    private Timer timer;
    private MusicPlayer music;
    private LevelData sprite;
    private Image images[];
    private String imagePaths[];
    private TextPager levelWords;
    private TextPager wordList;
    public Image background;
    private SpriteObject hero;
    private GameCanvas canvas;
    /**
     * Key code waiting for handleKey, or 0 for none.
     */
    private int pendingKey;

    public MenuCanvas()
    {
    	// 32 matches no case in handleKey, so the first handled pass only clears it.
    	pendingKey = 32;
        screen = 2;
        // Screen size is copied once here and used for render's full-screen clear.
        width = SMIDlet.instance.canvas.screenWidth;
        height = SMIDlet.instance.canvas.screenHeight;
        pageNumber = 1;
        
    }

    public final void onEnter()
    {
    	// A new Timer is made on each entry; onPause holds it.
    	timer = new Timer(4999L);
        canvas = GameCanvas.getInstance();
        imagePaths = new String[] {
            "/menu/0.png", "/menu/1.png", "/menu/2.png", "/menu/3.png", "/menu/4.png", "/menu/5.png", "/menu/level1.png", "/menu/level2.png", "/menu/level3.png", "/menu/level4.png", 
            "/menu/level5.png", "/menu/levelbg.png", "/menu/name.png", "/menu/back.png", "/menu/wordbg.png"
        };
        // Slot i receives imagePaths[i] in load step i + 1.
        images = new Image[imagePaths.length];
        try
        {
            // frames gets one slot per entry of /bin/menu.bin; the final load step reads one chunk
            // into each slot.
            frames = new Image[DataFile.readEntryCount("/bin/menu.bin")];
        }
        catch(Exception exception)
        {
            // Read failures go to canvas.reportError instead of propagating.
            canvas.reportError(exception, "MenuCan init()");
        }
    }

    /**
     * music is created only here; the settings screen uses it, so it must not be null when it
     * runs. onHide may run before this, while the menu loads.
     */
    public final void onLoaded()
    {
    	music = new MusicPlayer();
        // The menu track is loaded and then played with loop count 1.
        music.load("0.mp3", "mpeg");
        music.play(1);
        canvas.dirty = true;
    }

    /**
     * After this music is null until onLoaded creates it again.
     */
    public final void onDispose()
    {
    	music.close();
        music = null;
    }

    public final void onPause()
    {   
    	timer.hold();
    }

    public final void render(Graphics g)
    {
    	g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(255);
        g.setFont(font);
        // Keys are applied before painting, so a change of screen or cursor shows in the same
        // frame.
        handleKey(pendingKey);
        paintScreen(g);
        // launch is checked after the frame is drawn, so the level map paints once more before
        // showGame runs.
        if(launch == 1)
            SMIDlet.instance.showGame();
    }

    /**
     * Percent is done * 100 / total, for example 3 of 12 gives 25%; total must not be zero.
     */
    public final void drawProgress(Graphics g, int done, int total)
    {
    	g.setColor(0);
        g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setColor(163, 184, 204);
        g.drawString((new StringBuffer(String.valueOf(done * 100 / total))).append("%").toString(), canvas.screenWidth - 15, canvas.halfHeight, Graphics.BOTTOM | Graphics.RIGHT);
        // The bar spans x 15 to screenWidth - 15 at halfHeight, and the percentage text sits
        // right-aligned with its bottom on that line.
        Draw.drawLoadingBar(g, 15, canvas.halfHeight, canvas.screenWidth - 30, done, total);
    }

    public final void onKeyPressed(int key, boolean mapped)
    {
    	// Mapped bits are first passed through canvas.getGameAction; the switch cases in
    	// handleKey use those returned codes.
    	if(mapped)
            key = canvas.getGameAction(key);
        // Only the latest press is kept; a second press before handleKey runs replaces the first.
        pendingKey = key;
    }

    public final void onKeyReleased(int key, boolean mapped)
    {
    	// Release drops any press not yet handled.
    	pendingKey = 0;
    }

    /**
     * Acts on key for the current screen only; codes a screen does not list are ignored, and
     * pendingKey is cleared at the end either way.
     */
    private void handleKey(int key)
    {
    	if(screen >= 2)
        {
            if(screen == 2)
            {
                switch(key)
                {
                // Codes 2 and 8 both step back and 16 and 4 both step forward through five items,
                // differing only in which arrow is nudged; from 0 a step back gives 4.
                case 2:
                    rightArrowShift = 10;
                    selected--;
                    if(selected < 0)
                        selected = 4;
                    break;

                case 16:
                    rightArrowShift = 10;
                    selected++;
                    if(selected > 4)
                        selected = 0;
                    break;

                case 8:
                    leftArrowShift = -10;
                    selected--;
                    if(selected < 0)
                        selected = 4;
                    break;

                case 4:
                    leftArrowShift = -10;
                    selected++;
                    if(selected > 4)
                        selected = 0;
                    break;

                case 1:
                case 131072: 
                    // Confirm maps item 0 to screen 5, 1 to 6, 2 to 4 and 3 to 3, while item 4
                    // ends the MIDlet.
                    if(selected == 0)
                        screen = 5;
                    else
                    if(selected == 1)
                        screen = 6;
                    else
                    if(selected == 2)
                        screen = 4;
                    else
                    if(selected == 3)
                        screen = 3;
                    else
                    if(selected == 4)
                        SMIDlet.instance.notifyDestroyed();
                    break;
                }
            } else
            if(screen == 3)
            {
                switch(key)
                {
                case 2:
                    // Paging back stops at page 1, while paging forward wraps; with pageCount 3,
                    // page 3 goes to 1.
                    pageNumber--;
                    if(pageNumber < 1)
                        pageNumber = 1;
                    break;

                case 4:
                    pageNumber++;
                    if(pageNumber > levelWords.pageCount)
                        pageNumber = 1;
                    break;

                case 262144: 
                    // Leaving resets pageNumber so the next list opens at its first page.
                    screen = 2;
                    pageNumber = 1;
                    break;
                }
            } else
            if(screen == 4)
            {
                switch(key)
                {
                case 2:
                    // Same paging as screen 3, bounded by wordList.pageCount.
                    pageNumber--;
                    if(pageNumber < 1)
                        pageNumber = 1;
                    break;

                case 4:
                    pageNumber++;
                    if(pageNumber > wordList.pageCount)
                        pageNumber = 1;
                    break;

                case 262144: 
                    screen = 2;
                    pageNumber = 1;
                    break;
                }
            } else
            if(screen == 6)
            {
                switch(key)
                {
                case 2:
                    // Either code flips between the two rows, since there are only two.
                    soundIndex--;
                    if(soundIndex < 0)
                        soundIndex = 1;
                    break;

                case 4:
                    soundIndex++;
                    if(soundIndex > 1)
                        soundIndex = 0;
                    break;

                // Confirm toggles the flag for the current row; only the music row also starts or
                // stops the player.
                case 1:
                case 131072: 
                    if(soundIndex == 0)
                    {
                        // playerState 0 means play has started the track, so turning music
                        // off closes only a playing track, and turning it on restarts only a
                        // stopped one.
                        if(MusicPlayer.isMusicOn())
                        {
                            MusicPlayer.setMusicOn(false);
                            if(music.playerState == 0)
                                music.close();
                        } else
                        {
                            MusicPlayer.setMusicOn(true);
                            if(music.playerState != 0)
                            {
                                music.load("0.mp3", "mpeg");
                                music.play(1);
                            }
                        }
                    } else
                    if(soundIndex == 1)
                        if(MusicPlayer.isSoundOn())
                            MusicPlayer.setSoundOn(false);
                        else
                            MusicPlayer.setSoundOn(true);
                    break;

                case 262144: 
                    screen = 2;
                    // Settings are saved whenever the settings screen is left.
                    SMIDlet.instance.saveSettings();
                    break;
                }
            } else
            if(screen == 5)
                switch(key)
                {
                case 16:
                case 4:
                    rightArrowShift = 10;
                    levelIndex++;
                    // levelIndex wraps within 0 to Draw.unlockedLevel inclusive; for example
                    // unlockedLevel 4 gives five positions.
                    if(levelIndex > Draw.unlockedLevel)
                        levelIndex = 0;
                    break;

                case 1:
                case 131072: 
                    // The chosen level is stored in Draw.selectedLevel before launch is set, so it
                    // is in place when render calls showGame.
                    Draw.selectedLevel = levelIndex;
                    launch = 1;
                    break;

                case 8:
                case 2:
                    leftArrowShift = -10;
                    levelIndex--;
                    if(levelIndex < 0)
                        levelIndex = Draw.unlockedLevel;
                    break;

                case 262144: 
                    // Leaving the map keeps levelIndex, so the map reopens on the same level.
                    screen = 2;
                    break;
                }
        }
        // Clearing here means a press picked up by render is not applied again by onTick, or the
        // reverse.
        pendingKey = 0;
    }

    private void paintScreen(Graphics g)
    {
    	if(screen >= 2)
        {
            // Screens 2 and 5 share paintMain, which splits them again.
            if(screen == 2 || screen == 5)
                paintMain(g);
            else
            if(screen == 3)
                paintLevelList(g);
            else
            if(screen == 4)
                paintWordList(g);
            else
            if(screen == 6)
                paintSettings(g);
        }
    }

    private void paintMain(Graphics g)
    {
    	if(screen == 2)
            paintMainMenu(g);
        else
        if(screen == 5)
            paintLevelMap(g);
    }

    private void paintSettings(Graphics g)
    {
    	g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        String musicLabel = null;
        String soundLabel = null;
        // Each label is one of two fixed strings, chosen by the shared static flag read directly.
        if(MusicPlayer.musicOn)
            musicLabel = "\u5F00";
        else
            musicLabel = "\u5173";
        if(MusicPlayer.soundOn)
            soundLabel = "\u5F00";
        else
            soundLabel = "\u5173";
        if(soundIndex == 0)
        {
            // The current row gets the color set 255,255,255 then 0,0,0 and the other row the
            // reverse, which marks the selection.
            Draw.drawColoredText(g, (new StringBuffer("\u80CC\u666F\u97F3\u4E50 : ")).append(musicLabel).toString(), Draw.centerX, Draw.centerY - 10, Graphics.TOP | Graphics.HCENTER, 255, 255, 255, 0, 0, 0);
            Draw.drawColoredText(g, (new StringBuffer("\u97F3\u6548 :")).append(soundLabel).toString(), Draw.centerX, Draw.centerY + 15, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 255, 255, 255);
        } else
        if(soundIndex == 1)
        {
            Draw.drawColoredText(g, (new StringBuffer("\u80CC\u666F\u97F3\u4E50 : ")).append(musicLabel).toString(), Draw.centerX, Draw.centerY - 10, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 255, 255, 255);
            Draw.drawColoredText(g, (new StringBuffer("\u97F3\u6548 :")).append(soundLabel).toString(), Draw.centerX, Draw.centerY + 15, Graphics.TOP | Graphics.HCENTER, 255, 255, 255, 0, 0, 0);
        }
        // Two HUD labels here; the list screens pass null for the first.
        Draw.drawHud(g, "\u66F4\u6539", "\u8FD4\u56DE");
    }

    private void paintWordList(Graphics g)
    {
    	g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
        // background is set only in the final load step, so every screen that draws it needs
        // loading finished.
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Lines are 20 px apart from y 20, centred on Draw.centerX.
        drawLines(g, wordList.getPage(pageNumber), Draw.centerX, 20, Graphics.TOP | Graphics.HCENTER, true);
        Draw.drawHud(g, null, "\u8FD4\u56DE");
    }

    private void paintLevelList(Graphics g)
    {
    	g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Same layout as paintWordList, over levelWords.
        drawLines(g, levelWords.getPage(pageNumber), Draw.centerX, 20, Graphics.TOP | Graphics.HCENTER, true);
        Draw.drawHud(g, null, "\u8FD4\u56DE");
    }

    private void paintMainMenu(Graphics g)
    {
    	g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // images[14] is drawn first and the selected item's image is centred over it, 25 px above
        // the bottom.
        g.drawImage(images[14], Draw.centerX, Draw.screenHeight - 25, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(images[selected], Draw.centerX, Draw.screenHeight - 25, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(images[12], Draw.centerX, 10, Graphics.TOP | Graphics.HCENTER);
        // The left arrow is images[5] drawn through drawRegion with transform 1; leftArrowShift
        // moves it 10 px left for one frame.
        GameCanvas.drawRegion(g, images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 1, (Draw.centerX - 36 - 10) + leftArrowShift, Draw.screenHeight - 28, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
        // The right arrow is the plain images[5]; rightArrowShift moves it 10 px right for one frame.
        g.drawImage(images[5], Draw.centerX + 36 + 2 + rightArrowShift, Draw.screenHeight - 28, Graphics.TOP | Graphics.LEFT);
        leftArrowShift = 0;
        rightArrowShift = 0;
    }

    private void paintLevelMap(Graphics g)
    {
    	// On the map the arrows sit at y 33 and farther apart (offsets 40 and 25) than on the main
    	// menu.
    	g.drawImage(images[11], 0, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.drawRegion(g, images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 1, (Draw.centerX - 36 - 40) + leftArrowShift, 33, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
        g.drawImage(images[5], Draw.centerX + 36 + 25 + rightArrowShift, 33, Graphics.TOP | Graphics.LEFT);
        leftArrowShift = 0;
        rightArrowShift = 0;
        // Only levelIndex 0 to 4 has an image and fixed spot; for example 2 draws images[8] at
        // 104,150, and higher values draw none.
        if(levelIndex == 0)
            g.drawImage(images[6], 45, 93, Graphics.TOP | Graphics.LEFT);
        else
        if(levelIndex == 1)
            g.drawImage(images[7], 162, 93, Graphics.TOP | Graphics.LEFT);
        else
        if(levelIndex == 2)
            g.drawImage(images[8], 104, 150, Graphics.TOP | Graphics.LEFT);
        else
        if(levelIndex == 3)
            g.drawImage(images[9], 45, 208, Graphics.TOP | Graphics.LEFT);
        else
        if(levelIndex == 4)
            g.drawImage(images[10], 162, 208, Graphics.TOP | Graphics.LEFT);
        // The image is pinned to the bottom-right corner of the view.
        g.drawImage(images[13], Draw.screenWidth, Draw.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private static void drawLines(Graphics g, String strings[], int x, int y, int anchor, boolean accentuated)
    {
    	// String i is drawn at y + i * 20; accentuated picks Draw.drawText over plain drawString,
    	// and both callers pass true.
    	for(int i = 0; i < strings.length; i++)
            if(accentuated)
                Draw.drawText(g, strings[i], x, y + i * 20, anchor);
            else
                g.drawString(strings[i], x, y + i * 20, anchor);

    }

    // index 0 loads nothing, 1..n load the menu images, the last index loads the rest
    public final boolean loadStep(int step)
    {   
    	// Steps 1 to imagePaths.length load one menu image each; any higher index runs the final
    	// step.
    	try
        {   if(step > imagePaths.length)
            {   background = Image.createImage("/menu/feng.png");

            	// Chunk i of /bin/menu.bin is decoded into frames[i]; frames must be filled before
            	// hero takes the array.
            	for(int i = 0; i < frames.length; i++)
                {   byte[] data = DataFile.readChunk("/bin/menu.bin", i);
                    frames[i] = Image.createImage(data, 0, data.length);
                }

                // hero starts from the first sprite of /ant/menu.ant at 78,137 and uses frames as
                // its images.
                sprite = LevelData.loadFromResource("/ant/menu.ant");
                hero = new SpriteObject(sprite.sprites[0], 78, 137);
                hero.images = frames;
                // Entries 0 and 1 of /str/string.str become wordList (screen 4) and levelWords
                // (screen 3), laid out 30 px narrower and 40 px shorter than the screen with the
                // small font.
                wordList = new TextPager(Draw.loadText("/str/string.str", 0), Draw.screenWidth - 30, Draw.screenHeight - 40, 5, font);
                levelWords = new TextPager(Draw.loadText("/str/string.str", 1), Draw.screenWidth - 30, Draw.screenHeight - 40, 5, font);
                return true;
            }
            if(step != 0)
            {   images[step - 1] = Image.createImage(imagePaths[step - 1]);
                // Step k fills images[k - 1], so step 1 loads /menu/0.png.
                return true;
            }
            return true;
        }
        catch(Exception exception)
        {   canvas.reportError(exception, (new StringBuffer("loadReso : ")).append(step).toString());
            // Any exception stops this step and is reported with the step number.
            return false;
        }
    }

    /**
     * With 15 paths this gives 17 steps, 0 to 16; step 16 is the only one above imagePaths.length,
     * so the final work runs once.
     */
    public final int getLoadStepCount()
    {   return imagePaths.length + 2;
    }

    /**
     * Keys are also polled on each tick, so a press is applied even between renders.
     */
    public final void onTick()
    {   handleKey(pendingKey);
        hero.isDone();
    }

    public final void onHide()
    {   if(music != null) music.close();
        // The shared music flag is cleared as well, so MusicPlayer.play skips the menu and
        // background tracks until it is set again.
        MusicPlayer.setMusicOn(false);
    }

    public final void onShow()
    {
    }

    /**
     * The small plain system font is shared by render and both pagers.
     */
    static
    {   font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
}
