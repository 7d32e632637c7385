/*
 * A title bar inflated from widget_titlebar with a left text view for going back, a centered
 * title, and an operation text and image on the right. Setters each target one of those views;
 * most that set a listener also make the view visible. mCenterView tracks whatever occupies the
 * center so setCenterView can swap it out. Color arguments passed to getColor are resource ids.
 */
package com.solverex.ai.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.ai.R;

/**
 * 通用标题栏：左侧回退区域、中间标题、右侧操作文字或操作图片。
 * 颜色参数都是颜色资源id。
 */
public class TitleBar extends RelativeLayout {

    private TextView mLeftTv;
    private TextView mTitleTv;
    /**
     * Starts as mTitleTv; setCenterView removes the current one before adding its replacement.
     */
    private View mCenterView;
    private TextView mOperationTv;
    private ImageView mOperateIv;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_titlebar, this, true);
        // 48dp converted to pixels, 96px at density 2.
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        // Only fills in white when the XML attributes gave no background.
        if (getBackground() == null) {
            setBackgroundColor(0xffffffff);
        }
        mLeftTv = (TextView) findViewById(R.id.titlebar_left_button);
        mTitleTv = (TextView) findViewById(R.id.widget_titlebar_title);
        mCenterView = mTitleTv;
        mOperationTv = (TextView) findViewById(R.id.widget_titlebar_operation);
        mOperateIv = (ImageView) findViewById(R.id.widget_titlebar_operate_image);
    }

    public void setBackImageViewListener(View.OnClickListener l) {
        mLeftTv.setOnClickListener(l);
    }

    public void setCommonTitleText(String text) {
        // After setCenterView the title view is out of the layout, so this text is no longer
        // shown.
        mTitleTv.setText(text);
    }

    public void setCenterTextViewColor(int colorResId) {
        mTitleTv.setTextColor(getResources().getColor(colorResId));
    }

    public void setBackImageViewVisible(boolean visible) {
        mLeftTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * @param backImageViewResId 回退图片，0 表示不显示图片
     * @param imageTextId        回退文字，0 表示不显示文字
     */
    public void setBackImageView(int backImageViewResId, int imageTextId, View.OnClickListener backImageViewListener) {
        // Resource id 0 means no drawable here, so 0 removes the back image.
        mLeftTv.setCompoundDrawablesWithIntrinsicBounds(backImageViewResId, 0, 0, 0);
        mLeftTv.setText(imageTextId == 0 ? "" : getResources().getString(imageTextId));
        mLeftTv.setOnClickListener(backImageViewListener);
        mLeftTv.setVisibility(View.VISIBLE);
    }

    /**
     * @param textColor  文字颜色资源，0 保持默认颜色
     * @param imageResId 文字左侧图片，0 表示没有图片
     */
    public void setOperationTextView(String title, int textColor, View.OnClickListener onClickListener, int imageResId) {
        mOperationTv.setText(title);
        // Skipping 0 keeps the current color, since getColor would throw for an unknown id.
        if (textColor != 0) {
            mOperationTv.setTextColor(getResources().getColor(textColor));
        }
        // imageResId 0 clears the left image.
        mOperationTv.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);
        mOperationTv.setOnClickListener(onClickListener);
        mOperationTv.setVisibility(View.VISIBLE);
    }

    public void setOperationDrawable(String title, View.OnClickListener onClickListener,
                                     Drawable drawableLeft, Drawable drawableTop, Drawable drawableRight, Drawable drawableBottom) {
        mOperationTv.setText(title);
        // Null drawables leave those sides empty.
        mOperationTv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        mOperationTv.setOnClickListener(onClickListener);
        mOperationTv.setVisibility(View.VISIBLE);
    }

    /**
     * Changes text and color only, not visibility or the listener; color is a resource id.
     */
    public void setOperationText(String text, int color) {
        mOperationTv.setText(text);
        mOperationTv.setTextColor(getResources().getColor(color));
    }

    public void setOperationText(String text) {
        mOperationTv.setText(text);
    }

    public void setOperationTextSize(int sp) {
        mOperationTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Takes a View visibility constant; setOperateButtonVisible does the same to the same view
     * from a boolean.
     */
    public void setOperationTextVisible(int visibility) {
        mOperationTv.setVisibility(visibility);
    }

    public void setOperateButtonVisible(boolean visible) {
        mOperationTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOperateButton(String text, int textSize, View.OnClickListener onClickListener) {
        mOperationTv.setText(text);
        // textSize is read as sp.
        mOperationTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        mOperationTv.setOnClickListener(onClickListener);
        mOperationTv.setVisibility(View.VISIBLE);
    }

    /**
     * id is a drawable resource id.
     */
    public void setOperateImageView(int id, View.OnClickListener onClickListener) {
        mOperateIv.setImageResource(id);
        mOperateIv.setOnClickListener(onClickListener);
        mOperateIv.setVisibility(View.VISIBLE);
    }

    public void setOperateImageButtonVisible(boolean visible) {
        mOperateIv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void enabledRightButton(boolean enabled) {
        // Acts on the operation text view, not the image.
        mOperationTv.setEnabled(enabled);
    }

    public void enabledOperateImageButton(boolean enabled) {
        mOperateIv.setEnabled(enabled);
    }

    /**
     * 用传入的View替换中间的标题
     */
    public void setCenterView(View view) {
        // Removes whichever view is now in the center: the title on the first call, a previous
        // replacement on later calls.
        removeView(mCenterView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The new view is centered in the whole bar, wrapped to its own size.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(view, lp);
        mCenterView = view;
    }

    /**
     * 左侧显示文字（不带回退图片）
     *
     * @param canExit 点击后是否关闭当前Activity（在监听器执行之后）
     */
    public void setLeftText(String text, final boolean canExit, final View.OnClickListener onClickListener) {
        // Clearing all four drawables leaves the text alone on the left.
        mLeftTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mLeftTv.setText(text);
        mLeftTv.setVisibility(View.VISIBLE);
        mLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                // The caller's listener runs first; finish happens only when the view's context is
                // itself an Activity, so a view built with a wrapping context such as a
                // ContextThemeWrapper never finishes.
                if (canExit && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setLeftText(int stringResId, boolean canExit, View.OnClickListener onClickListener) {
        // Resolves the string resource, then behaves like the String version.
        setLeftText(getResources().getString(stringResId), canExit, onClickListener);
    }
}
