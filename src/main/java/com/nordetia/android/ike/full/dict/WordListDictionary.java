/*
 * Builds a word dictionary from a bundled asset of "frequency:word" lines. The constructor loads
 * it synchronously, so the entries are in place when the constructor returns. The loader splits
 * each line at its first colon, turns underscores into spaces and passes words below the maximum
 * length to addWord, which applies the same length rule for any caller. The other overrides are
 * synchronized and hand straight to the superclass.
 */
package com.nordetia.android.ike.full.dict;

import android.content.Context;

import com.nordetia.android.ike.shared.dict.Dictionary;
import com.nordetia.android.ike.shared.dict.ExpandableDictionary;
import com.nordetia.android.ike.shared.dict.WordComposer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import nordetia.ike.log.Log;

/**
 * Dictionary loaded from a bundled word list asset of "frequency:word" lines.
 */
public class WordListDictionary extends ExpandableDictionary
{

	private static final String TAG = "WRDLSTDICT";
	
	private Locale locale;
	
	/**
	 * <p>
	 * 
	 * Constructs indexed dictionary.
	 * 
	 * @param context
	 * @param locale
	 * 
	 */
	public WordListDictionary(Context context, Locale locale)
	{
		super(context, 5);
		this.locale = locale;
		// Load synchronously
		loadDictionary();
	}

	/**
	 * <p>
	 * 
	 * Closes dictionary thread and data.
	 * 
	 */
	@Override
	public synchronized void close()
	{
		super.close();
	}
	
	@Override
	public void loadDictionaryAsync()
	{
		InputStream theInputStream = null;
		try
		{
			theInputStream = getContext().getAssets().open("written10k_en.fdict");
			BufferedReader bufferedInput =  new BufferedReader(new InputStreamReader(theInputStream));
			String line;
			int maxWordLength = getMaxWordLength();
			while ((line = bufferedInput.readLine()) != null) {
				// Limit 2 splits only at the first colon, so "120:ice_cream" gives frequency 120
				// and word "ice_cream". A line with no colon yields one part and is skipped.
				String[] wordFrequency = line.split(":", 2);
				if (wordFrequency.length == 2) {
					int frequency = Integer.parseInt(wordFrequency[0], 10);
					
					String s = wordFrequency[1];
					// Underscores in the word list stand for spaces
					if (s.contains("_")) {
						s = s.replaceAll("_", " ");
					}
					// "ice cream" has 9 characters and is added only if that is below
					// getMaxWordLength(); longer entries are dropped silently.
					if (s.length() < maxWordLength) {
						this.addWord(s, frequency);
					}						 
				}
				
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "Unable to load dictionary", e);
		}
		finally
		{
			// The stream is closed even when reading fails. A failure to close is only printed, so
			// loading still ends normally.
			if (theInputStream != null)
			{
				try
				{
					theInputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public synchronized void addWord(String word, int frequency)
	{				
		// Words at or above the maximum length are ignored, for this loader and for any other
		// caller.
		if (word.length() < this.getMaxWordLength()) {
			super.addWord(word, frequency);
		}
	}

	@Override
	public synchronized void getWords(final WordComposer codes,
		final Dictionary.WordCallback callback, int[] nextLettersFrequencies)
	{
		super.getWords(codes, callback, nextLettersFrequencies);
	}

	@Override
	public synchronized boolean isValidWord(CharSequence word)
	{
		return super.isValidWord(word);
	}
}
