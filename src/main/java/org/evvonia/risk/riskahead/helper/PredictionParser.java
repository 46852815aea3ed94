/*
 * Turns a JSON response holding a "predictions" array into a list of maps, one per entry, each
 * with description, _id (from the id key) and reference. parsePredictions gets the array,
 * parsePredictionList walks it and parsePrediction converts one entry. JSON errors are logged to
 * Crashlytics instead of thrown.
 */
package org.evvonia.risk.riskahead.helper;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictionParser {

    private static final String logTag = PredictionParser.class.getSimpleName();

    private HashMap<String, String> parsePrediction(JSONObject prediction){
        HashMap<String, String> data = new HashMap<String, String>();
        try {
            // All three reads come before any put, so an entry missing any one key gives an empty
            // map, which is still added to the list.
            String description = prediction.getString("description");
            String id = prediction.getString("id");
            String reference = prediction.getString("reference");
            data.put("description", description);
            data.put("_id",id);
            data.put("reference", reference);
        } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, logTag, "JSONException caught");
            Crashlytics.logException(e);
        }
        return data;
    }

    public List<HashMap<String, String>> parsePredictions(JSONObject places) {
        JSONArray predictions = null;
        try {
            // A missing or non-array "predictions" value leaves this null, and parsePredictionList
            // then returns an empty list.
            predictions = places.getJSONArray("predictions");
        } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, logTag, "JSONException caught");
            Crashlytics.logException(e);
        }

        return this.parsePredictionList(predictions);
    }

    private List<HashMap<String, String>> parsePredictionList(JSONArray array) {
        List<HashMap<String, String>> predictionsList = new ArrayList<>();
        if (array == null) {
            return predictionsList;
        }
        int count = array.length();

        for(int i=0; i<count;i++){
            try {
                // An entry whose read throws JSONException is logged and skipped, so the list can
                // be shorter than the array.
                predictionsList.add(this.parsePrediction((JSONObject) array.get(i)));
            } catch (JSONException e) {
                Crashlytics.log(Log.ERROR, logTag, "JSONException caught");
                Crashlytics.logException(e);
            }
        }
        return predictionsList;
    }

}
