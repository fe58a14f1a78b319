/*
 * Implements a state-list drawable on top of DrawableContainer. StateListState stores one state
 * set per child, and on each state change the drawable selects the first child whose set matches
 * the current state, falling back to the entry that matches the wildcard state. Drawables created
 * through newDrawable start from the same constant state and share its state-set array, while
 * mutate gives this drawable its own copies of those arrays once. Constructing from a state,
 * applying a theme and changing state all re-run the selection so the shown child follows the
 * current state.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

public class SelectorDrawable extends DrawableContainer
{
    /**
     * Guards mutate so the state sets are copied only on the first call.
     */
    public boolean mutated;
    public StateListState stateListState;

    public SelectorDrawable()
    {
        super();
    }

    public SelectorDrawable(final StateListState list, final Resources resources) {
        // Builds a new constant state owned by this drawable from the given one, then selects a
        // child for the current state straight away.
        this.setConstantState(new StateListState(list, this, resources));
        this.onStateChange(this.getState());
    }

    @Override
    public final void applyTheme(final Resources.Theme theme) {
        super.applyTheme(theme);
        // Re-selects the child after theming, since the theme may change what the current state
        // maps to.
        this.onStateChange(this.getState());
    }

    @Override
    public DrawableContainer.DrawableContainerState cloneConstantState() {
        return this.createState();
    }

    @Override
    public void setConstantState(final DrawableContainer.DrawableContainerState state) {
        this.containerState = state;
        // The current index carries over to the new state: with index 2 the new state's child 2
        // becomes current, while a negative index leaves the current drawable untouched.
        final int index = this.currentIndex;
        if (index >= 0) {
            final Drawable drawable = state.getChild(index);
            this.currentDrawable = drawable;
            if (drawable != null) {
                this.initDrawable(drawable);
            }
        }
        this.lastDrawable = null;
        // Only a StateListState updates the typed reference; any other state type leaves the
        // previous stateListState in place.
        if (state instanceof StateListState) {
            this.stateListState = (StateListState)state;
        }
    }

    public StateListState createState() {
        // Passes null resources, so the copy is built without a Resources object.
        return new StateListState(this.stateListState, this, null);
    }

    @Override
    public boolean isStateful() {
        // Always reports stateful so the framework keeps delivering state changes that drive child
        // selection.
        return true;
    }

    @Override
    public Drawable mutate() {
        if (!this.mutated) {
            super.mutate();
            this.stateListState.copyStateSets();
            this.mutated = true;
        }
        return this;
    }

    @Override
    public boolean onStateChange(final int[] array) {
        // The container handles the change first; its result is ORed in so either a child switch
        // or a change inside the container reports true.
        final boolean onStateChange = super.onStateChange(array);
        // Example: with sets [{pressed}, {}] and state {pressed}, index 0 is chosen; if nothing
        // matches and no entry matches the wildcard, -1 is passed to selectDrawable.
        final int indexOfStateSet = this.stateListState.indexOfStateSet(array);
        // Fall back to the wildcard entry when no state set matches.
        return this.selectDrawable((indexOfStateSet < 0) ? this.stateListState.indexOfStateSet(StateSet.WILD_CARD) : indexOfStateSet) || onStateChange;
    }
    
    public static class StateListState extends DrawableContainer.DrawableContainerState {
        public int[][] stateSets;
        
        public StateListState(final StateListState list, final SelectorDrawable selectorDrawable, final Resources resources) {
            super(list, selectorDrawable, resources);
            if (list != null) {
                // Shares the source's outer array by reference until copyStateSets replaces it.
                this.stateSets = list.stateSets;
            }
            else {
                // One slot per child, each starting as null until a state set is stored.
                this.stateSets = new int[this.children.length][];
            }
        }
        
        @Override
        public void copyStateSets() {
            final int[][] stateSets = this.stateSets;
            final int[][] stateSets2 = new int[stateSets.length][];
            // Clones each inner array into a new outer array; null entries stay null, so
            // afterwards nothing is shared with other states.
            for (int i = -1 + stateSets.length; i >= 0; --i) {
                final int[] array = this.stateSets[i];
                int[] clone;
                if (array != null) {
                    clone = (int[])array.clone();
                }
                else {
                    clone = null;
                }
                stateSets2[i] = clone;
            }
            this.stateSets = stateSets2;
        }
        
        // Returns the index of the first state set matching the given state, or -1.
        public final int indexOfStateSet(final int[] array) {
            final int[][] stateSets = this.stateSets;
            // Scans only the first childCount entries and returns the first match, so an earlier
            // general entry shadows later, more specific ones.
            for (int count = this.childCount, i = 0; i < count; ++i) {
                if (StateSet.stateSetMatches(stateSets[i], array)) {
                    return i;
                }
            }
            return -1;
        }
        
        @Override
        public Drawable newDrawable() {
            // Each call yields a new SelectorDrawable built from this state; mutate must be called
            // on it before editing its state sets on their own.
            return new SelectorDrawable(this, null);
        }
        
        @Override
        public Drawable newDrawable(final Resources resources) {
            return new SelectorDrawable(this, resources);
        }
    }
}
