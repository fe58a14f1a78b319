/*
 * Scope lookup: members are fetched by visibility and name filter, and classifiers by name and
 * lookup location; the nested helper fills in defaults from a bit mask.
 */
package descriptors;

import java.util.Collection;

import functions.UnaryFunction;
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation;
import model.Classifier;
import model.Descriptor;
import naming.Identifier;

public interface MemberScope {
    Collection<Descriptor> getContributedDescriptors(Visibility visibility, UnaryFunction<? super Identifier, Boolean> nameFilter);

    Classifier getContributedClassifier(Identifier name, NoLookupLocation location);


    public final class MemberScopeDefaults {
        /**
         * Uses {@link Visibility#ALL} when bit 0 of {@code i} is set, and always the default name filter.
         */
        public static Collection getContributedDescriptors(MemberScope memberScope, Visibility visibility, int i) {
            Visibility visibility2;
            // With i = 3 bit 0 is set, so ALL is used; with i = 2 the passed visibility is kept,
            // as no other bit is read.
            if ((i & 1) != 0) {
                visibility2 = Visibility.ALL;
            } else {
                visibility2 = visibility;
            }
            return memberScope.getContributedDescriptors(visibility2, DescriptorScope.Defaults.NAME_FILTER);
        }
    }
}
