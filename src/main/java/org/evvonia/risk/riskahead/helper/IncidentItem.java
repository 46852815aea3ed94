/*
 * Holds one incident report as a map cluster item. The JSON constructor fills the fields through
 * parse, and the setters let other code fill or change them. Category, subcategory, time, suspect,
 * weapon, victim and detail ids are 1-based indexes into Android string-array resources, and the
 * get…Text methods turn them into display strings; in several lists the last entry stands for free
 * text held in the matching etc field. getIconResource and getMarkerColor pick marker visuals from
 * categoryId, victimId and the incident time, and getRating maps the vote score to a half-step
 * value from 0 to 5.
 */
package org.evvonia.risk.riskahead.helper;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.evvonia.risk.riskahead.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ClusterItem so a cluster manager can place the item through getPosition. getTitle and
 * getSnippet return fixed strings, so the marker title and snippet come from
 * IncidentMarkerRenderer, which uses the category and subcategory texts.
 */
public class IncidentItem implements ClusterItem {

    /**
     * Every field starts at 0 or "", so a key missing from the JSON, or a setter never called,
     * leaves that default. The text getters treat 0 as unset because each lookup needs an id above
     * 0.
     */
    private int id = 0;
    /**
     * Stays null until parse or setPosition assigns it, and parse leaves it null when reading "id"
     * throws, because that read runs first.
     */
    private LatLng position;
    private String description = "";
    private int categoryId = 0;
    private String username = "";
    private int userId = 0;
    private String createdAt = "";
    private String updatedAt = "";
    /**
     * Upvotes minus downvotes; it can be negative, and getRating turns it into a half-step value.
     */
    private int score = 0;
    private int subcategoryId = 0;
    private String etcIncident = "";
    private int timeId = 0;
    private int subtimeId = 0;
    /**
     * The time and date halves of happened_from_datetime and happened_to_datetime, split apart by
     * parse. getTimeText and getIconResource put them back together or shorten them.
     */
    private String timeFrom = "";
    private String dateFrom = "";
    private String timeTo = "";
    private String dateTo = "";
    private int suspectId = 0;
    private int subsuspectId = 0;
    private String etcSuspect = "";
    private int weaponId = 0;
    private int subweaponId = 0;
    private String etcWeapon = "";
    private int suspectCount = 0;
    private String etcSuspectCount = "";
    private int victimId = 0;
    private int victimOriginId = 0;
    private String etcVictimOrigin = "";
    private int transportationId = 0;
    private String etcTransportation = "";
    private int victimBelongingId = 0;
    private String etcVictimBelonging = "";
    private int suspectCharacteristicsId = 0;
    private String etcSuspectCharacteristics = "";
    private int othersId = 0;
    private String etcOthers = "";

    private static final String logTag = IncidentItem.class.getSimpleName();

    public IncidentItem() {
    }

    /**
     * On a missing or mistyped required key the exception is logged and the constructor still
     * returns, so the caller gets an item filled only up to the failing key.
     */
    public IncidentItem(JSONObject json) {
        this.parse(json, null);
    }

