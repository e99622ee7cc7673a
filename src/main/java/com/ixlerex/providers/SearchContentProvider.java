/*
 * Supplies search suggestions to the platform search UI. Queries shorter than three characters,
 * including the empty query, are answered from recent queries stored by the base suggestions
 * provider, and longer ones are sent to a place autocomplete loader. Both paths build a
 * MatrixCursor with id, icon, display text and query columns. Either path may put a "Current
 * Location" row first when location permission is granted, the GPS provider is on and a preference
 * flag is set.
 */
package com.ixlerex.providers;

import android.app.SearchManager;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ixlerex.R;
import com.ixlerex.RegisApplication;
import com.ixlerex.task.GooglePlaceAutoCompleteLoader;
import com.ixlerex.util.LocationUtils;
import com.ixlerex.util.RegisPreferences;

import java.util.List;

public class SearchContentProvider extends SearchRecentSuggestionsProvider {
	/**
	 * Read from application resources when the instance is created, before the constructor body
	 * registers URIs with it.
	 */
	private final String AUTHORITY = RegisApplication.getInstance().getString(R.string.search_authority);
	/**
	 * Records queries only, and is passed to setupSuggestions together with the authority.
	 */
	public final static int MODE = DATABASE_MODE_QUERIES;
	private static final String UNKNOWN_URI_EXCEPTION = "Unknown URI ";
	private static final String CURRENT_LOCATION = "Current Location";
	private static final int MINIMUM_CHAR_COUNT = 3;


	private static final int EMPTY_SEARCH_SUGGESTIONS = 1;
	private static final int SEARCH_SUGGESTIONS = 2;

	private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public SearchContentProvider() {
		super();
		// The bare suggest path matches an empty query, and the path with one extra segment
		// matches typed text.
		mUriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, EMPTY_SEARCH_SUGGESTIONS);
		mUriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGESTIONS);
		// Registers the authority and mode with the base class, which backs the super.query call
		// used for history.
		setupSuggestions(AUTHORITY, MODE);
	}

	@Override
	public String getType(Uri uri) {
		switch (mUriMatcher.match(uri)) {
			case EMPTY_SEARCH_SUGGESTIONS:
			case SEARCH_SUGGESTIONS:
				return "text/plain";

			default:
				throw new IllegalArgumentException(UNKNOWN_URI_EXCEPTION + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor suggestionCursor = null;
		String searchQueryToServer;

		switch (mUriMatcher.match(uri)) {
			case EMPTY_SEARCH_SUGGESTIONS:
				// An empty query becomes "%", which is one character long, so it always takes the
				// local history path.
				searchQueryToServer = "%";
				break;
			case SEARCH_SUGGESTIONS:
				// The typed text is the last path segment, lowercased before the length check.
				searchQueryToServer = uri.getLastPathSegment().toLowerCase();
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (searchQueryToServer != null) {
			// Example: "ny" (2 characters) reads local history, while "new" (3 characters) goes to
			// the autocomplete loader.
			if (searchQueryToServer.length() < MINIMUM_CHAR_COUNT) {
				suggestionCursor = getSuggestionsFromLocalHistory(searchQueryToServer, projection, selection, sortOrder);
			} else {
				suggestionCursor = getSuggestionsFromUri(searchQueryToServer);
			}
		}

		return suggestionCursor;
	}


	private Cursor getSuggestionsFromLocalHistory(String searchQuery, String[] projection, String selection, String sortOrder) {

		// Rebuilds the bare suggest URI so the base provider answers from its stored queries, with
		// the typed text passed as the selection argument.
		Uri.Builder builder = Uri.parse("content://" + AUTHORITY + "/").buildUpon();
		builder.path(SearchManager.SUGGEST_URI_PATH_QUERY);
		Uri uri = builder.build();

		Cursor localCursor = null;
		MatrixCursor recentSearchCursor = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY});
		try {
			localCursor = super.query(uri, projection, selection, new String[]{searchQuery}, sortOrder);
			// A null cursor gives an empty result rather than null.
			if (localCursor == null) {
				return recentSearchCursor;
			}
			int recentSearchName = localCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
			int id = 0;
			// On an empty history moveToFirst fails and isAfterLast is then true, so the loop
			// below adds nothing.
			localCursor.moveToFirst();

			LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
			if (LocationUtils.getLocationPermissionGranted(getContext()) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && RegisPreferences.getIsLocatorFragment()) {
				// The location row takes id 0, so history rows are then numbered from 1.
				recentSearchCursor.addRow(new Object[]{
						id++,
						R.drawable.location_icon,                 // icon
						CURRENT_LOCATION,                         // Suggested text to display
						CURRENT_LOCATION});
			}

			while (!localCursor.isAfterLast()) {
				String returnText = localCursor.getString(recentSearchName);

				recentSearchCursor.addRow(new Object[]{
						id++,
						android.R.drawable.ic_menu_recent_history,  // icon
						returnText,                                 // Suggested text to display
						returnText});                               // Query for the search
				localCursor.moveToNext();
			}
		} finally {
			if (localCursor != null) {
				// Closed in finally because its rows have been copied into the MatrixCursor, which
				// stays usable after this close.
				localCursor.close();
			}
		}

		return recentSearchCursor;
	}

	private Cursor getSuggestionsFromUri(String searchQuery) {

		MatrixCursor matrixCursor = null;
		if (searchQuery != null && searchQuery.length() >= MINIMUM_CHAR_COUNT) {
			List<String> searchResultList;
			try {
				GooglePlaceAutoCompleteLoader googleAutoCompleteLoader = new GooglePlaceAutoCompleteLoader(getContext());
				searchResultList = googleAutoCompleteLoader.loadSuggestions(searchQuery);

				// A null list, or any exception from the loader, makes query return null instead
				// of an empty cursor.
				if (searchResultList == null) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			matrixCursor = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY});
			int id = 0;

			LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
			if (LocationUtils.getLocationPermissionGranted(getContext()) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && RegisPreferences.getIsLocatorFragment()) {

				matrixCursor.addRow(new Object[]{
						id++,
						R.drawable.location_icon,
						CURRENT_LOCATION, // Suggested text to display
						CURRENT_LOCATION});

			}

			for (String str : searchResultList) {

				matrixCursor.addRow(new Object[]{
						id++,
						R.drawable.icon_search_suggestion,  // icon
						str,                                // Suggested text to display
						str});                              // Query for the search

			}

		}
		return matrixCursor;
	}

}
