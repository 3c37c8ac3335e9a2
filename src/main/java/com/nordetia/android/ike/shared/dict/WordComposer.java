package com.nordetia.android.ike.shared.dict;

/**
 * The letters typed so far for the current word.
 */
public class WordComposer
{

	private final StringBuilder typedWord = new StringBuilder();

	/**
	 * Adds a typed key, by its character code, to the end of the word.
	 */
	public void add(int primaryCode)
	{
		typedWord.append((char) primaryCode);
	}

	public CharSequence getTypedWord()
	{
		// The builder itself, not a copy, so it changes with each later add.
		return typedWord;
	}
}
