/*
 * Each query matches the URI to one of three modes, takes the query text, and fills an in-memory
 * MatrixCursor from JSON fetched over HttpURLConnection. Suggestions come straight from the
 * autocomplete answer. SEARCH then fetches details for every prediction, and DETAILS fetches one
 * reference. A network or JSON failure is logged to Crashlytics and does not propagate, so callers
 * get whatever rows were added before it. Writes are refused.
 */
package org.evvonia.risk.riskahead.helper;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the map's place search from the places web service. Suggestions of the toolbar SearchView
 * (see xml/searchable.xml) carry the place reference as their intent extra data. SEARCH_URI gives
 * one row (title, latitude, longitude) for each place matching the query text, DETAILS_URI the row
 * of one place reference. The query is the first selection argument. The requests go through
 * AppController's rewrite of the server base URL.
 */
public class PlaceProvider extends ContentProvider {

    private static final String TAG = PlaceProvider.class.getSimpleName();
    public static final String AUTHORITY = "org.evvonia.risk.riskahead.helper.PlaceProvider";
    public static final Uri SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/search");
    public static final Uri DETAILS_URI = Uri.parse("content://" + AUTHORITY + "/details");

    private static final String PLACES_URL = "https://www.places.example/place/";
    private static final String[] PLACE_COLUMNS = {"title", "latitude", "longitude"};
    private static final String[] SUGGESTION_COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA};

    private static final int SUGGESTIONS = 1;
    private static final int SEARCH = 2;
    private static final int DETAILS = 3;
    /**
     * Unregistered paths match NO_MATCH, which makes query throw.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The bare suggestion path and the path with a trailing query segment both map to
        // SUGGESTIONS.
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SUGGESTIONS);
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SUGGESTIONS);
        uriMatcher.addURI(AUTHORITY, "search", SEARCH);
        uriMatcher.addURI(AUTHORITY, "details", DETAILS);
    }

    @Override
    public boolean onCreate() {
        // Nothing to prepare here, because the matcher is filled in a static block.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        // Selection arguments win. Without them the last path segment is used, so a suggestion URI
        // ending in /ann queries "ann".
        String query = (selectionArgs != null && selectionArgs.length > 0) ? selectionArgs[0] : uri.getLastPathSegment();
        // Suggestion cursors need the SearchManager columns. The other two modes share the title,
        // latitude and longitude columns.
        MatrixCursor cursor = new MatrixCursor(match == SUGGESTIONS ? SUGGESTION_COLUMNS : PLACE_COLUMNS);

        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Blank text returns an empty cursor with the right columns and makes no request.
        if (query == null || query.trim().isEmpty()) {
            return cursor;
        }

        try {
            if (match == DETAILS) {
                addPlaceRow(cursor, query);
            } else {
                // The text is URL-encoded, so "new york" is sent as "new+york". For SEARCH, n
                // predictions cost 1 + n requests.
                List<HashMap<String, String>> predictions = new PredictionParser().parsePredictions(fetch("autocomplete/json?input=" + URLEncoder.encode(query, "UTF-8")));
                for (HashMap<String, String> prediction : predictions) {
                    if (match == SUGGESTIONS) {
                        // A key missing from a prediction map puts null into that column.
                        cursor.addRow(new Object[]{prediction.get("_id"), prediction.get("description"), prediction.get("reference")});
                    } else {
                        addPlaceRow(cursor, prediction.get("reference"));
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Crashlytics.log(Log.ERROR, TAG, "Could not get places: " + e.getMessage());
            Crashlytics.logException(e);
        }
        return cursor;
    }

    /**
     * Adds the row of one place reference; an unknown reference adds nothing.
     */
    private void addPlaceRow(MatrixCursor cursor, String reference) throws IOException, JSONException {
        JSONObject details = fetch("details/json?reference=" + URLEncoder.encode(reference, "UTF-8"));
        // An answer without a result object adds no row. A result lacking geometry or location
        // throws JSONException up to query instead.
        if (details.has("result")) {
            JSONObject place = details.getJSONObject("result");
            JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
            // Coordinates are stored as strings, for example 48.2 as "48.2", matching the String
            // columns readers expect.
            cursor.addRow(new Object[]{place.getString("name"), Double.toString(location.getDouble("lat")), Double.toString(location.getDouble("lng"))});
        }
    }

    private JSONObject fetch(String path) throws IOException, JSONException {
        // AppController.rewriteUrl swaps only scheme and authority when the server property is
        // set, so the path and query string built here stay intact.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppController.rewriteUrl(PLACES_URL + path)).openConnection();
        // getInputStream throws IOException on an HTTP error status. The resource block closes the
        // scanner and stream on every path.
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body one token. An empty body becomes "", which
            // JSONObject rejects with JSONException.
            return new JSONObject(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
        } finally {
            // The connection is released even when reading or parsing fails.
            connection.disconnect();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Only suggestion URIs report a MIME type; SEARCH and DETAILS return null.
        return uriMatcher.match(uri) == SUGGESTIONS ? SearchManager.SUGGEST_MIME_TYPE : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Places are read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Places are read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Places are read only");
    }
}
