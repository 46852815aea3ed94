/*
 * Posts one incident report from an IncidentItem as form parameters, along with the
 * ReportWFActivity session uid and token. Most report sections send an id, often a sub-id, and a
 * free-text "etc_" field. Integers are sent as decimal text, and each time range is sent as a date
 * and a time joined by a space. All values are read from the item when Volley builds the body, not
 * when the request is constructed.
 */
package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.evvonia.risk.riskahead.helper.IncidentItem;

class ReportSubmitRequest extends StringRequest {
  final ReportWFActivity activity;
  final IncidentItem incident;

  ReportSubmitRequest(ReportWFActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, IncidentItem incident) {
    super(method, url, listener, errorListener);
    this.activity = activity;
    this.incident = incident;
  }

  /**
   * Passing the session and report parameters
   */
  @Override protected Map<String, String> getParams() {
    // @formatter:off
    // Posting parameters
    Map<String, String> params = new HashMap<>();
    // Session data
    params.put("uid", activity.userDetails.get("uid"));              // MinApp user id
    // The stored access key is sent under the name "token".
    params.put("token", activity.userDetails.get("accesskey"));      // App access key

    // Location
    params.put("latitude", Double.toString(incident.getPosition().latitude));
    // The coordinates are sent as Double.toString text, so -33.9 becomes "-33.9".
    params.put("longitude", Double.toString(incident.getPosition().longitude));

    // Incident Step
    params.put("fid_incident", Integer.toString(incident.getCategoryId()));
    params.put("fid_subincident", Integer.toString(incident.getSubcategoryId()));
    // Free-text fields are passed as the item returns them, with no trimming or check for blanks.
    params.put("etc_incident", incident.getEtcIncidentText());

    // Time
    params.put("fid_time", Integer.toString(incident.getTimeId()));
    params.put("fid_subtime", Integer.toString(incident.getSubtimeId()));
    // The date and time getters are concatenated with one space between them. A null part becomes
    // the text "null" through string concatenation.
    params.put("happened_from_datetime", incident.getDateFrom() + " " + incident.getTimeFrom());
    params.put("happened_to_datetime", incident.getDateTo() + " " + incident.getTimeTo());

    // Suspect
    params.put("fid_suspect", Integer.toString(incident.getSuspectId()));
    params.put("fid_subsuspect", Integer.toString(incident.getSubsuspectId()));    // The ID
    params.put("etc_suspect", incident.getEtcSuspect());

    // Suspect Weapon
    params.put("fid_weapon", Integer.toString(incident.getWeaponId()));
    params.put("fid_subweapon", Integer.toString(incident.getSubweaponId()));
    params.put("etc_weapon", incident.getEtcWeapon());

    // Suspect Count
    params.put("fid_suspectcount", Integer.toString(incident.getSuspectCount()));
    // The suspect count is sent as a number in fid_suspectcount, with its own free text next to
    // it.
    params.put("etc_suspectcount", incident.getEtcSuspectCount());

    // Suspect Victim
    params.put("fid_victim", Integer.toString(incident.getVictimId()));
    // The victim id and the victim-origin id are sent as two separate fields.
    params.put("fid_victimorigin", Integer.toString(incident.getVictimOriginId()));       // The ID
    params.put("etc_victimorigin", incident.getEtcVictimOrigin());

    // Transportation
    params.put("fid_suspecttransportation", Integer.toString(incident.getTransportationId()));
    // Transportation has no sub-id, only an id and free text.
    params.put("etc_suspecttransportation", incident.getEtcTransportation());

    // Victim Belonging
    params.put("fid_victimbelonging", Integer.toString(incident.getVictimBelongingId()));
    params.put("etc_victimbelonging", incident.getEtcVictimBelonging());

    // Characteristics
    params.put("fid_suspectcharacteristics", Integer.toString(incident.getSuspectCharacteristicsId()));
    params.put("etc_suspectcharacteristics", incident.getEtcSuspectCharacteristics());

    // Others
    params.put("fid_others", Integer.toString(incident.getOthersId()));
    params.put("etc_others", incident.getEtcOthers());

    // A new map is built on every call, so the values reflect the item's state at that moment.
    return params;
    // @formatter:on
  }
}
