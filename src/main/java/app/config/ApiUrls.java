/*
 * Holds every address the app calls as a string constant, built by joining the server base, a
 * fixed /api/ prefix and a path, so moving the server changes one value. The fields are static
 * finals, so they are computed once when the class first loads, and the system property must be
 * set before then or the default is used.
 */
package app.config;

/**
 * The server's endpoints, one field each. The server's address is a setting: the system property
 * "mrkaar.server", which defaults to this machine.
 */
public class ApiUrls
{
    public static final String server = System.getProperty("mrkaar.server", "http://localhost:8085");

    private static final String api = server + "/api/";

    // The agent (office) this build serves: "10" is the demo agent, "11" a company.
    public static final String agentType = "1";

    /**
     * The paths are fixed, so only the server part can vary between runs.
     */
    public static final String loginUrl = api + "login";
    public static final String agentConfigUrl = api + "agent-config";
    public static final String appVersionCheckUrl = api + "app-version";
    public static final String updateVersionInfoUrl = api + "update-version-info";
    public static final String userVersionUrl = api + "user-version";
    public static final String firebaseTokenUrl = api + "firebase-token";
    /**
     * The update package is served from the server root, outside the /api/ prefix that the other
     * addresses share.
     */
    public static final String appUpdateUrl = server + "/download/mrkaar.apk";

    public static final String TAKEN_SERVICES = api + "taken-services";
    public static final String serviceListUrl = api + "coordinated-services";
    public static final String serviceDoneUrl = api + "done-services";
    public static final String suggestedServiceUrl = api + "suggested-services";
    public static final String acceptSuggestedServiceUrl = api + "accept-suggested-service";
    public static final String TECHNICIAN_DEPOTS = api + "technician-depot";
    public static final String officeDepotUrl = api + "office-depot";
    public static final String TECHNICIAN_WAGE_LIST = api + "technician-wages";
    public static final String personnelAccountUrl = api + "personnel-account";
    public static final String MARKETER_SERVICE_LIST = api + "marketer-services";
    public static final String WARRANTY_CARD_INFO_MARKETERS = api + "warranty-cards";

    public static final String requiredInfoUrl = api + "required-info";
    public static final String customerInfoUrl = api + "customer-info";
    public static final String citiesUrl = api + "cities";
    public static final String regionsUrl = api + "regions";
    public static final String submitServiceUrl = api + "add-order-service-marketer";

    public static final String TECHNICIAN_SERVICE_INFO = api + "service-info";
    public static final String TECHNICIAN_COMPLETE_SERVICE = api + "complete-service";
    public static final String TECHNICIAN_REJECT_SERVICE = api + "reject-service";
    public static final String TECHNICIAN_CANCELED_SERVICE = api + "cancel-service";
    public static final String TECHNICIAN_WAITING_FOR_PART_SERVICE = api + "waiting-for-part-service";
    public static final String TECHNICIAN_LOCATION_SERVICE = api + "technician-location";
}
