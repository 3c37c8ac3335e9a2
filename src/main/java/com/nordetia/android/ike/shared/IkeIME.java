/*
 * Exposes the word being composed and a way to promote a word into the user dictionary.
 */
package com.nordetia.android.ike.shared;

import com.nordetia.android.ike.shared.dict.WordComposer;

public interface IkeIME {

    WordComposer getCurrentWord();
    void promoteToUserDictionary(String word, int frequency);
    
}
