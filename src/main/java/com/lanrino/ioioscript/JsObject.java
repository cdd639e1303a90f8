/*
 * Exposes drawing calls to WebView JavaScript for canvases kept in ChromeClient.objectRegistry.
 * Each call looks up its element id, takes the ImageViewIF held in the entry's object field and
 * forwards one operation to it. Batch decodes many commands from one string and dispatches them
 * through these same methods, optionally ending with Update, which schedules a redraw and records
 * a pending draw. Exec forwards component commands to the current GLViewIF.
 */
package com.lanrino.ioioscript;

import android.graphics.Color;
import android.support.v4.view.LayoutInflaterCompatHC;
import android.util.Log;
import android.webkit.JavascriptInterface;

import unnamed.DebugFlags;
import unnamed.AppUtils;

final class JsObject {
        
        private IOIOScript script;
        
        public JsObject(IOIOScript script) {
                this.script = script;
        }
        
        @JavascriptInterface
        public final void Batch(String elementId, String batch, boolean toBuffer) {
        	try {
        		// A lookup that yields no entry, or an object that isn't an ImageViewIF, throws
        		// here and the outer handler logs and drops the whole batch.
        		LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
				ImageViewIF dc = (ImageViewIF)view.object;
				
				if(dc.drawing)
				{
					if(DebugFlags.enabled)
						Log.d(IOIOScript.logTag, ">>>>>>>>> In draw, cancelling batch");
					dc.postInvalidate();
				}else{
				
				// drawCount below drawRequests means an Update asked for a draw that hasn't been
				// counted yet; this only logs, and the batch still runs.
				if(dc.drawCount < dc.drawRequests && DebugFlags.enabled)
					Log.d(IOIOScript.logTag, ">>>>>>>>>>> >Batch too early!");

					// Commands are split on form feeds and fields on '~', e.g.
					// "l~~10~20~30~40~0~0" becomes DrawLine(elementId, 10, 20, 30, 40); the -1
					// limit keeps trailing empty pieces.
					String[] cmds = batch.split("\f", -1);
					for (int c = 0; c < cmds.length; c++) {
						try {
							String[] parts = cmds[c].split("~", -1); //-1 to make sure if text last item, will include empty blank items
							// The first character of field 0 selects the command and field 1 is
							// the string argument; an empty segment, such as one after a trailing
							// form feed, throws here and is only logged.
							char cmd = parts[0].charAt(0);
							String p1 = parts[1];
							float v1 = 0, v2 = 0, v3 = 0, v4 = 0, v5 = 0, v6 = 0;
							// Every command except 'm' needs fields 2 to 7 even if it uses fewer
							// numbers; a shorter command throws, and only that command is skipped.
							if (cmd != 'm') {
								v1 = AppUtils.parseFloat(parts[2], 0f);
								v2 = AppUtils.parseFloat(parts[3], 0f);
								v3 = AppUtils.parseFloat(parts[4], 0f);
								v4 = AppUtils.parseFloat(parts[5], 0f);
								v5 = AppUtils.parseFloat(parts[6], 0f);
								v6 = AppUtils.parseFloat(parts[7], 0f);
							}
							// Codes are case-sensitive single characters; an unknown code matches
							// no case and does nothing.
							switch (cmd) {
								case 'k':
									SetAlpha(elementId, v1);
									break;
								case 'o':
									SetColor(elementId, p1);
									break;
								case 'w':
									SetLineWidth(elementId, v1);
									break;
								case 's':
									SetPaintStyle(elementId, p1);
									break;
								case 'l':
									DrawLine(elementId, v1, v2, v3, v4);
									break;
								case 'r':
									DrawRectangle(elementId, v1, v2, v3, v4);
									break;
								case 'e':
									DrawCircle(elementId, v1, v2, v3);
									break;
								case 'a':
									DrawArc(elementId, v1, v2, v3, v4, v5, v6);
									break;
								case 't':
									DrawText(elementId, p1, v1, v2);
									break;
								case 'x':
									SetTextSize(elementId, v1);
									break;
								case 'p':
									DrawPoint(elementId, v1, v2);
									break;
								case 'n':
									SetPaintColor(elementId, p1);
									break;
								case 'f':
									SetFontFile(elementId, p1);
									break;
								case 'i':
									// Field 7 is parsed as v6 above and also passed through
									// AppUtils.unescapeText as the autoScale argument.
									DrawImage(elementId, p1, v1, v2, v3, v4, v5, AppUtils.unescapeText(parts[7]));
									break;
								case 'm':
									// 'm' skipped float parsing, so it needs only three fields,
									// with field 2 passed as the raw matrix text.
									DrawImageMtx(elementId, p1, parts[2]);
									break;
								case 'c':
									Clear(elementId);
									break;
								case 'g':
									DrawSamples(elementId, p1, v1);
									break;
							}
						} catch (Exception e2) {
							Log.e(IOIOScript.logTag, "Failed to execute gfx function", e2);
						}
					}
					
					// Only when toBuffer is set does the batch end with Update, which posts an
					// invalidate and advances drawRequests.
					if (toBuffer) {
						Update(elementId);
					}
				}
			} catch (Exception e) {
				Log.e(IOIOScript.logTag, "Failed to parse gfx batch", e);
			}
		}
        
