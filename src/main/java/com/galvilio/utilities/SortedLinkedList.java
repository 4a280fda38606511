package com.galvilio.utilities;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A LinkedList kept in ascending order by add(). An element goes after every element that does not
 * compare greater than it, so equal elements keep the order they were added in.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SortedLinkedList<E extends Comparable> extends LinkedList<E>
{
    @Override
    public boolean add(E e)
    {
        ListIterator<E> it = listIterator();
        while (it.hasNext()) {
            if (it.next().compareTo(e) > 0) {
                // Step back so that it.add inserts before the first greater element; with none
                // greater, it appends. For example, adding 2 to [1, 2, 3] gives [1, 2, 2(new), 3].
                it.previous();
                break;
            }
        }
        it.add(e);
        return true;
    }
}
