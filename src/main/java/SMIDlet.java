import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Base for positioned objects. Only x and y are set here; screen and images start null and are
 * left for the owner to assign.
 */
public class SMIDlet extends MIDlet {
    public static SMIDlet instance = null;
    public MenuCanvas menuScreen;
    public LevelScreen gameScreen;
    public GameCanvas canvas;
    public String recordStoreName = "GameMID";

    public SMIDlet() {
        // Set first so that anything reached from the calls below can already use
        // SMIDlet.instance.
        instance = this;
        // A 240 by 320 canvas. The last two arguments are the key codes that mapKey treats as the
        // left and right soft keys.
        this.canvas = GameCanvas.create(this, 240, 320, -6, -7);
        this.showIntro();
        loadSettings();
    }

    public void startApp() {
        // Shown at the first start and started here, not in the constructor: the emulator finds
        // resources only once startApp runs. start does nothing unless the canvas is paused, so
        // this call and LogoScreen.onShow start one loop thread. After pauseApp it starts anew.
        if (this.canvas.display.getCurrent() == null) {
            this.canvas.showCanvas();
        }
        this.canvas.start();
    }

    public final void showIntro() {
        this.canvas.setState(new LogoScreen());
    }

    public final void showMenu() {
        this.gameScreen = null;
        this.menuScreen = new MenuCanvas();
        this.canvas.setState(this.menuScreen);
    }

    public final void showGame() {
        this.menuScreen = null;
        this.gameScreen = new LevelScreen();
        this.canvas.setState(this.gameScreen);
    }

    public void pauseApp() {
        this.canvas.stop();
    }

    public void destroyApp(boolean unconditional) {
        this.canvas.destroy();
    }

    public final void saveSettings() {
        RecordStore persistentStore = null;
        try {
            persistentStore = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // Record layout, read back in the same order by loadSettings: the int level, the music
            // flag, the sound flag, then one flag per LevelScreen.hintShown entry. Any change here
            // must be mirrored there.
            DataOutputStream dataStream = new DataOutputStream(byteStream);

            // Unlocked level
            dataStream.writeInt(Draw.unlockedLevel);
            // Sound
            dataStream.writeBoolean(MusicPlayer.musicOn);
            dataStream.writeBoolean(MusicPlayer.soundOn);
            // Level States
            for (int i = 0; i < LevelScreen.hintShown.length; i++) {
                dataStream.writeBoolean(LevelScreen.hintShown[i]);
            }

            byteStream.flush();
            byte[] saveData = byteStream.toByteArray();
            // A next ID of 1 means the store never held a record, so record 1 is added. A next ID
            // of 2 means record 1 exists and is overwritten. Any other next ID writes nothing.
            if (persistentStore.getNextRecordID() == 1) {
                persistentStore.addRecord(saveData, 0, saveData.length);
            } else if (persistentStore.getNextRecordID() == 2) {
                persistentStore.setRecord(1, saveData, 0, saveData.length);
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            closeStore(persistentStore);
        }
    }

    public final void loadSettings() {
        RecordStore persistentStore = null;
        try {
            persistentStore = RecordStore.openRecordStore(recordStoreName, true);
            // Only the three settings get defaults; LevelScreen.hintShown keeps its current
            // values.
            if (persistentStore.getNumRecords() == 0) {
                // No record found, use defaults
                Draw.selectedLevel = 0;
                MusicPlayer.musicOn = true;
                MusicPlayer.soundOn = true;
            } else {
                RecordEnumeration recEnum = persistentStore.enumerateRecords(null, null, false);
                // Only the first enumerated record is read. A record shorter than the current
                // layout, such as one saved with a shorter hintShown array, throws at the read
                // past its end. Fields read before that keep their new values and the rest stay
                // unchanged.
                byte[] loadData = recEnum.nextRecord();
                recEnum.destroy();
                ByteArrayInputStream byteStream = new ByteArrayInputStream(loadData);
                DataInputStream dataStream = new DataInputStream(byteStream);

                // Unlocked level
                Draw.unlockedLevel = dataStream.readInt();
                // Sound
                MusicPlayer.musicOn = dataStream.readBoolean();
                MusicPlayer.soundOn = dataStream.readBoolean();
                // Level States
                for (int i = 0; i < LevelScreen.hintShown.length; i++) {
                    LevelScreen.hintShown[i] = dataStream.readBoolean();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            closeStore(persistentStore);
        }
    }

    /**
     * Each open is matched by one close, so the store's open count does not grow.
     */
    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }
}
