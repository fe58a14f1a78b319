/*
 * Sequence that can also hand back a sequence view of itself.
 */
package sequence;

public interface ChainedSequence<T> extends Sequence<T> {

  Sequence asSequence();

}
