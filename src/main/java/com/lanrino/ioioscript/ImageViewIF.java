package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.AppUtils;
import unnamed.AsyncImageLoader;
import unnamed.BitmapSetter;
import unnamed.DebugFlags;
import unnamed.DelayEffect;

/**
 * An image element that the script can draw on (the _gfx bridge and the Img commands). Drawing
 * goes to a mutable copy of the shown bitmap; coordinates are fractions of the bitmap unless the
 * options say "px".
 */
public class ImageViewIF extends ImageView implements IBase, View.OnLongClickListener {
    // Fields
    public static String logTag = "Nxt";
    /** The image the live wallpaper shows: the last one created with the "wallpaper" option. */
    public static ImageViewIF wallpaperInstance;
    /** Set while the view draws; a _gfx batch that arrives meanwhile is dropped. */
    public volatile boolean drawing = false;
    public volatile int drawCount = 0, drawRequests = 0;
    /** Run after an asynchronous image load. */
    public String loadScript;
    public String elementId;
    private String touchScript, touchUpScript, touchMoveScript, touchDownScript, longTouchScript;
    private Context context;
    private IOIOScript script;
    private String options;
    public Matrix baseMatrix = new Matrix();
    private Paint paint = new Paint();
    public Bitmap bitmap;
    public Canvas canvas;
    private int paintColor;
    private int opacity = 255;
    private boolean sizeFixed = false;

    /**
     * @param file Image file, or null for a blank image.
     * @param width Width, a fraction of the screen unless options has "px"; negative keeps the
     *              image's aspect ratio.
     * @param height Height, the same way.
     * @param options "px", "fix" (blank bitmap of fixedWidth x fixedHeight), "scalecenter",
     *                "wallpaper", plus the layout size options.
     */
    public ImageViewIF(Context context, IOIOScript script, String file, float width, float height, String options,
            int fixedWidth, int fixedHeight) {
        super(context);
        this.context = context;
        this.script = script;
        // Lower-cased once. toX, toY and setTextSize check these constructor options for "px", not
        // per-call options.
        this.options = options.toLowerCase();

        // Default paint settings
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        setPaintColor(Color.WHITE);
        setScaleType(ScaleType.MATRIX);

        // The last image created with "wallpaper" replaces any earlier one.
        if (this.options.indexOf("wallpaper") >= 0)
            wallpaperInstance = this;

        // Only this first render sets layout params; sizeFixed turns that off for all later loads.
        renderImage(file, null, null, width, height, fixedWidth, fixedHeight, this.options, false);
        // Later loads change the bitmap but keep the layout size.
        sizeFixed = true;
    }

    @Override
    public void SetId(String id) {
        elementId = id;
    }

    public final IOIOScript getScript() {
        return script;
    }

    public final Bitmap getDrawableBitmap() {
        // Assumes the drawable is a BitmapDrawable, as renderImage sets it with setImageBitmap.
        return ((BitmapDrawable) getDrawable()).getBitmap();
    }

    /** A canvas on the shown bitmap. */
    public final Canvas createCanvas() {
        return new Canvas(getDrawableBitmap());
    }

    /**
     * The canvas is created lazily and cached. renderImage replaces bitmap and canvas on its
     * UI-thread path.
     */
    private Canvas getCanvas() {
        if (canvas == null) {
            bitmap = getDrawableBitmap();
            canvas = new Canvas(bitmap);
        }
        return canvas;
    }

