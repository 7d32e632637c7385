/*
 * Adds a shared title bar to activities. After each setContentView, it looks up the view with id
 * titlebar, makes its back image hide the keyboard and finish, and shows that image. Every setter
 * forwards to the bar and does nothing when the layout has no such view or the lookup was turned
 * off. Subclasses call setUnNeedCommonTitleBar before setContentView to skip the lookup entirely.
 */
package com.solverex.ai.framework;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.solverex.ai.R;
import com.solverex.ai.widget.TitleBar;

/**
 * 具有统一标题栏的基类Activity
 */
@SuppressWarnings("unused")
public abstract class BaseCommonTitleActivity extends BaseActivity {

    /**
     * 头部标题栏
     */
    protected TitleBar mTitleBar;

    /**
     * 默认都是需要标题栏的
     */
    private boolean isNeedCommonTitleBar = true;

    /**
     * Set once in the constructor: 50 on Lollipop (API 21) and later, 250 on older versions; it is
     * not read here.
     */
    protected int delayedTime;

    public BaseCommonTitleActivity() {
        delayedTime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 50 : 250;
    }

    @Override
    public void onContentChanged() {
        // The framework calls onContentChanged after setContentView, so the bar can only be found
        // from here on and the flag must be set before that.
        if (isNeedCommonTitleBar) {
            initCommonTitleBarComponent();
        }
        super.onContentChanged();
    }

