package com.dianping.nvtunnelkit.common;

import java.util.LinkedList;

public class RollingAverage {

    private int sum = 0;
    private int count = 0;
    // the most recently added values, newest first, so that the oldest
    // one can be taken out of the sum once the window is full
    private LinkedList<Integer> recentValues;
    // the number of values to keep track of
    private int maxCount;

    public RollingAverage(int maxRecentCount) {
        if (0 == maxRecentCount) {
            throw new IllegalArgumentException("recent count must be > 0");
        }

        this.maxCount = maxRecentCount;
        recentValues = new LinkedList<Integer>();
    }

    /**
     * Example with maxCount 3: adding 1, 2, 3, 4 drops the 1, leaving sum 9 and count 3, so
     * average() returns 3.
     */
    public synchronized void add(int value) {
        count++;
        sum += value;
        // if the current number of values is larger than the max number
        // of allowed values, then remove the first value that was added, i.e.
        // the oldest value
        if (count > maxCount) {
            count--;
            int old = recentValues.removeLast();
            sum -= old;
        }
        recentValues.addFirst(value);
    }

    /**
     * Integer division truncates. Returns 0 until a value has been added.
     */
    public int average() {
        if(count == 0){
            return 0;
        }
        return sum/count;
    }

}
