package com.nordetia.android.ike.shared.dict;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Dictionary held in memory, filled by subclasses through addWord.
 */
public class ExpandableDictionary extends Dictionary
{

	/**
	 * Words must be shorter than this.
	 */
	protected static final int MAX_WORD_LENGTH = 32;

	private final Context context;
	private final Map<String, Integer> words = new HashMap<String, Integer>();

	/**
	 * @param dicTypeId the kind of dictionary, for the caller's own use; nothing here reads it
	 */
	public ExpandableDictionary(Context context, int dicTypeId)
	{
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}

	public int getMaxWordLength()
	{
		return MAX_WORD_LENGTH;
	}

	/**
	 * Runs loadDictionaryAsync on the caller's thread.
	 */
	public void loadDictionary()
	{
		loadDictionaryAsync();
	}

	/**
	 * Where subclasses read their words; does nothing here.
	 */
	public void loadDictionaryAsync()
	{
	}

	/**
	 * Adds the word, or keeps the higher frequency when it is already there.
	 */
	public synchronized void addWord(String word, int frequency)
	{
		// A duplicate never lowers a frequency. Adding 5 and then 3 keeps 5.
		final Integer known = words.get(word);
		words.put(word, known == null ? frequency : Math.max(known, frequency));
	}

	@Override
	public synchronized void getWords(final WordComposer codes, final WordCallback callback,
		int[] nextLettersFrequencies)
	{
		final String typed = codes.getTypedWord().toString();
		for (Map.Entry<String, Integer> entry : words.entrySet()) {
			final String word = entry.getKey();
			// Prefix match that ignores case. A word shorter than the typed text never matches,
			// and an empty typed word matches every word.
			if (!word.regionMatches(true, 0, typed, 0, typed.length())) {
				continue;
			}
			final int frequency = entry.getValue();
			if (nextLettersFrequencies != null && word.length() > typed.length()) {
				// The letter is taken in the word's own case, and its char code is used as the
				// index. Letters past the end of the array are not counted.
				final char next = word.charAt(typed.length());
				if (next < nextLettersFrequencies.length) {
					nextLettersFrequencies[next] += frequency;
				}
			}
			// Words come in HashMap order, not by frequency. A false return stops the search.
			if (!callback.addWord(word.toCharArray(), 0, word.length(), frequency)) {
				return;
			}
		}
	}

	@Override
	public synchronized boolean isValidWord(CharSequence word)
	{
		// Exact and case-sensitive, unlike the prefix match in getWords.
		return words.containsKey(word.toString());
	}

	@Override
	public synchronized void close()
	{
		words.clear();
	}
}
