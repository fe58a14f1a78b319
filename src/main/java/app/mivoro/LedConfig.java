/*
 * Immutable LED settings copied field by field from a LedConfigBuilder, which defaults mode to
 * "10", color and flash to "FF", and brightness and duration to zero.
 */
package app.mivoro;

public final class LedConfig {

    public final String mode;

    public final int brightness;

    public final int duration;

    public final String color;

    public final String flash;

    public LedConfig(LedConfigBuilder builder) {
        this.mode = builder.mode;
        this.brightness = builder.brightness;
        this.duration = builder.duration;
        this.color = builder.color;
        this.flash = builder.flash;
    }

    public static final class LedConfigBuilder {
        public String mode = "10"; // Default value
        public int brightness;
        public int duration;
        public String color = "FF";
        public String flash = "FF";

        /**
         * Stores hundredths, so setDuration(3) leaves duration at 300.
         */
        public final void setDuration(int seconds) {
            this.duration = seconds * 100;
        }
    }
}
