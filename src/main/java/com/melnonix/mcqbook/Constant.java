/*
 * Shared compile-time constants for the app: server endpoints, preference keys, private cache file
 * names, and small integer codes for modes, user types and time formats. McqApplication and
 * MelnonixActivity read these names, so the preference and file-name strings must stay the same
 * for stored data to be found again. All fields are static final primitives or Strings built from
 * literals, so they are compile-time constants. The compiler copies their values into every class
 * that uses them, and changing one means recompiling those classes.
 */
package com.melnonix.mcqbook;

public final class Constant {

    public static final int DEFAULT_QUESTION_QUANTITY = 30;
    /**
     * Base address for every endpoint below; each URL_* constant is this string with a path
     * appended, so changing it moves all endpoints together.
     */
    public static final String URL = "https://203.0.113.10:8080/mcqservice";

    public static final String URL_PRIMARY_CACHE = URL + "/feed/primary-cache";
    public static final String URL_SECONDARY_CACHE = URL + "/feed/secondary-cache";
    public static final String URL_REGULAR_CACHE = URL + "/feed/regular-cache";

    public static final String URL_CONTEST_LINE = URL + "/contest/tree";
    public static final String URL_CONTEST_PAPER = URL + "/contest/question-paper";
    public static final String URL_CONTEST_RESULT = URL + "/contest/result";
    public static final String URL_CONTEST_SCORE_SAVE = URL + "/contest/save-score";

    public static final String URL_PREVIOUS_YEAR = URL + "/book/past-paper";
    public static final String URL_EXERCISE = URL + "/book/question-paper";

    public static final String URL_TREE = URL + "/model-test/tree";
    public static final String URL_TREE_PAPER = URL + "/model-test/question-paper";
    public static final String URL_TREE_RESULT = URL + "/model-test/result";
    public static final String URL_TREE_SCORE_SAVE = URL + "/model-test/save-score";

    public static final String URL_ACCOUNT = URL + "/payment/account";
    public static final String URL_PAYMENT = URL + "/payment/pay";
    public static final String URL_REGISTRATION = URL + "/account/sign-up";

    public static final String URL_FEEDBACK_LIST = URL + "/feedback/list";
    public static final String URL_FEEDBACK_SAVE = URL + "/feedback/save";

    /**
     * Plain key names for request parameters; they are only strings, so any mismatch in spelling
     * is not caught by the compiler.
     */
    public final static String URL_KEY_ACADEMY_ID = "academyId";
    public final static String URL_KEY_BOARD_ID = "boardId";
    public final static String URL_KEY_CHAPTER_IDS = "chapterIds";
    public final static String URL_KEY_QTY = "qty";
    public final static String URL_KEY_SUBJECT_ID = "subjectId";
    public final static String URL_KEY_SUBJECT_IDS = "subjectIds";
    public final static String URL_KEY_UNIT_ID = "unitId";
    public final static String URL_KEY_YEAR = "year";

    /**
     * Name of the single preferences file; McqApplication.onCreate and MelnonixActivity.prepare
     * both open it by this name, so they see the same stored values.
     */
    public static final String SHARED_PREFERENCE_KEY = "mcq_shared_preference";
    /**
     * Key for a long value read with default 0 by getRegularCacheUpdateTime.
     */
    public static final String SHARED_PREFERENCE_KEY_REGULAR_CACHE_UPDATE_TIME = "regular_cache_Update_time";
    /**
     * Board id is stored as a long; onCreate restores it only when the stored value is greater
     * than 0.
     */
    public static final String SHARED_PREFERENCE_KEY_BOARD_ID = "board_id";
    /**
     * Unit ids are stored as one comma-separated string, such as "3,7", and split on "," when read
     * back.
     */
    public static final String SHARED_PREFERENCE_KEY_UNIT_IDS = "unit_ids";