    /**
     * 初始化标题栏
     */
    private void initCommonTitleBarComponent() {
        // Null when the layout has no view with this id; every setter below then silently does
        // nothing.
        mTitleBar = (TitleBar) findViewById(R.id.titlebar);
        if (mTitleBar != null) {
            mTitleBar.setBackImageViewListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The keyboard is hidden first so it does not stay up over the previous
                    // screen.
                    hideSoftInput();
                    finish();
                }
            });
        }
        // Called even when the bar was not found; it checks for null itself.
        setBackImageViewVisible(true);
    }

    protected void setBackImageViewListener(View.OnClickListener l) {
        if (null != mTitleBar) {
            mTitleBar.setBackImageViewListener(l);
        }
    }

    /**
     * 设置 标题
     */
    protected void setCommonTitleText(int titleTextId) {
        if (null != mTitleBar) {
            // Resolves the resource through the activity, while setOperateButton(int, ...) uses
            // the application context.
            mTitleBar.setCommonTitleText(getString(titleTextId));
        }
    }

    protected void setTitleTextColor(int color) {

        if (null != mTitleBar) {

            mTitleBar.setCenterTextViewColor(color);

        }
    }

    /**
     * 设置 标题
     */
    protected void setCommonTitleText(String text) {
        if (null != mTitleBar) {
            mTitleBar.setCommonTitleText(text);
        }
    }

    /**
     * 设置回退按钮的是否显示
     *
     * @param visible true = 显示，false = 隐藏
     */
    protected void setBackImageViewVisible(boolean visible) {
        if (null != mTitleBar) {
            mTitleBar.setBackImageViewVisible(visible);
        }
    }

    /**
     * 明确设置是 回退 按钮图片和的响应事件
     *
     * @param backImageViewResId 图片资源
     * @param imageTextId        字符资源
     */
    protected void setBackImageView(int backImageViewResId, int imageTextId, View.OnClickListener backImageViewListener) {
        if (null != mTitleBar) {
            mTitleBar.setBackImageView(backImageViewResId, imageTextId, backImageViewListener);
        }
    }

    /**
     * 设置回退按钮事件
     *
     * @param onClickListener
     */
    protected void setBackImageView(View.OnClickListener onClickListener) {
        if (null != mTitleBar) {
            // Uses the default left-arrow selector and passes 0 as the text id.
            mTitleBar.setBackImageView(R.drawable.common_titlebar_left_arrow_selector, 0, onClickListener);
        }
    }

    /**
     * 设置操作按钮的响应事件
     * @param title 标题
     * @param imageResId 操作区域 显示的图片资源
     * @param onClickListener
     */
    protected void setOperationTextView(final String title, final int textColor, View.OnClickListener onClickListener , final int imageResId) {
        if (null != mTitleBar) {
            mTitleBar.setOperationTextView(title,  textColor, onClickListener,  imageResId);
        }
    }

    public void setBackgroundResource(int resId){
        if (null != mTitleBar) {
            mTitleBar.setBackgroundResource(resId);
        }
    }

    /**
     * 可以指定 左上右下的图片
     * @param drawableLeft 左
     * @param drawableTop 上
     * @param drawableRight 右
     * @param drawableBottom 下
     */
    protected void setOperationDrawable(String title, View.OnClickListener onClickListener ,
                                      Drawable drawableLeft,  Drawable drawableTop,  Drawable drawableRight,  Drawable drawableBottom
    ) {
        if (null != mTitleBar) {
            mTitleBar.setOperationDrawable(title, onClickListener,  drawableLeft,  drawableTop,  drawableRight,  drawableBottom);
        }
    }

    public void setOperationText(String text, int color) {
        if (null != mTitleBar) {
            mTitleBar.setOperationText(text, color);
        }
    }

    public void setOperationText(String text){
        if (null != mTitleBar) {
            mTitleBar.setOperationText(text);
        }
    }

    public void setOperationTextSize(int sp){
        if (null != mTitleBar) {
            mTitleBar.setOperationTextSize(sp);
        }
    }

    /**
     * 设置 操作按钮 是否可见
     */
    protected void setOperationTextVisible(int visibility) {
        if (null != mTitleBar) {
            mTitleBar.setOperationTextVisible(visibility);
        }
    }

    /**
     * 设置操作按钮是否显示
     *
     * @param visible true = 显示，false = 隐藏
     */
    protected void setOperateButtonVisible(boolean visible) {
        if (null != mTitleBar) {
            mTitleBar.setOperateButtonVisible(visible);
        }
    }

    /**
     * 设置操作按钮的响应事件
     *
     * @param onClickListener
     */
    protected void setOperateButton(int textId, int textSize, View.OnClickListener onClickListener) {
        // Resolves the text id through the application context, then delegates to the String
        // overload.
        setOperateButton(getApplicationContext().getString(textId), textSize, onClickListener);
    }

    /**
     * 设置操作按钮的响应事件
     * @param text 操作区域的文字
     * @param textSize 操作区域的字体大小
     * @param onClickListener
     */
    protected void setOperateButton(String text, int textSize, View.OnClickListener onClickListener) {
        if (null != mTitleBar) {
            mTitleBar.setOperateButton(text, textSize, onClickListener);
        }
    }

    /**
     * 设置一个图片作为操作按钮
     *
     * @param id
     * @param onClickListener
     */
    public void setOperateImageView(int id, View.OnClickListener onClickListener) {
        if (null != mTitleBar) {
            mTitleBar.setOperateImageView(id, onClickListener);
        }
    }

    /**
     * 设置右侧按钮是否可见
     *
     * @param visible
     */
    public void setOperateImageButtonVisible(boolean visible) {
        if (null != mTitleBar) {
            mTitleBar.setOperateImageButtonVisible(visible);
        }
    }

    /**
     * 设置右侧按钮是否可响应点击事件
     *
     * @param enabled
     */
    public void enabledRightButton(boolean enabled) {
        if (null != mTitleBar) {
            mTitleBar.enabledRightButton(enabled);
        }
    }

    /**
     * 设置右侧按钮是否可响应点击事件
     *
     * @param enabled
     */
    public void enabledOperateImageButton(boolean enabled) {
        if (null != mTitleBar) {
            mTitleBar.enabledOperateImageButton(enabled);
        }
    }


    /**
     * 置换TitleBar中间的View
     *
     * @param view
     */
    public void setCenterView(View view) {
        if (null != mTitleBar) {
            mTitleBar.setCenterView(view);
        }
    }

    /**
     * 设置不需要标题栏
     */
    protected void setUnNeedCommonTitleBar() {
        // Has effect only if called before setContentView, because the lookup happens in
        // onContentChanged.
        isNeedCommonTitleBar = false;
    }

    /**
     * 设置左侧区域
     * @param text 文本
     * @param canExit 当按下后 是否能够接受finish activity
     */
    protected void setLeftText(String text,boolean canExit, View.OnClickListener onClickListener){

        if (null != mTitleBar) {
            // canExit is passed on as is; this class does not act on it.
            mTitleBar.setLeftText(text,canExit,onClickListener);
        }
    }

    protected void setLeftText(int stringResId,boolean canExit, View.OnClickListener onClickListener){

        if (null != mTitleBar) {
            mTitleBar.setLeftText(stringResId,canExit,onClickListener);
        }
    }
}
