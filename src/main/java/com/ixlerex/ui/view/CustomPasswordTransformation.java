/*
 * Replaces the displayed text with a wrapper that reports the source's length but returns an
 * asterisk at every index.
 */
package com.ixlerex.ui.view;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Masks every character of a password field with an asterisk, without showing the last one typed.
 */
public class CustomPasswordTransformation extends PasswordTransformationMethod {

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return new PasswordCharSequence(source);
	}

	private static class PasswordCharSequence implements CharSequence {

		private final CharSequence mSource;

		PasswordCharSequence(CharSequence source) {
			mSource = source;
		}

		@Override
		public char charAt(int index) {
			// Every position masks the same way, so no typed character is ever shown.
			return '*';
		}

		@Override
		public int length() {
			// The length is read from the source on each call rather than stored.
			return mSource.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return mSource.subSequence(start, end);
		}
	}
}
