/*
 * STAND-IN for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu from the SlidingMenu side-menu
 * library (jfeinstein10/SlidingMenu), which Maven Central does not serve. This is not that
 * library: it has only the members LPCSlideFragmentActivity and
 * com.fenvano.lemp.malps.SlideFragmentActivity call, with the library's constant values.
 *
 * Instead of sliding the content aside, the menu is a plain overlay: attachToActivity adds this
 * FrameLayout over the activity's content (android.R.id.content), setMenu inflates the menu
 * layout into a panel of the behind width at the left or right edge, and showMenu/showContent
 * toggle the overlay's visibility. There is no drag gesture or animation (callers use
 * TOUCHMODE_NONE). The menu layout is attached to the activity's view tree from setMenu on, so a
 * fragment transaction into a container of that layout finds it. While hidden, the overlay is
 * INVISIBLE: it keeps its size and lets every touch through to the content.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** attachToActivity style: the menu goes over the activity's content view. */
    public static final int SLIDING_CONTENT = 1;

    /** setTouchModeAbove: the content gives no gesture to open the menu. */
    public static final int TOUCHMODE_NONE = 2;

    /** setMode: the menu is at the left or the right edge. */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout menuFrame;
    private final View shadowView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int mode = LEFT;
    private int behindWidth;
    private int shadowWidth = 0;
    private boolean menuShowing = false;
    private OnOpenedListener onOpenedListener;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        behindWidth = context.getResources().getDisplayMetrics().widthPixels;

        shadowView = new View(context);
        addView(shadowView);

        menuFrame = new FrameLayout(context);
        // Touches on the panel never fall through to the content below.
        menuFrame.setClickable(true);
        addView(menuFrame);

        setVisibility(View.INVISIBLE);
        applyLayout();
    }

    /**
     * Adds the menu over the activity's content. Only SLIDING_CONTENT is offered.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
        }
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the menu layout into the panel, replacing the previous menu view.
     */
    public void setMenu(int res) {
        menuFrame.removeAllViews();
        View menu = LayoutInflater.from(getContext()).inflate(res, menuFrame, false);
        menuFrame.addView(menu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
        }
        this.mode = mode;
        applyLayout();
    }

    /**
     * Width of the menu panel in pixels.
     */
    public void setBehindWidth(int width) {
        behindWidth = width;
        applyLayout();
    }

    /**
     * The part of the content left uncovered by the open menu: the panel gets the screen width
     * minus this dimension.
     */
    public void setBehindOffsetRes(int resID) {
        int offset = (int) getContext().getResources().getDimension(resID);
        behindWidth = getContext().getResources().getDisplayMetrics().widthPixels - offset;
        applyLayout();
    }

    /**
     * Width of the shadow drawn on the content side of the panel.
     */
    public void setShadowWidthRes(int resId) {
        shadowWidth = (int) getContext().getResources().getDimension(resId);
        applyLayout();
    }

    public void setShadowDrawable(int resId) {
        shadowView.setBackground(getContext().getResources().getDrawable(resId, getContext().getTheme()));
    }

    /**
     * The library fades the menu while it slides. This menu does not slide, and an open or closed
     * menu shows no fade, so there is nothing to apply.
     */
    public void setFadeDegree(float degree) {
        if (degree < 0 || degree > 1) {
            throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
        }
    }

    /**
     * This menu opens only through showMenu, which is what TOUCHMODE_NONE asks for; the library's
     * swipe modes are not offered.
     */
    public void setTouchModeAbove(int i) {
        if (i != TOUCHMODE_NONE) {
            throw new IllegalStateException("TouchMode must be TOUCHMODE_NONE");
        }
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * Opens the menu. As in the library, the state changes at once and the listener runs
     * afterwards on the main thread (where the library's slide would end); an open menu is left
     * as it is.
     */
    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        bringToFront();
        setVisibility(View.VISIBLE);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onOpenedListener != null) {
                    onOpenedListener.onOpened();
                }
            }
        });
    }

    /**
     * Closes the menu and shows the content; the listener runs afterwards on the main thread.
     */
    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        setVisibility(View.INVISIBLE);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onClosedListener != null) {
                    onClosedListener.onClosed();
                }
            }
        });
    }

    private void applyLayout() {
        int edge = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;

        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(behindWidth,
                FrameLayout.LayoutParams.MATCH_PARENT, edge | Gravity.TOP);
        menuFrame.setLayoutParams(menuParams);

        FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(shadowWidth,
                FrameLayout.LayoutParams.MATCH_PARENT, edge | Gravity.TOP);
        if (mode == RIGHT) {
            shadowParams.rightMargin = behindWidth;
        } else {
            shadowParams.leftMargin = behindWidth;
        }
        shadowView.setLayoutParams(shadowParams);
        shadowView.setVisibility(shadowWidth > 0 ? View.VISIBLE : View.GONE);
    }
}
