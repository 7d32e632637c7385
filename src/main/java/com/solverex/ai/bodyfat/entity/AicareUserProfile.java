/*
 * Mutable holder of one scale user's settings, passed to WBYBinder's sync and update methods and
 * read by AicareBleConfig when building frames.
 */
package com.solverex.ai.bodyfat.entity;

/**
 * 体脂秤用户资料: 编号、性别(1男 2女)、年龄、身高(cm)、体重(kg)和上次测得的阻抗(ADC)。
 */
public class AicareUserProfile {

    private int id;
    private int sex;
    private int age;
    private int height;
    /**
     * AicareBleConfig sends id, sex, age and height as one byte each, and weight as weight*10 in
     * two bytes, so 70 kg goes out as 700 (0x02BC); adc also goes as two bytes.
     */
    private int weight;
    private int adc;

    public AicareUserProfile(int id, int sex, int age, int height, int weight, int adc) {
        this.id = id;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.adc = adc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAdc() {
        return adc;
    }

    public void setAdc(int adc) {
        this.adc = adc;
    }
}
