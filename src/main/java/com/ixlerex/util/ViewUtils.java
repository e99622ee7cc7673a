/*
 * Stateless UI helpers: picking asset fonts by whether a field holds text, styling the second half
 * of a joined string, reformatting date strings, formatting the current date, converting dp to px,
 * and showing a toast that names the screen density. The only shared value is DEFAULT_SERVER_DATE,
 * which the date conversion treats as "no date".
 */
package com.ixlerex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerex.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ViewUtils {

	/**
	 * A converted date that equals this text, ignoring case, is returned as "" instead.
	 */
	private static final String DEFAULT_SERVER_DATE = "01/01/0001";
	/**
	 * To set Custom Fonts to EditText.
	 */
	public static void setTypeFace(final Context context,
			EditText editText, final String fontStyleDefault,
			final String fontStyleNew) {
		// Both typefaces are loaded from assets on every call. The new font is applied when the
		// field has text and the default when it is empty, so the choice reflects the text at call
		// time only.
		Typeface fontTypeNormal = Typeface.createFromAsset(
				context.getAssets(), fontStyleDefault);
		Typeface fonttypeNew = Typeface.createFromAsset(
				context.getAssets(), fontStyleNew);
		if (editText.length() > 0) {
			editText.setTypeface(fonttypeNew);
		} else {
			editText.setTypeface(fontTypeNormal);
		}
	}

	/**
	 * To set Custom Fonts to TextView.
	 */
	public static void setTypeFace(final Context context,
			TextView txt, final String fontStyleDefault,
			final String fontStyleNew) {
		Typeface fontTypeNormal = Typeface.createFromAsset(
				context.getAssets(), fontStyleDefault);
		Typeface fonttypeNew = Typeface.createFromAsset(
				context.getAssets(), fontStyleNew);
		if (txt.length() > 0) {
			txt.setTypeface(fonttypeNew);
		} else {
			txt.setTypeface(fontTypeNormal);
		}
	}
	
	
	/**
	 * Applies one asset font with no check of the button's text.
	 */
	public static void setTypeFace(final Context context, RadioButton rb, final String fontStyleDefault){
		Typeface fontType = Typeface.createFromAsset(context.getAssets(), fontStyleDefault);
		rb.setTypeface(fontType);
	}


	/**
	 * To do Color and size Span for second string.
	 */
	public static void doColorSizeSpanForSecondString(String firstString, String lastString, TextView txtSpan)
	{
		// A null lastString is replaced by "", so the styled range then covers only the separating
		// space.
		String totalString = firstString + " " + (lastString != null ? lastString : "");
		Spannable spanText = new SpannableString(totalString);
		// The spans run from the end of firstString to the end: "Hi" and "Bob" give "Hi Bob", with
		// characters 2 to 6 coloured and bold. RelativeSizeSpan(1f) keeps the size unchanged.
		spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(txtSpan.getContext(),R.color.selector_primary_text)),
				String.valueOf(firstString).length(), totalString.length(),
				0);
		spanText.setSpan(new RelativeSizeSpan(1f), String.valueOf(firstString).length(), totalString.length(), 0);
		spanText.setSpan(new StyleSpan(Typeface.BOLD), String.valueOf(firstString).length(), totalString.length(), 0);

		txtSpan.setText(spanText);
	}

	/**
	 * To get the converted date from one format to another date format.
	 */
	public static String convertOneFormatToAnotherString(String oldDateFormat,String newDateFormat,String date){

		// Parses with the old pattern and formats with the new one, both in the default locale.
		// "2020-01-05" converted from "yyyy-MM-dd" to "MM/dd/yyyy" gives "01/05/2020". Any parse
		// failure, including a null date, is caught and returns "".
		SimpleDateFormat formatter = new SimpleDateFormat(oldDateFormat, Locale.getDefault());
		DateFormat targetFormat = new SimpleDateFormat(newDateFormat, Locale.getDefault());
		String s = "";

		try
		{
			Date dateFormatted = formatter.parse(date);
			s= targetFormat.format(dateFormatted).equalsIgnoreCase(DEFAULT_SERVER_DATE)?"":targetFormat.format(dateFormatted);
		}
		catch(Exception e)
		{
			return s;
		}

		return s;
	}

	/**
	 * To get Current Date in requested format.
	 */
	public static String getCurrentDate(String dateFormat){
		Calendar c = Calendar.getInstance();
		// Formats the current time in the default locale and time zone.
		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		return df.format(c.getTime());
	}
	
	/**
	 * To convert dp to px.
	 */
	public static int dpToPx(final int dp, final Context context){
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Rounds to the nearest pixel: 15 dp at density 1.5 is 22.5 and becomes 23, and at density
		// 2.0 it is 30.
		int px = Math.round(dp * displayMetrics.density);
		return px;
	}



	public static void showDisplayType(Activity activity){
	    DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    String mesg = null;
	    int density = metrics.densityDpi;
	    // Compares exact density buckets only, so xhdpi and higher fall through to the last
	    // message. The message is shown as a long toast and logged under the "Utils" tag.
	    if (density == DisplayMetrics.DENSITY_HIGH)
	    {
	      mesg = "DENSITY_HIGH... Density is " + String.valueOf(density);
	    }
	    else if (density == DisplayMetrics.DENSITY_MEDIUM)
	    {
	      mesg = "DENSITY_MEDIUM... Density is " + String.valueOf(density);
	    }
	    else if (density == DisplayMetrics.DENSITY_LOW)
	    {
	      mesg = "DENSITY_LOW... Density is " + String.valueOf(density);
	    }  else {
	      mesg = "Density is neither HIGH, MEDIUM OR LOW.  Density is " + String.valueOf(density);
	    }
	    Toast.makeText(activity, mesg, Toast.LENGTH_LONG).show();
		LogUtils.LOGD("Utils", mesg);
	}

}
