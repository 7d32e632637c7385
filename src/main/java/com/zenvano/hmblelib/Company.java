/*
 * Weight units of a reading; BodyMetricsCalculator halves weights for any unit but KG.
 */
package com.zenvano.hmblelib;

public enum Company {
	KG,
	JIN;
}
