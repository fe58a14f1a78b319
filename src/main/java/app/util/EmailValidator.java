package app.util;

import android.util.Patterns;

/**
 * E-mail address check of the login and profile fields.
 */
public final class EmailValidator {

    private EmailValidator() {
    }

    public static boolean isValid(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidEmail(CharSequence email) {
        return isValid(email);
    }
}
