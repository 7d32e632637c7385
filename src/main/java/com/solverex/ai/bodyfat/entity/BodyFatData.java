/*
 * Immutable record built by AicareBleConfig.parseData from a 0x04 frame and the next 0x05 frame
 * with the same history flag; toString lists every field for logging.
 */
package com.solverex.ai.bodyfat.entity;

/**
 * 秤测得的一条体脂记录。日期为秤时钟的 yy-MM-dd, 秤未校时则为空串; 时间为 HH:mm:ss。
 */
public class BodyFatData {

    /**
     * Decimal string of the 16-bit record number, so bytes 01 02 give "258".
     */
    private String sequence;   // 秤的记录号
    private int number;        // 秤上的用户编号
    /**
     * Weight, BMI and the percentage fields arrive as tenths: bytes 02 BC are 700, stored as 70.0.
     */
    private double weight;     // 体重 kg
    private double bmi;
    private double bfr;        // 体脂率 %
    private double sfr;        // 皮下脂肪率 %
    private int uvi;           // 内脏脂肪等级
    private double rom;        // 肌肉率 %
    /**
     * bmr, uvi, number and bodyAge are taken as whole raw values, with no scaling.
     */
    private int bmr;           // 基础代谢 kcal
    /**
     * Bone mass comes from a single byte in tenths, so it can be at most 25.5 kg.
     */
    private double bm;         // 骨量 kg
    private double vwc;        // 水分率 %
    private int bodyAge;       // 身体年龄
    private double pp;         // 蛋白率 %
    private String date;
    /**
     * Formatted with two-digit fields, so hour 7, minute 5, second 9 give "07:05:09".
     */
    private String time;

    public BodyFatData(String sequence, int number, double weight, double bmi, double bfr, double sfr,
                       int uvi, double rom, int bmr, double bm, double vwc, int bodyAge, double pp,
                       String date, String time) {
        this.sequence = sequence;
        this.number = number;
        this.weight = weight;
        this.bmi = bmi;
        this.bfr = bfr;
        this.sfr = sfr;
        this.uvi = uvi;
        this.rom = rom;
        this.bmr = bmr;
        this.bm = bm;
        this.vwc = vwc;
        this.bodyAge = bodyAge;
        this.pp = pp;
        this.date = date;
        this.time = time;
    }

    public String getSequence() {
        return sequence;
    }

    public int getNumber() {
        return number;
    }

    public double getWeight() {
        return weight;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBfr() {
        return bfr;
    }

    public double getSfr() {
        return sfr;
    }

    public int getUvi() {
        return uvi;
    }

    public double getRom() {
        return rom;
    }

    public int getBmr() {
        return bmr;
    }

    public double getBm() {
        return bm;
    }

    public double getVwc() {
        return vwc;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public double getPp() {
        return pp;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "BodyFatData{sequence=" + sequence + ", number=" + number + ", weight=" + weight
                + ", bmi=" + bmi + ", bfr=" + bfr + ", sfr=" + sfr + ", uvi=" + uvi + ", rom=" + rom
                + ", bmr=" + bmr + ", bm=" + bm + ", vwc=" + vwc + ", bodyAge=" + bodyAge
                + ", pp=" + pp + ", date=" + date + ", time=" + time + "}";
    }
}
