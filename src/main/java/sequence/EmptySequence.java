/*
 * Singleton sequence with no elements; iterator always returns the shared empty iterator and
 * asSequence returns the singleton itself.
 */
package sequence;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;

public final class EmptySequence implements Sequence, ChainedSequence {

  public static final EmptySequence INSTANCE = new EmptySequence();

  @Override
  public Sequence asSequence() {
    return INSTANCE;
  }

  @Override
  public Iterator iterator() {
    return EmptyIterator.INSTANCE;
  }
}
