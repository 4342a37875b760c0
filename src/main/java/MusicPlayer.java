/*
 * Plays audio resources through the MMAPI Player: load closes any earlier player, then builds a
 * new one from a class resource with MIME type "audio/" plus type and records fileName. play
 * matches fileName to pick the static flag that may stop the start. stop and close act only on a
 * player in a suitable state, and after close a new load is needed before anything plays.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Holds one Player at a time; playerState is 3 after load, 0 after a start, 1 after a stop, 2
 * after close. Both flags are static and shared by all instances.
 */
public final class MusicPlayer
{

    public Player player;
    public int playerState;
    /**
     * musicOn gates soundbg.mp3 and 0.mp3 in play, and gates every stop call.
     */
    public static boolean musicOn = true;
    /**
     * soundOn gates machine.mp3 and role0 to role3; any other file name plays regardless of either
     * flag.
     */
    public static boolean soundOn = true;
    private String fileName;

    public MusicPlayer()
    {
        System.out.println(400);
    }

    public final void load(String name, String type)
    {
        try
        {
            if(player != null)
            {
                player.close();
                player = null;
            }
            // Waits 200 ms after any close before the new player is created.
            Thread.sleep(200L);
            fileName = name;
            player = Manager.createPlayer(getClass().getResourceAsStream(name), (new StringBuffer("audio/")).append(type).toString());
            player.prefetch();
            player.realize();
            // 3 is set only after the whole setup succeeds; on an exception playerState keeps its
            // old value.
            playerState = 3;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // Errors are also shown through GameCanvas.reportError.
            GameCanvas.getInstance().reportError(exception, "createSound mpeg");
        }
    }

    public final void play(int repeatCount)
    {
        if(fileName.equals("soundbg.mp3"))
        {
            if(!musicOn)
                return;
        } else
        if(fileName.equals("0.mp3"))
        {
            if(!musicOn)
                return;
        } else
        if(fileName.equals("machine.mp3"))
        {
            if(!soundOn)
                return;
        } else
        if(fileName.equals("role0.mp3") || fileName.equals("role1.mp3") || fileName.equals("role2.mp3") || fileName.equals("role3.mp3"))
            if(!soundOn)
                return;
        try
        {
            // After close nothing starts until load sets playerState again.
            if(playerState == 2)
                return;
            // A player already started is left alone, so repeated play calls do not restart it.
            if(player != null && player.getState() != Player.STARTED)
            {
                // MenuCanvas passes 1, which in MMAPI plays the media once.
                player.setLoopCount(repeatCount);
                player.start();
                playerState = 0;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
    }

    public final void stop()
    {
        // stop checks musicOn for every track, sound effects included.
        if(!musicOn)
            return;
        try
        {
            if(player != null && player.getState() == Player.STARTED)
            {
                playerState = 1;
                player.stop();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void close()
    {
        try
        {
            // A missing or already closed player is skipped, so close can be called repeatedly.
            if(player != null && player.getState() != Player.CLOSED)
            {
                // The player is dropped, so load must be called before it can start again.
                playerState = 2;
                player.close();
                player = null;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static boolean isMusicOn()
    {
        return musicOn;
    }

    public static void setMusicOn(boolean value)
    {
        musicOn = value;
    }

    public static boolean isSoundOn()
    {
        return soundOn;
    }

    public static void setSoundOn(boolean value)
    {
        soundOn = value;
    }
}
