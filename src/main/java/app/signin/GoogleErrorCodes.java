/*
 * Translates numeric status codes from Google sign-in and Play Games calls into readable text for
 * logs and error tracking. It also recognises the two codes that the sign-in providers treat
 * specially. A static map is filled once when the class is initialised and is only read
 * afterwards, through getErrorMessage. The two predicates compare against fixed values and do not
 * consult the map.
 */
package app.signin;

import java.util.HashMap;
import java.util.Map;

public class GoogleErrorCodes {
    /**
     * Keyed by status code; each value is the constant name in square brackets followed by a
     * sentence. Codes with no entry, such as 9, 11, 12 or 18, make lookups yield null.
     */
    private static final Map<Integer, String> errorMessages = new HashMap<>();

    static {
        // The negative key -1 sits alongside the error codes, and the lookup treats it like any
        // other key.
        GoogleErrorCodes.errorMessages.put(-1, "[SUCCESS_CACHE] The operation was successful, but was used the device's cache.");
        // Codes 2 and 3 carry identical text, so both map to the same message.
        GoogleErrorCodes.errorMessages.put(2, "[SERVICE_DISABLED] This case handled during connection, not during API requests.");
        GoogleErrorCodes.errorMessages.put(3, "[SERVICE_DISABLED] This case handled during connection, not during API requests.");
        GoogleErrorCodes.errorMessages.put(4, "[SIGN_IN_REQUIRED] The client attempted to connect to the service but the user is not signed in.");
        GoogleErrorCodes.errorMessages.put(5, "[INVALID_ACCOUNT] The client attempted to connect to the service with an invalid account name specified.");
        GoogleErrorCodes.errorMessages.put(6, "[RESOLUTION_REQUIRED] Completing the operation requires some form of resolution.");
        GoogleErrorCodes.errorMessages.put(7, "[NETWORK_ERROR] A network error occurred.");
        GoogleErrorCodes.errorMessages.put(8, "[INTERNAL_ERROR] An internal error occurred.");

        GoogleErrorCodes.errorMessages.put(10, "[DEVELOPER_ERROR] The application is misconfigured.");
        GoogleErrorCodes.errorMessages.put(13, "[ERROR] The operation failed with no more detailed information.");
        GoogleErrorCodes.errorMessages.put(14, "[INTERRUPTED] A blocking call was interrupted while waiting and did not run to completion.");
        GoogleErrorCodes.errorMessages.put(15, "[TIMEOUT] Timed out while awaiting the result.");
        GoogleErrorCodes.errorMessages.put(16, "[CANCELED] The result was canceled either due to client disconnect or cancel.");
        GoogleErrorCodes.errorMessages.put(17, "[API_NOT_CONNECTED] The client attempted to call a method from an API that failed to connect.");
        GoogleErrorCodes.errorMessages.put(19, "[REMOTE_EXCEPTION] There was a non-DeadObjectExceptionRemoteException while calling a connected service.");
        GoogleErrorCodes.errorMessages.put(20, "[CONNECTION_SUSPENDED_DURING_CALL] The connection was suspended while the call was in-flight.");
        GoogleErrorCodes.errorMessages.put(21, "[RECONNECTION_TIMED_OUT_DURING_UPDATE] The connection timed-out while waiting for Google Play services to update.");
        GoogleErrorCodes.errorMessages.put(22, "[RECONNECTION_TIMED_OUT] The connection timed-out while attempting to re-connect.");

        // Sign-in specific codes start at 12500. 12501 is also the value isSignInCancelled tests
        // for, so its text and that predicate must stay in step if either changes.
        GoogleErrorCodes.errorMessages.put(12500, "[SIGN_IN_FAILED] A non-recoverable sign in failure occurred.");
        GoogleErrorCodes.errorMessages.put(12501, "[SIGN_IN_CANCELLED] Sign in action cancelled.");
        GoogleErrorCodes.errorMessages.put(12502, "[SIGN_IN_CURRENTLY_IN_PROGRESS] Sign-in in progress.");

        // Play Games codes form a separate block from 26504 upwards. Not every value in the range
        // is present; for example, 26505 and 26574 have no entry.
        GoogleErrorCodes.errorMessages.put(26504, "[NETWORK_ERROR_NO_DATA] A network error occurred while attempting to retrieve fresh data, and no data was available locally.");
        GoogleErrorCodes.errorMessages.put(26506, "[NETWORK_ERROR_OPERATION_FAILED] A network error occurred while attempting to perform an operation that requires network access.");
        GoogleErrorCodes.errorMessages.put(26507, "[LICENSE_CHECK_FAILED] The game is not licensed to the user.");
        GoogleErrorCodes.errorMessages.put(26508, "[APP_MISCONFIGURED] The developer has misconfigured their application in some way.");
        GoogleErrorCodes.errorMessages.put(26509, "[GAME_NOT_FOUND] The specified game ID was not recognized by the server.");
        GoogleErrorCodes.errorMessages.put(26560, "[ACHIEVEMENT_UNLOCK_FAILURE] An incremental achievement cannot be unlocked directly, so the call to unlock achievement failed.");
        GoogleErrorCodes.errorMessages.put(26561, "[ACHIEVEMENT_UNKNOWN] Could not find the achievement, so the operation to update the achievement failed.");
        GoogleErrorCodes.errorMessages.put(26562, "[ACHIEVEMENT_NOT_INCREMENTAL] Indicates that the call to increment achievement failed since the achievement is not an incremental achievement.");
        GoogleErrorCodes.errorMessages.put(26563, "[ACHIEVEMENT_UNLOCKED] Indicates that the incremental achievement was also unlocked when the call was made to increment the achievement.");
        GoogleErrorCodes.errorMessages.put(26570, "[SNAPSHOT_NOT_FOUND] The specified snapshot does not exist on the server.");
        GoogleErrorCodes.errorMessages.put(26571, "[SNAPSHOT_CREATION_FAILED] The attempt to create a snapshot failed.");
        GoogleErrorCodes.errorMessages.put(26572, "[SNAPSHOT_CONTENTS_UNAVAILABLE] An error occurred while attempting to open the contents of the snapshot.");
        GoogleErrorCodes.errorMessages.put(26573, "[SNAPSHOT_COMMIT_FAILED] The attempt to commit the snapshot change failed.");
        GoogleErrorCodes.errorMessages.put(26575, "[SNAPSHOT_FOLDER_UNAVAILABLE] The root folder for snapshots could not be found or created.");
        GoogleErrorCodes.errorMessages.put(26576, "[SNAPSHOT_CONFLICT_MISSING] The conflict that was being resolved doesn't exist.");
        GoogleErrorCodes.errorMessages.put(26607, "[OPERATION_IN_FLIGHT] Trying to start a join/create operation while another is already in flight.");
        GoogleErrorCodes.errorMessages.put(26620, "[VIDEO_NOT_ACTIVE] Request could not complete because there is no active screencast capture session.");
        GoogleErrorCodes.errorMessages.put(26621, "[VIDEO_UNSUPPORTED] Request could not complete because the request or its options are not supported.");
        GoogleErrorCodes.errorMessages.put(26622, "[VIDEO_PERMISSION_ERROR] Request could not complete due to permission problems.");
        GoogleErrorCodes.errorMessages.put(26623, "[VIDEO_STORAGE_ERROR] Request could not complete due to a storage I/O error.");
        GoogleErrorCodes.errorMessages.put(26624, "[VIDEO_UNEXPECTED_CAPTURE_ERROR] Request could not complete because something unrecoverable happened in the capture service.");
        GoogleErrorCodes.errorMessages.put(26625, "[VIDEO_ALREADY_CAPTURING] Request could not complete because we were already capturing.");
        GoogleErrorCodes.errorMessages.put(26626, "[VIDEO_OUT_OF_DISK_SPACE] Request could not complete because the device is out of disk space.");
        GoogleErrorCodes.errorMessages.put(26703, "[CONSENT_REQUIRED] The player needs to provide consent to allow the request.");
    }

    /**
     * Plain HashMap lookup: the int argument is boxed to Integer, and a code without an entry
     * returns null rather than a default text. Callers format the result directly, so for code 9
     * the Google provider's message becomes "[9]null".
     */
    public static String getErrorMessage(int errorCode) {
        return GoogleErrorCodes.errorMessages.get(errorCode);
    }

    /**
     * True only for 12501, the code mapped to SIGN_IN_CANCELLED. The Google provider uses it to
     * swap in a localised cancel message and a different failure code.
     */
    public static boolean isSignInCancelled(int errorCode) {
        return errorCode == 12501;
    }

    /**
     * True only for 10, the DEVELOPER_ERROR code whose text says the application is misconfigured.
     * Both providers then attach the configured web client id to the tracked error.
     */
    public static boolean isDeveloperError(int errorCode) {
        return errorCode == 10;
    }
}