    /**
     * Loads an image file (or copies another image's or a given bitmap), or makes a blank one, and
     * scales it to width x height. fromThread: called off the UI thread, so the new bitmap is
     * handed to the view by a posted BitmapSetter.
     */
    public final void renderImage(String file, ImageViewIF image, Bitmap source, float width, float height,
            int fixedWidth, int fixedHeight, String options, boolean fromThread) {
        try {
            options = options.toLowerCase();
            // Target size
            float desiredWidth, desiredHeight;
            // Without "px", sizes are screen fractions. Example: 0.5 on a 1080 px wide screen
            // gives 540.
            if (options.indexOf("px") == -1) {
                desiredWidth = width * IOIOScript.screenWidth;
                desiredHeight = height * IOIOScript.screenHeight;
            } else {
                desiredWidth = width;
                desiredHeight = height;
            }
            Bitmap bmp;
            if (file != null || image != null || source != null) {
                if (file != null) {
                    Bitmap loaded = AppUtils.loadBitmapDrawable(context, file, IOIOScript.basePath).getBitmap();
                    // A Canvas needs a mutable bitmap, so an ARGB_8888 copy is kept and the loaded
                    // original recycled.
                    bmp = loaded.copy(Bitmap.Config.ARGB_8888, true);
                    loaded.recycle();
                } else {
                    bmp = (image != null ? image.getDrawableBitmap() : source).copy(Bitmap.Config.ARGB_8888, true);
                }
                // A negative size follows from the other side, keeping the aspect ratio.
                if (width < 0) {
                    // Example: a 200x100 bitmap with width -1 and desiredHeight 300 gives
                    // desiredWidth 600. With both sides negative, the bitmap's own size is used.
                    if (height > -1)
                        desiredWidth = bmp.getWidth() * desiredHeight / bmp.getHeight();
                    else
                        desiredWidth = bmp.getWidth();
                }
                if (height < 0) {
                    if (width > -1)
                        desiredHeight = bmp.getHeight() * desiredWidth / bmp.getWidth();
                    else
                        desiredHeight = bmp.getHeight();
                }
            } else {
                // Without "fix" the blank bitmap matches the display size.
                if (options.indexOf("fix") < 0) {
                    // The caller's fixed size is used only with "fix".
                    fixedWidth = (int) desiredWidth;
                    fixedHeight = (int) desiredHeight;
                }
                // At least 1x1, as createBitmap rejects a zero size.
                bmp = Bitmap.createBitmap(Math.max(1, fixedWidth), Math.max(1, fixedHeight), Bitmap.Config.ARGB_8888);
            }

            Matrix matrix = new Matrix();
            // "scalecenter" centres the bitmap unscaled: 100 px wide in 300 shifts it by 100.
            // Otherwise it is stretched to the target; a non-positive target leaves the identity
            // matrix.
            if (options.indexOf("scalecenter") >= 0)
                matrix.postTranslate((desiredWidth - bmp.getWidth()) / 2f, (desiredHeight - bmp.getHeight()) / 2f);
            else if (desiredWidth > 0 && desiredHeight > 0)
                matrix.postScale(desiredWidth / bmp.getWidth(), desiredHeight / bmp.getHeight());
            baseMatrix = matrix;

            // Off the UI thread the view cannot be touched, so the bitmap is handed over by a
            // posted BitmapSetter.
            if (fromThread) {
                post(new BitmapSetter(this, bmp));
            } else {
                setImageBitmap(bmp);
                setImageMatrix(baseMatrix);
                bitmap = bmp;
                canvas = new Canvas(bmp);
            }

            // Layout params are set only during the constructor's call.
            if (!sizeFixed) {
                if (desiredWidth > 0 && desiredHeight > 0) {
                    setLayoutParams(new LinearLayout.LayoutParams((int) desiredWidth, (int) desiredHeight));
                    if (DebugFlags.enabled)
                        Log.d(logTag, "  ImgWidth=" + Math.round(desiredWidth) + " ImgHeight=" + Math.round(desiredHeight));
                } else {
                    IOIOScript.setLayoutSizeSimple(this, options);
                }
            }
        } catch (Exception ex) {
            Log.e(logTag, "Failed to load image", ex);
        }
    }

    /** Shows another image file; with the "async" option it loads on a worker thread. */
    public final void setImage(String file, float width, float height, String options) {
        if (options.toLowerCase().indexOf("async") >= 0) {
            // loadProgress is counted before the worker starts.
            IOIOScript.loadProgress++;
            new Thread(new AsyncImageLoader(this, file, width, height, 0, 0, options)).start();
        } else {
            renderImage(file, null, null, width, height, 0, 0, options, false);
        }
    }

