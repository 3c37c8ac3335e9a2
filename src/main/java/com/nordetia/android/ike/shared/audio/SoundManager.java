package com.nordetia.android.ike.shared.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays sounds through a SoundPool at the current music volume.
 * 
 */
public class SoundManager
{
	private SoundPool soundPool;

	private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();

	private AudioManager audioManager;

	private Context context;

	/**
	 * Populates this class with the context so that sounds can be played.
	 * 
	 * @param theContext
	 */
	public void initSounds(Context theContext)
	{
		context = theContext;
		// Up to 4 streams can play at the same time, and each is played at the music stream's
		// volume.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		audioManager = (AudioManager) context
			.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Adds a sound to the sound pool
	 * @param index
	 * @param SoundID
	 */
	public void addSound(int index, int SoundID)
	{
		// The stored value is SoundPool's sample ID. Loading may still be in progress when a sound
		// is first played.
		soundPoolMap.put(index, soundPool.load(context, SoundID, 1));
	}

	/**
	 * Plays a sound
	 * @param index
	 */
	public void playSound(int index)
	{
		float streamVolume = audioManager
			.getStreamVolume(AudioManager.STREAM_MUSIC);
		// This normalises the volume to 0..1, for example 7 out of 15 gives about 0.47. The float
		// division keeps the fraction.
		streamVolume = streamVolume
			/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// If index was never added, get returns null and unboxing it throws NullPointerException.
		soundPool.play(soundPoolMap.get(index), streamVolume,
			streamVolume, 1, 0, 1f);
	}

	/**
	 * Plays a sound that loops infinitely
	 * @param index
	 */
	public void playLoopedSound(int index)
	{
		float streamVolume = audioManager
			.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume
			/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A loop count of -1 makes the sound repeat until it is stopped. The returned stream ID is
		// not kept here.
		soundPool.play(soundPoolMap.get(index), streamVolume,
			streamVolume, 1, -1, 1f);
	}

	/**
	 * Checks if the system is currently in silent mode
	 * @return
	 */
	public boolean isSystemSilentMode()
	{
		// Both vibrate mode and silent mode count as silent.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
