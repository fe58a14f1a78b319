package descriptors;

/**
 * Base for fixed flag masks; toString prints only the simple class name, such as "NoFlags", not
 * the mask.
 */
public abstract class ModifierFlags {
    /** Bit mask that this instance stands for. */
    public abstract int getFlags();

    @Override
    public final String toString() {
        return getClass().getSimpleName();
    }

    public static final class ComputedFlags extends ModifierFlags {
        public static final ComputedFlags INSTANCE = new ComputedFlags();
        // Every kind of ALL_KINDS_MASK except those of VARIABLES_MASK and FUNCTIONS_MASK
        public static final int FLAGS = ~(Visibility.VARIABLES_MASK | Visibility.FUNCTIONS_MASK) & Visibility.ALL_KINDS_MASK;

        /**
         * The & with ALL_KINDS_MASK keeps the complement from setting bits outside ALL_KINDS_MASK.
         */
        @Override
        public final int getFlags() {
            return FLAGS;
        }
    }

    public static final class NoFlags extends ModifierFlags {
        public static final NoFlags INSTANCE = new NoFlags();

        @Override
        public final int getFlags() {
            // A zero mask matches no kind at all.
            return 0;
        }
    }
}
