/*
 * Checks that IncidentItem turns one incident JSON object from the server into the values the
 * screens show, and that its category, sub-category and victim texts come from the app's string
 * arrays. The incident helper fixes every field except the category pair, so each case varies only
 * those two ids. Running under Robolectric gives the test the real resources, so the expected
 * texts follow any change to the arrays.
 */
package org.evvonia.risk.riskahead;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import org.evvonia.risk.riskahead.helper.IncidentItem;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An incident as the server sends it, parsed and named from the category arrays.
 */
@RunWith(RobolectricTestRunner.class)
public class IncidentItemTest {

    /**
     * Every field except fid_incident and fid_subincident is fixed, so an assertion that fails
     * points at the category lookup and not at the input.
     */
    private static JSONObject incident(int category, int subcategory) throws Exception {
        return new JSONObject().put("id", 7).put("latitude", 52.5).put("longitude", 13.4)
                .put("created_at", "2026-03-01 12:30:00").put("upvoted", 5).put("downvoted", 2)
                .put("username", "anna").put("fid_user", 3).put("fid_incident", category)
                .put("fid_subincident", subcategory).put("etc_incident", "near the station")
                .put("fid_time", 1).put("fid_subtime", 0)
                .put("happened_from_datetime", "2026-03-01 10:15:00").put("happened_to_datetime", "0000-00-00 00:00:00")
                .put("fid_victim", 1);
    }

    @Test
    public void parsesAnIncidentAndNamesItsCategory() throws Exception {
        // The application context from Robolectric resolves the same string arrays the app ships,
        // so the expected names are read here rather than written out.
        Context context = RuntimeEnvironment.getApplication();
        String[] categories = context.getResources().getStringArray(R.array.cat_situation_main);
        String[] physical = context.getResources().getStringArray(R.array.cat_situation_sub_physical);
        String[] victims = context.getResources().getStringArray(R.array.cat_victim);

        // Category 2 is expected at index 1 of the main array and sub-category 1 at index 0 of the
        // physical array, so both ids are one-based.
        IncidentItem item = new IncidentItem(incident(2, 1));
        assertEquals(7, item.getId());
        assertEquals(new LatLng(52.5, 13.4), item.getPosition());
        assertEquals("anna", item.getUsername());
        assertEquals(3, item.getScore());
        assertEquals(2F, item.getRating(), 0F);
        assertEquals(Color.parseColor("#3ed78d"), item.getMarkerColor());
        assertEquals(categories[1], item.getCategoryText(context));
        // The free text from etc_incident is appended in parentheses after the sub-category name.
        assertEquals(physical[0] + " (near the station)", item.getSubcategoryText(context));
        assertEquals(victims[0], item.getVictimText(context));
        // The time text comes from happened_from_datetime cut to minutes; the all-zero end time
        // adds nothing to it.
        assertEquals("2026-03-01 10:15", item.getTimeText(context));
        assertEquals(R.drawable.icon_verbal_w, item.getIconResource());

        // the last sub-category is the free text; none chosen (0) names nothing
        assertEquals("near the station", new IncidentItem(incident(2, physical.length)).getSubcategoryText(context));
        // A sub-category id of 0 gives an empty string even though the JSON still carries free
        // text.
        assertEquals("", new IncidentItem(incident(2, 0)).getSubcategoryText(context));
    }
}