    /**
     * Names of files in app-private storage; each sync method writes one of these, and onCreate
     * reads them all back at startup.
     */
    public static final String FILE_NAME_PRIMARY_CACHE = "mcq_primary_cache";
    public static final String FILE_NAME_MODEL_TEST_CACHE = "mcq_model_test_cache";
    public static final String FILE_NAME_SECONDARY_CACHE = "mcq_secondary_cache";
    public static final String FILE_NAME_REGULAR_CACHE = "mcq_regular_cache";
    public static final String FILE_NAME_CONTEST_CACHE = "mcq_contest_cache";

    /**
     * Account fields, all stored as Strings by syncAccountCache and updateAccount and read back
     * with "" as the default.
     */
    public static final String SHARED_PREFERENCE_KEY_USER_TYPE = "user_type";
    public static final String SHARED_PREFERENCE_KEY_USER_STATUS = "user_status";
    public static final String SHARED_PREFERENCE_KEY_USER_NAME = "user_name";
    public static final String SHARED_PREFERENCE_KEY_USER_EMAIL = "user_email";
    public static final String SHARED_PREFERENCE_KEY_USER_PHONE_NUMBER = "user_phone_number";
    public static final String SHARED_PREFERENCE_KEY_USER_DEVICE_ID = "user_device_id";
    public static final String SHARED_PREFERENCE_KEY_USER_DATE_START = "user_date_start";
    public static final String SHARED_PREFERENCE_KEY_USER_DATE_EXPIRE = "user_date_expire";

    public static final String DRAWER_ACTION_CONTEST = "contest";
    public static final String DRAWER_ACTION_PAST_PAPER = "previous_year";
    public static final String DRAWER_ACTION_TREE = "tree";
    public static final String DRAWER_ACTION_BOOKS = "books";
    public static final String DRAWER_ACTION_SYNC = "sync";
    public static final String DRAWER_ACTION_SETTINGS = "settings";

    /**
     * Byte codes for the application's flow type; McqApplication picks one of these as its fixed
     * ACTIVITY_FLOW_TYPE.
     */
    public static final byte ACTIVITY_FLOW_TYPE_JSC = 0x01;
    public static final byte ACTIVITY_FLOW_TYPE_SSC = 0x02;
    public static final byte ACTIVITY_FLOW_TYPE_BCS = 0x03;
    public static final byte ACTIVITY_FLOW_TYPE_UNIVERSITY = 0x04;
    public static final byte ACTIVITY_FLOW_TYPE_ENGINEERING = 0x05;
    public static final byte ACTIVITY_FLOW_TYPE_MEDICAL = 0x06;

    public static final byte APP_FOR_ARTEFACT_PLUS = 0x01;

    /**
     * APP_MODE in McqApplication is set to one of these two codes.
     */
    public static final byte APP_MODE_BOARD = 0x01;
    public static final byte APP_MODE_BOARD_UNIT = 0x02;

    public static final int QUESTION_SL_SEQUENCE_TYPE_PAPER = 0x00;
    public static final int QUESTION_SL_SEQUENCE_TYPE_PAGE = 0x01;

    public static final int QUESTION_SL_SEQUENCE_FORMAT_NUMBER = 0x00;
    public static final int QUESTION_SL_SEQUENCE_FORMAT_CHARACTER = 0x01;

    public static final int MARK_POSITIVE_ANSWER = 0x01;
    public static final int MARK_NEGATIVE_ANSWER = 0x00;

    public static final int countDownInterval = 100;

    /**
     * Codes turned into display names by MelnonixActivity.getUserTypeName; any other int gives "".
     */
    public static final int STUDENT_TYPE_TRIAL = 0;
    public static final int STUDENT_TYPE_FREE = 1;
    public static final int STUDENT_TYPE_PREMIUM = 2;
    public static final int STUDENT_TYPE_GOLD = 3;

    public static final int EXAMINATION_TIMER_INTERVAL = 100;

    /**
     * Each %02d pads to at least two digits, so String.format(FORMAT_TIME_HMS, 1, 5, 9) gives
     * "01:05:09"; values above 99 print all their digits and widen the field.
     */
    public static final String FORMAT_TIME_DHMS = "%02d:%02d:%02d:%02d";
    public static final String FORMAT_TIME_HMS = "%02d:%02d:%02d";
}
