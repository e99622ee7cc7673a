/*
 * Input filter that rejects a whole insertion when any inserted character is not a letter,
 * apostrophe, hyphen or space; addNameInputFilter appends it to an existing filter array.
 */
package com.ixlerex.ui.profile;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Filter to make sure name text views only contain:
 * letters, 
 * apostrophes,
 * dashes,
 * and spaces.
 *
 */
public class NameInputFilter implements InputFilter {

	/**
	 * Returns a new array one longer than filters, with this filter last; a null array yields a
	 * one-element array.
	 */
	public static InputFilter[] addNameInputFilter(InputFilter[] filters) {
		InputFilter[] returnArray = null;
		if(filters == null) {
			returnArray = new InputFilter[] { new NameInputFilter()};
		} else {
			returnArray = new InputFilter[filters.length + 1];
			for(int i=0; i<filters.length; i++) {
				returnArray[i] = filters[i];
			}
			returnArray[filters.length] = new NameInputFilter();
		}
		return returnArray; 
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	
		// Null tells the framework to accept the text as typed, while the empty string rejects the
		// whole inserted range; for example, pasting "Ann3" inserts nothing.
		String returnString = null;
		for (int index = start; index < end; index++) {
			char currentChar = source.charAt(index);
			boolean validCharacter = Character.isLetter(currentChar);
			validCharacter |= (currentChar == '\'');
			validCharacter |= (currentChar == '-');
			validCharacter |= (currentChar == ' ');
			if(!validCharacter) {
				returnString = "";
				break;
			}
		}
		
		return returnString;
	}

}
