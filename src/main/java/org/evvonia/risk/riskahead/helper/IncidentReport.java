/*
 * Holds one incident report that is read from a server JSON object and shown as a clustered map
 * marker. The marker position comes from a LatLng the caller supplies, or else from the JSON
 * latitude and longitude. Parsing first resets every field to a default and then reads the
 * required and optional keys inside one try block. The display helpers turn the numeric category
 * ids into localized text by using them as 1-based indexes into string-array resources, and in
 * several of those arrays the last entry stands for "other" and gives way to a free-text etc
 * field. getIconDrawable and getCategoryColor pick the marker look from the incident category, the
 * time category, the start time and the victim category.
 */
package org.evvonia.risk.riskahead.helper;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.evvonia.risk.riskahead.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ClusterItem so the map clustering library can place the report through getPosition.
 * Each fid* int is used as a 1-based index into a string-array resource, and 0 or any value past
 * the array's end renders as an empty string. Each etc* string holds free text that the display
 * helpers substitute or append.
 */
public class IncidentReport implements ClusterItem {
    private int id;
    private String incidentPositionDescription;
    /**
     * Neither the no-arg constructor nor the defaults block sets this, so it stays null until
     * setPosition is called or parsing reaches the position step.
     */
    private LatLng incidentPosition;
    private int fidFromUser;
    private String fromUsername;
    /**
     * Upvotes minus downvotes, so it can be negative; getScoreStars maps it to a star rating.
     */
    private int votedScore;
    private String createdAt;
    private String updatedAt;
    /**
     * Values 1 to 6 select the icon family, the category color and the sub-category array, and any
     * other value falls back to the general icon, white and an empty sub-category name.
     */
    private int fidIncidentCategory;
    private int fidIncidentSubCategory;
    private String etcIncidentCategory;
    private int fidTimeCategory;
    private int fidTimeSubCategory;
    /**
     * The from/to date and time fields hold the two halves of the server datetime strings, split
     * at the space between them.
     */
    private String fromTime;
    private String fromDate;
    private String toTime;
    private String toDate;
    private int fidSuspectCategory;
    private int fidSuspectSubCategory;
    private String etcSuspectCategory;
    private int fidSuspectWeaponCategory;
    private int fidSuspectWeaponSubCategory;
    private String etcSuspectWeaponCategory;
    private int fidSuspectCountCategory;
    private String etcSuspectCountCategory;
    private int fidVictimCategory;
    private int fidVictimOriginCategory;
    private String etcVictimOriginCategory;
    private int fidSuspectTransportationCategory;
    private String etcSuspectTransportationCategory;
    private int fidVictimBelongingCategory;
    private String etcVictimBelongingCategory;
    private int fidSuspectCharacteristicsCategory;
    private String etcSuspectCharacteristicsCategory;
    private int fidOthersCategory;
    private String etcOthersCategory;


    /**
     * Every field gets a neutral default (0 or "") except incidentPosition, so getPosition returns
     * null for such an instance until setPosition is called.
     */
    public IncidentReport(){
        this.id = 0;
        this.incidentPositionDescription = "";
        this.fidFromUser = 0;
        this.fromUsername = "";
        this.votedScore = 0;
        this.createdAt = "";
        this.updatedAt = "";
        this.fidIncidentCategory = 0;
        this.fidIncidentSubCategory = 0;
        this.etcIncidentCategory = "";
        this.fidTimeCategory = 0;
        this.fidTimeSubCategory = 0;
        this.fromTime = "";
        this.fromDate = "";
        this.toTime = "";
        this.toDate = "";
        this.fidSuspectCategory = 0;
        this.fidSuspectSubCategory = 0;
        this.etcSuspectCategory = "";
        this.fidSuspectWeaponCategory = 0;
        this.fidSuspectWeaponSubCategory = 0;
        this.etcSuspectWeaponCategory = "";
        this.fidSuspectCountCategory = 0;
        this.etcSuspectCountCategory = "";
        this.fidVictimCategory = 0;
        this.fidVictimOriginCategory = 0;
        this.etcVictimOriginCategory = "";
        this.fidSuspectTransportationCategory = 0;
        this.etcSuspectTransportationCategory = "";
        this.fidVictimBelongingCategory = 0;
        this.etcVictimBelongingCategory = "";
        this.fidSuspectCharacteristicsCategory = 0;
        this.etcSuspectCharacteristicsCategory = "";
        this.fidOthersCategory = 0;
        this.etcOthersCategory = "";
    }

    /**
     * Takes the marker position from the JSON "latitude" and "longitude" keys, so both must be
     * present or parsing stops early.
     */
    public IncidentReport(JSONObject mIncident){
        setAllAttributes(mIncident, null);
    }

    /**
     * The given position takes precedence and the JSON latitude/longitude keys are not read, which
     * lets a caller place a report whose JSON lacks coordinates.
     */
    public IncidentReport(JSONObject mIncident, LatLng position){
        setAllAttributes(mIncident, position);
    }

