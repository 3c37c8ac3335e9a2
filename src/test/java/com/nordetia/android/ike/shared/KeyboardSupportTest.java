/*
 * Exercises three keyboard helpers against the Robolectric application: the word-list dictionary
 * for a locale, the sound manager over a SoundPool, and the dark-key rule of KeyboardUtil. The
 * dictionary test checks single lookups, then a prefix search that reports each match and its
 * frequency through a callback while adding frequencies per following letter into a 128-slot
 * array. The sound test sets the music stream volume, plays a sound once and looped, and reads
 * both playbacks back through the pool's shadow before checking how ringer modes count as silent.
 */
package com.nordetia.android.ike.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.media.SoundPool;

import com.nordetia.android.ike.full.R;
import com.nordetia.android.ike.full.dict.WordListDictionary;
import com.nordetia.android.ike.shared.audio.SoundManager;
import com.nordetia.android.ike.shared.dict.WordComposer;
import com.nordetia.android.ike.shared.util.KeyCodes;
import com.nordetia.android.ike.shared.util.KeyboardUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The word-list dictionary, the sounds and the dark keys, as the keyboard uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSupportTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wordListAnswersFromItsAsset() {
        WordListDictionary dictionary = new WordListDictionary(context, Locale.ENGLISH);
        // Multi-word entries count as words: "of course" is valid as a whole.
        assertTrue(dictionary.isValidWord("of course"));
        assertFalse(dictionary.isValidWord("pneumonoultramicroscopicsilicovolcanoconiosis"));
        assertFalse(dictionary.isValidWord("keyboardz"));

        WordComposer typed = new WordComposer();
        // The prefix is typed as "T" then "h"; finding "the" and "thank you" shows the match
        // ignores case, while the absence of "other" shows only prefixes match, not inner
        // substrings.
        typed.add('T');
        typed.add('h');
        Map<String, Integer> found = new HashMap<String, Integer>();
        // One slot per ASCII code, indexed by the letter that follows the typed prefix in a found
        // word.
        int[] nextLetters = new int[128];
        dictionary.getWords(typed, (word, offset, length, frequency) -> {
            found.put(new String(word, offset, length), frequency);
            return true;
        }, nextLetters);
        // The frequency reported for "the" must be 255.
        assertEquals(Integer.valueOf(255), found.get("the"));
        assertTrue(found.containsKey("thank you"));
        assertFalse(found.containsKey("other"));
        int followedByE = 0;
        for (Map.Entry<String, Integer> word : found.entrySet()) {
            // Adds the frequency of every found word whose third character, the one after "th", is
            // 'e'; "the" alone gives 255, so a sum above 255 proves another such word was found,
            // and the array slot for 'e' must hold the same total.
            followedByE += word.getKey().length() > 2 && word.getKey().charAt(2) == 'e' ? word.getValue() : 0;
        }
        assertTrue(followedByE > 255);
        assertEquals(followedByE, nextLetters['e']);
    }

    @Test
    public void soundsPlayAtTheMusicVolumeAndSilentModesCount() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Expected volume is the set level over the stream maximum, e.g. 5 of 15 gives about
        // 0.333.
        float volume = 5f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SoundManager sounds = new SoundManager();
        sounds.initSounds(context);
        sounds.addSound(1, R.raw.tock);
        sounds.playSound(1);
        sounds.playLoopedSound(1);

        // soundPool is a private field of SoundManager read by reflection, so renaming it breaks
        // this test.
        SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
        // Playbacks of the resource are listed in call order: index 0 comes from playSound and
        // index 1 from playLoopedSound.
        ShadowSoundPool.Playback once = shadowOf(pool).getResourcePlaybacks(R.raw.tock).get(0);
        ShadowSoundPool.Playback looped = shadowOf(pool).getResourcePlaybacks(R.raw.tock).get(1);
        assertEquals(volume, once.leftVolume, 0.001f);
        // Per SoundPool.play, loop 0 plays once and -1 repeats until stopped.
        assertEquals(0, once.loop);
        assertEquals(-1, looped.loop);

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Vibrate mode counts as silent; normal mode does not.
        assertTrue(sounds.isSystemSilentMode());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertFalse(sounds.isSystemSilentMode());
    }

    private static Keyboard.Key key(int code) {
        // A bare key with a placeholder row; its first code is the only field the assertions vary.
        Keyboard.Key key = new Keyboard.Key(new Keyboard.Row(null));
        key.codes = new int[] {code};
        return key;
    }

    @Test
    public void enterDeleteShiftAndModeKeysAreDark() {
        for (int code : new int[] {KeyCodes.KEYCODE_ENTER, KeyCodes.OVERRIDE_IM_ENTER_KEY, Keyboard.KEYCODE_DELETE,
                Keyboard.KEYCODE_SHIFT, Keyboard.KEYCODE_MODE_CHANGE}) {
            assertTrue(KeyboardUtil.isDarkKey(key(code)));
        }
        // An ordinary letter and the space key must not be dark.
        assertFalse(KeyboardUtil.isDarkKey(key('a')));
        assertFalse(KeyboardUtil.isDarkKey(key(KeyCodes.KEYCODE_SPACE)));
    }
}
