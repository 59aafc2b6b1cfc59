/*
 * Walks a tuning case tree in preorder with an explicit stack instead of recursion, so each parent
 * comes before its subtree.
 */
package com.lanronia.sqltuner.core.utils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.lanronia.sqltuner.core.model.ETTuningCase;

/**
 * Walks a case and all its descendants, depth first, parents before their children.
 */
@SuppressWarnings("rawtypes")
public class TuningCaseIterator implements Iterator {

    private final Deque<ETTuningCase> stack = new ArrayDeque<ETTuningCase>();

    public TuningCaseIterator(ETTuningCase tuningCase) {
        // A null root leaves the stack empty, so hasNext() is false at once.
        if (tuningCase != null) {
            stack.push(tuningCase);
        }
    }

    @Override
    public boolean hasNext() {
        return !stack.isEmpty();
    }

    @Override
    public Object next() {
        if (stack.isEmpty()) {
            throw new NoSuchElementException();
        }
        ETTuningCase next = stack.pop();
        // Children are pushed last to first, so the first child is on top; with children A and B,
        // A is returned next.
        for (int i = next.getChildrenCases().size() - 1; i >= 0; i--) {
            stack.push(next.getChildrenCases().get(i));
        }
        return next;
    }
}
