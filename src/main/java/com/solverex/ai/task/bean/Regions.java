/*
 * Lookup table for the regions of one city. Parallel codes and names lists are reached through the
 * indexes map from code to position. Misses return -1 or an empty string. Filling all three
 * collections consistently is left to callers.
 */
package com.solverex.ai.task.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Regions {
    public ArrayList<Integer> codes = new ArrayList<Integer>();
    public ArrayList<String> names = new ArrayList<String>();
    public HashMap<Integer, Integer> indexes = new HashMap<Integer, Integer>();
    /**
     * Starts at -1, the same value the lookups use for a miss.
     */
    public int cityCode = -1;

    public int getIndexByCode(int code) {
        if (indexes.containsKey(code)) {
            return indexes.get(code);
        }
        return -1;
    }

    public int getCodeByIndex(int index) {
        if (index >= 0 && index < codes.size()) {
            return codes.get(index);
        }
        return -1;
    }

    public String getNameByCode(int code) {
        int index = getIndexByCode(code);
        if (index >= 0 && index < names.size()) {
            return names.get(index);
        }
        return "";
    }

    /**
     * Empties only the collections; cityCode keeps its value.
     */
    public void clear() {
        codes.clear();
        names.clear();
        indexes.clear();
    }
}
