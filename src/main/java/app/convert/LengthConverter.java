package app.convert;

import com.lzy.okgo.model.Response;

/**
 * Reads the answer of a presigned form upload (the avatar, preset cover and share image posts):
 * the storage answers 204 with the stored file's address in the Location header.
 */
public final class LengthConverter {

    private LengthConverter() {
    }

    public static boolean isSuccess(Response<?> response) {
        return response != null && response.rawResponse != null && response.code() == 204;
    }

    /** The uploaded file's URL, or null when the answer carries none. */
    public static String getBody(Response<?> response) {
        if (response == null || response.rawResponse == null) {
            return null;
        }
        return response.rawResponse.header("Location");
    }
}
