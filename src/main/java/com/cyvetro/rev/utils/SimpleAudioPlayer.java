package com.cyvetro.rev.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays the short sound effects of res/raw. Each sound is loaded on its first play and played as
 * soon as it is loaded; later plays start at once. Callers are on the UI thread and on Bluetooth
 * threads.
 */
public class SimpleAudioPlayer implements SoundPool.OnLoadCompleteListener {
	private static SimpleAudioPlayer instance;

	private Context context;
	private final SoundPool soundPool;
	// raw resource id -> SoundPool sound id
	private final HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	// SoundPool sound id -> raw resource id, for sounds asked to play while they load
	private final HashMap<Integer, Integer> playWhenLoaded = new HashMap<Integer, Integer>();
	// raw resource id -> stream of its last play
	private final HashMap<Integer, Integer> streamIds = new HashMap<Integer, Integer>();

	private SimpleAudioPlayer() {
		soundPool = new SoundPool.Builder().setMaxStreams(8)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
				.build();
		soundPool.setOnLoadCompleteListener(this);
	}

	public static synchronized SimpleAudioPlayer getInstance() {
		if (instance == null) {
			instance = new SimpleAudioPlayer();
		}
		return instance;
	}

	public synchronized void setActivityContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public synchronized void playAudio(int rawResId) {
		if (context == null) {
			return;
		}
		Integer soundId = soundIds.get(rawResId);
		if (soundId == null) {
			soundId = soundPool.load(context, rawResId, 1);
			soundIds.put(rawResId, soundId);
			playWhenLoaded.put(soundId, rawResId);
			return;
		}
		if (!playWhenLoaded.containsKey(soundId)) {
			streamIds.put(rawResId, soundPool.play(soundId, 1f, 1f, 1, 0, 1f));
		}
	}

	public synchronized void stopAudio(int rawResId) {
		Integer soundId = soundIds.get(rawResId);
		if (soundId != null) {
			playWhenLoaded.remove(soundId);
		}
		Integer streamId = streamIds.remove(rawResId);
		if (streamId != null) {
			soundPool.stop(streamId);
		}
	}

	public synchronized void stopAll() {
		playWhenLoaded.clear();
		for (Integer streamId : streamIds.values()) {
			soundPool.stop(streamId);
		}
		streamIds.clear();
	}

	@Override
	public synchronized void onLoadComplete(SoundPool pool, int soundId, int status) {
		Integer rawResId = playWhenLoaded.remove(soundId);
		if (rawResId != null && status == 0) {
			streamIds.put(rawResId, pool.play(soundId, 1f, 1f, 1, 0, 1f));
		}
	}
}
