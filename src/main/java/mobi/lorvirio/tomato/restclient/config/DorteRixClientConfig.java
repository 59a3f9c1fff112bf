/*
 * Holds the client's fixed server settings and request codes, and turns them into the URLs the
 * client calls. Host, port and path pieces are private and reach callers only through the static
 * getters, which join them into full addresses. The upload, help-page and about-us addresses are
 * instead kept as complete literals. The request codes are public three-digit strings for callers
 * to put into their own requests. Nothing here holds state beyond these constants, so any method
 * can be called at any time.
 */
package mobi.lorvirio.tomato.restclient.config;

public class DorteRixClientConfig {

    /**
     * Appended as the channelid query value by both getApiUrl and getDownloadPreUrl, so changing
     * it changes every address those two methods build.
     */
    public static final String CHANNEL_ID = "0";

    public static final String DEVICE_TYPE = "1";


    /**
     * Only getApiUrl and getDownloadPreUrl join this host and port. The full-literal URLs below
     * repeat them, so moving the server also means editing each of those strings.
     */
    private static final String API_URL = "mobile.app-server.example";
    private static final String API_PORT = "8081";
    private static final String API_URL_PARTEN = "tomato/api/v1/sync";
    private static final String API_URL_DOWNLAOD_PARTEN = "tomato";

    private static final String HELP_URL = "http://mobile.app-server.example:8081/tomato/mobile/help";
    private static final String FEEDBACK_URL = "http://mobile.app-server.example:8081/tomato/mobile/feedback";
    public static final String CATRATEGY_CUSTOM_RING_URL = "http://mobile.app-server.example:8081/tomato/static/help/Help_document.html";

    /**
     * Complete addresses used as they stand. They do not pass through getApiUrl and carry no
     * channelid parameter.
     */
    public static final String CONTACT_INFO_UPLOAD_URL = "http://mobile.app-server.example:8081/tomato/api/v1/userlogupload";
    public static final String CRASH_UPLOAD_URL = "http://mobile.app-server.example:8081/tomato/api/v1/crashlogupload";
    public static final String CUSTOM_RING_UPLOAD_URL = "http://mobile.app-server.example:8081/tomato/api/v1/customringupload";
    public static final String PHONE_TYPE_ONE = "sim1";
    public static final String PHONE_TYPE_TWO = "sim2";



    private static final String ABOUTUS_URL = "http://mobile.app-server.example:8081/tomato/static/page/aboutus_1_3_6.html";

    /**
     * Request codes are strings rather than ints, and their values are not in numeric order, so
     * look a code up by its constant name rather than by its place in this list.
     */
    public static final String REQUEST_CODE_USER_SIGNUP_GET_CHECK_MSG = "909";
    public static final String REQUEST_CODE_USER_SIGNUP_BY_CHECK_MSG = "910";
    public static final String REQUEST_CODE_USER_UPGRAD = "911";

    public static final String REQUEST_CODE_USER_SIGNIN_BY_PASSWORD = "920";
    public static final String REQUEST_CODE_USER_CHANGE_PASSWORD = "921";

    public static final String REQUEST_CODE_GET_USER_PAY_TYPE = "809";

    public static final String REQUEST_CODE_CHECK_APP_VERSION = "601";

    public static final String REQUEST_CODE_USER_REG_PUSH_CLIENTID = "913";
    public static final String REQUEST_CODE_USER_UNREG_PUSH_CLIENTID = "914";
    public static final String REQUEST_CODE_USER_GETMORE_VOICE_BALANCE = "915";
    public static final String REQUEST_CODE_USER_BINDING_PASSWORD = "922";
    public static final String REQUEST_CODE_USER_BINDING_EMAIL = "923";
    public static final String REQUEST_CODE_USER_BINDING_SECOND_CARD = "924";

    public static final String REQUEST_CODE_GET_USER_GROUP_INFO = "917";
    public static final String REQUEST_CODE_GET_USER_GROUP_INFO_AND_GROUP_MAP = "918";
    public static final String REQUEST_CODE_LOGOUT_GROUP = "919";

    public static final String REQUEST_CODE_RING_CATALOG = "803";
    public static final String REQUEST_CODE_RING_LIST = "804";
    public static final String REQUEST_CODE_RING_ORDER = "801";
    public static final String REQUEST_CODE_RING_MANAGER = "802";
    public static final String REQUEST_CODE_USER_SENCE_NAME = "701";
    public static final String REQUEST_CODE_USER_SENCE_NAME_ADD = "702";
    public static final String REQUEST_CODE_USER_SENCE_NAME_DELETE = "703";

