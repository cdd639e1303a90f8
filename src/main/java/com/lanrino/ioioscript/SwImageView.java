/*
 * Image view with a drawable surface. loadImage fills it from a file, copies another SwImageView's
 * bitmap, or creates an empty ARGB_8888 bitmap, then sets a base matrix that either scales the
 * bitmap to the requested size or centres it. Draw calls take coordinates as fractions of the
 * bitmap size and paint through a Canvas created lazily on the displayed bitmap; loadImage clears
 * that canvas, so later drawing targets the new image. scale, rotate and translate each replace
 * one stored matrix and re-apply base, scale, rotate and translate in that order. Fractional sizes
 * are relative to the shared SmartWatchService control size unless options contain "px".
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.AppUtils;
import unnamed.DebugFlags;
import unnamed.SmartWatchService;

/**
 * Represents an ImageView element that supports drawing.
 */
public class SwImageView extends ImageView {
    // Fields
    private static String logTag = "Nxt";
    /**
     * The watch service that gives the control size. This is static and reassigned by every
     * constructor, so all instances share the latest service.
     */
    private static SmartWatchService watchService;
    private Context context;
    private Matrix translateMatrix, rotateMatrix, scaleMatrix, baseMatrix;
    /**
     * Set only by the load made in the constructor; transforms use it as the reference size for
     * pivots and offsets.
     */
    private float imageWidth = 0, imageHeight = 0;
    private Paint paint = new Paint();
    private Bitmap bitmap;
    private Canvas canvas;
    private int paintColor;
    public String elementId, callbackName;
    /**
     * sizeFixed becomes true after the constructor's load, so later loads keep the layout size and
     * imageWidth/imageHeight.
     */
    private boolean sizeFixed = false, enabled = true;
    private String options;

    /**
     * Constructor
     *
     * @param context Application context.
     * @param fileName File path and name.
     * @param width Width value.
     * @param height Height value.
     * @param options Options for the layout.
     * @param fixedWidth Bitmap width used with the "fix" option.
     * @param fixedHeight Bitmap height used with the "fix" option.
     */
    public SwImageView(Context context, String fileName, float width, float height, String options, int fixedWidth, int fixedHeight) {
        super(context);
        this.context = context;
        this.options = options.toLowerCase();

        rotateMatrix = new Matrix();
        translateMatrix = new Matrix();
        scaleMatrix = new Matrix();

        // Default paint settings
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        this.setPaintColor(Color.WHITE);
        // Has to be assigned before loadImage, which reads controlWidth and controlHeight to
        // convert fractional sizes.
        watchService = SmartWatchService.instance;

        // Load image
        this.loadImage(fileName, null, width, height, fixedWidth, fixedHeight);
        sizeFixed = true;
    }

    // Methods
    public final float getRelativeWidth() { return imageWidth / watchService.controlWidth; }
    public final float getRelativeHeight() { return imageHeight / watchService.controlHeight; }

