/*
 * Computes body-composition figures from height in centimetres, age, a gender code, weight, fat
 * percentage and impedance. The constructor converts weight to kilograms and derives fat-free mass
 * once; every other method computes its figure on demand from the stored fields, rounding by
 * formatting to a fixed number of decimals and parsing back. Protein, water and muscle figures are
 * pulled toward fixed bands, keeping 0.618 of any distance outside the band.
 */
package com.zenvano.hmblelib;

import java.text.DecimalFormat;

public class BodyCompositionCalculator {

	private double height;
	private int age;
	private String gender;
	private double impedance;
	private double weight_unit_transition_coefficient;
	private double fatPercent;
	private double weight;
	private double fatFreeMass;
	private DecimalFormat twoDecimalFormat;
	private DecimalFormat oneDecimalFormat;
	private DecimalFormat zeroDecimalFormat;

	public BodyCompositionCalculator(int height, int age, String gender, double weight, double weight_unit_transition_coefficient, double fatPercent, double impedance) {
		this.twoDecimalFormat = new DecimalFormat("######0.00");
		this.oneDecimalFormat = new DecimalFormat("######0.0");
		this.zeroDecimalFormat = new DecimalFormat("####0");
		this.height = height;
		this.age = age;
		this.gender = gender;
		this.impedance = impedance;
		this.weight_unit_transition_coefficient = weight_unit_transition_coefficient;
		this.fatPercent = fatPercent;
		this.weight = weight;
		// Weight is rescaled to kilograms unless the coefficient is exactly 1 (2 for jin). A zero
		// coefficient gives Infinity.
		if (weight_unit_transition_coefficient != 1.0d) {
			this.weight /= weight_unit_transition_coefficient;
		}
		double leanMass;
		double offset;
		// Both branches subtract 0.00095 × impedance, but gender "0" also subtracts 4.5, so its
		// fat-free mass is 4.5 lower for the same inputs; this test uses "0" while muscleRate and
		// boneRate test "1", and a null gender throws here.
		if (this.gender.equals("0")) {
			leanMass = 2.877d + 0.0009d * this.height * this.height + 0.392d * this.weight - 0.00095d * this.impedance;
			offset = 4.5d;
		} else {
			leanMass = 2.877d + 0.0009d * this.height * this.height + 0.392d * this.weight;
			offset = 0.00095d * this.impedance;
		}
		// For example: height 170, weight 60, impedance 500, age 30, gender "1" gives 52.407 -
		// 0.475 - 2.07 = 49.862.
		this.fatFreeMass = leanMass - offset - 0.069d * this.age;
	}

	public double bmi() {
		// Height is converted from centimetres to metres: 60 kg at 170 cm gives 60 / 2.89 = 20.76,
		// shown as 20.8.
		return Double.parseDouble(this.oneDecimalFormat.format(this.weight / ((this.height / 100.0d) * (this.height / 100.0d))));
	}

	public double muscleRate() {
		double ba = ((double) this.age);
		double bmc = 0.0d;
		// A fat percentage of zero or below skips the formula and returns 0.
		if (this.fatPercent > 0.0d) {
			double bai;
			// The age factor rises linearly from 0.7 at 25 to 0.79 at 45, so it meets both fixed
			// ends; the other branch runs from 0.6 to 0.72 the same way.
			if ("1".equals(this.gender)) {
				if (ba <= 25.0d) {
					bai = 0.7d;
				} else if (ba > 45.0d) {
					bai = 0.79d;
				} else {
					bai = 0.7d + (0.0045d * (ba - 25.0d));
				}
				bmc = ((proteinRate() * bai) - 0.6d) / 0.267d;
				// Outside 30 to 35 only 0.618 of the overshoot is kept: 40 becomes 35 + 5 × 0.618
				// = 38.09, shown as 38.1.
				if (bmc > 35.0d) {
					bmc = 35.0d + ((bmc - 35.0d) * 0.618d);
				} else if (bmc < 30.0d) {
					bmc = 30.0d - ((30.0d - bmc) * 0.618d);
				}
			} else {
				if (ba <= 25.0d) {
					bai = 0.6d;
				} else if (ba > 45.0d) {
					bai = 0.72d;
				} else {
					bai = 0.6d + (0.006d * (ba - 25.0d));
				}
				bmc = ((proteinRate() * bai) - 0.5625d) / 0.267d;
				if (bmc > 30.0d) {
					bmc = 30.0d + ((bmc - 30.0d) * 0.618d);
				} else if (bmc < 25.0d) {
					bmc = 25.0d - ((25.0d - bmc) * 0.618d);
				}
			}
		}
		return Double.parseDouble(this.oneDecimalFormat.format(bmc));
	}

	public double skeletalMuscle() {
		// Adds two already rounded figures without rounding the sum again.
		return waterRate() + proteinRate();
	}

	public double boneRate() {
		// Divides by weight, so weight must be nonzero.
		return Double.parseDouble(this.oneDecimalFormat.format((("1".equals(this.gender) ? 0.026d * this.weight + 0.011d * this.height - 0.006d * this.age + 0.0001d * this.impedance - 0.556d : 0.016d * this.weight + 0.005d * this.height - 0.001d * this.age - 0.0002d * this.impedance + 0.541d) / this.weight) * 100.0d));
	}

	public double waterRate() {
		double rate = rawWaterRate();
		double protein = rawProteinRate();
		if (protein > 20.0d) {
			// Water moves by 0.382 of raw protein's distance outside 16 to 20, the share protein
			// gives up in proteinRate; raw protein 24 adds 1.528.
			rate += (protein - 20.0d) * 0.382d;
		} else if (protein < 16.0d) {
			rate -= (16.0d - protein) * 0.382d;
		}
		return Double.parseDouble(this.oneDecimalFormat.format(rate));
	}

	public double rawWaterRate() {
		return Double.parseDouble(this.oneDecimalFormat.format(((this.fatFreeMass * 0.73d) / this.weight) * 100.0d));
	}

	public double proteinRate() {
		double protein = rawProteinRate();
		double rate;
		if (protein > 20.0d) {
			// For example, protein 24 gives 22.472, which rounds to 22.5.
			rate = ((protein - 20.0d) * 0.618d) + 20.0d;
		} else if (protein < 16.0d) {
			rate = 16.0d - ((16.0d - protein) * 0.618d);
		} else {
			rate = protein;
		}
		return Double.parseDouble(this.oneDecimalFormat.format(rate));
	}

	public double rawProteinRate() {
		// Calls rawWaterRate and boneRate, and proteinRate, waterRate and muscleRate call this.
		// The chain is recomputed on every call and must stay acyclic.
		return Double.parseDouble(this.oneDecimalFormat.format(((100.0d - this.fatPercent) - rawWaterRate()) - boneRate()));
	}

	public double basalMetabolicRate() {
		// The rate is 370 plus 21.6 per kilogram of fat-free weight: 60 kg at 20% fat gives 370 +
		// 21.6 × 48 = 1406.8, shown as 1407.
		return Double.parseDouble(this.zeroDecimalFormat.format(370.0d + 21.6d * this.weight * (100.0d - this.fatPercent) / 100.0d));
	}

	public double visceralFat() {
		// Half the fat mass in kilograms: 60 kg at 20% fat gives 12 / 2 = 6.
		return Double.parseDouble(this.zeroDecimalFormat.format(this.fatPercent * this.weight / 100.0d / 2.0d));
	}
}
