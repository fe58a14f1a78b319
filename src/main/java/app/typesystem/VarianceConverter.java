/*
 * Converts the three Variance constants one for one into TypeVariance: INVARIANT becomes INV,
 * IN_VARIANCE becomes IN and OUT_VARIANCE becomes OUT.
 */
package app.typesystem;

import kotlin.NoWhenBranchMatchedException;
import kotlin.reflect.jvm.internal.impl.types.Variance;
import kotlin.reflect.jvm.internal.impl.types.model.TypeVariance;

/**
 * Maps a {@link Variance} to the matching {@link TypeVariance}.
 */
public final class VarianceConverter {

    public static final TypeVariance toTypeVariance(Variance variance) {
        TypeVariance typeVariance;
        switch (variance) {
            case INVARIANT:
                typeVariance = TypeVariance.INV;
                break;
            case IN_VARIANCE:
                typeVariance = TypeVariance.IN;
                break;
            case OUT_VARIANCE:
                typeVariance = TypeVariance.OUT;
                break;
            default:
                // Reached only if Variance has a constant beyond these three; a null argument
                // fails before this, since switching on a null enum throws NullPointerException.
                throw new NoWhenBranchMatchedException();
        }

        return typeVariance;
    }
}