    /** Paints a bitmap over the whole drawing surface (album art, video frames); any thread. */
    public final void replaceBitmap(Bitmap bmp) {
        Canvas c = getCanvas();
        // Stretched over the whole bitmap with the current paint, so opacity applies.
        c.drawBitmap(bmp, null, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        postInvalidate();
    }

    /** Draws an image file at x,y; "resize" stretches it to w x h. */
    public final void drawSource(String file, int w, int h, int x, int y, String opts) {
        opts = opts.toLowerCase();
        boolean px = opts.indexOf("px") >= 0;
        Bitmap src = AppUtils.loadBitmapDrawable(context, file, IOIOScript.basePath).getBitmap();
        Canvas c = getCanvas();
        // Fractions scale by the bitmap size: x 0.25 on a 400 px bitmap is 100.
        float left = px ? x : x * bitmap.getWidth();
        float top = px ? y : y * bitmap.getHeight();
        float dw = src.getWidth(), dh = src.getHeight();
        if (opts.indexOf("resize") >= 0) {
            dw = px ? w : w * bitmap.getWidth();
            dh = px ? h : h * bitmap.getHeight();
        }
        c.drawBitmap(src, null, new RectF(left, top, left + dw, top + dh), paint);
        // The loaded source is used once and recycled.
        src.recycle();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        // drawing is true only inside onDraw; finally resets it even if drawing throws. drawCount
        // counts finished frames.
        drawing = true;
        try {
            super.onDraw(c);
        } finally {
            drawing = false;
            drawCount++;
        }
    }

    // Drawing state
    private float toX(float x) {
        return options.indexOf("px") >= 0 ? x : x * getCanvas().getWidth();
    }

    private float toY(float y) {
        return options.indexOf("px") >= 0 ? y : y * getCanvas().getHeight();
    }

    public final void setPaintColor(int color) {
        paintColor = color;
        paint.setColor(color);
        // Effective alpha is the colour's alpha times opacity/255. Example: 255 at opacity 128
        // gives 128.
        paint.setAlpha(Color.alpha(color) * opacity / 255);
    }

    /** level 0..1 applies to everything drawn after it. */
    public final void setOpacity(float level) {
        // 0..1 maps to 0..255, truncated: 0.5 gives 127. paintColor is kept, so later colours also
        // get this opacity.
        opacity = (int) (255 * level);
        paint.setAlpha(Color.alpha(paintColor) * opacity / 255);
    }

    public final void setPaintStyle(String style) {
        style = style.toLowerCase();
        // "both" is checked before "fill"; any other style strokes.
        if (style.indexOf("both") >= 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else if (style.indexOf("fill") >= 0) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    /** Line width in pixels. */
    public final void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    /** Text size in pixels with "px", else in dip. */
    public final void setTextSize(float size, String unit) {
        // "px" in either the unit or the element options means pixels.
        if (unit.toLowerCase().indexOf("px") >= 0 || options.indexOf("px") >= 0)
            paint.setTextSize(size);
        else
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics()));
    }

    public final void setFont(String file) {
        Typeface typeface = AppUtils.loadTypeface(context, file, IOIOScript.basePath);
        if (typeface != null)
            paint.setTypeface(typeface);
    }

    /** Fills the whole image, alpha included; fillColor(0) clears it. */
    public final void fillColor(int color) {
        // SRC replaces pixels, alpha included, instead of blending.
        getCanvas().drawColor(color, PorterDuff.Mode.SRC);
    }

    // Drawing
    public final void drawLine(float x1, float y1, float x2, float y2) {
        getCanvas().drawLine(toX(x1), toY(y1), toX(x2), toY(y2), paint);
    }

    public final void drawRect(float x1, float y1, float x2, float y2) {
        getCanvas().drawRect(toX(x1), toY(y1), toX(x2), toY(y2), paint);
    }

    /** The radius scales by width only, so circles stay round. */
    public final void drawCircle(float x, float y, float radius) {
        getCanvas().drawCircle(toX(x), toY(y), toX(radius), paint);
    }

    public final void drawArc(float x1, float y1, float x2, float y2, float startAngle, float sweepAngle) {
        getCanvas().drawArc(new RectF(toX(x1), toY(y1), toX(x2), toY(y2)), startAngle, sweepAngle, false, paint);
    }

    public final void drawText(String text, float x, float y) {
        getCanvas().drawText(text, toX(x), toY(y), paint);
    }

    public final void setPixelAt(float x, float y) {
        getCanvas();
        // getCanvas() is called for its side effect of setting bitmap. setPixel writes paintColor
        // raw, without opacity.
        bitmap.setPixel((int) toX(x), (int) toY(y), paintColor);
    }

    /**
     * Draws comma-separated sample values as a line across the whole width; a value of +range
     * reaches the top, -range the bottom.
     */
    public final void drawPolyline(String samples, float range) {
        String[] values = samples.split(",");
        Canvas c = getCanvas();
        float w = c.getWidth(), h = c.getHeight();
        // A non-positive range becomes 1, so the division below is never by zero.
        if (range <= 0)
            range = 1;
        // n values give n-1 segments of 4 floats each. A single value draws nothing.
        float[] points = new float[Math.max(0, values.length - 1) * 4];
        // Example: "0,1,-1", range 1, 200x100 gives (0,50)-(100,0) and (100,0)-(200,100).
        float lastX = 0, lastY = h / 2 - AppUtils.parseFloat(values[0], 0f) / range * h / 2;
        for (int i = 1; i < values.length; i++) {
            float x = i * w / (values.length - 1);
            float y = h / 2 - AppUtils.parseFloat(values[i], 0f) / range * h / 2;
            points[(i - 1) * 4] = lastX;
            points[(i - 1) * 4 + 1] = lastY;
            points[(i - 1) * 4 + 2] = x;
            points[(i - 1) * 4 + 3] = y;
            lastX = x;
            lastY = y;
        }
        c.drawLines(points, paint);
    }

    /**
     * Draws another image at x,y with size w x h (a negative side keeps its aspect ratio), turned
     * by angle degrees about its centre.
     */
    public final void drawImage(ImageViewIF image, float x, float y, float w, float h, float angle, String opts) {
        Bitmap src = image.getDrawableBitmap();
        boolean px = options.indexOf("px") >= 0 || (opts != null && opts.toLowerCase().indexOf("px") >= 0);
        Canvas c = getCanvas();
        float left = px ? x : x * c.getWidth();
        float top = px ? y : y * c.getHeight();
        // -1 marks a side to derive. Example: a 100x50 source drawn 200 wide with a negative h
        // gets dh 100.
        float dw = w < 0 ? -1 : (px ? w : w * c.getWidth());
        float dh = h < 0 ? -1 : (px ? h : h * c.getHeight());
        if (dw < 0)
            dw = dh < 0 ? src.getWidth() : src.getWidth() * dh / src.getHeight();
        if (dh < 0)
            dh = src.getHeight() * dw / src.getWidth();
        // save/restore keeps the rotation from affecting later drawing.
        c.save();
        if (angle != 0)
            c.rotate(angle, left + dw / 2, top + dh / 2);
        c.drawBitmap(src, null, new RectF(left, top, left + dw, top + dh), paint);
        c.restore();
    }

    /** Draws another image through the affine matrix "a,b,c,d,e,f" (as a 2D canvas transform). */
    public final void drawWithAffine(ImageViewIF image, String matrix) {
        String[] m = matrix.split(",");
        Matrix mtx = new Matrix();
        // "a,b,c,d,e,f" maps to rows [a c e; b d f; 0 0 1]. Only the translation e,f goes through
        // toX/toY. The string must hold six values.
        mtx.setValues(new float[] {
                AppUtils.parseFloat(m[0], 1f), AppUtils.parseFloat(m[2], 0f), toX(AppUtils.parseFloat(m[4], 0f)),
                AppUtils.parseFloat(m[1], 0f), AppUtils.parseFloat(m[3], 1f), toY(AppUtils.parseFloat(m[5], 0f)),
                0, 0, 1 });
        getCanvas().drawBitmap(image.getDrawableBitmap(), mtx, paint);
    }

    // Touch scripts
    public final void setOnTouch(String script) { touchScript = script; }
    public final void setOnTouchUp(String script) { touchUpScript = script; }
    public final void setOnTouchMove(String script) { touchMoveScript = script; }
    public final void setOnTouchDown(String script) { touchDownScript = script; }
    public final void setOnLoad(String script) { loadScript = script; }

    public final void setOnLongTouch(String script) {
        longTouchScript = script;
        setLongClickable(script != null);
        setOnLongClickListener(script != null ? this : null);
    }

    @Override
    public boolean onLongClick(View v) {
        if (longTouchScript != null)
            script.callJsFunction(elementId, longTouchScript, "{source:_map[\\\"" + elementId + "\\\"]}");
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        String code = null, type = "";
        // Other actions leave type empty, so they run no script.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: code = touchDownScript; type = "Down"; break;
            case MotionEvent.ACTION_UP: code = touchUpScript; type = "Up"; break;
            case MotionEvent.ACTION_MOVE: code = touchMoveScript; type = "Move"; break;
        }
        // A general touch script overrides the per-action ones.
        if (touchScript != null)
            code = touchScript;
        if (code != null && type.length() > 0) {
            // Fractions of the view size, as the layouts send them.
            float x = DelayEffect.getX(event, 0) / getWidth(), y = DelayEffect.getY(event, 0) / getHeight();
            float x1 = DelayEffect.getX(event, 1) / getWidth(), y1 = DelayEffect.getY(event, 1) / getHeight();
            float x2 = DelayEffect.getX(event, 2) / getWidth(), y2 = DelayEffect.getY(event, 2) / getHeight();
            script.callJsFunction(elementId, code, "{source:_map[\\\"" + elementId + "\\\"],action:\\\"" + type
                    + "\\\",count:" + DelayEffect.getPointerCount(event) + ",X:" + x + ",Y:" + y
                    + ",x:[" + x + "," + x1 + "," + x2 + "],y:[" + y + "," + y1 + "," + y2 + "]}");
        }
        boolean handled = super.onTouchEvent(event);
        // Returns true whenever any touch script is set, so the rest of the gesture arrives here.
        return handled || touchScript != null || touchDownScript != null || touchUpScript != null || touchMoveScript != null;
    }
}