    /**
     * Resets every field first, so any key that is absent or is never reached leaves its field at
     * the default rather than at an older value. All reads share one try block, so the first
     * missing required key (id, fid_incident, fid_subincident, fid_time, fid_subtime, either
     * datetime, or the coordinates when no position is given) throws JSONException and skips every
     * read after it. If "id" itself is missing, the position is also never set and stays null.
     */
    private void setAllAttributes(JSONObject mIncident, LatLng position){
        this.id = 0;
        this.incidentPositionDescription = "";
        this.fidFromUser = 0;
        this.fromUsername = "";
        this.votedScore = 0;
        this.createdAt = "";
        this.updatedAt = "";
        this.fidIncidentCategory = 0;
        this.fidIncidentSubCategory = 0;
        this.etcIncidentCategory = "";
        this.fidTimeCategory = 0;
        this.fidTimeSubCategory = 0;
        this.fromTime = "";
        this.fromDate = "";
        this.toTime = "";
        this.toDate = "";
        this.fidSuspectCategory = 0;
        this.fidSuspectSubCategory = 0;
        this.etcSuspectCategory = "";
        this.fidSuspectWeaponCategory = 0;
        this.fidSuspectWeaponSubCategory = 0;
        this.etcSuspectWeaponCategory = "";
        this.fidSuspectCountCategory = 0;
        this.etcSuspectCountCategory = "";
        this.fidVictimCategory = 0;
        this.fidVictimOriginCategory = 0;
        this.etcVictimOriginCategory = "";
        this.fidSuspectTransportationCategory = 0;
        this.etcSuspectTransportationCategory = "";
        this.fidVictimBelongingCategory = 0;
        this.etcVictimBelongingCategory = "";
        this.fidSuspectCharacteristicsCategory = 0;
        this.etcSuspectCharacteristicsCategory = "";
        this.fidOthersCategory = 0;
        this.etcOthersCategory = "";
        try{
            // id is read before the position, so a report without an id also ends up without a
            // position.
            this.id = mIncident.getInt("id");
            // A non-null argument wins. With a null argument getDouble fails on missing
            // coordinates and ends parsing here.
            if(position!=null){
                this.incidentPosition = position;
            }else {
                this.incidentPosition = new LatLng(mIncident.getDouble("latitude"), mIncident.getDouble("longitude"));
            }
            if(mIncident.has("created_at")) {
                this.createdAt = mIncident.getString("created_at");
            }
            if(mIncident.has("updated_at")) {
                this.updatedAt = mIncident.getString("updated_at");
            }
            // The score is taken only when both counts exist, e.g. upvoted 7 and downvoted 2 give
            // 5. If either key is missing the score stays 0.
            if(mIncident.has("upvoted") && mIncident.has("downvoted")) {
                this.votedScore = mIncident.getInt("upvoted") - mIncident.getInt("downvoted");
            }
            if(mIncident.has("username")) {
                this.fromUsername = mIncident.getString("username");
            }
            if(mIncident.has("fid_user")) {
                this.fidFromUser = mIncident.getInt("fid_user");
            }
            // The incident category and sub-category keys are required: getInt throws when either
            // is missing, unlike the has()-guarded keys around them.
            this.fidIncidentCategory = mIncident.getInt("fid_incident");
            this.fidIncidentSubCategory = mIncident.getInt("fid_subincident");
            if(mIncident.has("etc_incident")) {
                this.etcIncidentCategory = mIncident.getString("etc_incident");
            }
            // The time keys are required as well, and the time category chooses how getTimeString
            // and getIconDrawable treat the dates below.
            this.fidTimeCategory = mIncident.getInt("fid_time");
            this.fidTimeSubCategory = mIncident.getInt("fid_subtime");
            // Each datetime string must contain a space. Index 0 becomes the date and index 1 the
            // time, e.g. "<date> 18:30:00" gives fromTime "18:30:00". Without a space, index 1
            // raises ArrayIndexOutOfBoundsException, which is not a JSONException and so leaves
            // the constructor uncaught.
            this.fromTime = mIncident.getString("happened_from_datetime").split(" ")[1];
            this.fromDate = mIncident.getString("happened_from_datetime").split(" ")[0];
            this.toTime = mIncident.getString("happened_to_datetime").split(" ")[1];
            this.toDate = mIncident.getString("happened_to_datetime").split(" ")[0];

            // details
            if(mIncident.has("fid_suspect")) {
                // From here on every detail key is optional and guarded by has(), so a report
                // without details keeps 0 and "" for them.
                this.fidSuspectCategory = mIncident.getInt("fid_suspect");
            }
            if(mIncident.has("fid_subsuspect")) {
                this.fidSuspectSubCategory = mIncident.getInt("fid_subsuspect");
            }
            if(mIncident.has("etc_suspect")) {
                this.etcSuspectCategory = mIncident.getString("etc_suspect");
            }
            if(mIncident.has("fid_weapon")) {
                this.fidSuspectWeaponCategory = mIncident.getInt("fid_weapon");
            }
            if(mIncident.has("fid_subweapon")) {
                this.fidSuspectWeaponSubCategory = mIncident.getInt("fid_subweapon");
            }
            if(mIncident.has("etc_weapon")) {
                this.etcSuspectWeaponCategory = mIncident.getString("etc_weapon");
            }
            if(mIncident.has("fid_suspectcount")) {
                this.fidSuspectCountCategory = mIncident.getInt("fid_suspectcount");
            }
            if(mIncident.has("etc_suspectcount")){
                this.etcSuspectCountCategory = mIncident.getString("etc_suspectcount");
            }
            if(mIncident.has("fid_victim")) {
                this.fidVictimCategory = mIncident.getInt("fid_victim");
            }
            if(mIncident.has("fid_victimorigin")) {
                this.fidVictimOriginCategory = mIncident.getInt("fid_victimorigin");
            }
            if(mIncident.has("etc_victimorigin")) {
                this.etcVictimOriginCategory = mIncident.getString("etc_victimorigin");
            }
            if(mIncident.has("fid_suspecttransportation")) {
                this.fidSuspectTransportationCategory = mIncident.getInt("fid_suspecttransportation");
            }
            if(mIncident.has("etc_suspecttransportation")) {
                this.etcSuspectTransportationCategory = mIncident.getString("etc_suspecttransportation");
            }
            if(mIncident.has("fid_victimbelonging")) {
                this.fidVictimBelongingCategory = mIncident.getInt("fid_victimbelonging");
            }
            if(mIncident.has("etc_victimbelonging")) {
                this.etcVictimBelongingCategory = mIncident.getString("etc_victimbelonging");
            }
            if(mIncident.has("fid_suspectcharacteristics")) {
                this.fidSuspectCharacteristicsCategory = mIncident.getInt("fid_suspectcharacteristics");
            }
            if(mIncident.has("etc_suspectcharacteristics")) {
                this.etcSuspectCharacteristicsCategory = mIncident.getString("etc_suspectcharacteristics");
            }
            if(mIncident.has("fid_others")) {
                this.fidOthersCategory = mIncident.getInt("fid_others");
            }
            if(mIncident.has("etc_others")) {
                this.etcOthersCategory = mIncident.getString("etc_others");
            }
        } catch (JSONException e){
            // The stack trace is only printed and the constructor returns normally, so callers
            // receive a partly filled object and need to check fields such as the position before
            // using it.
            e.printStackTrace();
        }
    }

