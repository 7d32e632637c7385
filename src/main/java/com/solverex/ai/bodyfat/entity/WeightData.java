/*
 * Immutable reading decoded from a 0x01 frame, weight from tenths (700 becomes 70.0); there are no
 * getters, only toString.
 */
package com.solverex.ai.bodyfat.entity;

/**
 * 秤上报的一次体重: 是否已稳定和体重(kg)。
 */
public class WeightData {

    private boolean stable;
    private double weight;

    public WeightData(boolean stable, double weight) {
        this.stable = stable;
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "WeightData{stable=" + stable + ", weight=" + weight + "}";
    }
}