    /**
     * Required keys are read with get* calls, which throw JSONException, while optional keys sit
     * behind has() checks, so only the required ones can stop parsing. Fields are set in order, so
     * a failure keeps the values set earlier and leaves later fields at their defaults. A non-null
     * contextPosition replaces the JSON coordinates. The public constructor passes null, so
     * latitude and longitude are then required.
     */
    private void parse(JSONObject incident, LatLng contextPosition){
        try {
            this.id = incident.getInt("id");
            if(contextPosition != null){
                this.position = contextPosition;
            }else{
                this.position = new LatLng(incident.getDouble("latitude"), incident.getDouble("longitude"));
            }
            // Optional key: when it is absent the default "" remains.
            if(incident.has("created_at")){
                this.createdAt = incident.getString("created_at");
            }
            if(incident.has("updated_at")){
                this.updatedAt = incident.getString("updated_at");
            }
            // The score is set only when both vote counts are present; with just one of them it
            // stays 0. Example: upvoted 7 and downvoted 2 give a score of 5.
            if(incident.has("upvoted") && incident.has("downvoted")){
                this.score = incident.getInt("upvoted") - incident.getInt("downvoted");
            }
            if(incident.has("username")){
                this.username = incident.getString("username");
            }
            if(incident.has("fid_user")){
                this.userId = incident.getInt("fid_user");
            }
            // Category, subcategory, fid_time and fid_subtime are required. A missing key throws,
            // and every field below keeps its default.
            this.categoryId = incident.getInt("fid_incident");
            this.subcategoryId = incident.getInt("fid_subincident");
            if(incident.has("etc_incident")){
                this.etcIncident = incident.getString("etc_incident");
            }
            this.timeId = incident.getInt("fid_time");
            this.subtimeId = incident.getInt("fid_subtime");
            // Expects a date and a time separated by one space: element 0 becomes the date and
            // element 1 the time. A value such as "yyyy-MM-dd HH:mm:ss" gives dateFrom
            // "yyyy-MM-dd" and timeFrom "HH:mm:ss".
            this.timeFrom = incident.getString("happened_from_datetime").split(" ")[1];
            this.dateFrom = incident.getString("happened_from_datetime").split(" ")[0];
            this.timeTo = incident.getString("happened_to_datetime").split(" ")[1];
            this.dateTo = incident.getString("happened_to_datetime").split(" ")[0];
            if(incident.has("fid_suspect")){
                this.suspectId = incident.getInt("fid_suspect");
            }
            if(incident.has("fid_subsuspect")){
                this.subsuspectId = incident.getInt("fid_subsuspect");
            }
            if(incident.has("etc_suspect")){
                this.etcSuspect = incident.getString("etc_suspect");
            }
            if(incident.has("fid_weapon")){
                this.weaponId = incident.getInt("fid_weapon");
            }
            if(incident.has("fid_subweapon")){
                this.subweaponId = incident.getInt("fid_subweapon");
            }
            if(incident.has("etc_weapon")){
                this.etcWeapon = incident.getString("etc_weapon");
            }
            if(incident.has("fid_suspectcount")){
                this.suspectCount = incident.getInt("fid_suspectcount");
            }
            if(incident.has("etc_suspectcount")){
                this.etcSuspectCount = incident.getString("etc_suspectcount");
            }
            if(incident.has("fid_victim")){
                this.victimId = incident.getInt("fid_victim");
            }
            if(incident.has("fid_victimorigin")){
                this.victimOriginId = incident.getInt("fid_victimorigin");
            }
            if(incident.has("etc_victimorigin")){
                this.etcVictimOrigin = incident.getString("etc_victimorigin");
            }
            if(incident.has("fid_suspecttransportation")){
                this.transportationId = incident.getInt("fid_suspecttransportation");
            }
            if(incident.has("etc_suspecttransportation")){
                this.etcTransportation = incident.getString("etc_suspecttransportation");
            }
            if(incident.has("fid_victimbelonging")){
                this.victimBelongingId = incident.getInt("fid_victimbelonging");
            }
            if(incident.has("etc_victimbelonging")){
                this.etcVictimBelonging = incident.getString("etc_victimbelonging");
            }
            if(incident.has("fid_suspectcharacteristics")){
                this.suspectCharacteristicsId = incident.getInt("fid_suspectcharacteristics");
            }
            if(incident.has("etc_suspectcharacteristics")){
                this.etcSuspectCharacteristics = incident.getString("etc_suspectcharacteristics");
            }
            if(incident.has("fid_others")){
                this.othersId = incident.getInt("fid_others");
            }
            if(incident.has("etc_others")){
                this.etcOthers = incident.getString("etc_others");
            }
        } catch (JSONException e) {
            // Failures go to Crashlytics only; no exception reaches the caller.
            Crashlytics.log(Log.ERROR, logTag, "Exception caught");
            Crashlytics.logException(e);
        }
    }

    @Override
    public String getTitle() {
        return "Title";
    }