    /**
     * Wraps the drawable id chosen by getIconDrawable so the map can use it directly as a marker
     * icon.
     */
    public BitmapDescriptor getIcon() {
        return BitmapDescriptorFactory.fromResource(getIconDrawable());
    }

    /**
     * Chooses one of four drawables per incident category. The "_f" variants are used when the
     * time category is 2 or the start lies less than one hour in the past or in the future. The
     * "_w" variants are used when the victim category is 1. For example, category 3 with victim
     * category 1 and a start 30 minutes ago gives icon_middle_violance_w_f. Any category outside 1
     * to 6 gets icon_general whatever the time.
     */
    public int getIconDrawable(){
        int mIcon;
        Date tmpFromDate = null;
        // 3600000 ms is one hour, so the cutoff moves with the clock and the same report can
        // change icon between calls.
        Date oneHourAgo = new Date(System.currentTimeMillis()-3600000);
        try {
            // The parsed fields default to "" rather than null, so normally the first branch runs.
            // An empty or malformed value throws ParseException, which is caught and leaves
            // tmpFromDate null, so then only time category 2 yields an "_f" icon. The date-only
            // branch is reached only when fromTime was set to null through its setter.
            if(fromDate!=null && fromTime!=null) {
                // The formatter is created per call and parses in the device's default time zone,
                // so the one-hour comparison assumes the server time is in that same zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                tmpFromDate = simpleDateFormat.parse(fromDate + " " + fromTime);
            }else if(fromDate!=null){
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                tmpFromDate = simpleDateFormat.parse(fromDate);
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        switch (fidIncidentCategory){
            case 1:
                // The same test repeats in every case: the periodical time category (2) counts as
                // upcoming regardless of date, and otherwise the start must be after the one-hour
                // cutoff.
                if(fidTimeCategory==2 || (tmpFromDate!=null && tmpFromDate.after(oneHourAgo))){
                    // general upcoming
                    if (fidVictimCategory == 1) {
                        mIcon = R.drawable.icon_general_w_f;
                    } else {
                        mIcon = R.drawable.icon_general_f;
                    }
                }else{
                    // general current incident
                    if (fidVictimCategory == 1) {
                        mIcon = R.drawable.icon_general_w;
                    } else {
                        mIcon = R.drawable.icon_general;
                    }
                }
                break;
            case 2:
                if(fidTimeCategory==2 || (tmpFromDate!=null && tmpFromDate.after(oneHourAgo))){
                    // verbal upcoming
                    if (fidVictimCategory == 1) {
                        mIcon = R.drawable.icon_verbal_w_f;
                    } else {
                        mIcon = R.drawable.icon_verbal_f;
                    }
                }else{
                    // verbal current incident
                    if (fidVictimCategory == 1) {
                        mIcon = R.drawable.icon_verbal_w;
                    } else {
                        mIcon = R.drawable.icon_verbal;
                    }
                }
                break;
            case 3:
                if(fidTimeCategory==2 || (tmpFromDate!=null && tmpFromDate.after(oneHourAgo))){
                    // middle violance upcoming
                    if (fidVictimCategory == 1) {
                        mIcon = R.drawable.icon_middle_violance_w_f;
                    } else {
                        mIcon = R.drawable.icon_middle_violance_f;
                    }
                }else{
                    // middle violance current incident
                    if (fidVictimCategory == 1) {
                        mIcon = R.drawable.icon_middle_violance_w;
                    } else {
                        mIcon = R.drawable.icon_middle_violance;
                    }
                }
                break;
            case 4:
                if(fidTimeCategory==2 || (tmpFromDate!=null && tmpFromDate.after(oneHourAgo))){
                    // high violance upcoming
                    if (fidVictimCategory == 1) {
                        mIcon = R.drawable.icon_high_violance_w_f;
                    } else {
                        mIcon = R.drawable.icon_high_violance_f;
                    }
                }else{
                    // high violance current incident
                    if (fidVictimCategory == 1) {
                        mIcon = R.drawable.icon_high_violance_w;
                    } else {
                        mIcon = R.drawable.icon_high_violance;
                    }
                }
                break;
            case 5:
                if(fidTimeCategory==2 || (tmpFromDate!=null && tmpFromDate.after(oneHourAgo))){
                    // nature upcoming
                    if (fidVictimCategory == 1) {
                        mIcon = R.drawable.icon_nature_w_f;
                    } else {
                        mIcon = R.drawable.icon_nature_f;
                    }
                }else{
                    // nature current incident
                    if (fidVictimCategory == 1) {
                        mIcon = R.drawable.icon_nature_w;
                    } else {
                        mIcon = R.drawable.icon_nature;
                    }
                }
                break;
            case 6:
                if(fidTimeCategory==2 || (tmpFromDate!=null && tmpFromDate.after(oneHourAgo))){
                    // infrastructure upcoming
                    if (fidVictimCategory == 1) {
                        mIcon = R.drawable.icon_infra_v2_w_f;
                    } else {
                        mIcon = R.drawable.icon_infra_v2_f;
                    }
                }else{
                    // infrastructure current incident
                    if (fidVictimCategory == 1) {
                        mIcon = R.drawable.icon_infra_v2_w;
                    } else {
                        mIcon = R.drawable.icon_infra_v2;
                    }
                }
                break;
            // Unknown categories, including the default 0, skip the time and victim checks
            // entirely.
            default :
                mIcon = R.drawable.icon_general;
        }
        return mIcon;
    }

    /**
     * Maps the vote score to a 0 to 5 rating in half-star steps. Any negative score gives 0, and a
     * score s from 0 to 8 gives (s+1)/2, e.g. 0 gives 0.5 and 3 gives 2.0. A score of 9 or more is
     * capped at 5.0.
     */
    public float getScoreStars(){
        float rt = 0.0f;
        if(votedScore < 0){
            rt = 0.0f;
        }else if(votedScore < 1){rt = 0.5f;
        }else if(votedScore < 2){rt = 1.0f;
        }else if(votedScore < 3){rt = 1.5f;
        }else if(votedScore < 4){rt = 2.0f;
        }else if(votedScore < 5){rt = 2.5f;
        }else if(votedScore < 6){rt = 3.0f;
        }else if(votedScore < 7){rt = 3.5f;
        }else if(votedScore < 8){rt = 4.0f;
        }else if(votedScore < 9){rt = 4.5f;
        }else {rt = 5.0f;}

        return rt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the main category label at index fidIncidentCategory-1, or "" when the id is 0 or
     * beyond the array.
     */
    public String getIncidentCategoryName(Context context){
        String returnValue = "";
        String[] stringArray = context.getResources().getStringArray(R.array.cat_situation_main);
        if(fidIncidentCategory > 0 && fidIncidentCategory <= stringArray.length){
            returnValue = stringArray[fidIncidentCategory-1];
        }
        return returnValue;
    }

    /**
     * The sub-category array depends on the main category, and any main category outside 1 to 6
     * leaves the array null and returns "". When the sub id is the array's last entry and etc text
     * is non-blank, the etc text replaces the label. Otherwise, non-blank etc text is appended in
     * parentheses. With a 5-entry array and etc "x", sub 5 gives "x" and sub 2 gives "<label 2>
     * (x)". A last-entry id with blank etc text keeps the plain label.
     */
    public String getIncidentSubCategoryName(Context context){
        String returnValue = "";
        String[] stringArray = null;
        switch (fidIncidentCategory){
            case 1:
                stringArray = context.getResources().getStringArray(R.array.cat_situation_sub_general);
                break;
            case 2:
                stringArray = context.getResources().getStringArray(R.array.cat_situation_sub_verbal);
                break;
            case 3:
                stringArray = context.getResources().getStringArray(R.array.cat_situation_sub_force);
                break;
            case 4:
                stringArray = context.getResources().getStringArray(R.array.cat_situation_sub_force_serious);
                break;
            case 5:
                stringArray = context.getResources().getStringArray(R.array.cat_situation_sub_nature);
                break;
            case 6:
                stringArray = context.getResources().getStringArray(R.array.cat_situation_sub_infrastructure);
                break;
        }
        if(stringArray!=null && fidIncidentSubCategory > 0 && fidIncidentSubCategory <= stringArray.length){
            returnValue = stringArray[fidIncidentSubCategory -1];;
            // trim() is called on etcIncidentCategory without a null check, so this relies on the
            // field holding at least "".
            if(fidIncidentSubCategory == stringArray.length && etcIncidentCategory.trim().length()>0){
                // other category, use the etc string instead
                returnValue = etcIncidentCategory;
            }else if(etcIncidentCategory.trim().length()>0){
                // if there is etc string help to describe, add in bracket
                returnValue += " ("+etcIncidentCategory + ")";
            }
        }
        return returnValue;
    }

    /**
     * Builds the time line shown for the report from the time category. Categories 1 and 3 prefer
     * "date HH:mm". When the date is the zero date string they fall back to the first 16
     * characters of createdAt, and when the time is too short they fall back to the main time
     * label. Category 2 shows the periodical sub-label, category 4 a from -> to range, and any
     * other value shows the first 16 characters of createdAt or "".
     */
    public String getTimeString(Context context){
        String returnString = "";
        String[] returnTimeArray = context.getResources().getStringArray(R.array.cat_time_main);
        // Both arrays are loaded up front even though each branch uses at most one of them.
        String[] returnSubTimeArray = context.getResources().getStringArray(R.array.cat_time_sub_periodical);
        switch (fidTimeCategory){
            case  1:
                // The length > 4 check guarantees substring(0,5) is in range and cuts seconds off,
                // e.g. "18:30:00" becomes "18:30".
                if(fromDate!=null && !fromDate.equals("0000-00-00") && fromTime!=null && fromTime.length()>4){
                    returnString = fromDate+" "+fromTime.substring(0,5);
                } else if(fromDate!=null && fromDate.equals("0000-00-00") && createdAt.length()>15){
                    returnString = createdAt.substring(0,16);
                } else if(fidTimeCategory > 0 && fidTimeCategory <= returnTimeArray.length){
                    returnString = returnTimeArray[fidTimeCategory-1];
                }
                break;
            case 2:
                // periodical
                if(fidTimeSubCategory > 0 && fidTimeSubCategory <= returnSubTimeArray.length){
                    returnString = returnSubTimeArray[fidTimeSubCategory-1];
                }
                break;
            case 3:
                // Same rules as case 1; the label fallback here uses index 2 of the main array.
                if(fromDate!=null && !fromDate.equals("0000-00-00") && fromTime!=null && fromTime.length()>4) {
                    returnString = fromDate + " " + fromTime.substring(0, 5);
                } else if(fromDate!=null && fromDate.equals("0000-00-00") && createdAt.length()>15){
                    returnString = createdAt.substring(0,16);
                } else if (fidTimeCategory > 0 && fidTimeCategory <= returnTimeArray.length) {
                    returnString = returnTimeArray[fidTimeCategory - 1];
                }
                break;
            case 4:
                // time range from -> to; the times only when both are set and neither is midnight
                // ("00:00", or "00:00:00" as the server sends it)
                if(fromTime!=null && fromTime.length()>4 && !fromTime.startsWith("00:00") && toTime!=null && toTime.length()>4 && !toTime.startsWith("00:00")){
                    // Example: fromTime "18:30:00" and toTime "20:00:00" give "<fromDate> 18:30 ->
                    // <toDate> 20:00".
                    returnString = fromDate+" "+fromTime.substring(0,5)+" -> "+toDate+" "+toTime.substring(0,5);
                } else {
                    // Reached when either time is null, shorter than 5 characters or midnight, so
                    // a range that starts or ends at midnight shows dates only.
                    returnString = fromDate + " -> " + toDate;
                }
                break;
            default:
                // The default branch covers the unset category 0. Sixteen characters are taken
                // only when createdAt is longer than 15, so a shorter value gives "".
                if(createdAt!=null && createdAt.length()>15){
                    returnString = createdAt.substring(0,16);
                } else {
                    returnString = "";
                }
        }
        return returnString;
    }

    /**
     * The last entry of the suspect array means "other" and returns the etc suspect text as-is,
     * even when it is "". For categories 4, 5 and 6 that are not the last entry, a valid
     * sub-location label is appended in parentheses, e.g. category 4 with sub 2 gives "<label 4>
     * (<sub-label 2>)". Category ids in range but with an invalid sub id keep the plain label.
     */
    public String getSuspectString(Context context){
        String returnValue = "";
        String[] stringArray = context.getResources().getStringArray(R.array.cat_suspect_main);
        if(fidSuspectCategory > 0 && fidSuspectCategory <= stringArray.length){
            // This check comes before the sub-location step, so if the array had only 4, 5 or 6
            // entries that category would show the etc text and never the sub-location.
            if(stringArray.length == fidSuspectCategory){
                returnValue = getEtcSuspectCategory();
            }else{
                returnValue = stringArray[fidSuspectCategory-1];
                // sub location only applies to categories 4 to 6
                if(fidSuspectCategory == 4 || fidSuspectCategory == 5 || fidSuspectCategory == 6){
                    String[] stringSubArray = context.getResources().getStringArray(R.array.cat_suspect_sub_location);
                    if(fidSuspectSubCategory > 0 && fidSuspectSubCategory<=stringSubArray.length){
                        returnValue += " ("+ stringSubArray[fidSuspectSubCategory - 1]+")";
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * A plain 1-based lookup with no etc substitution; category 1 is also the value that switches
     * getIconDrawable to the "_w" icons.
     */
    public String getVictimString(Context context){
        String returnValue = "";
        String[] stringArray = context.getResources().getStringArray(R.array.cat_victim);
        if(fidVictimCategory > 0 && fidVictimCategory <= stringArray.length){
            returnValue = stringArray[fidVictimCategory-1];
        }
        return returnValue;
    }

    /**
     * Maps categories 1 to 6 to fixed six-digit hex colors and anything else to white. The "#" is
     * prefixed before parsing, and parseColor treats six hex digits as fully opaque.
     */
    public int getCategoryColor(){
        String color = "FFFFFF";
        switch (fidIncidentCategory){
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
     * The last weapon entry means "other" and returns the etc weapon text alone. Ids 1 to 4 append
     * non-blank etc text as " ( x )" with inner spaces, so id 2 with etc "x" gives "<label 2> ( x
     * )". Ids from 5 up to the second-to-last entry never show etc text.
     */
    public String getSuspectWeaponsString(Context context){
        String returnValue = "";
        String[] stringArray = context.getResources().getStringArray(R.array.cat_suspect_weapons);
        if(fidSuspectWeaponCategory > 0 && fidSuspectWeaponCategory <= stringArray.length){
            if(stringArray.length == fidSuspectWeaponCategory){
                returnValue = etcSuspectWeaponCategory;
            }else{
                returnValue = stringArray[fidSuspectWeaponCategory-1];
                // trim() needs a non-null etcSuspectWeaponCategory here, which the parse defaults
                // provide unless the setter stores null.
                if(fidSuspectWeaponCategory < 5 && etcSuspectWeaponCategory.trim().length()>0){
                    returnValue+=" ( "+etcSuspectWeaponCategory + " )";
                }
            }
        }
        return returnValue;
    }

    /**
     * Returns the suspect-count label, or the etc count text when the id is the last entry, and ""
     * when the id is out of range.
     */
    public String getSuspectNoOfString(Context context){
        String returnValue = "";
        String[] stringArray = context.getResources().getStringArray(R.array.cat_suspect_count);
        if(fidSuspectCountCategory > 0 && fidSuspectCountCategory <= stringArray.length){
            if(stringArray.length == fidSuspectCountCategory){
                returnValue = etcSuspectCountCategory;
            }else{
                returnValue = stringArray[fidSuspectCountCategory-1];
            }
        }
        return returnValue;
    }

    /**
     * Same last-entry rule as the count helper, using the victim-origin array and its etc text.
     */
    public String getVictimOriginString(Context context){
        String returnValue = "";
        String[] stringArray = context.getResources().getStringArray(R.array.cat_victim_origin);
        if(fidVictimOriginCategory > 0 && fidVictimOriginCategory <= stringArray.length){
            if(stringArray.length == fidVictimOriginCategory){
                returnValue = etcVictimOriginCategory;
            }else{
                returnValue = stringArray[fidVictimOriginCategory-1];
            }
        }
        return returnValue;
    }

    /**
     * Same last-entry rule, using the vehicle array and the etc transportation text.
     */
    public String getSuspectTransportString(Context context){
        String returnValue = "";
        String[] stringArray = context.getResources().getStringArray(R.array.cat_details_vehicle);
        if(fidSuspectTransportationCategory > 0 && fidSuspectTransportationCategory <= stringArray.length){
            if(stringArray.length == fidSuspectTransportationCategory){
                returnValue = etcSuspectTransportationCategory;
            }else{
                returnValue = stringArray[fidSuspectTransportationCategory-1];
            }
        }
        return returnValue;
    }

    /**
     * Same last-entry rule, using the victim-affiliation array and the etc belonging text.
     */
    public String getVictimAffiliationString(Context context){
        String returnValue = "";
        String[] stringArray = context.getResources().getStringArray(R.array.cat_details_victimaff);
        if(fidVictimBelongingCategory > 0 && fidVictimBelongingCategory <= stringArray.length){
            if(stringArray.length == fidVictimBelongingCategory){
                returnValue = etcVictimBelongingCategory;
            }else{
                returnValue = stringArray[fidVictimBelongingCategory-1];
            }
        }
        return returnValue;
    }

    /**
     * Same last-entry rule, using the suspect-recognition array and the etc characteristics text.
     */
    public String getSuspectRecognitionString(Context context){
        String returnValue = "";
        String[] stringArray = context.getResources().getStringArray(R.array.cat_details_suspect_recon);
        if(fidSuspectCharacteristicsCategory > 0 && fidSuspectCharacteristicsCategory <= stringArray.length){
            if(stringArray.length == fidSuspectCharacteristicsCategory){
                returnValue = etcSuspectCharacteristicsCategory;
            }else{
                returnValue = stringArray[fidSuspectCharacteristicsCategory-1];
            }
        }
        return returnValue;
    }

    /**
     * The only way to give a position to a report built with the no-arg constructor. Changing it
     * after the item was added to a clusterer does not by itself move the marker; the item has to
     * be re-clustered.
     */
    public void setPosition(LatLng position) {
        this.incidentPosition = position;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public int getFidIncidentCategory() {
        return fidIncidentCategory;
    }

    public void setFidIncidentCategory(int fidIncidentCategory) {
        this.fidIncidentCategory = fidIncidentCategory;
    }

    /**
     * Can return null when the report was built without a position or parsing stopped before the
     * position step.
     */
    @Override
    public LatLng getPosition() {
        return incidentPosition;
    }

    /**
     * The raw difference; getScoreStars gives the star form of the same value.
     */
    public int getVotedScore() {
        return votedScore;
    }

    public void setVotedScore(int votedScore) {
        this.votedScore = votedScore;
    }

    public int getFidFromUser() {
        return fidFromUser;
    }

    public void setFidFromUser(int fidFromUser) {
        this.fidFromUser = fidFromUser;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * getTimeString calls length() on this value in several branches, so a null stored here makes
     * those branches throw.
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getFidIncidentSubCategory() {
        return fidIncidentSubCategory;
    }

    public void setFidIncidentSubCategory(int fidIncidentSubCategory) {
        this.fidIncidentSubCategory = fidIncidentSubCategory;
    }

    public String getEtcIncidentCategory() {
        return etcIncidentCategory;
    }

    /**
     * getIncidentSubCategoryName calls trim() on this value, so a null stored here makes that call
     * throw.
     */
    public void setEtcIncidentCategory(String etcIncidentCategory) {
        this.etcIncidentCategory = etcIncidentCategory;
    }

    public int getFidTimeCategory() {
        return fidTimeCategory;
    }

    /**
     * Setting 2 makes getIconDrawable choose the "_f" icons regardless of the dates.
     */
    public void setFidTimeCategory(int fidTimeCategory) {
        this.fidTimeCategory = fidTimeCategory;
    }

    public int getFidTimeSubCategory() {
        return fidTimeSubCategory;
    }

    public void setFidTimeSubCategory(int fidTimeSubCategory) {
        this.fidTimeSubCategory = fidTimeSubCategory;
    }

    public String getFromTime() {
        return fromTime;
    }

    /**
     * Setting null makes getIconDrawable parse fromDate alone with the "yyyy-MM-dd" pattern.
     */
    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public int getFidSuspectCategory() {
        return fidSuspectCategory;
    }

    public void setFidSuspectCategory(int fidSuspectCategory) {
        this.fidSuspectCategory = fidSuspectCategory;
    }

    public int getFidSuspectSubCategory() {
        return fidSuspectSubCategory;
    }

    public void setFidSuspectSubCategory(int fidSuspectSubCategory) {
        this.fidSuspectSubCategory = fidSuspectSubCategory;
    }

    public String getEtcSuspectCategory() {
        return etcSuspectCategory;
    }

    public void setEtcSuspectCategory(String etcSuspectCategory) {
        this.etcSuspectCategory = etcSuspectCategory;
    }

    public int getFidSuspectWeaponCategory() {
        return fidSuspectWeaponCategory;
    }

    public void setFidSuspectWeaponCategory(int fidSuspectWeaponCategory) {
        this.fidSuspectWeaponCategory = fidSuspectWeaponCategory;
    }

    public int getFidSuspectWeaponSubCategory() {
        return fidSuspectWeaponSubCategory;
    }

    public void setFidSuspectWeaponSubCategory(int fidSuspectWeaponSubCategory) {
        this.fidSuspectWeaponSubCategory = fidSuspectWeaponSubCategory;
    }

    public String getEtcSuspectWeaponCategory() {
        return etcSuspectWeaponCategory;
    }

    /**
     * getSuspectWeaponsString calls trim() on this value for ids below 5, so a null stored here
     * makes that call throw.
     */
    public void setEtcSuspectWeaponCategory(String etcSuspectWeaponCategory) {
        this.etcSuspectWeaponCategory = etcSuspectWeaponCategory;
    }

    public int getFidSuspectCountCategory() {
        return fidSuspectCountCategory;
    }

    public void setFidSuspectCountCategory(int fidSuspectCountCategory) {
        this.fidSuspectCountCategory = fidSuspectCountCategory;
    }

    public String getEtcSuspectCountCategory() {
        return etcSuspectCountCategory;
    }

    public void setEtcSuspectCountCategory(String etcSuspectCountCategory) {
        this.etcSuspectCountCategory = etcSuspectCountCategory;
    }

    public int getFidVictimCategory() {
        return fidVictimCategory;
    }

    /**
     * Setting 1 switches getIconDrawable to the "_w" icon variants.
     */
    public void setFidVictimCategory(int fidVictimCategory) {
        this.fidVictimCategory = fidVictimCategory;
    }

    public int getFidVictimOriginCategory() {
        return fidVictimOriginCategory;
    }

    public void setFidVictimOriginCategory(int fidVictimOriginCategory) {
        this.fidVictimOriginCategory = fidVictimOriginCategory;
    }

    public String getEtcVictimOriginCategory() {
        return etcVictimOriginCategory;
    }

    public void setEtcVictimOriginCategory(String etcVictimOriginCategory) {
        this.etcVictimOriginCategory = etcVictimOriginCategory;
    }

    public int getFidSuspectTransportationCategory() {
        return fidSuspectTransportationCategory;
    }

    public void setFidSuspectTransportationCategory(int fidSuspectTransportationCategory) {
        this.fidSuspectTransportationCategory = fidSuspectTransportationCategory;
    }

    public String getEtcSuspectTransportationCategory() {
        return etcSuspectTransportationCategory;
    }

    public void setEtcSuspectTransportationCategory(String etcSuspectTransportationCategory) {
        this.etcSuspectTransportationCategory = etcSuspectTransportationCategory;
    }

    public int getFidVictimBelongingCategory() {
        return fidVictimBelongingCategory;
    }

    public void setFidVictimBelongingCategory(int fidVictimBelongingCategory) {
        this.fidVictimBelongingCategory = fidVictimBelongingCategory;
    }

    public String getEtcVictimBelongingCategory() {
        return etcVictimBelongingCategory;
    }

    public void setEtcVictimBelongingCategory(String etcVictimBelongingCategory) {
        this.etcVictimBelongingCategory = etcVictimBelongingCategory;
    }

    public int getFidSuspectCharacteristicsCategory() {
        return fidSuspectCharacteristicsCategory;
    }

    public void setFidSuspectCharacteristicsCategory(int fidSuspectCharacteristicsCategory) {
        this.fidSuspectCharacteristicsCategory = fidSuspectCharacteristicsCategory;
    }

    public String getEtcSuspectCharacteristicsCategory() {
        return etcSuspectCharacteristicsCategory;
    }

    public void setEtcSuspectCharacteristicsCategory(String etcSuspectCharacteristicsCategory) {
        this.etcSuspectCharacteristicsCategory = etcSuspectCharacteristicsCategory;
    }

    public int getFidOthersCategory() {
        return fidOthersCategory;
    }

    public void setFidOthersCategory(int fidOthersCategory) {
        this.fidOthersCategory = fidOthersCategory;
    }

    public String getEtcOthersCategory() {
        return etcOthersCategory;
    }

    public void setEtcOthersCategory(String etcOthersCategory) {
        this.etcOthersCategory = etcOthersCategory;
    }

    /**
     * Parsing never fills this field, so it stays "" unless set through the setter.
     */
    public String getIncidentPositionDescription() {
        return incidentPositionDescription;
    }

    public void setIncidentPositionDescription(String incidentPositionDescription) {
        this.incidentPositionDescription = incidentPositionDescription;
    }
}
