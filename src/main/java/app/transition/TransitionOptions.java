package app.transition;

import s7.TransitionFactories;
import s7.TransitionFactory;

/**
 * Base class for cloneable options that hold a transition factory.
 *
 * @param <CHILD>         The concrete builder type extending this class.
 * @param <TranscodeType> The type the transition factory applies to.
 */
public abstract class TransitionOptions<CHILD extends TransitionOptions<CHILD, TranscodeType>,
    TranscodeType> implements Cloneable {

    public TransitionFactory<? super TranscodeType> transitionFactory = TransitionFactories.NONE;

    @Override
    public final CHILD clone() {
        try {
            // Object.clone makes a shallow copy, so the clone and its source share one
            // transitionFactory. The cast to CHILD is unchecked.
            return (CHILD) super.clone();
        } catch (CloneNotSupportedException e) {
            // This should never occur since we implement Cloneable.
            throw new RuntimeException(e);
        }
    }
}
