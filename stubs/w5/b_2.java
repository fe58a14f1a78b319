package w5;

/**
 * Stand-in for the obfuscated helper the settlement score code calls: the salt-keyed shuffle of a
 * Hashids alphabet (the served Hashids library keeps its own shuffle private).
 */
public final class b_2 {

    private b_2() {
    }

    /** The same alphabet and salt always give the same order; an empty salt leaves it as is. */
    public static String k(String alphabet, String salt) {
        if (salt == null || salt.isEmpty()) {
            return alphabet;
        }
        char[] chars = alphabet.toCharArray();
        int saltIndex = 0;
        int sum = 0;
        for (int i = chars.length - 1; i > 0; i--) {
            saltIndex %= salt.length();
            int code = salt.charAt(saltIndex);
            sum += code;
            int j = (code + saltIndex + sum) % i;
            char swap = chars[j];
            chars[j] = chars[i];
            chars[i] = swap;
            saltIndex++;
        }
        return new String(chars);
    }
}
