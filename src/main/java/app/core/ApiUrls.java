/*
 * Holds the endpoint addresses the app calls, as public static string fields. Most are built by
 * appending a path to baseUrl, and the few that are full addresses on a second host stand on their
 * own. The derived values are computed once, when the class is first loaded, in the order they are
 * declared. Changing baseUrl afterwards therefore leaves every derived field as it was, so a host
 * change at runtime means reassigning each dependent field as well.
 */
package app.core;

public class ApiUrls {
    /**
     * Not final, but the fields below read it only during class initialization, so any new field
     * derived from it must be declared after this line or it will see null.
     */
    public static String baseUrl = "https://backend.example/json/v9";
    public static String oneSignalUrl = baseUrl + "/onesignal";
    public static String voteMessageUrl = baseUrl + "/votemessage";
    public static String personalUrl = baseUrl + "/personal";
    public static String calendarUrl = baseUrl + "/calendar";
    public static String termsUrl = baseUrl + "/terms";
    public static String marketUrl = baseUrl + "/market";
    public static String pivotAlarmUrl = baseUrl + "/pivotAlarm";
    public static String stockUrl = baseUrl + "/stock";
    public static String alarmUrl = baseUrl + "/alarm";
    public static String notifUrl = baseUrl + "/notif";
    public static String searchUrl = baseUrl + "/search";
    public static String statsUrl = baseUrl + "/stats";
    public static String profileUrl = baseUrl + "/profile";
    public static String smsSendUrl = baseUrl + "/sms/send";
    public static String smsVerifyUrl = baseUrl + "/sms/verify";
    /**
     * The profile subpaths are joined by plain concatenation, so baseUrl must not end with a slash
     * or the paths would contain a double slash.
     */
    public static String profileSettingsUrl = baseUrl + "/profile/settings";
    public static String followersUrl = baseUrl + "/profile/followers";
    public static String followingsUrl = baseUrl + "/profile/followings";
    public static String blockedsUrl = baseUrl + "/profile/blockeds";
    public static String profileNotifsUrl = baseUrl + "/profile/notifs";
    public static String followUrl = baseUrl + "/profile/follow";
    public static String unfollowUrl = baseUrl + "/profile/unfollow";
    public static String blockUrl = baseUrl + "/profile/block";
    public static String unblockUrl = baseUrl + "/profile/unblock";
    public static String subscribeUrl = baseUrl + "/profile/subscribe";
    public static String investmentUrl = baseUrl + "/investment";
    public static String investmentAlarmUrl = baseUrl + "/investment/alarm";
    public static String loginUrl = baseUrl + "/auth/login";
    public static String registerUrl = baseUrl + "/auth/register";
    public static String googleAuthUrl = baseUrl + "/auth/google";
    public static String rememberUrl = baseUrl + "/auth/remember";
    public static String logoutUrl = baseUrl + "/auth/logout";
    public static String allUrl = baseUrl + "/all";
    public static String commentOptionsUrl = baseUrl + "/options/comment";
    public static String investmentOptionsUrl = baseUrl + "/options/investment";
    public static String investmentOptions2Url = baseUrl + "/options/investment2";
    public static String commentNotifUrl = baseUrl + "/notif/comment";
    public static String notifDetailUrl = baseUrl + "/notif/detail";
    public static String uploadUrl = baseUrl + "/upload";
    public static String checkPassUrl = baseUrl + "/auth/checkpass";
    public static String profileCancelUrl = baseUrl + "/profile/cancel";
    public static String investmentExListUrl = baseUrl + "/investment/exlist";
    public static String surveyVoteUrl = baseUrl + "/survey/vote";
    public static String commentsNotifUrl = baseUrl + "/notif/comments";
    public static String commentFeedbackUrl = baseUrl + "/notif/commentfeedback";
    public static String voteUrl = baseUrl + "/vote";
    public static String converterUrl = baseUrl + "/converter";
    public static String goldUrl = baseUrl + "/gold";
    public static String coinUrl = baseUrl + "/coin";
    /**
     * This address already carries a query string, so extra parameters must be joined with an
     * ampersand rather than a question mark.
     */
    public static String currencyUrl = baseUrl + "/currency?try=1";
    public static String uploadNotifImageUrl = baseUrl + "/uploadnotifimage";
    /**
     * This address and the two below, like otherAppsUrl, do not derive from baseUrl, so they use
     * their own host and plain http whatever baseUrl holds.
     */
    public static String kbulFindUrl = "http://service.example/json/kbul/find";
    public static String interestRatesUrl = "http://service.example/json/api/calculation/interestRates";
    public static String creditUrl = "http://service.example/json/api/calculation/credit";
    public static String feedbackUrl = baseUrl + "/feedback";
    /**
     * The query parameters are fixed in the string itself, so callers use this address as it is
     * and add nothing to it.
     */
    public static String otherAppsUrl = "http://service.example/json/index/getOtherApps?source=androidakur&question=1&v=akur";
    public static String notifReportUrl = baseUrl + "/notif/report";
}
