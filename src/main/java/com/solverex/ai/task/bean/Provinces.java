/*
 * Lookup table for provinces. codes and names are parallel lists, and indexes maps each code to
 * its position. A missing code or an out-of-range index yields -1, and a missing name yields an
 * empty string.
 */
package com.solverex.ai.task.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Provinces {
    public ArrayList<Integer> codes = new ArrayList<Integer>();
    public ArrayList<String> names = new ArrayList<String>();
    public HashMap<Integer, Integer> indexes = new HashMap<Integer, Integer>();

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
        // Checked against names, not codes, so a names list shorter than codes still returns an
        // empty string instead of throwing.
        if (index >= 0 && index < names.size()) {
            return names.get(index);
        }
        return "";
    }

    public void clear() {
        codes.clear();
        names.clear();
        indexes.clear();
    }
}
