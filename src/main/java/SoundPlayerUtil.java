/*
 * Plays one MIDI track at a time from /mid/<track>.mid through a single shared Player.
 * currentTrack is -1 whenever no player is open, and stop, pause, resume and setVolume check it
 * before touching the player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayerUtil
{
  private static int currentTrack = -1;
  private static Player player;
  /**
   * Percent 0..100, applied to each new player; while it is 0, playmusic starts nothing.
   */
  static int volume = 60;
  public static byte defaultVolume = 2;

  public static void setVolume(int level)
  {
    volume = level;
    volume = Math.max(0, volume);
    volume = Math.min(100, volume);
    if (currentTrack != -1)
    {
      VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
      control.setLevel(volume);
    }
  }

  public static void playmusic(int track, int loopCount)
  {
    // Asking again for the track already playing leaves it running instead of restarting it.
    if ((track == -1) || (track == currentTrack) || (volume == 0)) return;
    if (currentTrack != -1) try
      {
        player.close();
      }
      catch (Exception e)
      {
      }
    currentTrack = track;
    InputStream input = "".getClass().getResourceAsStream("/mid/" + track + ".mid");
    try
    {
      player = Manager.createPlayer(input, "audio/midi");
      player.realize();
      player.prefetch();
      player.setLoopCount(loopCount);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // With no track marked current, a later call for the same track tries to open it again.
      currentTrack = -1;
    }
    try
    {
      setVolume(volume);
      player.start();
    }
    catch (Exception e)
    {
    }
  }

  public static void stopCurMusic()
  {
    if (currentTrack == -1) return;
    try
    {
      player.close();
      // Reset only after close succeeds; if close throws, the track stays current.
      currentTrack = -1;
    }
    catch (Exception e)
    {
    }
  }

  public static void pauseCurMusic()
  {
    if (currentTrack == -1) return;
    try
    {
      player.stop();
    }
    catch (Exception e)
    {
    }
  }

  public static void playCurMusic()
  {
    if (currentTrack == -1) return;
    try
    {
      player.start();
    }
    catch (Exception e)
    {
    }
  }
}
