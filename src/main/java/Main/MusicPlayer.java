/*
 * Loads a MIDI resource and plays it in an endless loop. The player is realized and prefetched at
 * construction, so a later play call has less to prepare. Load and start errors are only printed.
 */
package Main;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class MusicPlayer {
	Player player;

	MusicPlayer(String resource) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
			// A loop count of -1 repeats playback indefinitely.
			player.setLoopCount(-1);
			player.realize();
			// Prefetching acquires resources now, which shortens the delay when start is called.
			player.prefetch();
		} catch (IOException ioError) {
			ioError.printStackTrace();
		} catch (MediaException mediaError) {
			mediaError.printStackTrace();
		}
	}

	void play() {
		try {
			player.start();
		} catch (MediaException mediaError) {
			mediaError.printStackTrace();
		}
	}

	// volume in percent
	void setVolume(int volume) {
		((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
	}
}
