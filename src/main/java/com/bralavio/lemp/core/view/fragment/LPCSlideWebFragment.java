/*
 * Hosts one web page as a screen: the web view fills the main area of the wrapper layout, framed
 * by a native title bar, a bottom toolbar and optional slide-out sidebars. Those bars are first
 * built from app configuration in onActivityCreated and can later be rebuilt from JSON passed to
 * setApp, which relies on the header and toolbar layouts already being looked up. Native button
 * taps become JavaScript callbacks sent through LPCManager, while lifecycle hooks push storage
 * snapshots, events and callback results into the page as javascript: URLs. While showingPopupView
 * is set, those calls go to a layered popup web view instead of the main one.
 */
package com.bralavio.lemp.core.view.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bralavio.lemp.core.R;
import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.JsonUtil;
import com.bralavio.lemp.core.util.config.AppConfig;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.ImageWrapper;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.view.webview.LPCWebView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for web screens; wrapper must be assigned before onActivityCreated runs, because
 * every view lookup here goes through it and it must hold the ids main_view, header_view,
 * bottom_view, popup, pop_scroll and wrapper. fSlideWebView, popupWebView, showingPopupView,
 * callbackName, isHomeFragment and similar shared fields come from the superclass chain.
 */
public abstract class LPCSlideWebFragment extends LPCFragment implements View.OnClickListener {
    private final String TAG = "LPCWebFragment";
    /**
     * Say which way the next handle tap slides each sidebar: false means the tap opens it.
     * makeRightSidebar and makeLeftSidebar reset them to false whenever they rebuild a sidebar.
     */
    protected boolean isRightSidebarOpened = false;
    protected boolean isLeftSidebarOpened = false;
    /**
     * Handle views that onClick recognises by identity and routes to the open/close toggles
     * instead of buttonEvent; each is created once and reused across sidebar rebuilds.
     */
    protected ImageView rightHandle;
    protected ImageView leftHandle;
    /**
     * Each sidebar is an outer container holding the handle plus a button column, added to the
     * wrapper FrameLayout; the column holds one weighted module per button.
     */
    protected LinearLayout rightSidebarContainer;
    protected LinearLayout rightSidebarButtonContainer;
    protected LinearLayout leftSidebarContainer;
    protected LinearLayout leftSidebarButtonContainer;
    /**
     * Fetched again from LPCManager.getInstance() right before each use rather than kept from one
     * lookup.
     */
    private LPCManager manager;
    /**
     * header_view from the wrapper and its three sections; setHeader creates the sections and
     * setApp replaces them with new ones whenever it receives a non-empty titlebar object.
     */
    private LinearLayout headerLayout;
    private LinearLayout headerLeftLayout;
    private LinearLayout headerTitleLayout;
    private LinearLayout headerRightLayout;
    /**
     * bottom_view from the wrapper, looked up in setBottom and refilled by setApp.
     */
    private LinearLayout toolbarLayout;
    /**
     * titleVisible and toolVisible decide whether onConfigurationChanged shows a bar again in
     * portrait; titleHidden and toolHidden decide whether it hides it in landscape. setHeader and
     * setBottom load the config defaults and setApp overrides them from visible and auto_hidden.
     */
    private boolean titleVisible;
    private boolean titleHidden;
    private boolean toolVisible;
    private boolean toolHidden;
    /**
     * Page path from the target_page argument; it also decides isHomeFragment through isHome.
     */
    private String targetPage;
    public View wrapper;
    private boolean isFirst = false;
    /**
     * Key into AppConfig.titlebarsConfig, read from the fixlayer argument. When non-empty,
     * setHeader builds the title bar from that config entry and buttonEvent may fall back to the
     * callback tag; it stays empty when the argument is absent.
     */
    private String fixLayerKey = "";

    /**
     * ImageView whose measured height follows the drawable's aspect ratio for the given width.
     */
    private class AspectImageView extends ImageView {

        public AspectImageView(Context context) {
            super(context);
        }

        /**
         * Width is taken from the spec size whatever its mode, and the height follows the
         * drawable's ratio. Views here that only get a background have no drawable and therefore
         * use the normal ImageView measurement.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // MATRIX draws the drawable at its own size from the top-left corner, with the default
            // identity matrix, instead of fitting it to the view.
            setScaleType(ScaleType.MATRIX);
            Drawable drawable = getDrawable();
            if (drawable != null) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // Example: a measured width of 300 px and a 200x100 drawable give height ceil(300
                // * 100 / 200) = 150.
                int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Empty hook called between setHeader and setBottom in onActivityCreated; subclasses override
     * it to add their body content.
     */
    public void setBody() {
    }

    /**
     * Accepts only JSON objects carrying control_id, image_name or IMAGENAME; strings, numbers and
     * arrays in a button list are logged and skipped by the callers. Passing this check does not
     * guarantee that the other keys a caller reads are present.
     */
    private boolean isButtonObject(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            return (object.has("control_id") || object.has("image_name") || object.has("IMAGENAME"));
        }
        return false;
    }

