/*
 * Gathers string and number constants for server addresses, REST endpoint names, vote type codes,
 * intent actions, a refresh interval and intent extra keys. It has no methods or mutable state,
 * and every field is a public static final compile-time constant, so callers read the values
 * straight from the class without creating an instance.
 */
package org.evvonia.risk.riskahead.helper;

public class AppConfig {

    /**
     * The default and encrypted base URLs differ only in scheme, http versus https. Both end with
     * a slash, so an endpoint name from the list below can be appended directly.
     */
    public static final String URL_DEFAULT = "http://www.appsite.example/helper/rest/";
    public static final String URL_ENCRYPTED = "https://www.appsite.example/helper/rest/";
    public static final String URL_PRIVACY = "http://www.appsite.example/en/privacy/";
    public static final String URL_TERMS = "http://www.appsite.example/en/terms/";
    public static final String URL_ABOUT = "http://www.appsite.example/en/about/";
    public static final String URL_CONTACT = "http://www.appsite.example/en/contact-2/";

    /**
     * Endpoint names carry no leading slash, matching the trailing slash on the base URLs.
     */
    public static final String REST_LOGIN_EXISTS = "checkifuserexists";
    public static final String REST_LOGIN_EXISTS_SOCIAL = "checkifsocialuserexists";
    public static final String REST_REGISTER = "register";
    public static final String REST_LOGIN = "login";
    public static final String REST_LOGIN_SOCIAL = "sociallogin";
    public static final String REST_UPDATE_USER = "updateuser";
    public static final String REST_ADD_VOTE = "addvote";
    public static final String REST_DELETE_VOTE = "deletevote";
    public static final String REST_GET_INCIDENTS_FROMAREATIME = "getincidentsinareaandtime";
    public static final String REST_GET_INCIDENTS_FROMBOUND = "getincidentsfrombound";
    public static final String REST_GET_INCIDENTS_FROMBOUND_FORHEATMAP = "getincidentsforheatmapfrombound";
    public static final String REST_GET_ALLACTIVEINCIDENTS = "getallactiveincidents";
    public static final String REST_ADD_INCIDENT_WITHPOSITION = "addincidentwithposition";
    public static final String REST_GET_TOP10 = "gettop10";
    public static final String REST_GET_INCIDENTS_FROMUSERID = "getincidentsfromuserid";
    public static final String REST_DEACTIVATE_INCIDENT = "deactivateincident";
    public static final String REST_GET_INCIDENTS_FROMINCIDENTID = "getincidentfromincidentid";
    public static final String REST_ACTIVATEUSER = "activateuser";
    public static final String REST_SEND_FEEDBACK = "sendfeedback";
    public static final String REST_GET_VOTETYPES = "getvotetypes";
    public static final String REST_GET_USERSTATS = "getuserstats";
    public static final String REST_GET_NUMOFINCIDENTS = "getincidentcount";
    public static final String REST_REQUESTPWRESET = "requestpwreset";
    public static final String REST_PERFORMPWRESET = "performpwreset";
    public static final String REST_RESENDACTIVATIONMAIL = "resendactivationusermail";

    /**
     * Vote type codes are plain ints with upvote 1 and downvote 2; any other value matches neither
     * constant.
     */
    public static final int VOTETYPE_UPVOTE = 1;
    public static final int VOTETYPE_DOWNVOTE = 2;

    public static final String APP_PNAME = "org.evvonia.risk.riskahead";

    /**
     * The logout action is namespaced with the package name, while the other login actions are
     * short bare words.
     */
    public static final String INTENT_LOGIN = "login";
    public static final String INTENT_REGISTER = "register";
    public static final String INTENT_NORMALLOGIN = "normallogin";
    public static final String INTENT_SOCIALMEDIALOGIN = "socialmedialogin";
    public static final String INTENT_LOGOUT = "org.evvonia.risk.riskahead.ACTION_LOGOUT";

    public static final String INTENT_MAP_GETINCLOC = "incidentloc";
    public static final String INTENT_MAP_GETNOTIFY = "notifyloc";

    /**
     * The value is 1000 * 30 = 30000, which is thirty seconds when read as milliseconds.
     */
    public static final int UPDATE_COUNT_INTERVAL = 1000 * 30;

    /**
     * Both extra keys begin with the same string as APP_PNAME plus ".MESSAGE", keeping them
     * distinct from the short intent values above.
     */
    public static final String EXTRA_MESSAGE = "org.evvonia.risk.riskahead.MESSAGE";
    public static final String EXTRA_MAP_TYPE = "org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE";
}