    public static final String REQUEST_CODE_USER_MY_RING = "704";
    public static final String REQUEST_CODE_USER_MY_RING_ORDER_LIST = "705";
    public static final String REQUEST_CODE_USER_MY_RING_ORDER_STATE_CHAGE = "706";
    public static final String REQUEST_CODE_USER_MY_RING_ORDER_DELETE = "707";
    public static final String REQUEST_CODE_USER_MY_VOICE_MAIL_STATUS_CHANGE = "708";
    public static final String REQUEST_CODE_USER_MY_RING_ORDER_BATCH_OFF = "709";
    public static final String REQUEST_CODE_RING_DETAIL = "808";
    public static final String REQUEST_CODE_BUY_GROUP_BY_BILL = "810";
    public static final String REQUEST_CODE_GET_USER_BALANCE = "812";
    public static final String REQUEST_CODE_USER_MY_REFUSE_CALL_LIST = "710";
    public static final String REQUEST_CODE_USER_MY_VOICE_CALL_LIST = "717";
    public static final String REQUEST_CODE_USER_WHITE_CALL_ADD = "713";
    public static final String REQUEST_CODE_USER_WHITE_CALL_DELETE = "714";
    public static final String REQUEST_CODE_USER_WHITE_CALL_LIST = "716";
    public static final String REQUEST_CODE_USER_BLACK_CALL_ADD = "711";
    public static final String REQUEST_CODE_USER_BLACK_CALL_DELETE = "712";
    public static final String REQUEST_CODE_USER_BLACK_CALL_LIST = "715";
    public static final String REQUEST_CODE_USER_CUSTOM_RING_LIST = "720";
    public static final String REQUEST_CODE_USER_CUSTOM_RING_UPLOAD_COMMIT = "721";
    public static final String REQUEST_CODE_USER_CUSTOM_RING_CONVERT = "722";
    public static final String REQUEST_CODE_USER_CUSTOM_RING_DELETE = "723";
    public static final String REQUEST_CODE_USER_CUSTOM_RING_EDIT = "724";
    public static final String REQUEST_CODE_USER_PAYMENT_HISTORY = "725";
    public static final String REQUEST_CODE_USER_RESTORE_DEFAULT_SETTING = "726";
    public static final String REQUEST_CODE_USER_FEEDBACK_SUBBMIT = "718";
    public static final String REQUEST_CODE_USER_CUSTOM_RING_UPLOAD = "719";
    public static final String REQUEST_CODE_USER_SIGNIN = "908";
    public static final String REQUEST_CODE_USER_SIGNUP = "900";
    public static final String REQUEST_CODE_USER_VIP = "902";
    public static final String REQUEST_CODE_USER_NORMAL = "903";
    public static final String REQUEST_CODE_USER_DEL = "904";
    public static final String REQUEST_CODE_USER_VIP_TO_NORMAL = "906";
    public static final String REQUEST_CODE_USER_NORMAL_TO_VIP = "905";
    public static final String REQUEST_CODE_USER_RECHARGE = "811";
    public static final String REQUEST_BUY_RING = "805";
    public static final String REQUEST_CODE_BUY_GROUP_BY_MSG_AGENT = "813";

    public static final String REQUEST_SYS_SENCE_LIST = "501";
    public static final String REQUEST_CALL_TRANSFER_NUM = "807";
    public static final String REQUEST_CODE_USER_AUTO_SIGNUP = "901";
    public static final String REQUEST_BUY_RING_BUY_BILL = "814";
    public static final String REQUEST_CODE_VIEW_ACCOUNT_BALANCE = "812";
    public static final String REQUEST_CODE_USER_SIGNUP_BY_IMSIID = "907";

    /**
     * Returns the fixed HELP_URL whatever phoneNum holds, null included.
     */
    public static String getHelpUrl(String phoneNum) {
        return HELP_URL;
    }

    /**
     * Returns ABOUTUS_URL unchanged for any phoneNum.
     */
    public static String getAboutUsUrl(String phoneNum) {
        return ABOUTUS_URL;
    }

    /**
     * Adds phoneNum as a last path segment: for phoneNum "123" the result is FEEDBACK_URL followed
     * by "/123". Java string concatenation turns a null phoneNum into the text "null". phoneNum is
     * not encoded, so only characters valid in a URL path come through intact.
     */
    public static String getFeedbackUrl(String phoneNum) {
        return FEEDBACK_URL + "/" + phoneNum;
    }

    public static String getApiUrl() {
        return "http://" + API_URL + ":" + API_PORT + "/" + API_URL_PARTEN + "?channelid=" + CHANNEL_ID;
    }

    /**
     * Same shape as getApiUrl, but with API_URL_DOWNLAOD_PARTEN as the path, so the result ends in
     * /tomato?channelid=0. Anything later appended to this string lands after the query, not in
     * the path.
     */
    public static String getDownloadPreUrl() {
        return "http://" + API_URL + ":" + API_PORT + "/" + API_URL_DOWNLAOD_PARTEN + "?channelid=" + CHANNEL_ID;
    }

}