    /**
     * True when any entry of AppConfig.HOME_PAGE_LIST contains page as a substring, so an entry
     * www/main.html matches the page main.html. The loop keeps scanning after a match. A missing
     * list gives false, and an exception while reading the list is printed and the result found so
     * far is returned.
     */
    private boolean isHome(String page) {
        boolean ret = false;
        try {
            if (AppConfig.HOME_PAGE_LIST == null)
                return false;

            for (int i = 0, size = AppConfig.HOME_PAGE_LIST.length(); i < size; i++) {
                if (AppConfig.HOME_PAGE_LIST.getString(i).contains(page)) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Rebuilds parts of the screen from a layout object sent by the page: titlebar, bottom_toolbar
     * or toolbar, left_toolbar, right_toolbar and callback are each handled only when present, so
     * absent keys leave the current bars untouched. One catch wraps the whole body, so a
     * JSONException in any section stops all later sections. headerLayout and toolbarLayout must
     * already be set by setHeader and setBottom.
     */
    @Override
    public void setApp(JSONObject object) {
        try {
            /** titlebar define */
            int mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_TITLEBAR_HEIGHT, getResources().getDisplayMetrics());
            int mHeaderIconHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            int mHeaderIconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            LayoutParams headerVLp = new LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()), mHeaderIconHeight);
            LayoutParams headerLp = new LayoutParams(mHeaderIconWidth, mHeaderIconHeight);
            JSONArray arrayButtons;
            if (object.has("titlebar")) {
                // An empty titlebar object changes nothing; a non-empty one replaces all three
                // header sections with fresh layouts, dropping earlier buttons and the earlier
                // title.
                if (object.getJSONObject("titlebar").length() > 0) {
                    headerLayout.removeAllViews();
                    headerLeftLayout = new LinearLayout(getActivity());
                    headerTitleLayout = new LinearLayout(getActivity());
                    headerRightLayout = new LinearLayout(getActivity());
                    headerLeftLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    headerTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                    headerRightLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    headerLayout.addView(headerLeftLayout);
                    headerLayout.addView(headerTitleLayout);
                    headerLayout.addView(headerRightLayout);
                    JSONObject obj = object.getJSONObject("titlebar");
                    if (obj.has("image_name")) {
                        String bgTitleImage = obj.getString("image_name");
                        // An empty image_name keeps the current background; a load failure is
                        // printed and also keeps it.
                        if (!bgTitleImage.equals("")) {
                            try {
                                headerLayout.setBackground(ImageWrapper.getDrawable(bgTitleImage, getActivity()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // titleHeight starts at the config height and is overridden by size, given in
                    // dp. mHeaderHeight is then updated, so every button image built later in this
                    // call, including the bottom toolbar images, is scaled to this height.
                    int titleHeight = mHeaderHeight;
                    if (obj.has("auto_hidden")) {
                        titleHidden = obj.getBoolean("auto_hidden");
                    }
                    if (obj.has("size")) {
                        titleHeight = obj.getInt("size");
                        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleHeight, getResources().getDisplayMetrics());
                    }
                    mHeaderHeight = titleHeight;

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
                    headerLayout.setLayoutParams(params);

                    // A non-empty title_image wins over the title text, but the title key must be
                    // present for either of them to be shown.
                    if (obj.has("title")) {
                        String title = obj.getString("title");
                        title = title.trim();

                        String titleImage = "";
                        if (obj.has("title_image")) {
                            titleImage = obj.getString("title_image");
                        }
                        headerTitleLayout.removeAllViews();
                        if (!titleImage.equals("")) {
                            ImageView icon = new AspectImageView(getActivity());
                            try {
                                // Scales the image so its height equals titleHeight with the same
                                // factor on width: a 200x50 image with titleHeight 96 gets scaleH
                                // 1.92 and becomes 384x96, and scaleW is that same scaled width. A
                                // load failure is printed and leaves the title section empty.
                                Bitmap bm = drawableToBitmap(ImageWrapper.getDrawable(titleImage, getActivity()));
                                float imageH = bm.getHeight();
                                float scaleH = titleHeight / imageH;
                                float imageW = bm.getWidth();
                                float scaleW = imageW * scaleH;

                                imageH *= scaleH;
                                imageW *= scaleH;

                                Bitmap mBitmapReSize = Bitmap.createScaledBitmap(bm, (int) imageW, (int) imageH, true);
                                icon.setBackground(new BitmapDrawable(getResources(), mBitmapReSize));

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) scaleW, (int) imageH);
                                lp.gravity = Gravity.CENTER;
                                icon.setLayoutParams(lp);
                                headerTitleLayout.addView(icon);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (!title.equals("")) {
                                // text_align is compared case-sensitively with lowercase center,
                                // left and right; any other value keeps center.
                                String popTitleAlign = "center";
                                if (obj.has("text_align")) {
                                    popTitleAlign = obj.getString("text_align");
                                }

                                int align = Gravity.CENTER;
                                if (popTitleAlign.equals("center")) {
                                    align = Gravity.CENTER;
                                } else if (popTitleAlign.equals("left")) {
                                    align = Gravity.LEFT;
                                } else if (popTitleAlign.equals("right")) {
                                    align = Gravity.RIGHT;
                                }
                                headerTitleLayout.setGravity(align);
                                TextView textview = new TextView(getActivity());

                                textview.setGravity(Gravity.CENTER);
                                textview.setText(title);
                                // The size is converted from dp to pixels here and then passed
                                // with COMPLEX_UNIT_PX, so it is not multiplied by the density a
                                // second time.
                                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_TITLEBAR_TEXTSIZE, getResources().getDisplayMetrics()));
                                textview.setTextColor(Def.topTitleColor_02);
                                headerTitleLayout.addView(textview, LinearLayout.LayoutParams.WRAP_CONTENT, titleHeight);
                            }

                        }
                    }

                    // Visibility changes only when visible is given; otherwise the header keeps
                    // its current state.
                    if (obj.has("visible")) {
                        titleVisible = obj.getBoolean("visible");
                        if (titleVisible) {
                            headerLayout.setVisibility(View.VISIBLE);
                        } else {
                            headerLayout.setVisibility(View.GONE);
                        }
                    }

                    if (obj.has("left") && obj.getJSONArray("left").length() > 0) {
                        headerLeftLayout.removeAllViews();
                        JSONArray leftArray = obj.getJSONArray("left");
                        // loopSize is at least 1 here because of the length check above, so the
                        // division below cannot be by zero.
                        int loopSize = leftArray.length();
                        // getWidth() is 0 until the layout has been laid out, so w is often 0 and
                        // the text's own width is used then; it is only used as width when a
                        // button has no image or its image fails to load.
                        int w = headerLeftLayout.getWidth() / loopSize;
                        // These values are declared outside the loop, so a button that omits a key
                        // reuses the id, text, action or image_name of the previous button.
                        JSONObject item;
                        String id = "";
                        String text = "";
                        String action = "";
                        String image_name = "";
                        for (int i = 0; i < loopSize; i++) {
                            if (!isButtonObject(leftArray.get(i))) {
                                Logger.i("set_app", "not Button Object left : " + i + " " + leftArray.get(i));
                                continue;
                            }
                            LinearLayout l = new LinearLayout(getActivity());
                            l.setLayoutParams(headerVLp);

                            item = leftArray.getJSONObject(i);
                            if (item.has("id")) {
                                id = item.getString("id");
                            }

                            if (item.has("button_text")) {
                                text = item.getString("button_text");
                            }

                            if (item.has("image_name")) {
                                image_name = item.getString("image_name");
                            }
                            if (item.has("action")) {
                                action = item.getString("action");
                            }
                            View leftView = null;
                            Bitmap mBitmap = null;
                            Bitmap mBitmapReSize = null;
                            BitmapDrawable mResizeBitmapDrawable = null;
                            // Width starts as the share w or WRAP_CONTENT and height as
                            // mHeaderHeight; a loaded image replaces both with its scaled size.
                            int imgWidth = w > 0 ? w : LayoutParams.WRAP_CONTENT;
                            int imgHeight = mHeaderHeight;
                            if (!image_name.equals("")) {
                                leftView = new AspectImageView(getActivity());
                                int imgW = 0;
                                int imgH = 0;
                                try {
                                    // Height is scaled to mHeaderHeight and width by the same
                                    // factor: a 60x40 image with mHeaderHeight 96 gives scaleH 2.4
                                    // and a 144x96 button.
                                    mBitmap = drawableToBitmap(ImageWrapper.getDrawable(image_name, getActivity()));
                                    float imageH = mBitmap.getHeight();
                                    float scaleH = mHeaderHeight / imageH;
                                    float imageW = mBitmap.getWidth();

                                    imageH *= scaleH;
                                    imageW *= scaleH;

                                    imgHeight = (int) imageH;
                                    imgWidth = (int) imageW;

                                    imgH = imgHeight;
                                    imgW = imgWidth;

                                    mBitmapReSize = Bitmap.createScaledBitmap(mBitmap, imgW, imgH, true);
                                    mResizeBitmapDrawable = new BitmapDrawable(getResources(), mBitmapReSize);
                                    leftView.setBackground(mResizeBitmapDrawable);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Fall back to a text button when the image cannot be loaded
                                    TextView textView = new TextView(getActivity());
                                    // An empty text becomes ? so the fallback button still shows
                                    // something to tap.
                                    if (text.length() == 0) {
                                        text = "?";
                                    }
                                    textView.setText(text);
                                    textView.setTextColor(0xFFFF0000);
                                    textView.setTextSize(Def.top_DipFontSize);
                                    textView.setGravity(Gravity.CENTER_VERTICAL);
                                    leftView = textView;
                                }
                            } else {
                                // Buttons without an image are red text labels sized with
                                // Def.top_DipFontSize.
                                TextView textView = new TextView(getActivity());
                                textView.setText(text);
                                textView.setTextColor(0xFFFF0000);
                                textView.setTextSize(Def.top_DipFontSize);
                                textView.setGravity(Gravity.CENTER_VERTICAL);
                                leftView = textView;

                            }

                            LayoutParams lp = new LayoutParams(imgWidth, imgHeight);
                            lp.gravity = Gravity.CENTER;
                            leftView.setLayoutParams(lp);
                            leftView.setOnClickListener(this);
                            // The action string is stored as a view tag; onClick hands the view to
                            // buttonEvent, which sends this string as the JavaScript callback
                            // name. The fragment is the click listener of every native button.
                            leftView.setTag(RUtil.getIdR(getActivity(), "action"), action);
                            // Buttons are appended in order; skipped non-button elements leave no
                            // gap.
                            headerLeftLayout.addView(leftView);
                        }

                    } else {
                        // With no left buttons given, the default back button is put back when
                        // configured and this is not a home page, because the section was just
                        // recreated empty. Its action tag POP_VIEW is delivered through
                        // buttonEvent like any other action.
                        if (AppConfig.USE_DEFAULT_BACKBUTTON && !isHomeFragment) {
                            LinearLayout l = new LinearLayout(getActivity());
                            l.setLayoutParams(headerVLp);

                            View leftView = new ImageButton(getActivity());
                            // The section is new and not yet laid out, so this width is 0 until a
                            // loaded image supplies the scaled size.
                            int imgWidth = headerLeftLayout.getWidth();
                            int imgHeight = mHeaderHeight;
                            Bitmap mBitmap = null;
                            Bitmap mBitmapReSize = null;
                            BitmapDrawable mResizeBitmapDrawable = null;
                            try {

                                // Uses the configured back image when one is set, else the bundled
                                // asset native/back_btn.png.
                                mBitmap = drawableToBitmap(AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE.length() > 0 ? ImageWrapper.getDrawable(AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE, getActivity()) : ImageWrapper.getDrawableAsset("native/back_btn.png", getActivity()));
                                float imageH = mBitmap.getHeight();
                                float scaleH = mHeaderHeight / imageH;
                                float imageW = mBitmap.getWidth();

                                imageH *= scaleH;
                                imageW *= scaleH;

                                imgHeight = (int) imageH;
                                imgWidth = (int) imageW;

                                int imgH = imgHeight;
                                int imgW = imgWidth;

                                mBitmapReSize = Bitmap.createScaledBitmap(mBitmap, imgW, imgH, true);
                                mResizeBitmapDrawable = new BitmapDrawable(getResources(), mBitmapReSize);
                                leftView.setBackground(mResizeBitmapDrawable);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            leftView.setTag(RUtil.getIdR(getActivity(), "action"), "POP_VIEW");
                            leftView.setOnClickListener(this);

                            Logger.d("", "topLeftView::" + headerLeftLayout.getChildAt(0));
                            // Clears the section first so that it ends up with exactly one spacer
                            // followed by one back button.
                            if (headerLeftLayout != null)
                                headerLeftLayout.removeAllViews();
                            headerLeftLayout.addView(l, headerVLp);
                            // Spacer and button are added with the precomputed 4 dp and 50x40 dp
                            // params, not with the scaled image size computed above.
                            headerLeftLayout.addView(leftView, headerLp);
                        }

                    }

                    // Built like the left buttons but with a plain ImageView; values again carry
                    // over from the previous item when a key is missing.
                    if (obj.has("right") && obj.getJSONArray("right").length() > 0) {
                        headerRightLayout.removeAllViews();
                        JSONArray rightArray = obj.getJSONArray("right");
                        int loopSize = rightArray.length();
                        int w = headerRightLayout.getWidth() / loopSize;
                        JSONObject item;
                        String id = "";
                        String text = "";
                        String action = "";
                        String image_name = "";
                        for (int i = 0; i < loopSize; i++) {
                            if (!isButtonObject(rightArray.get(i))) {
                                Logger.i("set_app", "not Button Object right : " + i + " " + rightArray.get(i));
                                continue;
                            }
                            LinearLayout l = new LinearLayout(getActivity());
                            l.setLayoutParams(headerVLp);
                            item = rightArray.getJSONObject(i);
                            if (item.has("id")) {
                                id = item.getString("id");
                            }
                            if (item.has("button_text")) {
                                text = item.getString("button_text");
                            }
                            if (item.has("image_name")) {
                                image_name = item.getString("image_name");
                            }
                            if (item.has("action")) {
                                action = item.getString("action");
                            }
                            View topRightView = null;
                            Bitmap mBitmap = null;
                            Bitmap mBitmapReSize = null;
                            BitmapDrawable mResizeBitmapDrawable = null;
                            int imgWidth = w > 0 ? w : LayoutParams.WRAP_CONTENT;
                            int imgHeight = mHeaderHeight;
                            if (!image_name.equals("")) {
                                topRightView = new ImageView(getActivity());
                                int imgW = 0;
                                int imgH = 0;
                                try {
                                    mBitmap = drawableToBitmap(ImageWrapper.getDrawable(image_name, getActivity()));
                                    float imageH = mBitmap.getHeight();
                                    float scaleH = mHeaderHeight / imageH;
                                    float imageW = mBitmap.getWidth();

                                    imageH *= scaleH;
                                    imageW *= scaleH;

                                    imgHeight = (int) imageH;
                                    imgWidth = (int) imageW;

                                    imgH = imgHeight;
                                    imgW = imgWidth;

                                    mBitmapReSize = Bitmap.createScaledBitmap(mBitmap, imgW, imgH, true);
                                    mResizeBitmapDrawable = new BitmapDrawable(getResources(), mBitmapReSize);
                                    topRightView.setBackground(mResizeBitmapDrawable);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Fall back to a text button when the image cannot be loaded
                                    if (text.length() == 0) {
                                        text = "?";
                                    }
                                    TextView textView = new TextView(getActivity());
                                    textView.setText(text);
                                    textView.setTextColor(0xFFFF0000);
                                    textView.setTextSize(Def.top_DipFontSize);
                                    textView.setGravity(Gravity.CENTER_VERTICAL);
                                    topRightView = textView;
                                }
                            } else {
                                TextView textView = new TextView(getActivity());
                                textView.setText(text);
                                textView.setTextColor(0xFFFF0000);
                                textView.setTextSize(Def.top_DipFontSize);
                                textView.setGravity(Gravity.CENTER_VERTICAL);
                                topRightView = textView;
                            }

                            LayoutParams lp = new LayoutParams(imgWidth, imgHeight);
                            lp.gravity = Gravity.CENTER;
                            topRightView.setLayoutParams(lp);
                            topRightView.setOnClickListener(this);
                            topRightView.setTag(RUtil.getIdR(getActivity(), "action"), action);

                            headerRightLayout.addView(topRightView);
                            // Keeps the buttons packed against the right edge of the section.
                            headerRightLayout.setGravity(Gravity.RIGHT);
                        }

                    } else {
                        if (headerRightLayout != null)
                            headerRightLayout.removeAllViews();
                    }
                }
            }

            /** end */

            if (object.has("bottom_toolbar") || object.has("toolbar")) {
                int mToolsHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_BOTTOM_TOOLBAR_HEIGHT, getResources().getDisplayMetrics());
                JSONObject obj = null;
                if (object.has("bottom_toolbar")) {
                    obj = object.getJSONObject("bottom_toolbar");
                } else {
                    obj = object.getJSONObject("toolbar");
                }
                // An empty object leaves the toolbar untouched; otherwise it is cleared and
                // resized, with size given in dp.
                if (obj.length() > 0) {
                    toolbarLayout.removeAllViews();
                    int toolbarsize = mToolsHeight;
                    if (obj.has("size")) {
                        toolbarsize = obj.getInt("size");
                        toolbarsize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toolbarsize, getResources().getDisplayMetrics());
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolbarsize);
                    toolbarLayout.setLayoutParams(params);
                    if (obj.has("image_name")) {
                        String bgToolImage = obj.getString("image_name");
                        if (bgToolImage.length() > 0) {
                            try {
                                toolbarLayout.setBackground(ImageWrapper.getDrawable(bgToolImage, getActivity()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (obj.has("visible")) {
                        toolVisible = obj.getBoolean("visible");
                        if (toolVisible) {
                            toolbarLayout.setVisibility(View.VISIBLE);
                        } else {
                            toolbarLayout.setVisibility(View.GONE);
                        }
                    }

                    if (obj.has("auto_hidden")) {
                        toolHidden = obj.getBoolean("auto_hidden");
                    }


                    // Buttons are handled in two passes over the array: the first pass only logs
                    // entries that are not button objects, the second builds the views.
                    if (obj.has("buttons") && obj.getJSONArray("buttons").length() > 0) {
                        arrayButtons = obj.getJSONArray("buttons");
                        toolbarLayout.removeAllViews();
                        for (int i = 0; i < arrayButtons.length(); i++) {
                            if (!isButtonObject(arrayButtons.get(i))) {
                                Logger.i("set_app", "not Button Object arrayButtons : " + i + " " + arrayButtons.get(i));
                                continue;
                            }
                            JSONObject jb = (JSONObject) arrayButtons.get(i);
                        }
                        int loopSize1 = arrayButtons.length();
                        // getWidth is the toolbar's laid-out width and is 0 before layout; unlike
                        // the header, this share is used directly as the width of text buttons,
                        // with no WRAP_CONTENT fallback.
                        int w = toolbarLayout.getWidth() / loopSize1;
                        JSONObject item;
                        String text = "";
                        String action = "";
                        String image_name = "";
                        for (int i = 0; i < loopSize1; i++) {
                            if (!isButtonObject(arrayButtons.get(i))) {
                                Logger.i("set_app", "not Button Object arrayButtons : " + i + " " + arrayButtons.get(i));
                                continue;
                            }

                            item = (JSONObject) arrayButtons.get(i);

                            if (item.has("button_text")) {
                                text = item.getString("button_text");
                            }
                            if (item.has("image_name")) {
                                image_name = item.getString("image_name");
                            }
                            if (item.has("action")) {
                                action = item.getString("action");
                            }
                            LinearLayout txtLayout = new LinearLayout(getActivity());
                            txtLayout.setGravity(Gravity.CENTER);
                            // Each button sits in its own weight-1 cell, so the cells split the
                            // toolbar width equally whatever size the button inside has.
                            txtLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

                            View toolView = null;
                            Bitmap mBitmap = null;
                            Bitmap mBitmapReSize = null;
                            BitmapDrawable mResizeBitmapDrawable = null;
                            int imgWidth = w;
                            // Toolbar images are scaled to mHeaderHeight, the title bar height
                            // possibly changed by titlebar size earlier in this call, not to
                            // toolbarsize.
                            int imgHeight = mHeaderHeight;
                            if (!image_name.equals("")) {

                                int imgW = 0;
                                int imgH = 0;
                                try {
                                    mBitmap = drawableToBitmap(ImageWrapper.getDrawable(image_name, getActivity()));
                                    float imageH = mBitmap.getHeight();
                                    float scaleH = mHeaderHeight / imageH;
                                    float imageW = mBitmap.getWidth();

                                    imageH *= scaleH;
                                    imageW *= scaleH;

                                    imgHeight = (int) imageH;
                                    imgWidth = (int) imageW;

                                    imgH = imgHeight;
                                    imgW = imgWidth;

                                    mBitmapReSize = Bitmap.createScaledBitmap(mBitmap, imgW, imgH, true);
                                    mResizeBitmapDrawable = new BitmapDrawable(getResources(), mBitmapReSize);

                                    AspectImageView image = new AspectImageView(getActivity());
                                    toolView = image;
                                    image.setImageDrawable(mResizeBitmapDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }

                            } else {
                                TextView textView = new TextView(getActivity());
                                textView.setText(text);
                                textView.setTextColor(0xFFFF0000);
                                textView.setTextSize(Def.top_DipFontSize);
                                textView.setGravity(Gravity.CENTER_VERTICAL);
                                toolView = textView;
                            }

                            LayoutParams lp = new LayoutParams(imgWidth, imgHeight);
                            lp.gravity = Gravity.CENTER;
                            toolView.setLayoutParams(lp);
                            toolView.setOnClickListener(this);
                            toolView.setTag(RUtil.getIdR(getActivity(), "action"), action);
                            // control_seq records the index in the raw array, skipped entries
                            // included: if entry 0 is a string, the first visible button is tagged
                            // 1.
                            toolView.setTag(RUtil.getIdR(getActivity(), "control_seq"), String.valueOf(i));
                            // Makes the button's own background transparent so only the cell and
                            // toolbar backgrounds show.
                            toolView.setBackgroundColor(0);
                            txtLayout.addView(toolView);
                            toolbarLayout.addView(txtLayout);
                        }
                    }

                }

            }

            // The left sidebar is built before the right; a JSONException from a malformed sidebar
            // button ends setApp before right_toolbar or callback are processed.
            if (object.has("left_toolbar")) {
                makeLeftSidebar(object.getJSONObject("left_toolbar"));
            }

            if (object.has("right_toolbar")) {
                makeRightSidebar(object.getJSONObject("right_toolbar"));
            }
            // When callback is present the named function itself is only logged; the page receives
            // an onSetLayout event, sent to the popup web view when one is showing and to the main
            // one otherwise.
            if (object.has("callback")) {
                Logger.d("set_app", "javascript:" + object.getString("callback") + "()");
                if (this.showingPopupView) {
                    if (popupWebView != null) {
                        Logger.d(TAG, "javascript:LEMPCore.EventManager.responser({eventname:'onSetLayout'}, {message:{{}}});");
                        popupWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onSetLayout'}, {message:{}});");
                    }
                } else {
                    if (fSlideWebView != null) {
                        Logger.d(TAG, "javascript:LEMPCore.EventManager.responser({eventname:'onSetLayout'}, {message:{{}}});");
                        fSlideWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onSetLayout'}, {message:{}});");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Logger.d("LPCWebFragment", "IllegalStateException : " + e.toString());
        }

    }

    /**
     * Builds the screen once the activity exists: adds the main web view, reads the fragment
     * arguments, then builds header, body and bottom. The arguments must be read first because
     * setHeader depends on isHomeFragment and fixLayerKey.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Lifts every StrictMode check for the calling thread, so disk or network work done later
        // on this thread is neither reported nor penalised.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        wrapper.setClickable(true);
        LinearLayout main_view = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "main_view"));
        // The main web view is created with this fragment as its owner and fills main_view.
        fSlideWebView = new LPCWebView(this);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main_view.addView(fSlideWebView, lp);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // target_page is turned into a loadable URI by ImageWrapper.getUri; a match in
            // HOME_PAGE_LIST marks this as a home fragment, which suppresses the default back
            // button.
            if (bundle.getString("target_page") != null) {
                targetPage = bundle.getString("target_page");
                String targetPageUrl = ImageWrapper.getUri(targetPage);

                fSlideWebView.loadUrl(targetPageUrl);
                if (isHome(targetPage)) {
                    isHomeFragment = true;
                }
            }

            // Hardware acceleration stays on unless hardware_accelator is explicitly false, which
            // switches the web view to a software layer.
            boolean use_hardware_accelator = bundle.getBoolean("hardware_accelator", true);
            if (!use_hardware_accelator) {
                fSlideWebView.setLayerType(LPCWebView.LAYER_TYPE_SOFTWARE, null);
            }

            pageName = bundle.getString("page_name");

            // Orientation prefixes: land gives landscape, portrait gives portrait, none gives
            // portrait when LPCInit.fixedOrientation is set and unspecified otherwise, and any
            // other value follows the sensor. A missing value leaves the orientation unspecified.
            if (bundle.getString("orientation") != null) {
                orientation = bundle.getString("orientation");

                if (orientation.startsWith("land")) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation.startsWith("portrait")) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation.startsWith("none")) {
                    if (LPCInit.fixedOrientation) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            if (bundle.getString("fixlayer") != null) {
                fixLayerKey = bundle.getString("fixlayer");
            }
        }

        // setHeader and setBottom store the layout references that setApp later needs, so they
        // must run before any setApp call.
        setHeader();
        setBody();
        setBottom();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * When the fragment becomes visible again and the page has loaded, refreshes LEMP.MStorage and
     * LEMP.FStorage from the manager; then any pending callbackName is delivered with its message
     * and cleared so it fires only once.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            if (fSlideWebView.isLoaded()) {
                manager = LPCManager.getInstance();
                try {
                    Logger.i(TAG, "================================== javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
                    Logger.i(TAG, "================================== javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));

                    // Each storage is assigned by evaluating a javascript: URL whose value is a
                    // JSON literal; MStorage comes from a map and FStorage from preferences.
                    fSlideWebView.loadUrl("javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
                    fSlideWebView.loadUrl("javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (callbackName != "") {
                callback(callbackName, callbackMessage, "");
                callbackName = "";
                callbackMessage = "";
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The first call also fetches the manager instance; later calls fetch it again and additionally fire
     * the onResume JavaScript event. Since isFirst starts false, the first branch runs only if a
     * subclass sets it.
     */
    @Override
    public void resume() {
        try {
            if (isFirst) {
                manager = LPCManager.getInstance();

                if (fSlideWebView.isLoaded()) {
                    Logger.i(TAG, "================================== javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
                    Logger.i(TAG, "================================== javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));

                    fSlideWebView.loadUrl("javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
                    fSlideWebView.loadUrl("javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));
                }
                isFirst = false;
            } else {
                // The usual path: once the page has loaded, both storages are assigned first and
                // the onResume event is sent after them.
                if (fSlideWebView.isLoaded()) {
                    manager = LPCManager.getInstance();
                    Logger.i(TAG, "================================== javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
                    Logger.i(TAG, "================================== javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));

                    fSlideWebView.loadUrl("javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
                    fSlideWebView.loadUrl("javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));

                    fSlideWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onResume'}, {message:{}});");
                    Logger.d("event call", "javascript:LEMPCore.EventManager.responser({eventname:'onResume'}, {message:{}});");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the right sidebar over 300 ms: opening slides the container left by 44 dp, the width
     * of the button column that makeRightSidebar pushed off-screen, and closing returns it to 0.
     * The handle drawable swaps between its open and close images so it shows the next action.
     */
    private void openRightSidebar() {
        int rightSidebarContainerShiftAmount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0F, getResources().getDisplayMetrics());
        if (isRightSidebarOpened) {
            // Close Sidebar
            rightSidebarContainer.animate()
                    .translationX(0)
                    .setDuration(300L)
                    .start();
            rightHandle.setBackground(ResourcesCompat.getDrawable(getResources(), RUtil.getDrawableR(getActivity(), "sidebar_handle_right_open"), null));
        } else {
            // Open Sidebar
            rightSidebarContainer.animate()
                    .translationX(-rightSidebarContainerShiftAmount)
                    .setDuration(300L)
                    .start();
            rightHandle.setBackground(ResourcesCompat.getDrawable(getResources(), RUtil.getDrawableR(getActivity(), "sidebar_handle_right_close"), null));
        }
        isRightSidebarOpened = !isRightSidebarOpened;
    }

    /**
     * Mirror of openRightSidebar with a positive 44 dp shift; opening also makes the button column
     * visible before sliding, and closing leaves that visibility as it is.
     */
    private void openLeftSidebar() {
        int leftSidebarContainerShiftAmount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0F, getResources().getDisplayMetrics());
        if (isLeftSidebarOpened) {
            // Close Sidebar
            leftSidebarContainer.animate()
                    .translationX(0)
                    .setDuration(300L)
                    .start();
            leftHandle.setBackground(ResourcesCompat.getDrawable(getResources(), RUtil.getDrawableR(getActivity(), "sidebar_handle_left_open"), null));
        } else {
            leftSidebarButtonContainer.setVisibility(View.VISIBLE);
            leftSidebarContainer.animate()
                    .translationX(leftSidebarContainerShiftAmount)
                    .setDuration(300L)
                    .start();
            leftHandle.setBackground(ResourcesCompat.getDrawable(getResources(), RUtil.getDrawableR(getActivity(), "sidebar_handle_left_close"), null));
        }
        isLeftSidebarOpened = !isLeftSidebarOpened;
    }

    /**
     * Builds or rebuilds the right sidebar from json. Container, button column and handle are
     * created on first use and reused; the background is reset on each call, while buttons are
     * replaced only when a non-empty buttons array is given, so otherwise the earlier buttons
     * remain.
     */
    public void makeRightSidebar(JSONObject json) throws JSONException {
        // Fixed sizes: a 44x210 dp column, a 25x90 dp handle and 44 dp square buttons; at density
        // 3.0 the column is 132 px wide.
        int sidebarContainerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210.0F, getResources().getDisplayMetrics());
        int sidebarContainerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0F, getResources().getDisplayMetrics());
        int sidebarHandleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0F, getResources().getDisplayMetrics());
        int sidebarHandleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90.0F, getResources().getDisplayMetrics());
        int sidebarButtonHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0F, getResources().getDisplayMetrics());
        JSONObject item;
        JSONArray arrayButtons;

        //Sidebar container
        if (rightSidebarContainer == null) {
            rightSidebarContainer = new LinearLayout(getActivity());
            rightSidebarContainer.setOrientation(LinearLayout.HORIZONTAL);
            rightSidebarContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            rightSidebarContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (rightSidebarButtonContainer == null) {
            rightSidebarButtonContainer = new LinearLayout(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sidebarContainerWidth, sidebarContainerHeight);
            rightSidebarButtonContainer.setLayoutParams(params);
            rightSidebarButtonContainer.setGravity(Gravity.CENTER);
        }

        // A non-empty image_name sets the column background, an empty one keeps the previous
        // background, and a missing key restores the sidebar_bg drawable.
        if (json.has("image_name")) {
            String bgToolImage = json.getString("image_name");
            if (bgToolImage.length() > 0) {
                try {
                    rightSidebarButtonContainer.setBackgroundDrawable(ImageWrapper.getDrawable(bgToolImage, getActivity()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            rightSidebarButtonContainer.setBackgroundDrawable(getResources().getDrawable(RUtil.getDrawableR(getActivity(), "sidebar_bg")));
        }

        //Sidebar handle
        if (rightHandle == null) {
            rightHandle = new ImageView(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sidebarHandleWidth, sidebarHandleHeight);
            rightHandle.setLayoutParams(params);
            rightHandle.setBackground(ResourcesCompat.getDrawable(getResources(), RUtil.getDrawableR(getActivity(), "sidebar_handle_right_open"), null));
            rightHandle.setOnClickListener(this);
        }

        if (json.has("buttons") && json.getJSONArray("buttons").length() > 0) {
            arrayButtons = json.getJSONArray("buttons");

            rightSidebarButtonContainer.removeAllViews();
            rightSidebarButtonContainer.setOrientation(LinearLayout.VERTICAL);
            int loopSize1 = arrayButtons.length();
            String action = "";
            String image_name = "";
            for (int i = 0; i < loopSize1; i++) {
                if (!isButtonObject(arrayButtons.get(i))) {
                    Logger.d("LPCWebFragment", "not Button Object arrayButtons : " + i + " " + arrayButtons.get(i));
                    continue;
                }
                item = (JSONObject) arrayButtons.get(i);
                // getString throws when image_name or action is missing, which an item can be
                // while still passing isButtonObject through control_id or IMAGENAME alone; the
                // JSONException leaves this method and ends setApp.
                image_name = item.getString("image_name");
                action = item.getString("action");
                Logger.d("LPCWebFragment", "imageName::" + image_name);
                Logger.d("LPCWebFragment", "action::" + action);

                LinearLayout rightSidebarButtonModule = new LinearLayout(getActivity());
                rightSidebarButtonModule.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                rightSidebarButtonModule.setGravity(Gravity.CENTER);
                rightSidebarButtonModule.setOrientation(LinearLayout.VERTICAL);

                // Items with an empty image_name are skipped, since sidebar buttons are
                // image-only.
                if (image_name.equals("")) {
                    continue;
                }
                View toolView = null;
                try {
                    Drawable drawable = ImageWrapper.getDrawable(image_name, getActivity());
                    toolView = new ImageView(getActivity());
                    ((ImageView) toolView).setImageDrawable(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed image load skips the button.
                    continue;
                }

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(sidebarButtonHeight, sidebarButtonHeight);

                // Buttons whose image could not be loaded were skipped above.
                toolView.setLayoutParams(lp);
                toolView.setOnClickListener(this);
                toolView.setTag(R.id.action, action);
                // Tags use R.id.action and R.id.control_seq directly; control_seq is the index in
                // the raw array, skipped entries included.
                toolView.setTag(R.id.control_seq, String.valueOf(i));
                toolView.setBackgroundColor(0);
                rightSidebarButtonModule.addView(toolView);
                rightSidebarButtonContainer.addView(rightSidebarButtonModule);
            }
        }
        // Handle first, then column: with right and center-vertical gravity the handle sits just
        // left of the buttons.
        rightSidebarContainer.removeAllViews();
        rightSidebarContainer.addView(rightHandle);
        rightSidebarContainer.addView(rightSidebarButtonContainer);

        isRightSidebarOpened = false;

        FrameLayout fLayout = (FrameLayout) wrapper.findViewById(R.id.wrapper);
        // Removing before adding avoids adding a rebuilt container twice, since adding a view that
        // already has a parent throws IllegalStateException; re-adding also puts it on top of the
        // other wrapper children.
        fLayout.removeView(rightSidebarContainer);
        fLayout.addView(rightSidebarContainer);

        // The FrameLayout converts the container's params to FrameLayout.LayoutParams when it is
        // added, which is why this cast holds. The negative right margin of one column width
        // pushes the buttons past the right edge, leaving only the handle visible until
        // openRightSidebar slides them in.
        ViewGroup.MarginLayoutParams parameter = (FrameLayout.LayoutParams) rightSidebarContainer.getLayoutParams();
        parameter.setMargins(0, 0, -sidebarContainerWidth, 0);

        rightSidebarContainer.setLayoutParams(parameter);
    }

    /**
     * Left-side counterpart of makeRightSidebar with the same sizes, reuse rules and JSON
     * handling.
     */
    public void makeLeftSidebar(JSONObject json) throws JSONException {
        int sidebarContainerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210.0F, getResources().getDisplayMetrics());
        int sidebarContainerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0F, getResources().getDisplayMetrics());
        int sidebarHandleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0F, getResources().getDisplayMetrics());
        int sidebarHandleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90.0F, getResources().getDisplayMetrics());
        int sidebarButtonHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0F, getResources().getDisplayMetrics());

        //Sidebar container
        if (leftSidebarContainer == null) {
            leftSidebarContainer = new LinearLayout(getActivity());
            leftSidebarContainer.setOrientation(LinearLayout.HORIZONTAL);
            leftSidebarContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            leftSidebarContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (leftSidebarButtonContainer == null) {
            leftSidebarButtonContainer = new LinearLayout(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sidebarContainerWidth, sidebarContainerHeight);
            leftSidebarButtonContainer.setLayoutParams(params);
            leftSidebarButtonContainer.setGravity(Gravity.CENTER);
        }

        // Setup image
        if (json.has("image_name")) {
            String bgToolImage = json.getString("image_name");
            if (bgToolImage.length() > 0) {
                try {
                    leftSidebarButtonContainer.setBackgroundDrawable(ImageWrapper.getDrawable(bgToolImage, getActivity()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            leftSidebarButtonContainer.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), RUtil.getDrawableR(getActivity(), "sidebar_bg"), null));
        }

        //Sidebar handle
        if (leftHandle == null) {
            leftHandle = new ImageView(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sidebarHandleWidth, sidebarHandleHeight);
            leftHandle.setLayoutParams(params);
            leftHandle.setBackground(ResourcesCompat.getDrawable(getResources(), RUtil.getDrawableR(getActivity(), "sidebar_handle_left_open"), null));
            leftHandle.setOnClickListener(this);
        }

        if (json.has("buttons") && json.getJSONArray("buttons").length() > 0) {
            JSONArray arrayButtons = json.getJSONArray("buttons");

            leftSidebarButtonContainer.removeAllViews();
            leftSidebarButtonContainer.setOrientation(LinearLayout.VERTICAL);
            int loopSize1 = arrayButtons.length();
            String action = "";
            String image_name = "";
            for (int i = 0; i < loopSize1; i++) {
                if (!isButtonObject(arrayButtons.get(i))) {
                    Logger.d("LPCWebFragment", "not Button Object arrayButtons : " + i + " " + arrayButtons.get(i));
                    continue;
                }
                final JSONObject item = (JSONObject) arrayButtons.get(i);
                image_name = item.getString("image_name");
                action = item.getString("action");
                Logger.d("LPCWebFragment", "imageName::" + image_name);
                Logger.d("LPCWebFragment", "action::" + action);
                LinearLayout leftSidebarButtonModule = new LinearLayout(getActivity());
                leftSidebarButtonModule.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                leftSidebarButtonModule.setGravity(Gravity.CENTER);
                leftSidebarButtonModule.setOrientation(LinearLayout.VERTICAL);

                if (image_name.equals("")) {
                    continue;
                }
                View toolView = null;
                try {
                    Drawable drawable = ImageWrapper.getDrawable(image_name, getActivity());
                    toolView = new ImageView(getActivity());
                    ((ImageView) toolView).setImageDrawable(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(sidebarButtonHeight, sidebarButtonHeight);

                toolView.setLayoutParams(lp);
                toolView.setOnClickListener(this);
                toolView.setTag(R.id.action, action);
                toolView.setTag(R.id.control_seq, String.valueOf(i));
                toolView.setBackgroundColor(0);
                leftSidebarButtonModule.addView(toolView);
                leftSidebarButtonContainer.addView(leftSidebarButtonModule);
            }

        }
        // Column first, then handle, so the handle sits to the right of the buttons at the visible
        // edge.
        leftSidebarContainer.removeAllViews();
        leftSidebarContainer.addView(leftSidebarButtonContainer);
        leftSidebarContainer.addView(leftHandle);


        isLeftSidebarOpened = false;

        FrameLayout fLayout = (FrameLayout) wrapper.findViewById(R.id.wrapper);
        fLayout.removeView(leftSidebarContainer);
        fLayout.addView(leftSidebarContainer);

        ViewGroup.MarginLayoutParams parameter = (FrameLayout.LayoutParams) leftSidebarContainer.getLayoutParams();
        // A negative left margin of one column width hides the buttons beyond the left edge until
        // openLeftSidebar slides them in by the same 44 dp.
        parameter.setMargins(-sidebarContainerWidth, 0, 0, 0);

        leftSidebarContainer.setLayoutParams(parameter);
    }

    /**
     * Looks up bottom_view and applies the config defaults. The launcher fragment class never
     * shows it; other fragments get a white background, the configured image if any and the
     * configured height in dp when the toolbar is visible by default, and hide it otherwise.
     */
    public void setBottom() {
        toolbarLayout = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "bottom_view"));

        toolVisible = AppConfig.DEFAULT_BOTTOM_TOOLBAR_VISIBLE;
        toolHidden = AppConfig.BOTTOM_TOOLBAR_AUTO_HEDDEN;
        // Exact class comparison: a subclass of the launcher fragment class does not match and is
        // treated like any other screen.
        if (this.getClass() != LPCInit.LAUNCHER_FRAGMENT) {

            toolbarLayout.setBackgroundColor(Color.WHITE);
            if (AppConfig.DEFAULT_BOTTOM_TOOLBAR_VISIBLE) {
                if (AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE.length() > 0) {
                    try {
                        toolbarLayout.setBackground(ImageWrapper.getDrawable(AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE, getActivity()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                int toolbarsize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_BOTTOM_TOOLBAR_HEIGHT, getResources().getDisplayMetrics());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolbarsize);
                toolbarLayout.setLayoutParams(params);

            } else {
                toolbarLayout.setVisibility(View.GONE);
            }
        } else {
            toolbarLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up header_view, creates the three sections and fills the header from one of three
     * sources: hidden for the launcher fragment class, from the fixLayerKey entry of
     * AppConfig.titlebarsConfig using uppercase keys, or from the AppConfig defaults. The sections
     * are attached at the end, or before the early return when the config entry is hidden.
     */
    public void setHeader() {
        headerLayout = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "header_view"));

        headerLeftLayout = new LinearLayout(getActivity());
        headerTitleLayout = new LinearLayout(getActivity());
        headerRightLayout = new LinearLayout(getActivity());
        headerLeftLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        headerTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        headerRightLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        titleVisible = AppConfig.DEFAULT_TITLEBAR_VISIBLE;
        titleHidden = AppConfig.TITLEBAR_AUTO_HEDDEN;
        if (this.getClass() != LPCInit.LAUNCHER_FRAGMENT) {
            headerLayout.setBackgroundColor(Color.WHITE);
            int mHeaderHeight = 0;

            Logger.d(TAG, "fixLayerKey = " + fixLayerKey);
            // A fixLayerKey with no matching config entry sets nothing beyond the white
            // background, and the empty sections are still attached below.
            if (fixLayerKey != null && fixLayerKey.length() > 0) {
                if (AppConfig.titlebarsConfig != null && AppConfig.titlebarsConfig.has(fixLayerKey)) {
                    try {
                        JSONObject obj = AppConfig.titlebarsConfig.getJSONObject(fixLayerKey);
                        boolean status = false;
                        // VISIBLE defaults to false when missing, so an entry must set it to true
                        // for the bar to show.
                        if (obj.has("VISIBLE")) {
                            status = obj.getBoolean("VISIBLE");
                        }

                        if (status) {
                            headerLayout.setVisibility(View.VISIBLE);
                        } else {
                            headerLayout.setVisibility(View.GONE);
                            // Attached here because the return below skips the attach at the end
                            // of the method.
                            headerLayout.addView(headerLeftLayout);
                            headerLayout.addView(headerTitleLayout);
                            headerLayout.addView(headerRightLayout);
                            return;
                        }

                        // Set Background style.
                        String titleBackgroundImage = "";
                        if (obj.has("BACKGROUNDIMAGE")) {
                            titleBackgroundImage = obj.getString("BACKGROUNDIMAGE");
                        }

                        if (titleBackgroundImage.length() > 0) {
                            try {
                                headerLayout.setBackground(ImageWrapper.getDrawable(titleBackgroundImage, getActivity()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        int defaultTitlebarHeight = AppConfig.DEFAULT_TITLEBAR_HEIGHT;
                        if (obj.has("HEIGHT")) {
                            defaultTitlebarHeight = obj.getInt("HEIGHT");
                        }

                        // HEIGHT is in dp and defaults to the config height; the mHeaderHeight set
                        // here sizes the title text row and the button images below.
                        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultTitlebarHeight, getResources().getDisplayMetrics());

                        LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
                        headerLayout.setLayoutParams(headerParam);

                        // Text
                        String titleText = "";
                        if (obj.has("TITLETEXT")) {
                            titleText = obj.getString("TITLETEXT");
                        }

                        if (!titleText.equals("")) {
                            // TEXTALIGN is compared with uppercase CENTER, LEFT and RIGHT; any
                            // other value keeps center.
                            String align = "CENTER";
                            if (obj.has("TEXTALIGN")) {
                                align = obj.getString("TEXTALIGN");
                            }

                            int titleTextAlign = Gravity.CENTER;

                            if (align.equals("CENTER")) {
                                titleTextAlign = Gravity.CENTER;
                            } else if (align.equals("LEFT")) {
                                titleTextAlign = Gravity.LEFT;
                            } else if (align.equals("RIGHT")) {
                                titleTextAlign = Gravity.RIGHT;
                            }
                            headerTitleLayout.setGravity(titleTextAlign);

                            TextView textview = new TextView(getActivity());
                            textview.setGravity(Gravity.CENTER);

                            int textSize = AppConfig.DEFAULT_TITLEBAR_TEXTSIZE;
                            if (obj.has("TEXTSIZE")) {
                                textSize = obj.getInt("TEXTSIZE");
                            }

                            int textColor = Def.topTitleColor_02;
                            if (obj.has("TEXTCOLOR")) {
                                try {
                                    // TEXTCOLOR is parsed as hexadecimal and truncated to int:
                                    // FF000000 gives opaque black, while a six-digit value such as
                                    // FF0000 yields alpha 0 and so invisible text. An unparsable
                                    // value keeps Def.topTitleColor_02.
                                    textColor = (int) Long.parseLong(obj.getString("TEXTCOLOR"), 16);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            textview.setText(titleText);
                            // TEXTSIZE is in dp and is converted to pixels here, matching the
                            // COMPLEX_UNIT_PX unit.
                            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, getResources().getDisplayMetrics()));
                            textview.setTextColor(textColor);
                            headerTitleLayout.addView(textview, LinearLayout.LayoutParams.WRAP_CONTENT, mHeaderHeight);
                        }

                        // LEFT
                        if (obj.has("LEFT") && obj.getJSONArray("LEFT").length() > 0) {
                            headerLeftLayout.removeAllViews();
                            JSONArray leftArray = obj.getJSONArray("LEFT");
                            int loopSize = leftArray.length();
                            int w = headerLeftLayout.getWidth() / loopSize;

                            int mHeaderVLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

                            LayoutParams lp = new LayoutParams(mHeaderVLineHeight, mHeaderHeight);
                            JSONObject item = null;
                            String callback = "";
                            String imageName = "";

                            for (int i = 0; i < loopSize; i++) {
                                if (!isButtonObject(leftArray.get(i))) {
                                    Logger.i("set_app", "not Button Object left : " + i + " " + leftArray.get(i));
                                    continue;
                                }

                                LinearLayout layout = new LinearLayout(getActivity());
                                layout.setLayoutParams(lp);

                                item = leftArray.getJSONObject(i);

                                if (item.has("IMAGENAME")) {
                                    imageName = item.getString("IMAGENAME");
                                }

                                if (item.has("CALLBACK")) {
                                    callback = item.getString("CALLBACK");
                                }

                                // A missing or failed image leaves the view w wide, and w is 0
                                // here because the section was just created and not laid out.
                                View leftView = new AspectImageView(getActivity());
                                Bitmap mBitmap = null;
                                Bitmap mBitmapReSize = null;
                                BitmapDrawable mResizeBitmapDrawable = null;
                                int imgWidth = w;
                                int imgHeight = mHeaderHeight;
                                if (!imageName.equals("")) {
                                    int imgW = 0;
                                    int imgH = 0;
                                    try {
                                        mBitmap = drawableToBitmap(ImageWrapper.getDrawable(imageName, getActivity()));
                                        float imageH = mBitmap.getHeight();
                                        float scaleH = mHeaderHeight / imageH;
                                        float imageW = mBitmap.getWidth();

                                        imageH *= scaleH;
                                        imageW *= scaleH;

                                        imgHeight = (int) imageH;
                                        imgWidth = (int) imageW;

                                        imgH = imgHeight;
                                        imgW = imgWidth;

                                        mBitmapReSize = Bitmap.createScaledBitmap(mBitmap, imgW, imgH, true);
                                        mResizeBitmapDrawable = new BitmapDrawable(getResources(), mBitmapReSize);
                                        leftView.setBackground(mResizeBitmapDrawable);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }

                                lp = new LayoutParams(imgWidth, imgHeight);
                                lp.gravity = Gravity.CENTER;
                                leftView.setLayoutParams(lp);
                                leftView.setOnClickListener(this);
                                leftView.setTag(RUtil.getIdR(getActivity(), "callback"), callback);
                                headerLeftLayout.addView(leftView);
                            }

                        }

                        // RIGHT
                        if (obj.has("RIGHT") && obj.getJSONArray("RIGHT").length() > 0) {
                            headerRightLayout.removeAllViews();
                            JSONArray rightArray = obj.getJSONArray("RIGHT");
                            int loopSize = rightArray.length();
                            int w = headerRightLayout.getWidth() / loopSize;

                            int mHeaderVLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                            LayoutParams lp = new LayoutParams(mHeaderVLineHeight, mHeaderHeight);
                            JSONObject item = null;
                            String callback = "";
                            String imageName = "";

                            for (int i = 0; i < loopSize; i++) {
                                if (!isButtonObject(rightArray.get(i))) {
                                    Logger.i("set_app", "not Button Object left : " + i + " " + rightArray.get(i));
                                    continue;
                                }

                                LinearLayout layout = new LinearLayout(getActivity());
                                layout.setLayoutParams(lp);

                                item = rightArray.getJSONObject(i);

                                if (item.has("IMAGENAME")) {
                                    imageName = item.getString("IMAGENAME");
                                }

                                if (item.has("CALLBACK")) {
                                    callback = item.getString("CALLBACK");
                                }

                                View rightView = null;
                                Bitmap mBitmap = null;
                                Bitmap mBitmapReSize = null;
                                BitmapDrawable mResizeBitmapDrawable = null;
                                int imgWidth = w;
                                int imgHeight = mHeaderHeight;

                                rightView = new AspectImageView(getActivity());

                                int imgW = 0;
                                int imgH = 0;

                                if (!imageName.equals("")) {
                                    try {
                                        mBitmap = drawableToBitmap(ImageWrapper.getDrawable(imageName, getActivity()));
                                        float imageH = mBitmap.getHeight();
                                        float scaleH = mHeaderHeight / imageH;
                                        float imageW = mBitmap.getWidth();

                                        imageH *= scaleH;
                                        imageW *= scaleH;

                                        imgHeight = (int) imageH;
                                        imgWidth = (int) imageW;

                                        imgH = imgHeight;
                                        imgW = imgWidth;

                                        mBitmapReSize = Bitmap.createScaledBitmap(mBitmap, imgW, imgH, true);
                                        mResizeBitmapDrawable = new BitmapDrawable(getResources(), mBitmapReSize);
                                        rightView.setBackground(mResizeBitmapDrawable);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                lp = new LayoutParams(imgWidth, imgHeight);
                                lp.gravity = Gravity.CENTER;
                                rightView.setLayoutParams(lp);
                                rightView.setOnClickListener(this);
                                rightView.setTag(RUtil.getIdR(getActivity(), "callback"), callback);

                                headerRightLayout.addView(rightView);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (AppConfig.DEFAULT_TITLEBAR_VISIBLE) {
                headerLayout.setVisibility(View.VISIBLE);
                if (AppConfig.DEFAULT_TITLEBAR_IMAGE.length() > 0) {
                    try {
                        headerLayout.setBackground(ImageWrapper.getDrawable(AppConfig.DEFAULT_TITLEBAR_IMAGE, getActivity()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                int mHeaderVLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_TITLEBAR_HEIGHT, getResources().getDisplayMetrics());
                LayoutParams tmp1 = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
                headerLayout.setLayoutParams(tmp1);

                if (AppConfig.USE_DEFAULT_BACKBUTTON && !isHomeFragment) {
                    LinearLayout l = new LinearLayout(getActivity());
                    LayoutParams headerVLp = new LayoutParams(mHeaderVLineHeight, mHeaderHeight);
                    l.setLayoutParams(headerVLp);

                    View leftView = new ImageButton(getActivity());
                    // 0 here because the section is not laid out yet; a loaded back image supplies
                    // its scaled size.
                    int imgWidth = headerLeftLayout.getWidth();
                    int imgHeight = mHeaderHeight;
                    Bitmap mBitmap = null;
                    Bitmap mBitmapReSize = null;
                    BitmapDrawable mResizeBitmapDrawable = null;
                    try {

                        mBitmap = drawableToBitmap(AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE.length() > 0 ? ImageWrapper.getDrawable(AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE, getActivity()) : ImageWrapper.getDrawableAsset("native/back_btn.png", getActivity()));
                        float imageH = mBitmap.getHeight();
                        float scaleH = mHeaderHeight / imageH;
                        float imageW = mBitmap.getWidth();

                        imageH *= scaleH;
                        imageW *= scaleH;

                        imgHeight = (int) imageH;
                        imgWidth = (int) imageW;

                        int imgH = imgHeight;
                        int imgW = imgWidth;

                        mBitmapReSize = Bitmap.createScaledBitmap(mBitmap, imgW, imgH, true);
                        mResizeBitmapDrawable = new BitmapDrawable(getResources(), mBitmapReSize);
                        leftView.setBackground(mResizeBitmapDrawable);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    leftView.setTag(RUtil.getIdR(getActivity(), "action"), "POP_VIEW");
                    leftView.setOnClickListener(this);

                    Logger.d("", "topLeftView::" + headerLeftLayout.getChildAt(0));
                    if (headerLeftLayout != null)
                        headerLeftLayout.removeAllViews();
                    // Added without layout params, so the LinearLayout default of wrap-content
                    // width and height applies instead of imgWidth and imgHeight.
                    headerLeftLayout.addView(leftView);
                }

            } else {
                // With the default title bar turned off in config it is hidden, though the empty
                // sections are still attached below.
                headerLayout.setVisibility(View.GONE);
            }

        } else {
            // The launcher fragment hides the header and returns without attaching the sections;
            // setApp creates new ones if it later receives a titlebar object.
            headerLayout.setVisibility(View.GONE);
            return;
        }

        headerLayout.addView(headerLeftLayout);
        headerLayout.addView(headerTitleLayout);
        headerLayout.addView(headerRightLayout);
    }

    /**
     * Returns the bitmap a BitmapDrawable already holds; other drawables are drawn at their
     * intrinsic size onto a new ARGB_8888 bitmap. That size must be positive, because
     * Bitmap.createBitmap rejects zero or negative dimensions, which is what drawables without an
     * intrinsic size report.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Portrait shows each bar whose visible flag is set, and landscape hides each bar marked
     * auto-hidden: a titlebar with visible and auto_hidden both true disappears on turning to
     * landscape and returns in portrait. Neither branch hides a bar in portrait or shows one in
     * landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (titleVisible) {
                headerLayout.setVisibility(View.VISIBLE);
            }
            if (toolVisible) {
                toolbarLayout.setVisibility(View.VISIBLE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (titleHidden) {
                headerLayout.setVisibility(View.GONE);
            }
            if (toolHidden) {
                toolbarLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Replaces only the reference that the other methods use; the view already added to main_view
     * stays where it is.
     */
    public void setWebview(LPCWebView wv) {
        fSlideWebView = wv;
    }

    public LPCWebView getWebview() {
        return fSlideWebView;
    }

    public String getOrientation() {
        return orientation;
    }

    /**
     * After the superclass shows the fragment, and only once the page has loaded, hides the soft
     * keyboard and refreshes LEMP.MStorage and LEMP.FStorage on the UI thread. Any pending
     * callbackName is then delivered and cleared, whether or not the page had loaded.
     */
    @Override
    public void showFragment() {
        super.showFragment();
        if (fSlideWebView.isLoaded()) {
            manager = LPCManager.getInstance();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(fSlideWebView.getWindowToken(), 0);

                        Logger.i(TAG, "================================== javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
                        Logger.i(TAG, "================================== javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));

                        fSlideWebView.loadUrl("javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
                        fSlideWebView.loadUrl("javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (callbackName != "") {
            callback(callbackName, callbackMessage, "");
            callbackName = "";
            callbackMessage = "";
        }
    }

    /**
     * Does nothing when a page finishes loading; subclasses can override it.
     */
    @Override
    public void pageFinished(WebView view, String url) {

    }

    /**
     * Turns a native button tap into a JavaScript callback: the action tag names the function, and
     * the callback tag is the fallback only on fixLayerKey screens when the action tag is absent.
     * The manager is pointed at this fragment, with the activity cleared, before sendCallback is
     * called with nativeButtonClick and an empty JSON object. Failures are printed and ignored.
     */
    private void buttonEvent(View view) {
        try {
            String jsCallback = (String) view.getTag(RUtil.getIdR(getActivity(), "action"));
            if (fixLayerKey.length() > 0 && jsCallback == null) {
                jsCallback = (String) view.getTag(RUtil.getIdR(getActivity(), "callback"));
            }
            manager = LPCManager.getInstance();
            manager.setActivity(null);
            manager.setFragment(this);

            manager.sendCallback(jsCallback, "nativeButtonClick", new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sidebar handles are matched by identity and toggle their sidebar; every other clicked view
     * is treated as a native button.
     */
    @Override
    public void onClick(View v) {
        if (v == rightHandle) {
            Logger.d("LPCWebFragment", "onClick rightHandle ");
            openRightSidebar();
            return;
        }

        if (v == leftHandle) {
            Logger.d("LPCWebFragment", "onClick leftHandle ");
            openLeftSidebar();
            return;
        }

        buttonEvent(v);
    }

    /**
     * With a popup showing, back either sends onBackButton to the popup page when popupBackAction
     * is set or closes the popup with an empty event name, so the main page is not notified.
     * Without a popup, backAction chooses between sending onBackButton to the main page and the
     * activity's own back handling.
     */
    @Override
    public void backPressed() {
        if (this.showingPopupView) {
            if (popupBackAction) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("onBackPressed", "javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
                        popupWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
                    }
                });
            } else {
                closePopupview("", new JSONObject());
            }

        } else {
            if (backAction) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("onBackPressed", "javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
                        fSlideWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
                    }
                });
            } else {
                ((LPCFragmentActivity) getActivity()).backPressed();
            }

        }
    }

    /**
     * Dispatches a named event to whichever web view is in front. The name is quoted by jsString,
     * but message is inserted as raw JavaScript, so callers must pass a valid expression such as a
     * JSON object string; the other events here use {}.
     */
    @Override
    public void event(final String eventName, final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = jsString(eventName);
                if (showingPopupView) {
                    Logger.d(TAG, "javascript:LEMPCore.EventManager.responser({eventname:" + name + "}, {message:" + message + "});");
                    popupWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:" + name + "}, {message:" + message + "});");
                } else {
                    Logger.d(TAG, "javascript:LEMPCore.EventManager.responser({eventname:" + name + "}, {message:" + message + "});");
                    fSlideWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:" + name + "}, {message:" + message + "});");
                }
            }
        });
    }

    /**
     * Answers a JavaScript callback in the front web view: the names error and exception send
     * message as the error of an exception callback, a non-empty error is appended as a third
     * argument, and otherwise only the message is sent. A null or empty callback name does
     * nothing, and a missing or finishing activity only logs.
     */
    @Override
    public void callback(final String callback, final String message, final String error) {
        if (getActivity() != null)
            if (!getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && !callback.equals("")) {
                            if (!callback.equals("error") && !callback.equals("exception")) {
                                String name = jsString(callback);
                                if (error != null && error.length() > 0) {
                                    Logger.i(TAG, "================================== javascript:javascript:LEMPCore.CallbackManager.responser({callback:" + name + "}, {message:" + message + "}, " + error + ");");
                                    if (showingPopupView) {
                                        if (popupWebView != null) {
                                            popupWebView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:" + name + "}, {message:" + message + "}, " + error + ");");
                                        }
                                    } else {
                                        if (fSlideWebView != null) {
                                            fSlideWebView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:" + name + "}, {message:" + message + "}, " + error + ");");
                                        }
                                    }
                                } else {
                                    Logger.i(TAG, "================================== javascript:javascript:LEMPCore.CallbackManager.responser({callback:" + name + "}, {message:" + message + "});");
                                    if (showingPopupView) {
                                        if (popupWebView != null) {
                                            popupWebView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:" + name + "}, {message:" + message + "});");
                                        }
                                    } else {
                                        if (fSlideWebView != null) {
                                            fSlideWebView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:" + name + "}, {message:" + message + "});");
                                        }
                                    }
                                }
                            } else {
                                Logger.i(TAG, "================================== javascript:javascript:LEMPCore.CallbackManager.responser({callback:'exception'}, {message:{}, error:" + message + "});");
                                if (showingPopupView) {
                                    if (popupWebView != null) {
                                        popupWebView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:'exception'}, {message:{}, error:" + message + "});");
                                    }
                                } else {
                                    if (fSlideWebView != null) {
                                        fSlideWebView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:'exception'}, {message:{}, error:" + message + "});");
                                    }
                                }
                            }

                        }
                    }
                });
            } else {
                Logger.d(TAG, "Activity does not exist, cannot call acme callback method. Do not press the back button while processing.");
            }
        else {
            Logger.d(TAG, "Activity does not exist, cannot call acme callback method.");
        }
    }

    /**
     * Shows the popup layer on the UI thread, with a new web view of width by height pixels when
     * url is non-empty. showingPopupView is set first, so events and callbacks go to the popup
     * from then on. hardware_accelator is consumed and removed before the rest of json is stored
     * in the fragment arguments as data, so json and the arguments must be non-null when url is
     * non-empty.
     */
    public void showPopupview(final String url, final int width, final int height, final JSONObject json) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showingPopupView = true;

                LinearLayout mainview = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "main_view"));
                mainview.setClickable(false);
                ScrollView scrollView = (ScrollView) wrapper.findViewById(RUtil.getIdR(getActivity(), "pop_scroll"));
                LinearLayout popupLayout = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "popup"));

                popupLayout.setBackgroundColor(AppConfig.WEBVIEW_DIALOGOUTSIDECOLOR);
                if (!url.equals("")) {

                    popupWebView = new LPCWebView(LPCSlideWebFragment.this);

                    try {
                        if (json.has("hardware_accelator")) {
                            boolean use_hardware_accelator = json.getBoolean("hardware_accelator");
                            if (!use_hardware_accelator) {
                                popupWebView.setLayerType(LPCWebView.LAYER_TYPE_SOFTWARE, null);
                            }
                            json.remove("hardware_accelator");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);

                    popupLayout.addView(popupWebView, lp);
                    getArguments().putString("data", json.toString());
                    String popupUrl = ImageWrapper.getUri(url);
                    popupWebView.loadUrl(popupUrl);
                }

                // Brought in front of the main view and sidebars and made clickable, so taps
                // outside the popup web view are consumed by the layer instead of reaching the
                // views below.
                popupLayout.bringToFront();
                popupLayout.setGravity(Gravity.CENTER);
                popupLayout.setVisibility(View.VISIBLE);
                popupLayout.setClickable(true);
                scrollView.setVisibility(View.VISIBLE);
                // An empty url shows the layer without a new web view; popupWebView then keeps its
                // previous value, which is null after closePopupview.
                if (popupWebView != null) {
                    popupWebView.setBackgroundColor(0x00000000);
                }
            }
        });
    }

    /**
     * Hides and empties the popup layer on the UI thread, drops popupWebView and hides the
     * keyboard; when eventName is non-empty it reports json to the main page as a CallbackManager
     * callback of that name. backPressed passes an empty name, so that close sends nothing.
     */
    public void closePopupview(final String eventName, final JSONObject json) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showingPopupView = false;
                LinearLayout mainview = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "main_view"));
                mainview.setClickable(true);
                ScrollView scrollView = (ScrollView) wrapper.findViewById(RUtil.getIdR(getActivity(), "pop_scroll"));
                final LinearLayout popupLayout = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "popup"));

                popupLayout.setVisibility(View.GONE);
                popupWebView = null;
                popupLayout.removeAllViews();
                scrollView.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);

                // The callback is dropped when the main web view does not exist.
                if (fSlideWebView != null && !eventName.equals("")) {
                    String name = jsString(eventName);
                    Logger.d("event call", "javascript:LEMPCore.CallbackManager.responser({callback:" + name + "}, {message:" + json.toString() + "});");
                    fSlideWebView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:" + name + "}, {message:" + json.toString() + "});");
                }
            }
        });
    }

    private static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }


}