    public final void setStrokeWidthDp(float value) {
        // Converts dp to pixels with the display density: a value of 2 at density 2.0 gives a 4 px
        // stroke.
        float strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, this.getResources().getDisplayMetrics());
        paint.setStrokeWidth(strokeWidth);
    }

    public final void setTextSizeDp(float value) {
        float textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, this.getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
    }

    public final void setPixel(float x, float y) {
        if (bitmap == null)
            bitmap = getBitmapFromDrawable();
        // Writes into the displayed bitmap without a Canvas. For a 200-pixel-wide bitmap, x 0.5
        // selects column 100.
        bitmap.setPixel((int)(bitmap.getWidth()*x), (int)(bitmap.getHeight()*y), paintColor);
    }

    public final void setPaintColor(int color) {
        paintColor = color;
        paint.setColor(paintColor);
    }

    public final void setPaintStyle(String style) {
        style = style.toLowerCase();
        // "both" is checked first because it must win over "fill"; any other word, such as "line",
        // gives STROKE.
        if (style.indexOf("both") >= 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else if (style.indexOf("fill") >= 0) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    public final void setElementId(String value) {
        elementId = value;
    }

    public final void drawCircle(float x, float y, float radius) {
        if (canvas == null)
            canvas = createCanvas();
        // The radius is scaled by bitmap width only, so circles stay round on non-square bitmaps.
        canvas.drawCircle((int)(bitmap.getWidth()*x), (int)(bitmap.getHeight()*y),
                (int)(bitmap.getWidth()*radius), paint);
    }

    public final void drawLine(float x1, float y1, float x2, float y2) {
        if (canvas == null)
            canvas = createCanvas();
        canvas.drawLine((int)(bitmap.getWidth()*x1), (int)(bitmap.getHeight()*y1),
                (int)(bitmap.getWidth()*x2), (int)(bitmap.getHeight()*y2), paint);
    }

    public final void drawArc(float x1, float y1, float x2, float y2, float startAngle, float sweepAngle) {
        if (canvas == null)
            canvas = createCanvas();
        RectF outerRect = new RectF(bitmap.getWidth()*x1, bitmap.getHeight()*y1,
                bitmap.getWidth()*x2, bitmap.getHeight()*y2);
        // useCenter is false, so only the arc outline is painted, without lines to the centre of
        // the bounding rectangle.
        canvas.drawArc(outerRect, startAngle, sweepAngle, false, paint);
    }

    public final void drawText(String text, float x, float y) {
        if (canvas == null)
            canvas = createCanvas();
        // Canvas.drawText treats y as the text baseline, so text sits above the given point.
        canvas.drawText(text, (int)(bitmap.getWidth()*x), (int)(bitmap.getHeight()*y), paint);
    }

    public final void drawRect(float x1, float y1, float x2, float y2) {
        if (canvas == null)
            canvas = createCanvas();
        canvas.drawRect((int)(bitmap.getWidth()*x1), (int)(bitmap.getHeight()*y1),
                (int)(bitmap.getWidth()*x2), (int)(bitmap.getHeight()*y2), paint);
    }

    public final void drawColor(int color) {
        if (canvas == null)
            canvas = createCanvas();
        canvas.drawColor(color);
    }

    public final void setCallbackName(String value) {
        callbackName = value;
    }

    public final void setOpacity(float level) {
        // Maps 0..1 onto 0..255: level 0.5 gives 127 after truncation.
        int opacity = (int)(255*level);
        this.setAlpha(opacity);
    }

    public final void scale(float x, float y) {
        scaleMatrix = new Matrix();
        // Scales about the image centre, e.g. 60,60 for a 120x120 image, so the image grows or
        // shrinks in place.
        scaleMatrix.postScale(x, y, imageWidth / 2f, imageHeight / 2f);

        // Apply transformations
        Matrix appliedTransforms = new Matrix(baseMatrix);
        appliedTransforms.postConcat(scaleMatrix);
        appliedTransforms.postConcat(rotateMatrix);
        appliedTransforms.postConcat(translateMatrix);
        this.setImageMatrix(appliedTransforms);
    }

    public final void rotate(float angle, float x, float y) {
        rotateMatrix = new Matrix();
        // The pivot is given as fractions of the image size: x 0.5 and y 0.5 rotate about the
        // centre.
        rotateMatrix.postRotate(angle, imageWidth * x, imageHeight * y);

        // Apply transformations
        Matrix appliedTransforms = new Matrix(baseMatrix);
        appliedTransforms.postConcat(scaleMatrix);
        appliedTransforms.postConcat(rotateMatrix);
        appliedTransforms.postConcat(translateMatrix);
        this.setImageMatrix(appliedTransforms);
    }

    public final void translate(float x, float y) {
        translateMatrix = new Matrix();
        // Offsets are fractions of the image size: x 0.25 on a 120 px wide image shifts it 30 px.
        translateMatrix.postTranslate(imageWidth * x, imageHeight * y);

        // Apply transformations
        Matrix appliedTransforms = new Matrix(baseMatrix);
        appliedTransforms.postConcat(scaleMatrix);
        appliedTransforms.postConcat(rotateMatrix);
        appliedTransforms.postConcat(translateMatrix);
        this.setImageMatrix(appliedTransforms);
    }

    final void loadImage(String filePath, SwImageView image,
                         float width, float height, int fixedWidth, int fixedHeight) {
        try {
            // Target size
            float desiredWidth, desiredHeight;
            // Without "px", width and height are fractions of the control size: width 0.5 on a 220
            // px control asks for 110 px.
            if (options.indexOf("px") == -1) {
                desiredWidth = width * watchService.controlWidth;
                desiredHeight = height * watchService.controlHeight;
            } else {
                desiredWidth = width;
                desiredHeight = height;
            }
            BitmapDrawable drw = null;
            Bitmap bmp = null;
            // Bitmaps loaded from a file are recycled after copying; a bitmap taken from another
            // SwImageView is left alone because that view still shows it.
            boolean recycleRequired = (image == null);
            if (filePath != null || image != null) {
                if (filePath != null) {
                    drw = AppUtils.loadBitmapDrawable(context, filePath, IOIOScript.basePath);
                    recycleRequired = true;
                } else {
                    drw = (BitmapDrawable) image.getDrawable();
                }
                if (drw == null && DebugFlags.enabled)
                    Log.d(logTag, "drw==null");
                bmp = drw.getBitmap();
                if (bmp == null && DebugFlags.enabled)
                    Log.d(logTag, "bmp==null");
                // The copy is mutable, which Canvas and setPixel require; the source bitmap stays
                // untouched.
                this.setImageBitmap(bmp.copy(Bitmap.Config.ARGB_8888, true));
                if (recycleRequired)
                    bmp.recycle();
            } else {
                // With "fix" the bitmap uses fixedWidth and fixedHeight; otherwise it takes the
                // requested display size.
                if (options.indexOf("fix") < 0) {
                    fixedWidth = (int)desiredWidth;
                    fixedHeight = (int)desiredHeight;
                }
                bmp = Bitmap.createBitmap(fixedWidth, fixedHeight, Bitmap.Config.ARGB_8888);
                this.setImageBitmap(bmp);
            }

            // Drawing goes to the new bitmap from now on.
            bitmap = null;
            canvas = null;

            // Scale to fit drawing surface
            if (drw != null) {
                // A negative width keeps the aspect ratio. A 100x50 bitmap with height 88 gets
                // width 100 * 88 / 50 = 176; when both are negative, the bitmap's own size is
                // used.
                if (width < 0) {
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
            }

            float scaleX = desiredWidth / bmp.getWidth();
            float scaleY = desiredHeight / bmp.getHeight();
            baseMatrix = new Matrix();
            // "scalecenter" only centres the bitmap without scaling it: a 100 px bitmap in a 200
            // px area is shifted 50 px.
            if (options.indexOf("scalecenter") >= 0)
                baseMatrix.postTranslate((desiredWidth-bmp.getWidth())/2f, (desiredHeight-bmp.getHeight())/2f);
            else
                baseMatrix.postScale(scaleX, scaleY);
            this.setScaleType(ScaleType.MATRIX);
            this.setImageMatrix(baseMatrix);

            if (!sizeFixed) {
                // Only a positive requested size sets explicit layout params; otherwise the
                // options decide the layout size.
                if (desiredWidth > 0 && desiredHeight > 0) {
                    this.setLayoutParams(new LinearLayout.LayoutParams((int) desiredWidth, (int) desiredHeight));
                    imageWidth = desiredWidth;
                    imageHeight = desiredHeight;
                    if (DebugFlags.enabled)
                        Log.d(logTag, "  ImgWidth=" + Math.round(desiredWidth) + " ImgHeight=" + Math.round(desiredHeight));
                } else {
                    IOIOScript.setLayoutSizeSimple(this, options);
                }
            }
        } catch (Exception ex) {
            // Handle error
            Log.e(logTag, "Failed to load image", ex);
        }
    }

    public final void setEnabledFlag(boolean value) {
        enabled = value;
    }

    private Bitmap getBitmapFromDrawable() {
        BitmapDrawable bmpDrw = (BitmapDrawable) this.getDrawable();
        Bitmap bitmap = bmpDrw.getBitmap();
        if (DebugFlags.enabled)
            Log.d(logTag, "  BmpWidth="+bitmap.getWidth()+" BmpHeight="+bitmap.getHeight());
        return bitmap;
    }

    /**
     * The canvas draws onto the displayed bitmap directly and holds onto it until the next image
     * load.
     */
    private Canvas createCanvas() {
        BitmapDrawable bmpDrw = (BitmapDrawable) this.getDrawable();
        // Also stores the bitmap in the field, so setPixel and the draw calls work on the same
        // displayed bitmap.
        bitmap = bmpDrw.getBitmap();
        return new Canvas(bitmap);
    }
}
