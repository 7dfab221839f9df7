/*
 * Plays raw sound resources with one MediaPlayer per resource id, kept in a map so each can later
 * be stopped. Playing an id again releases its previous player first, and release() frees all
 * players and empties the map.
 */
package net.selvalix.elf.puzzleactivity

import android.content.Context
import android.media.MediaPlayer

class SoundHelper(private val context: Context) : SoundPlayer {
    private val mediaplayers = HashMap<Int, MediaPlayer>()

    fun release() {
        for (player in mediaplayers.values) {
            player.release()
        }
        mediaplayers.clear()
    }

    override fun playSound(soundFile: Int) {
        try {
            mediaplayers.remove(soundFile)?.release()

            val player = MediaPlayer.create(context, soundFile)
            // MediaPlayer.create returns null when it fails, so only a player that was created is
            // started and stored.
            player?.start()
            if (player != null) {
                mediaplayers[soundFile] = player
            }
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }

    }

    override fun stopSound(soundResourceId: Int) {
        mediaplayers[soundResourceId]?.stop()
    }

    override fun stopAll() {
        for (player in mediaplayers.values) {
            if (player.isPlaying) {
                player.stop()
            }
        }
    }
}
