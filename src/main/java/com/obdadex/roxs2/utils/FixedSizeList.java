/*
 * LinkedList that keeps at most capacity elements by dropping the head when one of its two add
 * overloads pushes the size past the limit.
 */
package com.obdadex.roxs2.utils;

import java.util.LinkedList;

public class FixedSizeList<T> extends LinkedList<T> {
    private final int capacity;

    public FixedSizeList(int capacity) {
        super();
        this.capacity = capacity;
    }

    @Override
    public boolean add(T t) {
        // Evicts before appending: with capacity 3 holding [a, b, c], add(d) leaves [b, c, d].
        if (this.size() + 1 > capacity)
            removeFirst();
        return super.add(t);
    }

    @Override
    public void add(int index, T element) {
        // Inserts first and then evicts the head, which can be the element just inserted at index
        // 0.
        super.add(index, element);
        if (this.size() > capacity)
            removeFirst();
    }
}