        @JavascriptInterface
        public final void DrawImage(String elementId, String imageElementId, float sx,
                        float sy, float sw, float sh, float strokeWidth, String autoScale) {
                // Both ids must name registry entries holding ImageViewIF objects: the first is
                // drawn on, and the second is the image drawn.
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;

                LayoutInflaterCompatHC imageView = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(imageElementId);
                ImageViewIF image = (ImageViewIF)imageView.object;

                dc.drawImage(image, sx, sy, sw, sh, strokeWidth, autoScale);
        }

        /**
         * Uses the same two-id lookup as DrawImage, but the placement comes from the matrix text
         * rather than from numbers.
         */
        @JavascriptInterface
        public final void DrawImageMtx(String elementId,
                        String imageElementId, String mtx) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;

                LayoutInflaterCompatHC imageView = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(imageElementId);
                ImageViewIF image = (ImageViewIF)imageView.object;
                
                dc.drawWithAffine(image, mtx);
        }

        @JavascriptInterface
        public final void SetAlpha(String elementId, float alpha) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.setOpacity(alpha);
        }

        @JavascriptInterface
        public final void SetColor(String elementId, String color) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException otherwise; inside Batch that failure is logged and the
                // command skipped.
                dc.fillColor(Color.parseColor(color));
        }

        @JavascriptInterface
        public final void SetLineWidth(String elementId, float v) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.setStrokeWidth(v);
        }
        
        @JavascriptInterface
        public final void SetPaintStyle(String elementId, String style) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.setPaintStyle(style);
        }

        @JavascriptInterface
        public final void SetFontFile(String elementId, String fontElementId) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                // The font is named by another element's id, which is passed straight to setFont.
                dc.setFont(fontElementId);
        }

        @JavascriptInterface
        public final void SetPaintColor(String elementId, String color) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.setPaintColor(Color.parseColor(color));
        }

        @JavascriptInterface
        public final void DrawText(String elementId, String text, float x, float y) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.drawText(text, x, y);
        }
        
        @JavascriptInterface
        public final void SetTextSize(String elementId, float height) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.setTextSize(height, "");
        }

        @JavascriptInterface
        public final void DrawLine(String elementId, float sx, float sy, float ex, float ey) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.drawLine(sx, sy, ex, ey);
        }

        @JavascriptInterface
        public final void DrawPoint(String elementId, float x, float y) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.setPixelAt(x, y);
        }

        @JavascriptInterface
        public final void DrawArc(String elementId, float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.drawArc(left, top, right, bottom, startAngle, sweepAngle);
        }

        @JavascriptInterface
        public final void DrawRectangle(String elementId, float sx, float sy, float ex, float ey) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.drawRect(sx, sy, ex, ey);
        }

        @JavascriptInterface
        public final void DrawCircle(String elementId, float cx, float cy, float r) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.drawCircle(cx, cy, r);
        }
        
        @JavascriptInterface
        public final void DrawSamples(String elementId, String samples, float strokeThickness) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.drawPolyline(samples, strokeThickness);
        }
        
        @JavascriptInterface
        public final void Clear(String elementId) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                // The canvas is filled with color 0, which is fully transparent black in ARGB; a
                // still-pending requested draw is only logged.
                if(dc.drawCount < dc.drawRequests && DebugFlags.enabled)
    				Log.d(IOIOScript.logTag, ">>>>>>>>>>>>Clear too early!");
                dc.fillColor(0);
        }
        
        @JavascriptInterface
        public final void Update(String elementId) {
                LayoutInflaterCompatHC view = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId);
                ImageViewIF dc = (ImageViewIF)view.object;
                dc.postInvalidate();
                // Expects one more draw than has been counted, e.g. drawCount 5 gives drawRequests
                // 6, so Batch and Clear log "too early" until drawCount reaches it.
                dc.drawRequests = dc.drawCount + 1;
        }
        
        @JavascriptInterface
        public final void Exec(String component, String callbackId, String method, String args) {
                try {
                	// Goes to the most recently constructed GLViewIF, with component passed as the
                	// callback id and method as the action; any exception, including bad JSON in
                	// args, is logged and nothing is returned.
                	GLViewIF.instance.exec(component, method, args);
                } catch (Exception e) {
                        Log.e(IOIOScript.logTag, "Failed to execute GLView.exec function", e);
                }
        }
}