    @Override
    public String getSnippet() {
        return "Snippet";
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    /**
     * Maps categoryId 1 to 6 to a fixed hex color and any other id to "FFFFFF". The strings carry
     * no "#", so one is added before Color.parseColor, which needs it.
     */
    public int getMarkerColor() {
        String color = "FFFFFF";
        switch (categoryId) {
            case 1:
                color = "3ac1e2";
                break;
            case 2:
                color = "3ed78d";
                break;
            case 3:
                color = "ed8d53";
                break;
            case 4:
                color = "ff3433";
                break;
            case 5:
                color = "3f7efd";
                break;
            case 6:
                color = "929292";
                break;
        }
        return Color.parseColor("#"+color);
    }

    /**
     * Builds the marker image from the drawable chosen by getIconResource; IncidentMarkerRenderer
     * sets this as the marker icon.
     */
    public BitmapDescriptor getMarkerIcon() {
        return BitmapDescriptorFactory.fromResource(getIconResource());
    }

    public String getUsername() {
        return username;
    }

    // Ongoing incidents or those within the last hour get the "_f" icon variant
    public int getIconResource() {

        // The cutoff is one hour before now, in epoch milliseconds. The product 1000 * 60 * 60 =
        // 3,600,000 fits in an int before the long subtraction.
        final long lasthour = System.currentTimeMillis() - 1000 * 60 * 60;
        Date timedate = null;

        // dateFrom and timeFrom default to "" rather than null, so unset values also take the
        // first branch. Parsing " " throws, the exception is logged and timedate stays null. The
        // dateFrom-only branch runs only when timeFrom has been set to null. SimpleDateFormat
        // reads the text in the device's default time zone.
        try {
            if (dateFrom != null && timeFrom != null) {
                timedate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateFrom + " " + timeFrom);
            } else if (dateFrom != null) {
                timedate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateFrom);
            }
        } catch (ParseException e) {
            Crashlytics.log(Log.ERROR, logTag, "Exception caught");
            Crashlytics.logException(e);
        }

        // Categories outside 1 to 6 keep this general icon.
        int iconRes = R.drawable.icon_general;

        // Every category follows one rule: timeId 2, or a start later than the cutoff, picks the
        // "_f" variant, and victimId 1 picks the "_w" variant, so each category has four icons.
        // Example: categoryId 3, timeId 1, a start two hours ago and victimId 1 give
        // icon_middle_violance_w.
        switch (categoryId) {
            case 1:
                // && binds tighter than ||, so this reads as timeId == 2 || (timedate != null &&
                // timedate after the cutoff). When timedate is null, only timeId can select the
                // "_f" icon.
                if (timeId == 2 || timedate != null && timedate.after(new Date(lasthour))) {
                    if (victimId == 1) iconRes = R.drawable.icon_general_w_f;
                    else iconRes = R.drawable.icon_general_f;
                } else {
                    if (victimId == 1) iconRes = R.drawable.icon_general_w;
                    else iconRes = R.drawable.icon_general;
                }
                break;
            case 2:
                if (timeId == 2 || timedate != null && timedate.after(new Date(lasthour))) {
                    if (victimId == 1) iconRes = R.drawable.icon_verbal_w_f;
                    else iconRes = R.drawable.icon_verbal_f;
                } else {
                    if (victimId == 1) iconRes = R.drawable.icon_verbal_w;
                    else iconRes = R.drawable.icon_verbal;
                }
                break;
            case 3:
                if (timeId == 2 || timedate != null && timedate.after(new Date(lasthour))) {
                    if (victimId == 1) iconRes = R.drawable.icon_middle_violance_w_f;
                    else iconRes = R.drawable.icon_middle_violance_f;
                } else {
                    if (victimId == 1) iconRes = R.drawable.icon_middle_violance_w;
                    else iconRes = R.drawable.icon_middle_violance;
                }
                break;
            case 4:
                if (timeId == 2 || timedate != null && timedate.after(new Date(lasthour))) {
                    if (victimId == 1) iconRes = R.drawable.icon_high_violance_w_f;
                    else iconRes = R.drawable.icon_high_violance_f;
                } else {
                    if (victimId == 1) iconRes = R.drawable.icon_high_violance_w;
                    else iconRes = R.drawable.icon_high_violance;
                }
                break;
            case 5:
                if (timeId == 2 || timedate != null && timedate.after(new Date(lasthour))) {
                    if (victimId == 1) iconRes = R.drawable.icon_nature_w_f;
                    else iconRes = R.drawable.icon_nature_f;
                } else {
                    if (victimId == 1) iconRes = R.drawable.icon_nature_w;
                    else iconRes = R.drawable.icon_nature;
                }
                break;
            case 6:
                if (timeId == 2 || timedate != null && timedate.after(new Date(lasthour))) {
                    if (victimId == 1) iconRes = R.drawable.icon_infra_v2_w_f;
                    else iconRes = R.drawable.icon_infra_v2_f;
                } else {
                    if (victimId == 1) iconRes = R.drawable.icon_infra_v2_w;
                    else iconRes = R.drawable.icon_infra_v2;
                }
                break;
        }

