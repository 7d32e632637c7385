/*
 * Wraps one UserBody reading with weight converted to kilograms and turns stored percentages into
 * masses; boneMass multiplies the kilogram weight by the bone percentage and rounds to two
 * decimals. Every value is copied from the reading once in the constructor, so later changes to
 * that UserBody are not seen.
 */
package com.zenvano.hmblelib;

import java.text.DecimalFormat;
import java.util.HashMap;

public class BodyMetricsCalculator {

    private double fatMass = 0.0d;
    private double muscleMass = 0.0d;
    private double waterMass = 0.0d;
    private double proteinMass = 0.0d;
    private double leanBodyMass = 0.0d;
    private double standardWeight = 0.0d;
    private double weightControl = 0.0d;
    private double fatControl = 0.0d;
    private double muscleControl = 0.0d;
    private double obesityDegree = 0.0d;
    private double bodyScore = 0.0d;
    private double companyRate = 1.0d;
    private DecimalFormat twoDecimalFormat = new DecimalFormat("######0.00");
    private DecimalFormat oneDecimalFormat = new DecimalFormat("######0.0");
    private DecimalFormat zeroDecimalFormat = new DecimalFormat("####0");
    HashMap<String, Double> resultCache;
    private String sex;
    private double heightInMeters;
    private int age;
    private double adjustedWeight;
    private double bmi;
    private double fat;
    private double bodyFat;
    private double muscle;
    private double mbr;
    private double moisture;
    private double water;
    private double protein;
    private double bone;
    private double totalMuscle;
    private double visceralfat;

    public BodyMetricsCalculator(int height, int age, String sex, Company company, UserBody userBody) {
        double rate = 1.0d;
        // With a null reading every field keeps its default: resultCache stays null and weight and
        // bone stay 0, so boneMass returns 0.
        if (userBody != null) {
            this.resultCache = new HashMap<>();
            // Any unit other than KG, including null, halves the weight: 120 in JIN gives 60 kg.
            if (company != Company.KG) {
                rate = 2.0d;
            }
            this.sex = sex;
            // Height is kept in metres: 170 gives 1.7.
            this.heightInMeters = ((double) height) / 100.0d;
            this.age = age;
            this.adjustedWeight = userBody.getWeight() / rate;
            this.bmi = userBody.getBmi();
            this.fat = userBody.getFat();
            // fat and bodyFat both take getFat, and moisture and water both take getMoisture.
            this.bodyFat = userBody.getFat();
            this.muscle = userBody.getMuscle();
            this.mbr = userBody.getMbr();
            this.moisture = userBody.getMoisture();
            this.water = userBody.getMoisture();
            this.protein = userBody.getProtein();
            this.bone = userBody.getBone();
            this.totalMuscle = userBody.getTotalmuscle();
            this.visceralfat = userBody.getVisceralfat();
		}
	}

	    /**
     * 骨量 公斤
     *
     * @return 骨量
     */
    public double boneMass() {
        //骨量：体重（单位KG）* 骨量（不为100）/ 100
        return Double.parseDouble(this.twoDecimalFormat.format(this.adjustedWeight * this.bone / 100.0d));
    }
}
