/*
 * Builds the server endpoint URLs the app calls, each as the base URL plus a path. The fixed
 * endpoints are computed once when the class loads. The question, score-submit and result URLs are
 * chosen on each call from the drawer action held in the shared Parameter singleton, so that
 * action must be set before those getters are used. addEntry helps assemble query strings by hand.
 */
package com.melnonix.mcqbook.util;

import com.melnonix.mcqbook.Constant;

public final class HttpUrl {

    // The server's address is a setting (system property mcqbook.server.url) with this default.
    final private static String URL = System.getProperty("mcqbook.server.url", Constant.URL + "/");
    /**
     * Paths carry no leading slash because URL ends with "/" in the default case. These constants
     * are fixed when the class loads, so the system property must be set before HttpUrl is first
     * used.
     */
    private static final String REGULAR_CACHE = URL + "feed/regular-cache";
    private static final String PRIMARY_CACHE = URL + "feed/primary-cache";
    private static final String SECONDARY_CACHE = URL + "feed/secondary-cache";
    private static final String REGISTRATION = URL + "account/sign-up";
    private static final String ACCOUNT = URL + "payment/account";
    private static final String PAYMENT = URL + "payment/pay";
    private static final String TREE = URL + "model-test/tree";
    private static final String CONTEST_LINE = URL + "contest/tree";

    public static String getPrimaryCacheUrl() {
        return PRIMARY_CACHE;
    }

    public static String getSecondaryCacheUrl() {
        return SECONDARY_CACHE;
    }

    public static String getRegularCacheUrl() {
        return REGULAR_CACHE;
    }

    public static String getRegistrationUrl() {
        return REGISTRATION;
    }

    public static String getAccountUrl() {
        return ACCOUNT;
    }

    public static String getPaymentUrl() {
        return PAYMENT;
    }

    public static String getTreeUrl() {
        return TREE;
    }

    public static String getContestLineUrl() {
        return CONTEST_LINE;
    }

    public static String getQuestionUrl() {

        String url = null;
        // A drawer action outside the four cases leaves url null. A null action makes the String
        // switch throw NullPointerException.
        switch (Parameter.instance.getDrawerAction()) {

            case Constant.DRAWER_ACTION_BOOKS: {

                url = URL + "book/question-paper";
                break;
            }

            case Constant.DRAWER_ACTION_PAST_PAPER: {

                url = URL + "book/past-paper";
                break;
            }

            case Constant.DRAWER_ACTION_TREE: {

                url = URL + "model-test/question-paper";
                break;
            }

            case Constant.DRAWER_ACTION_CONTEST: {

                url = URL + "contest/question-paper";
                break;
            }
        }

        return url;
    }

    public static String getScoreSubmitUrl() {

        String url = null;
        // Only the tree and contest actions have a score endpoint; books, past papers and any
        // other action return null.
        switch (Parameter.instance.getDrawerAction()) {

            case Constant.DRAWER_ACTION_TREE: {

                url = URL + "model-test/save-score";
                break;
            }

            case Constant.DRAWER_ACTION_CONTEST: {

                url = URL + "contest/save-score";
                break;
            }
        }

        return url;
    }

    public static String getExamResultUrl() {

        String url = null;
        // Uses the same mapping as getScoreSubmitUrl, so it returns null for any action but tree
        // and contest.
        switch (Parameter.instance.getDrawerAction()) {

            case Constant.DRAWER_ACTION_TREE: {

                url = URL + "model-test/result";
                break;
            }

            case Constant.DRAWER_ACTION_CONTEST: {

                url = URL + "contest/result";
                break;
            }
        }

        return url;
    }

    public static String getFeedbackSubmitUrl() {
        return URL + "feedback/save";
    }

    public static String getFeedbackListUrl() {
        return URL + "feedback/list";
    }

    // Appends "&key=val" to a query string being built.
    public static void addEntry(StringBuilder builder, Object key, Object val) {

        // The & is always written, so on an empty builder addEntry(b, "qty", 10) yields "&qty=10".
        // Values are appended as String.valueOf, so null shows as "null", and nothing is
        // URL-encoded.
        builder.append("&");
        builder.append(key);
        builder.append("=");
        builder.append(val);
    }
}