        return iconRes;
    }

    public int getId() {
        return id;
    }

    /**
     * parse never fills description, so it stays "" unless this setter is called.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription(){
        return this.description;
    }

    /**
     * categoryId is 1-based: id 1 reads element 0. An id of 0, a negative id or an id past the
     * array length gives "".
     */
    public String getCategoryText(Context context) {
        String cText = "";

        final String[] catArray = context.getResources().getStringArray(R.array.cat_situation_main);

        if (categoryId > 0 && categoryId <= catArray.length) {
            cText = catArray[categoryId - 1];
        }

        return cText;
    }

    /**
     * Only categories 1 to 4 have a subcategory array. Categories 5 and 6, and any other id, give
     * "" even when subcategoryId is set.
     */
    public String getSubcategoryText(Context context) {
        String subCatText = "";

        String [] subCatArray = null;

        switch (categoryId) {
            case 1:
                subCatArray = context.getResources().getStringArray(R.array.cat_situation_sub_threat);
                break;
            case 2:
                subCatArray = context.getResources().getStringArray(R.array.cat_situation_sub_physical);
                break;
            case 3:
                subCatArray = context.getResources().getStringArray(R.array.cat_situation_sub_lifethreat);
                break;
            case 4:
                subCatArray = context.getResources().getStringArray(R.array.cat_situation_sub_disaster);
                break;
        }

        // The subcategory id is 1-based and checked against the length of the chosen array, so an
        // id out of range gives "" without reading etcIncident.
        if (subCatArray != null && subcategoryId > 0 && subcategoryId <= subCatArray.length) {
            subCatText = subCatArray[subcategoryId - 1];

            // The last subcategory entry stands for free text, so a non-blank etcIncident replaces
            // its label. For any other entry, a non-blank etcIncident is added in parentheses; for
            // example, subcategoryId 2 with etcIncident "x" gives label 2 followed by " (x)".
            // etcIncident must not be null here, because trim() is called on it.
            if (subcategoryId == subCatArray.length && etcIncident.trim().length() > 0) {
                subCatText = etcIncident;
            } else if (etcIncident.trim().length() > 0) {
                subCatText += " (" + etcIncident + ")";
            }
        }

        return subCatText;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public String getTimeTo() {
        return timeTo;
    }

    /**
     * Picks the display text by timeId. Ids 1 and 3 share the same logic, 2 looks up the
     * periodical sub list by subtimeId, 4 shows a range, and any other value uses the creation
     * time. Both string arrays are loaded on every call, even when the chosen case does not use
     * them.
     */
    public String getTimeText(Context context) {
        String timeText = "";
        final String[] mainTimes = context.getResources().getStringArray(R.array.cat_time_main);
        final String[] subTimes = context.getResources().getStringArray(R.array.cat_time_sub_periodical);

        switch (timeId) {
            case 1:
                // Shows the date and HH:mm when dateFrom is a real date and timeFrom has at least
                // 5 characters; for example, timeFrom "14:30:00" becomes "14:30". When dateFrom is
                // "0000-00-00", it shows the first 16 characters of createdAt instead. Otherwise
                // it shows the main label at index timeId − 1, which is element 0 for case 1 and
                // element 2 for case 3.
                if (dateFrom != null && !dateFrom.equals("0000-00-00") && timeFrom != null && timeFrom.length() > 4) {
                    timeText = dateFrom + " " + timeFrom.substring(0, 5);
                } else if (dateFrom != null && dateFrom.equals("0000-00-00") && createdAt.length() > 15) {
                    timeText = createdAt.substring(0, 16);
                } else if (timeId > 0 && timeId <= mainTimes.length) {
                    timeText = mainTimes[timeId - 1];
                }
                break;
            case 2:
                // subtimeId is 1-based within the periodical list; if it is out of range the text
                // stays "".
                if (subtimeId > 0 && subtimeId <= subTimes.length) {
                    timeText = subTimes[subtimeId - 1];
                }
                break;
            case 3:
                if (dateFrom != null && !dateFrom.equals("0000-00-00") && timeFrom != null && timeFrom.length() > 4) {
                    timeText = dateFrom + " " + timeFrom.substring(0, 5);
                } else if (dateFrom != null && dateFrom.equals("0000-00-00") && createdAt.length() > 15) {
                    timeText = createdAt.substring(0, 16);
                } else if (timeId > 0 && timeId <= mainTimes.length) {
                    timeText = mainTimes[timeId - 1];
                }
                break;
            case 4:
                // Shows a range. Both times are included when both are set and neither is midnight
                // ("00:00", or "00:00:00" as the server sends it); otherwise only the two dates are
                // joined by " -> ".
                if (timeFrom != null && timeFrom.length() > 4 && !timeFrom.startsWith("00:00") && timeTo != null && timeTo.length() > 4 && !timeTo.startsWith("00:00")) {
                    // dateFrom and dateTo are used as they are, so an unset date shows as an empty
                    // string beside the arrow.
                    timeText = dateFrom + " " + timeFrom.substring(0, 5) + " -> " + dateTo + " " + timeTo.substring(0, 5);
                } else {
                    timeText = dateFrom + " -> " + dateTo;
                }
                break;
            default:
                // createdAt is expected as a date, a space and a time. Its first 16 characters
                // keep the date with hours and minutes, so "yyyy-MM-dd HH:mm:ss" becomes
                // "yyyy-MM-dd HH:mm". Shorter values leave the text empty.
                if (createdAt != null && createdAt.length() > 15) {
                    timeText = createdAt.substring(0, 16);
                }
                break;
        }

        return timeText;
    }

    public int getSuspectId() {
        return suspectId;
    }

    public void setSuspectId(int suspectId) {
        this.suspectId = suspectId;
    }

    /**
     * When suspectId equals the array length, the last entry stands for free text and etcSuspect
     * is returned alone. Ids 4, 5 and 6 add the location sub-label for subsuspectId in
     * parentheses, if that id is in range. Other ids show just their own label.
     */
    public String getSuspectMainText(Context context) {
        String text = "";

        final String[] texts = context.getResources().getStringArray(R.array.cat_suspect_main);

        if (suspectId > 0 && suspectId <= texts.length) {
            if (texts.length == suspectId) {
                text = getEtcSuspect();
            } else {
                text = texts[suspectId - 1];

                if (suspectId == 4 || suspectId == 5 || suspectId == 6) {
                    final String[] subTexts = context.getResources().getStringArray(R.array.cat_suspect_sub_location);
                    if (subsuspectId > 0 && subsuspectId <= subTexts.length) {
                        text += " (" + subTexts[subsuspectId - 1] + ")";
                    }
                }
            }
        }

        return text;
    }

    public int getSubsuspectId() {
        return subsuspectId;
    }

    public void setSubsuspectId(int subsuspectId) {
        this.subsuspectId = subsuspectId;
    }

    public int getWeaponId() {
        return weaponId;
    }

    public void setWeaponId(int weaponId) {
        this.weaponId = weaponId;
    }

    public int getSubweaponId() {
        return subweaponId;
    }

    /**
     * The last entry returns etcWeapon alone. For ids 1 to 4, a non-blank etcWeapon is added
     * inside " ( … )", while ids from 5 up to the one before the last never show it. Example:
     * weaponId 2 with etcWeapon "x" gives label 2 followed by " ( x )". etcWeapon must not be
     * null, because trim() is called on it.
     */
    public String getWeaponText(Context context) {
        String text = "";

        final String[] texts = context.getResources().getStringArray(R.array.cat_suspect_weapons);

        if (weaponId > 0 && weaponId <= texts.length) {
            if (texts.length == weaponId) {
                text = etcWeapon;
            } else {
                text = texts[weaponId - 1];

                if (weaponId < 5 && etcWeapon.trim().length() > 0) {
                    text += " ( " + etcWeapon + " )";
                }

            }
        }

        return text;
    }

    public String getEtcWeapon() {
        return etcWeapon;
    }

    public void setEtcWeapon(String etcWeapon) {
        this.etcWeapon = etcWeapon;
    }

    public int getSuspectCount() {
        return suspectCount;
    }

    public void setSuspectCount(int suspectCount) {
        this.suspectCount = suspectCount;
    }

    public String getEtcSuspectCount() {
        return etcSuspectCount;
    }

    public void setEtcSuspectCount(String etcSuspectCount) {
        this.etcSuspectCount = etcSuspectCount;
    }

    /**
     * This lookup pattern is shared by getVictimOriginText, getVehicleText, getVictimAffText and
     * getSuspectCharacteristicsText. An id from 1 to the array length picks element id − 1, except
     * the last id, which returns the matching etc string; any other id gives "". Example: with a
     * 4-entry array, id 4 returns etcSuspectCount and id 2 returns element 1.
     */
    public String getSuspectCountText(Context context) {
        String text = "";

        final String[] texts = context.getResources().getStringArray(R.array.cat_suspect_count);

        if (suspectCount > 0 && suspectCount <= texts.length) {
            if (texts.length == suspectCount) {
                text = etcSuspectCount;
            } else {
                text = texts[suspectCount - 1];
            }
        }

        return text;
    }

    public int getVictimId() {
        return victimId;
    }

    /**
     * A plain 1-based lookup with no free-text entry. victimId 1 is also the value getIconResource
     * checks for the "_w" icons.
     */
    public String getVictimText(Context context) {
        String text = "";

        final String[] texts = context.getResources().getStringArray(R.array.cat_victim);

        if (victimId > 0 && victimId <= texts.length) {
            text = texts[victimId - 1];
        }

        return text;
    }

    /**
     * Maps the score to half steps. A score below 0 gives 0, and each step of 1 adds 0.5, up to 5
     * for scores of 9 or more. Example: score 3 fails score < 3 and passes score < 4, so it gives
     * 2.0; score 0 gives 0.5.
     */
    public float getRating() {
        if (score < 0) {
            return 0F;
        } else if (score < 1) {
            return .5F;
        } else if (score < 2) {
            return 1F;
        } else if (score < 3) {
            return 1.5F;
        } else if (score < 4) {
            return 2F;
        } else if (score < 5) {
            return 2.5F;
        } else if (score < 6) {
            return 3F;
        } else if (score < 7) {
            return 3.5F;
        } else if (score < 8) {
            return 4F;
        } else if (score < 9) {
            return 4.5F;
        } else {
            return 5F;
        }
    }

    public int getScore() {
        return score;
    }

    /**
     * Same last-entry pattern as getSuspectCountText: the last id returns etcVictimOrigin.
     */
    public String getVictimOriginText(Context context) {
        String text = "";

        final String[] texts = context.getResources().getStringArray(R.array.cat_victim_origin);

        if (victimOriginId > 0 && victimOriginId <= texts.length) {
            if (texts.length == victimOriginId) {
                text = etcVictimOrigin;
            } else {
                text = texts[victimOriginId - 1];
            }
        }

        return text;
    }

    /**
     * Same last-entry pattern: the last id returns etcTransportation.
     */
    public String getVehicleText(Context context) {
        String text = "";

        final String[] texts = context.getResources().getStringArray(R.array.cat_details_vehicle);

        if (transportationId > 0 && transportationId <= texts.length) {
            if (texts.length == transportationId) {
                text = etcTransportation;
            } else {
                text = texts[transportationId - 1];
            }
        }

        return text;
    }

    /**
     * Same last-entry pattern: the last id returns etcVictimBelonging.
     */
    public String getVictimAffText(Context context) {
        String text = "";

        final String[] texts = context.getResources().getStringArray(R.array.cat_details_victimaff);

        if (victimBelongingId > 0 && victimBelongingId <= texts.length) {
            if (texts.length == victimBelongingId) {
                text = etcVictimBelonging;
            } else {
                text = texts[victimBelongingId - 1];
            }
        }

        return text;
    }

    /**
     * Same last-entry pattern: the last id returns etcSuspectCharacteristics.
     */
    public String getSuspectCharacteristicsText(Context context) {
        String text = "";

        final String[] texts = context.getResources().getStringArray(R.array.cat_details_suspect_recon);

        if (suspectCharacteristicsId > 0 && suspectCharacteristicsId <= texts.length) {
            if (texts.length == suspectCharacteristicsId) {
                text = etcSuspectCharacteristics;
            } else {
                text = texts[suspectCharacteristicsId - 1];
            }
        }

        return text;
    }

    public void setCategoryId(int categoryId){
        this.categoryId = categoryId;
    }

    public int getCategoryId(){
        return categoryId;
    }

    /**
     * Replaces the position that the cluster manager reads through getPosition.
     */
    public void setPosition(LatLng newPos){
        this.position = newPos;
    }

    public int getSubcategoryId() {
        return subcategoryId;
    }

    public void setSubcategoryId(int subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public int getTimeId() {
        return timeId;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public void setEtcIncidentText(String txt) {
        this.etcIncident = txt;
    }

    public String getEtcIncidentText() {
        return etcIncident;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    public int getSubtimeId() {
        return subtimeId;
    }

    public void setSubtimeId(int subtimeId) {
        this.subtimeId = subtimeId;
    }

    public void setEtcSuspect(String etcSuspect) {
        this.etcSuspect = etcSuspect;
    }

    public String getEtcSuspect() {
        return etcSuspect;
    }

    public int getTransportationId() {
        return transportationId;
    }

    public void setTransportationId(int transportationId) {
        this.transportationId = transportationId;
    }

    public String getEtcTransportation() {
        return etcTransportation;
    }

    public void setEtcTransportation(String etcTransportation) {
        this.etcTransportation = etcTransportation;
    }

    public int getVictimBelongingId() {
        return victimBelongingId;
    }

    public int getVictimOriginId() {
        return victimOriginId;
    }

    public void setVictimOriginId(int victimOriginId) {
        this.victimOriginId = victimOriginId;
    }

    public void setVictimBelongingId(int victimBelongingId) {
        this.victimBelongingId = victimBelongingId;
    }

    public String getEtcVictimBelonging() {
        return etcVictimBelonging;
    }

    public void setEtcVictimBelonging(String etcVictimBelonging) {
        this.etcVictimBelonging = etcVictimBelonging;
    }

    public void setVictimId(int victimId) {
        this.victimId = victimId;
    }

    public int getSuspectCharacteristicsId() {
        return suspectCharacteristicsId;
    }

    public void setSuspectCharacteristicsId(int suspectCharacteristicsId) {
        this.suspectCharacteristicsId = suspectCharacteristicsId;
    }

    public String getEtcSuspectCharacteristics() {
        return etcSuspectCharacteristics;
    }

    public void setEtcSuspectCharacteristics(String etcSuspectCharacteristics) {
        this.etcSuspectCharacteristics = etcSuspectCharacteristics;
    }

    public int getOthersId() {
        return othersId;
    }

    public String getEtcOthers() {
        return etcOthers;
    }

    public void setEtcOthers(String etcOthers) {
        this.etcOthers = etcOthers;
    }

    public void setEtcVictimOrigin(String etcVictimOrigin) {
        this.etcVictimOrigin = etcVictimOrigin;
    }

    public String getEtcVictimOrigin() {
        return etcVictimOrigin;
    }

    public int getUserId() {
        return userId;
    }
}
