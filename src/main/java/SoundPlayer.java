/*
 * Loads seven MIDI tracks into a static array of players indexed by track id and plays one tracked
 * track at a time. Starting a different track first stops the current one. A track that fails to
 * load leaves a null slot, and play, stop and volume skip that slot. Volume is applied through
 * each player's `VolumeControl`.
 */
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
   public short volume = 48;
   public boolean enabled = true;
   /**
    * Static, so every instance shares one array and a new `SoundPlayer` replaces it.
    */
   private static Player[] players;
   public int currentTrack;
   public int loopForever = -1;

	public SoundPlayer() {
		players = new Player[7];
		loadPlayer(0, "/sfx/main.mid");
		loadPlayer(1, "/sfx/crowd_cheer.mid");
		loadPlayer(2, "/sfx/whistle.mid");
		loadPlayer(3, "/sfx/goal.mid");
		loadPlayer(4, "/sfx/ball_kick.mid");
		loadPlayer(5, "/sfx/end_lose.mid");
		loadPlayer(6, "/sfx/end_win.mid");
		
		currentTrack = -1;
		
		this.setVolume(this.volume);
	}

   private void loadPlayer(int trackId, String resourcePath) {
      try {
         InputStream stream = this.getClass().getResourceAsStream(resourcePath);
         players[trackId] = Manager.createPlayer(stream, "audio/midi");
         players[trackId].realize();
         System.out.println("sfxLoad: OK: " + trackId);
      } catch (Exception ex) {
         System.out.println("sfxLoad: ERROR: " + trackId);
         // Closes a player that was created but failed to realize, leaving the slot null.
         if(players[trackId] != null) {
            players[trackId].close();
            players[trackId] = null;
         }
      }
   }

   /**
    * The level is passed unchanged to `VolumeControl`, whose scale runs from 0 to 100.
    */
   public void setVolume(short level) {
      this.volume = level;

      for(int i = 0; i < players.length; ++i) {
         if(players[i] == null) {
            continue;
         }
         Control[] controls = players[i].getControls();

         for(int j = 0; j < controls.length; ++j) {
            if(controls[j] instanceof VolumeControl) {
               ((VolumeControl)controls[j]).setLevel(level);
            }
         }
      }

   }

   public void play(int track) {
      this.playLooped(track, 1);
   }

   /**
    * If the same track is already started it keeps playing untouched; otherwise the current track
    * is stopped and this one starts with the given loop count.
    */
   public void playLooped(int track, int loopCount) {
      if(this.enabled && players[track] != null) {
         try {
            if(this.currentTrack == -1 || this.currentTrack != track) {
               if(this.currentTrack != -1) {
                  this.stopTrack(this.currentTrack);
               }
            } else if(players[this.currentTrack].getState() == Player.STARTED) {
               return;
            }

            players[track].setLoopCount(loopCount);
            players[track].start();
            this.currentTrack = track;
         } catch (MediaException e) {
            ;
         }

      }
   }

   /**
    * Rewinds and deallocates so the next start plays from the beginning, and resets `currentTrack`
    * to -1 whichever track was stopped.
    */
   public void stopTrack(int track) {
      if(players[track] == null) {
         return;
      }
      try {
         players[track].stop();
         players[track].setMediaTime(0L);
         players[track].deallocate();
         this.currentTrack = -1;
      } catch (MediaException e) {
         ;
      }

   }
}
