/*
 * AutoValue value type pairing a name with a list of tags, with generated equals, hashCode and
 * toString.
 */
package app.notifications;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
abstract public class TagSet {

    public abstract List<String> getTags();

    public abstract String getName();
}
