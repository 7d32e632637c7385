/*
 * Lookup table for the cities of one province. codes and names are parallel lists, and indexes
 * maps a code to its list position. Misses return -1 or an empty string. Keeping the three public
 * collections consistent is up to whoever fills them.
 */
package com.solverex.ai.task.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Cities {
    public ArrayList<Integer> codes = new ArrayList<Integer>();
    public ArrayList<String> names = new ArrayList<String>();
    public HashMap<Integer, Integer> indexes = new HashMap<Integer, Integer>();
    /**
     * Starts at -1, the same value the lookups use for a miss.
     */
    public int provinceCode = -1;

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
        // Guards against an indexes entry pointing past the end of names.
        if (index >= 0 && index < names.size()) {
            return names.get(index);
        }
        return "";
    }

    /**
     * Leaves provinceCode unchanged; only the three collections are emptied.
     */
    public void clear() {
        codes.clear();
        names.clear();
        indexes.clear();
    }
}
