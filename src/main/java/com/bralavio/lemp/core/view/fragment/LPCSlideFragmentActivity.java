/*
 * Adds left and right slide-out menus to a fragment activity whose center content is a stack of
 * web fragments kept in LPCInit.list. addMenuView must be called for a side before showMenuView
 * can open it: it builds that side's SlidingMenu once and swaps in the given fragment.
 * showMenuView and closeMenuView store a JSON param in leftParam or rightParam. The menu's open or
 * close listener then passes that param to the side's page as a JavaScript event and resets it.
 * onBackPressed closes a popup first, then pops the fragment stack, and finally goes back in the
 * web view's history or ends the activity.
 */
package com.bralavio.lemp.core.view.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.config.AppConfig;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LPCSlideFragmentActivity extends LPCFragmentActivity{
	protected SlidingMenu leftMenu;
	protected SlidingMenu rightMenu;
	/**
	 * Only addMenuView sets these flags to true, so showMenuView can rely on the matching menu
	 * being non-null once its flag is set.
	 */
	private boolean leftEnabled = false;          
	private boolean rightEnabled = false; 
	/**
	 * Holds the message for the next onOpen or onClose event of each side; the listeners send it
	 * once and then replace it with an empty object.
	 */
	JSONObject leftParam = new JSONObject();
	JSONObject rightParam = new JSONObject();

	/**
     * 사이드 메뉴 shadow
     */
    private void shadow(){
        // Puts the overlay above the content and makes it clickable, so taps on the content area
        // close the menu instead of reaching the page underneath.
        FrameLayout shadow = (FrameLayout) findViewById(RUtil.getIdR(this, "shadow"));
        shadow.bringToFront();
        shadow.setVisibility(View.VISIBLE);
        shadow.setClickable(true);
        // A configured color of 0 leaves the overlay's existing background unchanged.
        if(AppConfig.SLIDE_MENU_BACKGROUND_COLOR != 0){
            shadow.setBackgroundColor(AppConfig.SLIDE_MENU_BACKGROUND_COLOR);    
        }
        shadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Defaults to "left" when neither menu is showing; closeMenuView then returns
                    // early, because the left menu is not open.
                    String side = "left";
                    if(leftMenu!=null && leftMenu.isMenuShowing()){
                        side = "left";
                    } else if(rightMenu!=null && rightMenu.isMenuShowing()){
                        side = "right";
                    }
                    closeMenuView(side, new JSONObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

	public int addMenuView(String side, int percent, Fragment fragment) {
		int slideMenuId = -1;
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// Example: a display 1080 px wide and percent 80 give 1080 * 0.8 = 864 px of menu width.
		int menuWidth = (int) (width * (percent/100.0f));

		// Requires a fragment tagged "center" that is an LPCWebFragment, and requires the menu
		// fragment to already have an arguments Bundle. The center page's orientation is copied
		// into that Bundle.
		LPCWebFragment frag = (LPCWebFragment)getSupportFragmentManager().findFragmentByTag("center");
		String bgOrienate = frag.getOrientation();

		Bundle args = fragment.getArguments();
		args.putString("orientation",bgOrienate);

		if(side.equals("left")){
			// The SlidingMenu and its listeners are built only on the first call for a side, so
			// the width set here comes from that first call's percent. Later calls only swap the
			// fragment.
			if(this.leftMenu == null){
				this.leftMenu = new SlidingMenu(this);
				this.leftMenu.setShadowWidthRes(RUtil.getR(this,"dimen","shadow_width"));
				this.leftMenu.setShadowDrawable(RUtil.getR(this, "drawable", "left_slide_menu_shadow"));
				this.leftMenu.setBehindOffsetRes(RUtil.getR(this,"dimen", "slidingmenu_offset"));		
				this.leftMenu.setFadeDegree(0.35f);
				this.leftMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
				this.leftMenu.setBehindWidth(menuWidth);
				this.leftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				this.leftMenu.setOnOpenedListener(new OnOpenedListener() {
					@Override
					public void onOpened() {
						// With a single web view, the fragment tagged "left" is an
						// LPCSlideWebFragment, so the event goes through fSlideWebView. Otherwise
						// it goes through the LPCWebFragment's fWebView.
						if(AppConfig.USE_SINGLE_WEBVIEW){
							((LPCSlideWebFragment)getSupportFragmentManager().findFragmentByTag("left")).fSlideWebView.loadUrl("javascript:"+"LEMPCore.EventManager.responser({eventname:'onOpen'}, {message:"+leftParam+"});");
							
						} else {
							((LPCWebFragment)getSupportFragmentManager().findFragmentByTag("left")).fWebView.loadUrl("javascript:"+"LEMPCore.EventManager.responser({eventname:'onOpen'}, {message:"+leftParam+"});");
						}
						// Resetting here means a param given to showMenuView is delivered with
						// only one event.
						leftParam = new JSONObject();
					}
				});
				this.leftMenu.setOnClosedListener(new OnClosedListener() {
					@Override
					public void onClosed() {
						if(AppConfig.USE_SINGLE_WEBVIEW){
							((LPCSlideWebFragment)getSupportFragmentManager().findFragmentByTag("left")).fSlideWebView.loadUrl("javascript:"+"LEMPCore.EventManager.responser({eventname:'onClose'}, {message:"+leftParam+"});");
							
						} else {
							((LPCWebFragment)getSupportFragmentManager().findFragmentByTag("left")).fWebView.loadUrl("javascript:"+"LEMPCore.EventManager.responser({eventname:'onClose'}, {message:"+leftParam+"});");
						}
						leftParam = new JSONObject();
					}

				});
			}
			leftMenu.setMode(SlidingMenu.LEFT);
			this.leftMenu.setMenu(RUtil.getLayoutR(this, "fragment_slide_menu_left"));

			FragmentManager supportFragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = supportFragmentManager.beginTransaction();
			// Replaces any previous left-menu fragment in the container that the layout set just
			// above provides. The tag "left" is how the listeners and sendData find it.
			transaction.replace(RUtil.getIdR(this,"slide_menu_left"), fragment, "left");
			transaction.commit();

			leftEnabled = true;
		} else if(side.equals("right")){
			if(rightMenu == null){
				this.rightMenu = new SlidingMenu(this);
				this.rightMenu.setShadowWidthRes(RUtil.getR(this, "dimen", "shadow_width"));
				this.rightMenu.setShadowDrawable(RUtil.getR(this, "drawable", "right_slide_menu_shadow"));
				this.rightMenu.setBehindOffsetRes(RUtil.getR(this, "dimen", "slidingmenu_offset"));
				this.rightMenu.setFadeDegree(0.35f);
				this.rightMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
				this.rightMenu.setBehindWidth(menuWidth);
				this.rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

				this.rightMenu.setOnOpenedListener(new OnOpenedListener() {
					@Override
					public void onOpened() {
						if(AppConfig.USE_SINGLE_WEBVIEW){
							((LPCSlideWebFragment)getSupportFragmentManager().findFragmentByTag("right")).fSlideWebView.loadUrl("javascript:"+"LEMPCore.EventManager.responser({eventname:'onOpen'}, {message:"+rightParam+"});");
							
						} else {
							((LPCWebFragment)getSupportFragmentManager().findFragmentByTag("right")).fWebView.loadUrl("javascript:"+"LEMPCore.EventManager.responser({eventname:'onOpen'}, {message:"+rightParam+"});");
						}
						rightParam = new JSONObject();									
					}
				});
				this.rightMenu.setOnClosedListener(new OnClosedListener() {
					@Override
					public void onClosed() {
						if(AppConfig.USE_SINGLE_WEBVIEW){
							((LPCSlideWebFragment)getSupportFragmentManager().findFragmentByTag("right")).fSlideWebView.loadUrl("javascript:"+"LEMPCore.EventManager.responser({eventname:'onClose'}, {message:"+rightParam+"});");
							
						} else {
							((LPCWebFragment)getSupportFragmentManager().findFragmentByTag("right")).fWebView.loadUrl("javascript:"+"LEMPCore.EventManager.responser({eventname:'onClose'}, {message:"+rightParam+"});");
						}
						rightParam = new JSONObject();								
					}});
			}
			rightMenu.setMode(SlidingMenu.RIGHT);
			this.rightMenu.setMenu(RUtil.getLayoutR(this, "fragment_slide_menu_right"));

			FragmentManager supportFragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = supportFragmentManager.beginTransaction();
			transaction.replace(RUtil.getIdR(this, "slide_menu_right"), fragment, "right");
			transaction.commit();

			rightEnabled = true;
		}

		// slideMenuId is never reassigned, so every call returns -1.
		return slideMenuId;		
	}

	public void closeMenuView(String side, JSONObject param) {
		// Acts only when that side's menu is open. It stores the param for the onClose event and
		// slides the content back. A closed menu returns before the overlay is touched.
		if(side.equals("left")){
			if(this.leftMenu != null && this.leftMenu.isMenuShowing()){
				leftParam = param;
				this.leftMenu.showContent();
			} else {
				return;
			}
		} else if(side.equals("right")){
			if(this.rightMenu != null && this.rightMenu.isMenuShowing()){
				rightParam = param;
				this.rightMenu.showContent();
			} else {
				return;
			}
		}
		// For a side other than "left" or "right", execution reaches here directly, so the overlay
		// is hidden and the keyboard dismissed without closing any menu.
		FrameLayout shadow = (FrameLayout) findViewById(RUtil.getIdR(this, "shadow"));
		shadow.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the overlay's window token to dismiss any soft keyboard left open by the menu page.
		imm.hideSoftInputFromWindow(shadow.getWindowToken(), 0);
	}
	
	@Override
	public void onBackPressed() {
		// Treats the last entry of LPCInit.list as the visible fragment; an empty list makes this
		// get(-1) fail.
		LPCFragment lastFragment = LPCInit.list.get(LPCInit.list.size()-1);
		if(lastFragment.showingPopupView){
			((LPCWebFragment) lastFragment).closePopupview("", new JSONObject());
			return;
		}
		
		// Pops one level. The transaction removes the top fragment and shows the one beneath it,
		// and the manager is pointed at that fragment and its web view. The list entry is removed
		// only after the size-2 lookups, because those indexes depend on the old size.
		if(LPCInit.list.size()>1){
			getSupportFragmentManager().beginTransaction()
									   .remove(LPCInit.list.get(LPCInit.list.size()-1))
									   .show(LPCInit.list.get(LPCInit.list.size()-2))
									   .commit();
			
			LPCManager.getInstance().setFragment(LPCInit.list.get(LPCInit.list.size()-2));
			LPCManager.getInstance().setFWebView(LPCInit.list.get(LPCInit.list.size()-2).fWebView);
			
			LPCInit.list.remove(LPCInit.list.size()-1);
			LPCInit.list.get(LPCInit.list.size()-1).showFragment();
			return;
		}
		
		if(AppConfig.USE_SINGLE_WEBVIEW){
			Logger.d("LPCSlideFragmentActivity", "USE_SINGLE_WEBVIEW goback");
		    // Runs on the web view's message queue, so the history check and goBack happen on the
		    // thread that owns the view.
		    LPCManager.getInstance().getFWebView().post(new Runnable() {
                @Override
                public void run() {
                    // Example: a page reached by one link navigation goes back to the previous
                    // page. With no history left, the activity terminates and the last list entry
                    // is dropped.
                    if (LPCManager.getInstance().getFWebView().canGoBack()) {
                        LPCManager.getInstance().getFWebView().goBack();
                        LPCManager.getInstance().getFragment().showFragment();
                        LPCManager.getInstance().getFragment().onHiddenChanged(false);
                    } else {
                        terminate();
                        LPCInit.list.remove(LPCInit.list.size()-1);
                    }
                }
            });
		} else {
		    terminate();
		    LPCInit.list.remove(LPCInit.list.size()-1);
		}
	}

	/**
	 * Delivers an event to the menu fragment with the matching tag, or to the top of the fragment
	 * stack for "center". Any other side value is ignored. Each call passes "{}" as the third
	 * callback argument.
	 */
	public void sendData(String side, String eventName, JSONObject data) {
		if(side.equals("left")){
			((LPCWebFragment)getSupportFragmentManager().findFragmentByTag("left")).callback(eventName, data.toString(),"{}");
		} else if(side.equals("right")){
			((LPCWebFragment)getSupportFragmentManager().findFragmentByTag("right")).callback(eventName, data.toString(),"{}");
		} else if(side.equals("center")){
			LPCFragment lastFragment = LPCInit.list.get(LPCInit.list.size()-1);
			((LPCWebFragment) lastFragment).callback(eventName, data.toString(),"{}");
		}
	}

	public void showMenuView(String side, JSONObject param) {
		// Opens a side only if addMenuView has enabled it and the other side is closed; otherwise
		// an error is sent through LPCManager's callback. A disabled or unknown side does nothing.
		if(side.equals("left") && leftEnabled){
			if(this.leftMenu.isMenuShowing() == false){
				if(this.rightMenu != null && this.rightMenu.isMenuShowing() == true){
					JSONObject error = new JSONObject();
					try {
						error.put("service_name","");
						error.put("param","");
						error.put("error_message","right view is showing");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					LPCManager.getInstance().sendCallback("error", "", error);
				} else {
					leftParam = param;
					this.leftMenu.showMenu();
					if(AppConfig.SLIDE_MENU_BACKGROUND_VISIBLE){
						shadow();
					}
				}
			} else {
				if(this.rightMenu != null && rightEnabled == true && this.rightMenu.isMenuShowing() == true){
					JSONObject error = new JSONObject();
					try {
						error.put("service_name","");
						error.put("param","");
						error.put("error_message","right view is showing");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					LPCManager.getInstance().sendCallback("error", "", error);
				}
			}
		} else if (side.equals("right") && rightEnabled){
			// Mirrors the left branch with the sides swapped.
			if(this.rightMenu.isMenuShowing() == false){
				if(this.leftMenu != null && this.leftMenu.isMenuShowing() == true){
					JSONObject error = new JSONObject();
					try {
						error.put("service_name","");
						error.put("param","");
						error.put("error_message","left view is showing");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					LPCManager.getInstance().sendCallback("error", "", error);
				} else {
					rightParam = param;
					this.rightMenu.showMenu();
					if(AppConfig.SLIDE_MENU_BACKGROUND_VISIBLE){
						shadow();
					}
				}
			} else {
				if(this.leftMenu != null && leftEnabled == true && this.leftMenu.isMenuShowing() == true){
					JSONObject error = new JSONObject();
					try {
						error.put("service_name","");
						error.put("param","");
						error.put("error_message","left view is showing");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					LPCManager.getInstance().sendCallback("error", "", error);
				}
			}
		}
	}
}
