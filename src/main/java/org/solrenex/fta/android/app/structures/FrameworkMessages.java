/*
 * Holds the user-facing text for dialogs, alerts and loading indicators as a flat set of public
 * static String fields, grouped by feature: connectivity, article and issue downloads, figures,
 * podcasts, login settings, vouchers and society access. Every field starts as an empty string, so
 * reads never return null, even before any text is assigned. The fields are non-final and shared
 * across the whole process, so one assignment changes the text for every later reader. Many
 * entries come as Title and Message pairs meant to fill one alert together.
 */
package org.solrenex.fta.android.app.structures;

public class FrameworkMessages {

    /**
     * General connectivity and loading notices; noInternetTitle and noInternetMessage form the
     * pair for one alert.
     */
    public static String noInternetConnection = "";
    public static String appLoading = "";
    public static String noInternetTitle = "";
    public static String noInternetMessage = "";
    public static String pageLoadingMessage = "";
    public static String articleAuthenticationMessage = "";
    public static String articleLoadingFailNoInternet = "";
    public static String articleLoadingFail = "";
    /**
     * Email problems come as title and message pairs, one pair per alert.
     */
    public static String selfEmailNotConfiguredTitle = "";
    public static String selfEmailNotConfiguredMessage = "";
    public static String wrongEmailAddressTitle = "";
    public static String wrongEmailAddressMessage = "";
    public static String FIDAuthentication = "";
    public static String deviceSpaceOver = "";
    public static String downloadLimitOver = "";
    public static String startDownload = "";
    public static String bundleNotAvailable = "";
    public static String downloadFail = "";
    public static String downloadStarting = "";
    public static String downloadCompleted = "";
    public static String noDownloadIssue = "";
    /**
     * Confirmation prompts for destructive actions, each split into a title and a body message.
     */
    public static String deleteIssueTitle = "";
    public static String deleteIssueMessage = "";
    public static String clearCacheTitle = "";
    public static String clearCacheMessage = "";

    public static String downloadingProgress = "";
    public static String browserArticleLoading = "";
    public static String browserNoInternet = "";
    public static String figureFileNotFound = "";
    public static String figureLoading = "";
    public static String figureAuthentication = "";

    public static String openInErrorTitle = "";
    public static String openInErrorMessage = "";

    public static String onlineFirstLoading = "";
    public static String onlineFirstFail = "";
    public static String onlineFirstNoInternetMessage = "";

    public static String TOCDownloading = "";

    public static String podcastLoading = "";
    public static String podcastNoInternetTitle = "";
    public static String podcastNoInternetMessage = "";

    /**
     * Login outcomes on the settings screen, each as a title and message pair; its own no-internet
     * pair lets that screen use different wording from the general one above.
     */
    public static String settingLoginFailTitle = "";
    public static String settingLoginFailMessage = "";
    public static String usedTrialCredentialsTitle = "";
    public static String usedTrialCredentialsMessage = "";
    public static String settingLoginSuccessTitle = "";
    public static String settingLoginSuccessMessage = "";
    public static String settingWrongEmailTitle = "";
    public static String settingWrongEmailMessage = "";
    public static String settingNoInternetTitle = "";
    public static String settingNoInternetMessage = "";

    /**
     * The voucher and society groups below share one pattern: a loading text, then a fail pair and
     * a success pair.
     */
    public static String getVoucherLoading = "";
    public static String getVoucherFailTitle = "";
    public static String getVoucherFailMessage = "";
    public static String getVoucherSuccessTitle = "";
    public static String getVoucherSuccessMessage = "";

    public static String applyVoucherLoading = "";
    public static String applyVoucherFailTitle = "";
    public static String applyVoucherFailMessage = "";
    public static String applyVoucherSuccessTitle = "";
    public static String applyVoucherSuccessMessage = "";

    public static String applySocietyLoading = "";
    public static String applySocietyFailTitle = "";
    public static String applySocietyFailMessage = "";
    public static String applySocietySuccessTitle = "";
    public static String applySocietySuccessMessage = "";

    public static String settingFidErrorTitle = "";
    public static String settingFidErrorMessage = "";

}
