/*
 * Serializable holder for one body-composition reading, with a plain getter and setter per field.
 * Two getters supply defaults instead of zero or null: an unset or zero companyRate reads as 1,
 * and a null createtime reads as the current time. Neither default is stored, so the field itself
 * keeps its zero or null.
 */
package com.zenvano.hmblelib;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserBody implements Serializable {
    private double bmi;
    private double bodyage;
    /**
     * BodyMetricsCalculator treats bone as a percentage of weight when turning it into kilograms.
     */
    private double bone;
    private double fat;
    private double mbr;
    private double moisture;
    private double muscle;

    private double protein;
    private double totalmuscle;
    private double visceralfat;
    /**
     * In the unit of the reading; BodyMetricsCalculator divides it by 2 unless the unit is KG.
     */
    private double weight;

    private double companyRate;
    private String createtime;
	private int userdateid;

    public double getBmi() {
        return this.bmi;
    }

    public double getBodyage() {
        return this.bodyage;
    }

    public double getBone() {
        return this.bone;
    }

    public double getCompanyRate() {
        // Zero is both the field's default and an explicit 0, so the two cannot be told apart and
        // both read as 1.
        if (this.companyRate == 0.0d) {
            return 1.0d;
        }
        return this.companyRate;
    }

    public String getCreatetime() {
        if (this.createtime == null) {
            // Pattern yyyy-MM-dd HH:mm:ss in the default time zone; since nothing is saved, two
            // calls on the same object can return different times.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
        return this.createtime;
    }

    public double getFat() {
        return this.fat;
    }

    public double getMbr() {
        return this.mbr;
    }

    public double getMoisture() {
        return this.moisture;
    }

    public double getMuscle() {
        return this.muscle;
    }

    public double getProtein() {
        return this.protein;
    }

    public double getTotalmuscle() {
        return this.totalmuscle;
    }

	public int getUserdateid() {
		return userdateid;
	}

    public double getVisceralfat() {
        return this.visceralfat;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public void setBodyage(double bodyage) {
        this.bodyage = bodyage;
    }

    public void setBone(double bone) {
        this.bone = bone;
    }

    public void setCompanyRate(double companyRate) {
        this.companyRate = companyRate;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public void setMbr(double mbr) {
        this.mbr = mbr;
    }

    public void setMoisture(double moisture) {
        this.moisture = moisture;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }

    public void setTotalmuscle(double totalmuscle) {
        this.totalmuscle = totalmuscle;
    }

	public void setUserdateid(int userdateid) {
		this.userdateid = userdateid;
	}

    public void setVisceralfat(double visceralfat) {
        this.visceralfat = visceralfat;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
