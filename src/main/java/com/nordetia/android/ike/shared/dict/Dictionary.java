package com.nordetia.android.ike.shared.dict;

/**
 * A word source for suggestions: finds the words that match what was typed, and tells whether a
 * word is known.
 */
public abstract class Dictionary
{

	/**
	 * Receives the words a dictionary finds.
	 */
	public interface WordCallback
	{
		/**
		 * @return true to go on receiving words, false when no more are wanted
		 */
		boolean addWord(char[] word, int wordOffset, int wordLength, int frequency);
	}

	/**
	 * Hands each word matching the typed codes to the callback. Where nextLettersFrequencies is
	 * given, the frequency of each match is added at the letter that follows the typed ones.
	 */
	public abstract void getWords(final WordComposer composer, final WordCallback callback,
		int[] nextLettersFrequencies);

	/**
	 * True when the word is known to this dictionary.
	 */
	public abstract boolean isValidWord(CharSequence word);

	/**
	 * Frees the dictionary's data.
	 */
	public void close()
	{
	}
}
