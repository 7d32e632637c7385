/*
 * A horizontal row inflated from widget_body_analysis_unit that shows one value and its grade;
 * callers push the score text and the grade's text, color, background and visibility through
 * setters, each touching one of the two TextViews.
 */
package com.solverex.ai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.ai.R;

/**
 * 体脂分析项：一项身体数值及其等级（等级文字、文字颜色和背景）。
 */
public class BodyAnalysisUnit extends LinearLayout {

    private TextView mScoreTv;
    private TextView mGradeTv;

    public BodyAnalysisUnit(Context context) {
        this(context, null);
    }

    public BodyAnalysisUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with attachToRoot true adds the layout's views to this row, so the
        // findViewById calls below can find them; it must come before those lookups.
        LayoutInflater.from(context).inflate(R.layout.widget_body_analysis_unit, this, true);
        mScoreTv = (TextView) findViewById(R.id.widget_bau_score);
        mGradeTv = (TextView) findViewById(R.id.widget_bau_grade);
    }

    public void setScore(String score) {
        mScoreTv.setText(score);
    }

    public void setGrade(String grade) {
        mGradeTv.setText(grade);
    }

    /**
     * @param color 颜色值（不是资源id）
     */
    public void setGradeTextColor(int color) {
        mGradeTv.setTextColor(color);
    }

    public void setGradeBackground(int resId) {
        // Takes a drawable resource id, unlike setGradeTextColor.
        mGradeTv.setBackgroundResource(resId);
    }

    public void setGradeVisible(int visibility) {
        mGradeTv.setVisibility(visibility);
    }
}
