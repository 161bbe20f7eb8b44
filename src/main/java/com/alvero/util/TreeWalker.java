/*
 * Pre-order walk over a tree whose nodes and child arrays come from the subclass. Each visit
 * result can end the walk or skip a node's subtree.
 */
package com.alvero.util;

import com.alvero.util.collections.IntArrayValue;
import java.util.ArrayList;


public abstract class TreeWalker<T>
{

    public TreeWalker()
    {
    }

    protected abstract VisitResult visit(T obj);

    protected abstract T[] children(T obj);

    // Depth-first walk without recursion: the list holds the pending child arrays,
    // the counters hold the next index to visit in each of them.
    public VisitResult walk(T obj)
    {
        ArrayList<T[]> arraylist = new ArrayList<>();
        IntArrayValue intarrayvalue = new IntArrayValue();
        VisitResult result = visit(obj);
        // A root result other than CONTINUE is returned at once, so SKIP_CHILDREN on the root ends
        // the walk with that value.
        if(result != VisitResult.CONTINUE)
        {
            if(result == null)
                throw new IllegalStateException("Method must not return null");
            else
                return result;
        }
        pushChildren(arraylist, intarrayvalue, children(obj));
        while(true)
        {
            if(arraylist.isEmpty())
                return VisitResult.CONTINUE;
            int k = arraylist.size() - 1;
            T items[] = arraylist.get(k);
            int l = intarrayvalue.get(k);
            if(l >= items.length)
            {
                arraylist.remove(k);
                intarrayvalue.removeAt(k);
                continue;
            }
            T child = items[l];
            result = visit(child);
            if(result == VisitResult.STOP)
                return result;
            // The index moves past the child before its children are pushed, so once that subtree
            // is finished the walk resumes at the next sibling. For example, root R with children
            // [A, B], where A has [C], is visited as R, A, C, B.
            intarrayvalue.set(k, intarrayvalue.get(k) + 1);
            // Any other result, including null for a non-root node, is treated like CONTINUE.
            if(result != VisitResult.SKIP_CHILDREN)
                pushChildren(arraylist, intarrayvalue, children(child));
        }
    }

    private void pushChildren(ArrayList<T[]> arraylist, IntArrayValue intarrayvalue, T items[])
    {
        if(arraylist == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(intarrayvalue == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if(items == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        // Empty child arrays are never pushed, so each array on the stack starts with at least one
        // unvisited item. children must return an empty array, not null.
        if(items.length != 0)
        {
            arraylist.add(items);
            intarrayvalue.add(0);
        }
    }
}
