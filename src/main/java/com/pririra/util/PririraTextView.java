/*
 * Text view that splits its text into pages that fit its height and draws one page at a time, with
 * optional timed page flipping. paginate wraps each source line to the content width with
 * Paint.breakText and groups the wrapped lines into the pages list. onMeasure, onSizeChanged and
 * onTextChanged each rebuild that list. onDraw renders pages.get(pageIndex) line by line, and the
 * static accessors expose pageIndex and pages to other classes.
 */
package com.pririra.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.glue.PageFlipTimer;
import app.glue.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class PririraTextView extends AppCompatTextView {

    private static final String TAG = StringDecoder.decode("");
    private Paint paint;
    private float lineSpacing = 0.0f;
    private final List<String> pages = new ArrayList<>();
    private boolean looping = false;
    private int pageIndex = 0;
    private CountDownTimer pageTimer = null;
    private long interval = 0;

    public PririraTextView(Context context) {
        super(context);
    }

    public PririraTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * paginate also copies the current colour and text size into paint, which onDraw reuses, so
     * drawing relies on paginate having run.
     */
    private int paginate(String text, int w, int h) {
        this.paint = getPaint();
        this.paint.setColor(getTextColors().getDefaultColor());
        this.paint.setTextSize(getTextSize());

        // With no width yet, pages is left unchanged and only the padded height is returned.
        if (w <= 0) {
            return h + getPaddingTop() + getPaddingBottom();
        }

        int textRenderHeight = h + getPaddingTop() + getPaddingBottom();
        try {
            String[] lines = text.split(StringDecoder.decode(""));
            pages.clear();
            int maxWidth = w - getPaddingLeft() - getPaddingRight();
            // One line is held back from the number that fits, and at least one line is always
            // kept. For example, height 200, padding 10 and 10 and line height 30 give 180 / 30 -
            // 1 = 5 lines per page.
            int linesPerPage = Math.max(1, ((h - getPaddingTop()) - getPaddingBottom()) / getLineHeight() - 1);
            StringBuilder pageText = new StringBuilder();
            int i = 0;
            int length = lines.length;
            int lineCount = 0;
            while (i < length) {
                String line = lines[i];
                int breakIndex;
                do {
                    // breakText returns how many leading characters fit in maxWidth. Each fitting
                    // chunk becomes one output line, and a page is closed after every linesPerPage
                    // lines.
                    breakIndex = this.paint.breakText(line, true, maxWidth, null);
                    if (breakIndex > 0) {
                        pageText = pageText.append(line.substring(0, breakIndex)).append(StringDecoder.decode(""));
                        lineCount++;
                        line = line.substring(breakIndex);
                        if (lineCount % linesPerPage == 0) {
                            pages.add(pageText.toString());
                            pageText = new StringBuilder();
                        }
                    }
                } while (breakIndex > 0);
                // Text that breakText could not place, because not even its first character fits,
                // is appended as one more line without a trailing separator.
                if (line.length() > 0) {
                    lineCount++;
                    pageText = pageText.append(line);
                    if (lineCount % linesPerPage == 0) {
                        pages.add(pageText.toString());
                        pageText = new StringBuilder();
                    }
                }
                i++;
                // The height grows by one line for each source line, not for each wrapped line.
                textRenderHeight += getLineHeight();
            }
            if (!StringUtils.isBlank(pageText.toString())) {
                pages.add(pageText.toString());
            }
            return textRenderHeight;
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
        return textRenderHeight;
    }

    public static int getPageIndex(PririraTextView pririraTextView) {
        return pririraTextView.pageIndex;
    }

    public static int setPageIndex(PririraTextView pririraTextView, int pageIndex) {
        pririraTextView.pageIndex = pageIndex;
        return pageIndex;
    }

    public static List getPages(PririraTextView pririraTextView) {
        return pririraTextView.pages;
    }

    public static int nextPage(PririraTextView pririraTextView) {
        // Post-increment, so it returns the index before advancing. No bound is checked here;
        // onDraw wraps the index back to 0.
        return pririraTextView.pageIndex++;
    }

    public void setAutoPage(boolean looping, int seconds) {
        this.looping = looping;
        if (!looping) {
            return;
        }
        // Zero or negative seconds turn looping off instead of creating a timer. Otherwise the
        // same interval, for example 5 seconds as 5000 ms, serves as both the duration and the
        // tick.
        if (seconds <= 0) {
            this.looping = false;
        } else {
            this.interval = seconds * 1000L;
            this.pageTimer = new PageFlipTimer(this, this.interval, this.interval, this);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The first baseline sits one line height below the top padding, and each later line steps
        // down by the line height plus the extra spacing from setLineSpacing.
        float textY = getPaddingTop() + getLineHeight();
        int lineHeight = getLineHeight();
        float lineSpacing = (float) lineHeight;
        float f = this.lineSpacing;
        float nextHeight = lineSpacing + f;
        int paddingLeft = getPaddingLeft();
        if (pages.size() <= 0) {
            canvas.drawText("", (float) paddingLeft, textY, this.paint);
            return;
        }
        // An index past the end, such as after nextPage or a repagination, wraps back to the first
        // page.
        if (pageIndex >= pages.size()) {
            pageIndex = 0;
        }
        String currentPage = pages.get(pageIndex);
        try {
            for (String str : currentPage.split(StringDecoder.decode(""))) {
                canvas.drawText(str, (float) paddingLeft, textY, this.paint);
                textY += nextHeight;
            }
            // With several pages and looping on, every draw restarts the page timer, so its
            // countdown begins again on each redraw.
            if (this.pages.size() != 1) {
                if (this.looping) {
                    this.pageTimer.cancel();
                    this.pageTimer.start();
                }
            }
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int windowHeight = MeasureSpec.getSize(heightMeasureSpec);
        String text = getText().toString();
        int textRenderHeight = paginate(text, maxWidth, windowHeight);
        // A zero height spec, as with an unspecified height, falls back to the height that
        // paginate computed.
        if (windowHeight == 0) {
            windowHeight = textRenderHeight;
        }
        setMeasuredDimension(maxWidth, windowHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        if (w != oldW) {
            paginate(getText().toString(), w, h);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        paginate(text.toString(), getWidth(), getHeight());
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Only the additive spacing is kept for onDraw; the multiplier plays no part in how onDraw
        // places lines.
        this.lineSpacing = add;
    }

    /**
     * This overload handles String arguments: it restarts at the first page and stops any running
     * page timer. Calls with other CharSequence types skip this reset.
     */
    public void setText(String text) {
        super.setText(text);
        this.pageIndex = 0;
        CountDownTimer countDownTimer = this.pageTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
