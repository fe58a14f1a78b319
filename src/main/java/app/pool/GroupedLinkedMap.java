/*
 * Keeps per-key groups of values on a circular doubly linked ring anchored by a sentinel head
 * whose key is null; every new entry starts linked to itself, so an empty ring is the head alone.
 */
package app.pool;

import app.bitmap.BitmapConfigHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A circular linked list of entries, each holding the values stored under one key.
 *
 * @param <K> Keys
 * @param <V> Elements
 */
public final class GroupedLinkedMap<K extends Poolable, V> {
  public final LinkedEntry<K, V> head = new LinkedEntry<>();
  public final HashMap keyToEntry = new HashMap();

  public String toString() {
    StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");

    boolean hadKeys = false;
    // Walks forward until it meets head again; entries whose item list is null print a count of 0.
    for (LinkedEntry<K, V> current = head.next; !current.equals(head); current = current.next) {
      hadKeys = true;
      sb.append('{').append(current.key).append(':')
          .append(current.items != null ? current.items.size() : 0).append("}, ");
    }
    // Trims the last ", " only after entries were printed, giving "GroupedLinkedMap( {A:3} )".
    if (hadKeys) {
      sb.delete(sb.length() - 2, sb.length());
    }
    sb.append(" )");
    return sb.toString();
  }

  public static final class LinkedEntry<K, V> {
    public final K key;
    public ArrayList items;
    public LinkedEntry<K, V> next;
    public LinkedEntry<K, V> prev;

    public LinkedEntry() {
      this(null);
    }

    public LinkedEntry(BitmapConfigHolder key) {
      next = this;
      prev = this;
      this.key = (K) key;
    }
  }
}
