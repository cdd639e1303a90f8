/*
 * Runs an Android camera inside a SurfaceView and turns each preview frame into script events,
 * images and network output. The holder callbacks control the camera's life: surfaceCreated opens
 * it, surfaceChanged picks the preview size, orientation and focus and registers onPreviewFrame,
 * and surfaceDestroyed releases it. Every camera-touching public method therefore needs to run
 * between those two callbacks. onPreviewFrame reads settings written by the public setters and can
 * copy the raw frame, convert it to a bitmap and rotate it. It can then feed up to two mirror
 * views, colour sampling, UDP JPEG streaming, the watch and motion detection. Results go back
 * through the IEvent handler under script-chosen event names, and frameLock and bitmapLock guard
 * the frame copies that other threads read.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.FaceDetector;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import unnamed.DebugFlags;
import unnamed.ShutterSoundCallback;
import unnamed.FocusCallback;
import unnamed.FocusLoop;
import unnamed.FlashFocusCallback;
import unnamed.ExposedByteArrayStream;
import unnamed.WatchServiceClient;
import unnamed.AppUtils;

/**
 * The options string given to the constructor sets size, camera and processing flags once; the
 * public setters change the rest later, mostly by writing fields that the next preview frame
 * reads.
 */
public class CamView extends SurfaceView implements Camera.PictureCallback, Camera.PreviewCallback,
		SurfaceHolder.Callback
{

	public static String TAG = "Nxt";
	public IEvent eventHandler;
	private Activity activity;
	public Context context;
	private boolean portrait = false;
	private SurfaceHolder holder;
	private Camera camera;
	private Camera.ShutterCallback shutterCallback = new ShutterSoundCallback(this);
	/**
	 * Copy of the last raw preview frame, filled only when the useyuv option is set; it is written
	 * and read under frameLock.
	 */
	private byte[] yuvFrame;
	private Object frameLock = new Object();

	// Image Processing
	private native int H263Encode(byte[] input, byte[] output);

	/**
	 * onPreviewFrame sizes rgb to previewWidth*previewHeight before each call and passes the
	 * preview dimensions chosen in surfaceChanged.
	 */
	private native void NV21toRGB32(byte[] yuv, int width, int height, int[] rgb, int alpha);

	private native void imageproc(byte[] input, int xsize, int ysize, int[] output);

	/**
	 * Called with motionBuffer as result; a positive return is treated as motion, and the buffer
	 * contents are then reported through formatArray.
	 */
	private native int motion(byte[] input, int xsize, int ysize, int[] output, int gridx, int gridy, int threshold,
			int[] result, int flip);

	/**
	 * Scratch pixel buffer shared by conversion, mirror views and motion output; it is reused
	 * across frames and only reallocated when the preview size changes.
	 */
	private int[] previewPixels;
	/**
	 * Set in surfaceChanged from the supported preview size nearest the request; frame processing
	 * assumes these match the incoming data.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * frameBitmap holds the unrotated frame and is reused while the size stays the same;
	 * lastBitmap is either that same object or a rotated copy, and both are swapped under
	 * bitmapLock.
	 */
	private Bitmap frameBitmap;
	private Bitmap lastBitmap;
	/**
	 * Created on the first detectFaces call and reused afterwards, so its size and face limit come
	 * from that first call.
	 */
	private FaceDetector faceDetector;

	// Video recording
	private MediaRecorder recorder;

	// Camera config
	private String cameraOptions;
	/**
	 * When true, each processed frame is converted into frameBitmap/lastBitmap; setSamplePoints
	 * and setStreamTarget also turn it on because they consume lastBitmap.
	 */
	private boolean useBitmap = false;
	private boolean useYuv = false;
	private boolean rotate = true;
	/**
	 * -999 marks that no explicit display angle has been set; any other value replaces the angle
	 * derived from the display rotation.
	 */
	private int pendingOrientation = -999;
	/**
	 * -999 means automatic rotation; any other value is applied as-is to both taken photos and
	 * lastBitmap.
	 */
	private int pictureRotation = -999;
	private boolean recording = false;
	private boolean previewing = false;
	/**
	 * Zero leaves the video size from the camcorder profile; both must be positive to override it.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;


	// Network streaming
	private String host = "";
	private int port = 0;
	private int jpegQuality = 80;
	/**
	 * Frames per second cap for the no-mirror-view path, applied as 1000 / sampleRate
	 * milliseconds; 20 gives one processed frame per 50 ms.
	 */
	private int sampleRate = 20;
	/**
	 * Maximum JPEG bytes per UDP packet, not counting the 8-byte header.
	 */
	private int chunkSize = 8800;
	private ExposedByteArrayStream jpegBuffer;
	/**
	 * Opened lazily on the first streamed frame and closed by setStreamTarget, so a new target
	 * gets a fresh socket and packet.
	 */
	private DatagramSocket socket;
	private DatagramPacket packet;
	/**
	 * Allocated on the first streamed frame from that frame's size plus 8 header bytes, then
	 * reused.
	 */
	private byte[] packetBuffer;
	private String sizeName = "";
	/**
	 * Set while a capture is in flight so overlapping takePicture calls, including those from
	 * motion detection, are ignored.
	 */
	private boolean takingPicture = false;

	private boolean abgr = false;
	private boolean smartWatch = false;

	// Motion detection
	private boolean motionEnabled = false;
	/**
	 * Number of motion cells across and down; setMotionDetection replaces these and sizes
	 * motionBuffer as their product.
	 */
	private int motionGridW = 3;
	private int motionGridH = 3;
	private int motionThreshold = 1;
	/**
	 * Minimum milliseconds between two motion reports, also applied to motion photos.
	 */
	private int motionDelay = 500;
	private long lastMotionTime = 0;
	private int motionBuffer[];
	private int prevMotionBuffer[];
	private ImageView motionView;
	private Bitmap motionBitmap;
	private String motionEvent;

	// Point sampling
	private String pointsEvent;
	private ArrayList samplePoints;
	/**
	 * Length of the horizontal pixel run averaged for each sample point.
	 */
	private int sampleRadius = 1;
	/**
	 * Minimum milliseconds between two point-sample events.
	 */
	private float minIntervalMs = 20;
	private long lastSampleTime = 0;

	// Picture file
	private String pictureFile;
	private String pictureEvent;

	// Static vars
	private static CamView instance;

	// Preview replication
	private ImageView previewViews[] = new ImageView[2];
	/**
	 * Each slot pairs with previewViews at the same index; a non-null first slot also disables
	 * frame rate limiting.
	 */
	private Bitmap previewBitmaps[] = new Bitmap[2];
	/**
	 * Guards frameBitmap and lastBitmap between the preview thread and callers such as
	 * getFrameBitmap and detectFaces.
	 */
	private Object bitmapLock = new Object();
	public String frameEvent;
	public String focusEvent;

	// Save motion photos
	private boolean saveMotionPhotos = false;
	private String saveDir = "/sdcard";
	private String filePattern = "snap#";
	private int maxFiles = 10;
	/**
	 * Next number written into the motion photo name; it cycles from 1 to maxFiles.
	 */
	private int fileIndex = 1;

	// Overlay support
	private ImageViewIF overlayView;
	/**
	 * Non-null only while an overlay view is set; onPictureTaken checks it before redrawing the
	 * overlay.
	 */
	private Bitmap overlayBitmap;

	private String surfaceCreatedEvent;

	// Auto focus support
	public volatile boolean focusRunning = false;

	/**
	 * volatile so a change made on one thread is seen by takePicture on another.
	 */
	private volatile boolean playSound = true;

	private long fpsTimestamp = System.currentTimeMillis();
	/**
	 * Counts processed frames for the FPS log and also selects every other frame for the watch.
	 */
	private int frameCount = 0;
	private long lastPreviewTime = 0;
	private int cameraId = 0;
	private int cameraCount = 1;
	/**
	 * Stays 1 unless detectFrontCamera finds a front-facing camera; it decides mirroring and
	 * rotation direction.
	 */
	private int frontCameraId = 1;
	private boolean enabled = true;

	/**
	 * Parses the options string by substring search, records the camera and flags, and registers
	 * this view for surface callbacks; the camera itself is opened later in surfaceCreated.
	 */
	public CamView(Context context, Activity activity, IEvent handler, String options) {

		super(context);
		
		 if (DebugFlags.enabled) Log.d(TAG, "CamView in");
		this.activity = activity;
		this.context = context;
		// Kept because startPreview and surfaceChanged read it again for focus words. Size checks
		// run in a fixed order, so "svga" is tested before "vga" and "uxga" before "xga", which
		// they contain.
		cameraOptions = options;

		// Save
		eventHandler = handler;

		// Save instance
		instance = this;

		// Detect front camera
		detectFrontCamera();

		// Size options
		if (options.indexOf("cif") >= 0)
			sizeName = "CIF";
		else if (options.indexOf("qvga") >= 0)
			sizeName = "QVGA";
		else if (options.indexOf("svga") >= 0)
			sizeName = "SVGA";
		else if (options.indexOf("vga") >= 0)
			sizeName = "VGA";
		else if (options.indexOf("uxga") >= 0)
			sizeName = "UXGA";
		else if (options.indexOf("xga") >= 0)
			sizeName = "XGA";

		// Camera selection
		if (options.indexOf("front") >= 0)
			cameraId = frontCameraId;
		// The explicit cam0..cam3 checks come after "front", so "front cam0" opens camera 0, and
		// when several appear the highest listed index wins.
		if (options.indexOf("cam0") >= 0)
			cameraId = 0;
		if (options.indexOf("cam1") >= 0)
			cameraId = 1;
		if (options.indexOf("cam2") >= 0)
			cameraId = 2;
		if (options.indexOf("cam3") >= 0)
			cameraId = 3;

		if (options.indexOf("nosound") >= 0)
			playSound = false;

		// Use bitmap
		if (options.indexOf("usebitmap") >= 0)
			useBitmap = true;
		if (options.indexOf("useyuv") >= 0)
			useYuv = true;
		if (options.indexOf("abgr") >= 0)
			abgr = true;

		if (options.indexOf("norotate") >= 0)
			rotate = false;

		if (DebugFlags.enabled) Log.d(TAG, "Camera starting...");

		// A failure here is only logged; the view then exists but never receives surface
		// callbacks.
		try {
			holder = getHolder();
			holder.addCallback(this);
			if (DebugFlags.enabled) Log.d(TAG, "Getting surface");
			// Push-buffer surfaces are what camera preview needs on older Android releases; newer
			// releases set the type themselves.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} catch (Exception e) {
			Log.e(TAG, "CamView constructor failed: " + e.toString());
		}
		 if (DebugFlags.enabled) Log.d(TAG, "CamView out");
	}

	/**
	 * Picks a size whose aspect ratio is within 0.12 of the request and whose height is closest.
	 * For example, a 640x480 request (ratio 1.333) skips 1280x720 (1.778) and prefers 640x480 over
	 * 800x600. If nothing matches the ratio, a second pass ignores it; a null list gives null.
	 */
	private static Size findNearestSize(List<Size> sizes, int width, int height) {
		double ASPECT_TOLERANCE = 0.12;
		double ratio = (double) width / height;
		Size nearest = null;

		if (sizes == null)
			return nearest;

		double minDiff = Double.MAX_VALUE;
		for (Size size : sizes) {
			if (DebugFlags.enabled) Log.d(TAG, "Supported picture size = " + size.width + "x" + size.height);

			double thisRatio = (double) size.width / size.height;

			// Match aspect ratio
			if (Math.abs(thisRatio - ratio) > ASPECT_TOLERANCE)
				continue;

			// Find extents
			if (Math.abs(size.height - height) < minDiff) {
				// Strict comparison means that on equal height distance the earlier size in the
				// list wins.
				nearest = size;
				minDiff = Math.abs(size.height - height);
			}
		}

		// Ignore aspect ratio
		if (nearest == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				// Find extents
				if (Math.abs(size.height - height) < minDiff) {
					nearest = size;
					minDiff = Math.abs(size.height - height);
				}
			}
		}

		return nearest;
	}

	// Get the first supported value from a list
	private static String firstSupported(Collection<String> list, String... values) {
		if (DebugFlags.enabled) Log.d(TAG, "Supported values: " + list);

		// Candidates are tried in the order given, so their order is the preference order; a null
		// list or no match returns null. Only the first three candidates are read, and each caller
		// passes three.
		String result = null;
		if (list != null) {
			for (int i = 0; i < 3; i++) {
				String value = values[i];
				if (list.contains(value)) {
					result = value;
					break;
				}
			}
		}

		if (DebugFlags.enabled) Log.d(TAG, "Settable value: " + result);

		return result;
	}

	// Format int array as string
	private static String formatArray(int[] array) {
		// Needs at least one element; for {1,0,2} the result is "[1,0,2]".
		String result = "[" + array[0];
		for (int i = 1; i < array.length; i++)
			result += "," + array[i];

		result += "]";
		return result;
	}

	// Process and fire point sample event
	private void sendPoints(Bitmap bitmap) {
		// Rate limit
		if (System.currentTimeMillis() - lastSampleTime < minIntervalMs)
			return;

		// With the default 20 ms, frames arriving sooner than 20 ms after the last event are
		// dropped here.
		lastSampleTime = System.currentTimeMillis();

		// Sample all points
		String data = "[";
		for (PointF point : (ArrayList<PointF>) samplePoints) {
			int avgR = 0;
			int avgG = 0;
			int avgB = 0;

			int count = 0;
			for (int x = 0; x < sampleRadius; x++) {
				// Points are fractions of the sampled bitmap's size. Sampling is a horizontal run of
				// sampleRadius pixels starting at the point. For example, (0.5, 0.25) on 320x240
				// with radius 3 reads x=160..162 at y=60.
				int xx = (int) (x + point.x * bitmap.getWidth());
				int yy = (int) (point.y * bitmap.getHeight());
				if (xx < bitmap.getWidth() && yy < bitmap.getHeight()) {
					// getPixel returns an ARGB int, so the low byte is blue, the next green and
					// the next red; values are emitted in that B,G,R order.
					avgB += bitmap.getPixel(xx, yy) & 0xFF;
					avgG += (bitmap.getPixel(xx, yy) >> 8) & 0xFF;
					avgR += (bitmap.getPixel(xx, yy) >> 16) & 0xFF;
				}
				// count grows even when the pixel lies outside the bitmap, so off-edge pixels act
				// as zeros. With radius 3 and one pixel past the right edge, the sum of two pixels
				// is divided by 3.
				count++;
			}

			// Array separator
			data += (data.length() > 1 ? ",[" : "[");

			// Calculate average and emit
			data += ((avgB / count)) + "," + ((avgG / count)) + "," + ((avgR / count)) + "]";
		}

		data += "]";

		// The event call looks like handler([[b,g,r],[b,g,r]]), with one triple per sample point
		// in list order.
		eventHandler.OnEvent(pointsEvent + "(" + data + ")");
	}

	// Stream jpeg encoded frame over UDP
	private void streamFrame(Bitmap bitmap, int frameWidth, int frameHeight) {
		try {
			// The stream is reused across frames and reset before each encode.
			if (jpegBuffer == null)
				jpegBuffer = new ExposedByteArrayStream();
			else
				jpegBuffer.reset();

			bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, jpegBuffer);

			byte[] jpegbuf = jpegBuffer.getBuffer();
			int jpegbufsize = jpegBuffer.getCount();

			// The host is resolved and the port fixed only when the socket is first made; later
			// target changes go through setStreamTarget closing the socket.
			if (socket == null) {
				socket = new DatagramSocket();
				socket.setSendBufferSize(184320);
				packet = new DatagramPacket(new byte[1], 1, InetAddress.getByName(host), port);
			}

			int chunkCount = 0;

			// The chunk size is capped at the JPEG length, so a small frame goes out as one
			// packet. For example, a 20000-byte JPEG with chunkSize 8800 gives chunkCount 2 + 1 = 3,
			// with payloads of 8800, 8800 and 2400 bytes plus 8 header bytes each.
			int chunkLength = Math.min(jpegbufsize, chunkSize);
			chunkCount = (jpegbufsize / chunkLength) + (jpegbufsize % chunkLength > 0 ? 1 : 0);

			// Make send buffer
			if (packetBuffer == null)
				packetBuffer = new byte[frameWidth * frameHeight * 3 + 8];

			int jpegIndex = 0;
			int jpegOffset = 0;
			while (jpegbufsize > 0) {
				// Each packet starts with four little-endian 16-bit values: chunk index, chunk
				// count, width and height. Chunk 1 of 3 for 320x240 gives header bytes
				// 1,0,3,0,64,1,240,0.
				packetBuffer[0] = (byte) jpegIndex;
				packetBuffer[1] = (byte) (jpegIndex >> 8);
				packetBuffer[2] = (byte) chunkCount;
				packetBuffer[3] = (byte) (chunkCount >> 8);

				packetBuffer[4] = (byte) frameWidth;
				packetBuffer[5] = (byte) (frameWidth >> 8);

				packetBuffer[6] = (byte) frameHeight;
				packetBuffer[7] = (byte) (frameHeight >> 8);

				int count = Math.min(chunkLength, jpegbufsize);
				System.arraycopy(jpegbuf, jpegOffset, packetBuffer, 8, count);

				// Send
				packet.setData(packetBuffer, 0, count + 8);
				jpegbufsize -= count;
				jpegOffset += count;
				jpegIndex++;
				socket.send(packet);
			}
		} catch (Exception e) {
			// A failed frame is only logged, and the next frame tries again with the same socket.
			Log.e(TAG, "Exception:", e);
		}
	}

	/**
	 * Called by reflection so the code also loads where the method is missing; there getMethod
	 * throws, the exception is swallowed and nothing changes.
	 */
	private static void setDisplayOrientation(Camera camera, int angle) {
		Method setDisplayOrientation;
		try {
			setDisplayOrientation = camera.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
			if (setDisplayOrientation != null)
				setDisplayOrientation.invoke(camera, new Object[] { angle });
		} catch (Exception e1) {
		}
	}

	// Send bitmap to SmartWatch
	private static void sendToSmartWatch(Bitmap bitmap) {
		if (DebugFlags.enabled) Log.d(TAG, "Transmit_ToSmartWatch:");

		try {
			WatchServiceClient.sendImage(bitmap);
		} catch (Exception e) {
			Log.e(TAG, "Exception:", e);
		}
	}

	/**
	 * Acts on the most recently constructed view. An explicit pending angle is re-applied,
	 * otherwise the angle is worked out again from the display. Failures such as no open camera
	 * are logged.
	 */
	public static void notifyConfigChanged() {
		try {
			if (instance != null) {
				if (instance.pendingOrientation != -999) {
					instance.setPendingOrientation(instance.pendingOrientation);
				} else {
					instance.setCameraOrientation();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "NotifyConfigChanged failed: " + e.toString());
		}
	}

	/**
	 * Needs an open camera. Before Froyo it only writes an orientation key into a local parameters
	 * object; later releases map display rotation to a preview angle and apply it by reflection.
	 */
	private void setCameraOrientation() {
		 if (DebugFlags.enabled) Log.d(TAG, "Setting camera orientation");
		int angle = 90;

		Camera.Parameters params = camera.getParameters();
		portrait = ((IOIOScript) context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			if (portrait) {
				params.set("orientation", "portrait");
			} else {
				params.set("orientation", "landscape");
			}
		} else {
			// The preview angle runs opposite to the display turn: a display at ROTATION_90 gives
			// 0, ROTATION_270 gives 180 and the upright display gives 90.
			switch (((IOIOScript) context).getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				angle = 90;
				break;
			case Surface.ROTATION_90:
				angle = 0;
				break;
			case Surface.ROTATION_180:
				angle = 270;
				break;
			case Surface.ROTATION_270:
				angle = 180;
				break;
			default:
				angle = 90;
				break;
			}
			Log.v(TAG, "Preview rotation angle: " + angle);
			CamView.setDisplayOrientation(camera, angle);

		}

	}

	
	
	/**
	 * Starts a FocusLoop thread only when the flag is clear; applyFocusMode and stopPreview clear
	 * it, so repeated calls while it is set start nothing new.
	 */
	private void startAutoFocusLoop()
	{
		if (focusRunning == false) {
			focusRunning = true;
			new Thread(new FocusLoop(this)).start();
		}
	}
	
	
	/**
	 * Uses reflection so it also runs where camera enumeration is absent; any exception is logged
	 * and the defaults (one camera, front id 1) stay. If several cameras face front, the last
	 * index found wins.
	 */
	private void detectFrontCamera() {

		try {
			Integer numberOfCameras = 0;

			Class<?> cameraClass = Class.forName("android.hardware.Camera");
			Method getNumberOfCameras;
			getNumberOfCameras = cameraClass.getMethod("getNumberOfCameras");
			if (getNumberOfCameras != null) {

				numberOfCameras = (Integer) getNumberOfCameras.invoke(null, null);
				cameraCount = numberOfCameras;
				Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
				Object cameraInfo = null;
				if (cameraInfoClass != null) {
					cameraInfo = cameraInfoClass.newInstance();
				}
				Field field = null;
				if (cameraInfo != null) {
					field = cameraInfo.getClass().getField("facing");
				}
				Method getCameraInfo = cameraClass.getMethod("getCameraInfo", new Class[] { int.class, cameraInfoClass });

				if (getCameraInfo != null && cameraInfoClass != null && field != null) {
					for (int index = 0; index < numberOfCameras; index++) {
						// The same CameraInfo object is refilled for each index before its facing
						// field is read.
						getCameraInfo.invoke(null, index, cameraInfo);
						if (field.getInt(cameraInfo) == Camera.CameraInfo.CAMERA_FACING_FRONT) {

							try {
								// Only looks up open(int); no camera is opened here.
								Method open = cameraClass.getMethod("open", int.class);
								if (open != null) {
									if (DebugFlags.enabled) Log.d(TAG, "Id of front camera: " + index);
									frontCameraId = index;
								}

							} catch (RuntimeException e) {
								Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
							}
						}
					}
				}

			}
		} catch (Exception exception) {
			Log.e(TAG, "Exception: Getting camera info", exception);
		}

	}

	/**
	 * Copies the current previewPixels into each set mirror bitmap and asks its view to redraw; a
	 * bitmap whose size differs from the preview makes setPixels throw, which is logged.
	 */
	private void duplicateImage() {
		try {
			// Use first view
			if (previewBitmaps[0] != null) {
				previewBitmaps[0].setPixels(previewPixels, 0, previewWidth, 0, 0, previewWidth,
						previewHeight);
				previewViews[0].postInvalidate();
			}

			// Use second view
			if (previewBitmaps[1] != null) {
				previewBitmaps[1].setPixels(previewPixels, 0, previewWidth, 0, 0, previewWidth,
						previewHeight);

				previewViews[1].postInvalidate();
			}
		}

		catch (Exception e) {
			Log.e(TAG, "DuplicateImage: failed", e);
		}
	}

	/***********************************************************************
	 * Public Methods
	 **********************************************************************/
	public final int getPreviewWidth() {
		return previewWidth;
	}

	/**
	 * A format containing "luma" returns the whole saved raw frame as Base64, which exists only
	 * with the useyuv option; other formats are handed to AppUtils with lastBitmap and its lock.
	 */
	public final String getFrameData(String format, int x, int y, int width, int height) {
		if (format.toLowerCase().contains("luma")) {
			synchronized (frameLock) {
				return Base64.encodeToString(yuvFrame, Base64.NO_WRAP);
			}
		} else {
			return AppUtils.getBitmapData(lastBitmap, bitmapLock,
					format, x, y, width, height, true);
		}
	}

	/**
	 * Stored so later surfaceChanged and notifyConfigChanged calls apply this angle instead of the
	 * automatic one.
	 */
	public final void setPendingOrientation(int angle) {
		pendingOrientation = angle;
		setDisplayOrientation(camera, pendingOrientation);
	}

	/**
	 * Uses the same nearest-size match as the preview and commits it to the camera at once.
	 */
	public final void setPictureSizeNearest(int width, int height) {
		Parameters params = camera.getParameters();

		Size size = findNearestSize(params.getSupportedPictureSizes(), width, height);
		params.setPictureSize(size.width, size.height);
		if (DebugFlags.enabled) Log.d(TAG, "Setting nearest picture size: " + size.width + "x" + size.height);
		camera.setParameters(params);
	}

	/**
	 * A zero grid width or height turns detection off and keeps the other settings. Otherwise the
	 * previous result buffer is kept in prevMotionBuffer and a new one of gridx*gridy cells is
	 * made.
	 */
	public final void setMotionDetection(int gridx, int gridy, int threshold, int delay,
			ImageViewIF imageView) {
		if (gridx != 0 && gridy != 0) {
			motionEnabled = true;
			motionGridW = gridx;
			motionGridH = gridy;
			motionThreshold = threshold;
			motionDelay = delay;
			prevMotionBuffer = motionBuffer;
			motionBuffer = new int[gridx * gridy];
			motionBitmap = null;
			motionView = null;
			if (imageView != null) {
				motionView = imageView;
				// The view's drawable has to be a BitmapDrawable; the motion output is copied into
				// that bitmap on each frame.
				motionBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			}
		} else {
			motionEnabled = false;
		}
	}

	/**
	 * Passing null removes the overlay; otherwise the view's drawable has to be a BitmapDrawable.
	 */
	public final void setOverlayView(ImageViewIF overlay) {
		overlayBitmap = null;
		overlayView = null;

		if (overlay != null) {
			overlayView = overlay;
			overlayBitmap = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
		}
	}

	/**
	 * Both slots are cleared first, so passing null removes a view. Once the first view is set,
	 * every frame is converted and no rate limit applies.
	 */
	public final void setPreviewViews(ImageViewIF iv1, ImageViewIF iv2) {
		previewBitmaps[0] = null;
		previewViews[0] = null;
		previewBitmaps[1] = null;
		previewViews[1] = null;
		if (iv1 != null) {
			previewViews[0] = iv1;
			previewBitmaps[0] = ((BitmapDrawable) iv1.getDrawable()).getBitmap();
		}

		if (iv2 != null) {
			previewViews[1] = iv2;
			previewBitmaps[1] = ((BitmapDrawable) iv2.getDrawable()).getBitmap();
		}
	}

	public final void setSurfaceCreatedEvent(String name) {
		surfaceCreatedEvent = name;
	}

	/**
	 * The steps follow MediaRecorder's required order: the camera is unlocked before setCamera,
	 * sources come before the profile, the size override comes after it, and prepare comes before
	 * start. Duration is in seconds, so 2.5 gives 2500 ms. recording turns true only after start
	 * succeeds.
	 */
	public final void startRecording(String filename, float duration) throws IOException {
		// Unlock the camera object before allowing a media recorder to use it.
		camera.unlock();
		recorder = new MediaRecorder();
		try {
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			// Step 2: Set a CamcorderProfile
			CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			recorder.setProfile(profile);
			if (videoWidth > 0 && videoHeight > 0)
				recorder.setVideoSize(videoWidth, videoHeight);

			// Step 3: Set the duration
			if (duration > 0)
				recorder.setMaxDuration((int) (duration * 1000));

			// Step 4: Set output file
			recorder.setOutputFile(filename);

			// Step 5: Set the preview output
			if (previewing)
				recorder.setPreviewDisplay(holder.getSurface());

			// Step 6: Prepare configured MediaRecorder
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// A failed setup releases the recorder and gives the camera back to this view.
			recorder.release();
			camera.lock();
			throw e;
		}
		recording = true;
	}

	/**
	 * Read-modify-write on the full parameter set; the camera may reject a value, in which case
	 * setParameters throws.
	 */
	public final void setIntParameter(String name, int value) {
		Parameters params = camera.getParameters();
		params.set(name, value);
		camera.setParameters(params);
	}

	/**
	 * When parameters are passed in, the caller commits them; otherwise they are fetched here and
	 * saved at the end. Only the macro path may start the focus loop, and only when allowMonitor
	 * is true; the other path stops it by clearing focusRunning.
	 */
	public final void applyFocusMode(String mode, Camera.Parameters parameters,
			boolean allowMonitor) {
		boolean isVideo = false;
		Camera.Parameters params = null;
		String focusMode = mode.toLowerCase(Locale.ROOT);

		// With "video" in the mode, the first candidate becomes "xxx" instead of
		// "continuous-picture", so the choice moves on to continuous-video or auto unless the list
		// contains xxx.
		isVideo = focusMode.indexOf("video") >= 0;

		// Get parameters if necessary
		params = (parameters == null ? camera.getParameters() : parameters);
		if (focusMode.indexOf("macro") >= 0) {
			// Set focus mode
			String focusModeName = firstSupported(params.getSupportedFocusModes(), "macro", "edof",
					"auto");
			if (focusModeName != null) {
				if (DebugFlags.enabled) Log.d(TAG, "Setting auto-focus mode: " + focusModeName);
				params.setFocusMode(focusModeName);
			}
			if (allowMonitor) {
				startAutoFocusLoop();
			}
		} else {
			// Set focus mode
			String focusModeName = firstSupported(params.getSupportedFocusModes(),
					isVideo ? "xxx" : "continuous-picture", "continuous-video", "auto");
			if (focusModeName != null) {
				if (DebugFlags.enabled) Log.d(TAG, "Setting auto-focus mode: " + focusModeName);
				params.setFocusMode(focusModeName);
			}
			focusRunning = false;
		}

		if (parameters == null) {
			// Save parameters
			camera.setParameters(params);
		}

	}

	public final void setStringParameter(String name, String value) {
		Parameters params = camera.getParameters();
		params.set(name, value);
		camera.setParameters(params);
	}

	/**
	 * A null folder turns saving off; otherwise motion events also take pictures named from the
	 * pattern, with up to count numbers.
	 */
	public final void setMotionSaveOptions(String folder, String pattern, int count) {
		if (folder != null)
			saveMotionPhotos = true;
		else
			saveMotionPhotos = false;

		saveDir = folder;
		filePattern = pattern;
		maxFiles = count;
	}

	/**
	 * Points come as "x,y|x,y" in fractions of the bitmap size. "0.5,0.5|0.1,0.9" gives two
	 * points, and each entry needs both parts. Radius and interval are only replaced when
	 * positive, and a handler turns bitmap conversion on.
	 */
	public final void setSamplePoints(String pointsString, String handler, int radius, float minMs) {

		//
		// Sample Points Configuration
		//
		pointsEvent = handler;
		if (pointsEvent != null)
			useBitmap = true;

		if (minMs > 0)
			minIntervalMs = minMs;

		if (radius > 0)
			sampleRadius = radius;

		// Parse points string
		samplePoints = new ArrayList();
		if (pointsString == null || pointsString.length() == 0) {
			return;
		}
		// An empty or null string leaves the list empty, so events then carry "[]".
		String[] points = pointsString.split("\\|");
		for (int i = 0; i < points.length; i++) {
			String[] xy = points[i].split(",");

			float x = AppUtils.parseFloat(xy[0]);
			float y = AppUtils.parseFloat(xy[1]);
			samplePoints.add(new PointF(x, y));
		}
	}

	public final void setPlaySound(boolean playSound) {

		this.playSound = playSound;
	}

	public final int getPreviewHeight() {

		return previewHeight;
	}

	public final void setPictureRotation(int angle) {

		pictureRotation = angle;
	}

	public final void setVideoSize(int width, int height) {

		videoWidth = width;
		videoHeight = height;
	}

	public final void setMotionEvent(String handler) {
		motionEvent = handler;
	}

	/**
	 * "SmartWatch" as host sends frames to the watch instead of the network. Any other non-empty
	 * host sets up UDP streaming with the given quality, rate and payload size. An empty host
	 * stops network streaming and keeps the other values.
	 */
	public final void setStreamTarget(String host, int port, int quality, int frameRate,
			int payloadSize) {
		//
		// Setup camera stream
		//
		if (host.equals("SmartWatch")) {
			// Lower frame rate when the SmartWatch 2 app is installed
			if (AppUtils.isPackageInstalled(context, "com.sonymobile.smartconnect.smartwatch2")) {
				// The frame gap is 1000 / sampleRate in integer milliseconds, so 6 gives 166 ms
				// and 8 gives 125 ms.
				sampleRate = 6;
			}else{
				sampleRate = 8;
			}
			
			smartWatch = true;
			useBitmap = true;
		} else {
			smartWatch = false;
			this.host = host;
			if (host.length() > 0) {
				this.port = port;
				jpegQuality = quality;
				sampleRate = frameRate;
				chunkSize = payloadSize;
				useBitmap = true;
			}
			if (socket != null) {
				// Disconnect; a new target gets a new socket and packet at the next frame
				socket.close();
				socket = null;
			}
		}
	}

	/**
	 * Uses torch mode when it is supported. Otherwise it wraps an autoFocus call with flash on and
	 * then off, and turns the flash back to auto when disabling. A camera that reports no flash
	 * modes is left unchanged.
	 */
	public final void setFlash(boolean enable) {

		Parameters params = camera.getParameters();
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes != null) {
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				if (DebugFlags.enabled) Log.d(TAG, "Setting flash mode to FLASH_MODE_TORCH");
				if(enable){
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}else{
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				camera.setParameters(params);

			} else {
				try {
					if (enable) {
						camera.autoFocus(new FlashFocusCallback(this));
						// Light it on
						if (DebugFlags.enabled) Log.d(TAG, "Setting flash mode to FLASH_MODE_ON");
						params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						camera.setParameters(params);

						// Turn it off
						params = camera.getParameters();
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(params);
					} else {
						if (DebugFlags.enabled) Log.d(TAG, "Setting flash mode to FLASH_MODE_OFF");
						params.setFlashMode("auto");
						camera.setParameters(params);

						camera.autoFocus(null);
					}

				} catch (Exception e) {
					Log.e(TAG, "Camera surfaceChanged failed: " + e.toString());
				}
			}
		}
	}

	public final int getCameraCount() {
		return cameraCount;
	}

	/**
	 * Returns "[]" before any bitmap frame. Each found face becomes
	 * {confidence,eyeDistance,midPoint:{x,y},pose}, and the x value is mirrored across the width.
	 */
	public final String detectFaces(int maxFaces) {
		// Check we have an image to process
		if (lastBitmap == null)
			return "[]";

		// Save as simple string
		StringBuilder result = new StringBuilder("[");

		// Use secondary bitmap to avoid threading issues
		FaceDetector.Face[] faces;
		int count;
		// The frame is copied under bitmapLock into an RGB_565 bitmap, the only pixel format
		// FaceDetector accepts, so the preview thread can keep replacing lastBitmap.
		synchronized (bitmapLock) {
			// Create bitmap of correct size
			Bitmap faceBmp = Bitmap.createBitmap(lastBitmap.getWidth(), lastBitmap.getHeight(),
					Bitmap.Config.RGB_565);
			Canvas c = new Canvas(faceBmp);
			c.drawBitmap(lastBitmap, new Matrix(), new Paint());

			// Make detector
			if (faceDetector == null) {
				faceDetector = new FaceDetector(faceBmp.getWidth(), faceBmp.getHeight(), maxFaces);
			}

			faces = new FaceDetector.Face[maxFaces];
			count = faceDetector.findFaces(faceBmp, faces);
			faceBmp.recycle();
		}

		// Process results
		for (int i = 0; i < count; i++) {
			FaceDetector.Face current = faces[i];
			PointF pointF = new PointF();
			current.getMidPoint(pointF);

			if (DebugFlags.enabled) Log.d(TAG, "Face " + i + " found with " + current.confidence() + " confidence!");

			if (DebugFlags.enabled) Log.d(TAG, "Face " + i + " eye distance " + current.eyesDistance());

			if (DebugFlags.enabled) Log.d(TAG, "Face " + i + " pose " + current.pose(FaceDetector.Face.EULER_Z));

			if (DebugFlags.enabled) Log.d(TAG, "Face " + i + " midpoint (between eyes) " + pointF);

			if (result.length() > 1)
				result.append(",");

			result.append("{");
			result.append("confidence:" + current.confidence());
			result.append(",eyeDistance:" + current.eyesDistance());
			// Mirroring: on a 320-wide frame a midpoint at x=100 is reported as 220.
			result.append(",midPoint:{ x:" + (lastBitmap.getWidth() - pointF.x) + ",y:"
					+ pointF.y + "}");
			result.append(",pose:" + current.pose(FaceDetector.Face.EULER_Z));
			result.append("}");
		}
		result.append("]");

		return result.toString();
	}

	public final void setPictureEvent(String name) {
		pictureEvent = name;
	}

	public final Bitmap getFrameBitmap() {
		if (DebugFlags.enabled) Log.d(TAG, "GetBitmap");

		synchronized (bitmapLock) {
			return frameBitmap;
		}
	}

	public final void setZoom(int zoom) {

		Parameters params = camera.getParameters();
		params.setZoom(zoom);
		camera.setParameters(params);
	}

	public final void setFrameEvent(String name) {
		frameEvent = name;
	}

	public final void setFocusEvent(String name) {
		focusEvent = name;
	}

	public final byte[] getYuvFrame() {
		synchronized (frameLock) {
			return yuvFrame;
		}
	}

	public final int getZoom2() {
		return camera.getParameters().getZoom();
	}

	/**
	 * The capture is asynchronous: onPictureTaken later rotates and saves the image to fileName,
	 * fires pictureEvent and clears takingPicture.
	 */
	public final void takePicture(String fileName) {

		// Save name
		try {
			// Only one capture runs at a time. onPictureTaken, or a failed start, clears the flag.
			if (takingPicture) {
				if (DebugFlags.enabled) Log.d(TAG, "Already taking picture");
				return;
			}

			pictureFile = fileName;

			// Disable function until picture is done
			takingPicture = true;

			// Take picture
			if (DebugFlags.enabled) Log.d(TAG, "TakePicture playsound=" + playSound);

			if (playSound) {
				camera.takePicture(shutterCallback, null, this);
			} else {
				camera.takePicture(null, null, this);
			}
		} catch (Exception e) {
			Log.e(TAG, "TakePicture failed!", e);
			takingPicture = false;
		}

	}

	public final int getMaxZoom2() {
		return camera.getParameters().getMaxZoom();
	}

	public final void setColorEffect(final String effect) {

		Parameters params = camera.getParameters();
		params.setColorEffect(effect.toLowerCase());
		camera.setParameters(params);
	}

	public final void autoFocus() {

		if (DebugFlags.enabled) Log.d(TAG, "Focusing...");
		camera.autoFocus(new FocusCallback(this));
	}

	public final boolean isRecording() {
		return recording;
	}

	/**
	 * Does nothing unless recording; lock gives the camera back to this view after the recorder is
	 * released.
	 */
	public final void stopRecording() {
		if (recording) {
			recorder.stop();
			recorder.release();
			camera.lock();
			recording = false;
		}
	}

	/**
	 * Returns the camera's full parameter set as one "key=value;key=value" string.
	 */
	public final String getCameraParameters() {
		Parameters params = camera.getParameters();
		return params.flatten();
	}

	/**
	 * Produces text such as "1600 x 1200,640 x 480" in the order the camera lists sizes.
	 */
	public final String getSupportedPictureSizes2() {
		String result = "";

		List<Size> sizes = camera.getParameters().getSupportedPictureSizes();
		for (Size size : sizes) {
			if (result.length() > 0)
				result += ",";

			result += (size.width + " x " + size.height);
		}
		return result;
	}

	public final String getSupportedColorEffects2() {
		String result = "";
		List<String> effects = camera.getParameters().getSupportedColorEffects();
		for (String effect : effects) {
			if (result.length() > 0)
				result += ",";

			result += effect;
		}
		return result;
	}

	/**
	 * previewing also tells surfaceCreated to restart preview when the surface is rebuilt; the
	 * macro option restarts the focus loop each time.
	 */
	public final void startPreview() {
		try {
			if (DebugFlags.enabled) Log.d(TAG, "Starting preview");
			camera.startPreview();
			previewing = true;

			// Refresh auto focus loop
			if (cameraOptions.indexOf("macro") >= 0)
				startAutoFocusLoop();
		} catch (Exception e) {
			Log.e(TAG, "Failed to start camera preview: " + e.toString());
		}
	}

	public final void stopPreview() {
		camera.stopPreview();
		focusRunning = false;
		previewing = false;
	}

	/**
	 * Decodes the JPEG and rotates it, then saves it at quality 95, redraws any overlay and fires
	 * pictureEvent. Failures go to OnError, and the cleanup after the try always runs.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (DebugFlags.enabled) Log.d(TAG, "onPictureTaken data = " + data);
		Bitmap bitmap = null;
		Bitmap rotated = null;
		try {

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			int angle = ((IOIOScript) context).getRotation();

			// Fall back to the unrotated photo
			rotated = bitmap;

			Matrix matrix;
			// An explicit pictureRotation wins. Otherwise an activity rotation of 0 turns the
			// photo 90 degrees, or -90 for the front camera, and any other rotation leaves it as
			// taken.
			if (pictureRotation != -999) {
				 if (DebugFlags.enabled) Log.d(TAG, "Rotating photo");
				matrix = new Matrix();
				matrix.postRotate(pictureRotation);
				rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);
			} else if (angle == 0) {
				if (DebugFlags.enabled) Log.d(TAG, "Rotating photo by 90 degrees");
				matrix = new Matrix();
				if (cameraId == frontCameraId) {
					matrix.postRotate(-90);
				} else {
					matrix.postRotate(90);
				}
				rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);
			} else
				rotated = bitmap;

			// Write bitmap to file
			if (pictureFile != null) {
				if (DebugFlags.enabled) Log.d(TAG, "Saving jpeg" + pictureFile);
				FileOutputStream out = new FileOutputStream(pictureFile);
				rotated.compress(Bitmap.CompressFormat.JPEG, 95, out);
				out.close();
			}

			// Draw the overlay
			if (overlayBitmap != null) {
				overlayView
						.drawSource(pictureFile, overlayView.getWidth(), overlayView.getHeight(), 0, 0, "px,resize");
			}

			// Report the event
			if (pictureEvent != null) {
				// The path is wrapped in escaped quotes, so /sdcard/a.jpg is passed as
				// \"/sdcard/a.jpg\".
				String fileArg = "\\\"" + pictureFile + "\\\"";
				eventHandler.OnEvent(null, pictureEvent, fileArg);
			}
		} catch (Exception e) {
			Log.e(TAG, "onPictureTaken: failed", e);
			eventHandler.OnError(e.getCause() != null ? e.getCause().getMessage() : e.toString());
		}

		// Cleanup
		bitmap.recycle();
		rotated.recycle();
		// The camera stops its preview after taking a picture, so preview is started again here
		// through the field rather than the callback argument.
		this.camera.startPreview();
		takingPicture = false;
	}

	/**
	 * synchronized so frames are handled one at a time. A frame may copy the raw data, pass the
	 * rate limit, convert and rotate, fan out to consumers and run motion detection before the FPS
	 * count.
	 */
	@Override
	public synchronized void onPreviewFrame(byte[] data, Camera camera) {

		// Save data for java processing
		try {
			//
			// Preprocess data
			//
			if (useYuv) {
				synchronized (frameLock) {
					// The saved copy is reallocated only when the frame length changes, for
					// example after a new preview size.
					if (yuvFrame == null || yuvFrame.length != data.length) {
						yuvFrame = new byte[data.length];
					}

					System.arraycopy(data, 0, yuvFrame, 0, data.length);
				}
			}

			// Rate limiting applies only without a mirror view; frames dropped here skip motion
			// detection and the FPS count too.
			if (previewBitmaps[0] == null) {
				// Rate limit
				if (System.currentTimeMillis() - lastPreviewTime < 1000 / sampleRate)
					return;

				lastPreviewTime = System.currentTimeMillis();
			}
			// Process only when needed
			if (useBitmap || previewBitmaps[0] != null) {
				// Make buffer
				if (previewPixels == null || previewPixels.length != previewWidth * previewHeight)
					previewPixels = new int[previewWidth * previewHeight];

				//
				// Convert to bitmap and rotate
				//

				// Alpha=1 shortcut unless rotating
				if (previewBitmaps[0] != null || smartWatch | abgr)
					NV21toRGB32(data, previewWidth, previewHeight, previewPixels, 0);
				else
					NV21toRGB32(data, previewWidth, previewHeight, previewPixels, 1);

				synchronized (bitmapLock) {
					if (useBitmap) {
						
						if (frameBitmap == null || frameBitmap.getWidth() != previewWidth
								|| frameBitmap.getHeight() != previewHeight)
							frameBitmap = Bitmap.createBitmap(previewWidth, previewHeight,
									Bitmap.Config.ARGB_8888);

						frameBitmap.setPixels(previewPixels, 0, previewWidth, 0, 0, previewWidth,
								previewHeight);

						 int angle = ((IOIOScript)context).getRotation();
						// Apply rotation to display
						 lastBitmap=frameBitmap;
						// lastBitmap stays the shared frameBitmap unless a rotation applies, in
						// which case it becomes a new rotated bitmap.
						if (pictureRotation != -999) {
							Matrix matrix = new Matrix();
							matrix.postRotate(pictureRotation);
							lastBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(),
									frameBitmap.getHeight(), matrix, true);
						} else if (angle == 0 && rotate == true) {
							// Make the rotation matrix
							Matrix matrix = new Matrix();
							if (cameraId == frontCameraId) {
								matrix.postRotate(-90);
							} else {
								matrix.postRotate(90);
							}
							 lastBitmap =
							 Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(),
							 frameBitmap.getHeight(), matrix, true);
						}

					}

				}

				//
				// Push to view
				//
				if (previewBitmaps[0] != null) {
					duplicateImage();
				}

				//
				// Send points
				//
				if (pointsEvent != null) {
					// Setting pointsEvent also turned on useBitmap, so lastBitmap has been built
					// for this frame.
					sendPoints(lastBitmap);
				}

				//
				// Stream bitmap
				//
				if (host.length() > 0) {
					streamFrame(lastBitmap, lastBitmap.getWidth(), lastBitmap.getHeight());
				}

				//
				// Stream bitmap to smart watch
				//
				if (smartWatch && frameCount % 2 == 0)
					sendToSmartWatch(lastBitmap);
			}

			//
			// Motion detection
			//
			if (motionEnabled) {
				// Make buffer
				if (previewPixels == null || previewPixels.length != previewWidth * previewHeight)
					previewPixels = new int[previewWidth * previewHeight];

				// Detect
				if (motionEnabled) {
					// Flip result if not back camera as
					// front camera has mirrored coordinates
					int flip = frontCameraId == cameraId ? 1 : 0;
					// Front-camera frames are mirrored, so flip is passed as 1 when the open
					// camera is the detected front one.
					int diffs = motion(data, previewWidth, previewHeight, previewPixels,
							motionGridW, motionGridH, motionThreshold, motionBuffer, flip);
					// Motion within motionDelay of the last report is not reported; with 500 ms, a
					// second detection 300 ms later is dropped.
					if (diffs > 0) {
						// Invoke callback
						if (System.currentTimeMillis() - lastMotionTime > motionDelay) {
							if (saveMotionPhotos) {
								String fileNum = filePattern;

								if (filePattern.indexOf("#") >= 0) {
									// Each "#" becomes the current index, so the default pattern
									// with index 3 gives /sdcard/snap3.jpg.
									fileNum = filePattern.replace("#", Integer.toString(fileIndex));
								}
								// If a capture is still in flight, takePicture ignores the request
								// but the index still advances.
								takePicture(saveDir + "/" + fileNum + ".jpg");
								fileIndex++;
								// With maxFiles 3, names cycle snap1, snap2, snap3 and then snap1
								// again, overwriting older photos.
								if (fileIndex > maxFiles)
									fileIndex = 1;
							}

							if (motionEvent != null)
								eventHandler.OnEvent(null, motionEvent, formatArray(motionBuffer));

							lastMotionTime = System.currentTimeMillis();
						}
					}
				} else {
					imageproc(data, previewWidth, previewHeight, previewPixels);

				}

				//
				// Draw motion debug image
				//
				if (motionBitmap != null) {
					// The motion output in previewPixels is copied straight into the debug bitmap,
					// which needs enough room for previewWidth*previewHeight ints.
					motionBitmap.copyPixelsFromBuffer(IntBuffer.wrap(previewPixels));
					motionView.postInvalidate();
				}
			}

			//
			// Calculate and print FPS rate
			//
			frameCount++;
			// The rate is logged every 50 frames; 50 frames in 2500 ms logs 20 fps.
			if (frameCount == 50) {
				double elapsed = System.currentTimeMillis() - fpsTimestamp;
				if (DebugFlags.enabled) Log.d(TAG, "fps = " + frameCount / (elapsed / 1000.0));
				fpsTimestamp = System.currentTimeMillis();
				frameCount = 0;
			}

		}

		// Normal exception handling
		catch (Exception e) {
			Log.e(TAG, "onPreviewFrame: failed", e);
			// The cause's message is preferred when there is one, so a wrapped reflection error
			// reports the underlying problem.
			eventHandler.OnError(e.getCause() != null ? e.getCause().getMessage() : e.toString());
		}
	}

	/**
	 * True when the camera reports any flash modes, including only "off".
	 */
	public final boolean hasFlash() {
		return camera.getParameters().getSupportedFlashModes() != null;
	}

	/**
	 * Applies orientation and replaces the surface size with a named size when one was chosen. It
	 * then picks the nearest supported preview size, sets focus from the options without starting
	 * the focus loop, commits all of it at once and only then registers for preview frames.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		try {
			// Fetch parameters
			Parameters params = camera.getParameters();

			if (DebugFlags.enabled) Log.d(TAG, "PictureFormat = " + params.getPictureFormat());

			// set the camera orientation

			if (pendingOrientation != -999) {
				setDisplayOrientation(camera, pendingOrientation);

			}
			else {
				setCameraOrientation();
			}
			
			// A named size from the options replaces the surface size as the target; with no name,
			// the surface size itself is matched.
			if (sizeName.equals("CIF")) {
				w = 352;
				h = 288;
			} else if (sizeName.equals("QVGA")) {
				w = 320;
				h = 240;
			} else if (sizeName.equals("VGA")) {
				w = 640;
				h = 480;
			} else if (sizeName.equals("SVGA")) {
				w = 800;
				h = 600;
			} else if (sizeName.equals("XGA")) {
				w = 1024;
				h = 768;
			} else if (sizeName.equals("UXGA")) {
				w = 1600;
				h = 1200;
			}

			// previewWidth and previewHeight are set here and must match the frames that
			// onPreviewFrame receives.
			Size size = findNearestSize(params.getSupportedPreviewSizes(), w, h);
			params.setPreviewSize(size.width, size.height);
			previewWidth = size.width;
			previewHeight = size.height;
			if (DebugFlags.enabled) Log.d(TAG, "Nearest preview size: " + w + "x" + h + " -> "
					+ previewWidth + "x" + previewHeight);

			// Set the focus mode
			applyFocusMode(cameraOptions, params, false);

			// Log the preview frame rate
			int rate = params.getPreviewFrameRate();
			if (DebugFlags.enabled) Log.d(TAG, "Current preview frame rate = " + rate);

			List<Integer> rates = params.getSupportedPreviewFrameRates();
			for (Integer i : rates) {
				if (DebugFlags.enabled) Log.d(TAG, "Supported preview frame rate:" + i);
			}

			// Save parameters to camera
			 if (DebugFlags.enabled) Log.d(TAG, "Setting parmeters");
			// Parameters are committed before the callback is registered, so frames only arrive
			// with the new preview size.
			camera.setParameters(params);
			camera.setPreviewCallback(this);
		} catch (Exception e) {
			Log.e(TAG, "Camera surfaceChanged failed: " + e.toString());
		}
	}

	/**
	 * Opens the selected camera, attaches this surface and resumes preview if it was running
	 * before. Any failure releases and clears the camera and is logged.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (DebugFlags.enabled) Log.d(TAG, "Camera surfaceCreated");

		try {

		// Connect to camera
			for (int i = 0; i < 5; i++) {
				// Opening is tried up to five times, 200 ms apart, because the camera may still be
				// held elsewhere; the first success ends the loop.
				try {
					// Open the selected camera
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						Method m = Camera.class.getMethod("open", int.class);
						
						// open(int) is reached by reflection so the class also loads on releases
						// where only open() exists.
						camera = (Camera) m.invoke(null, cameraId);
					} else {
						camera = Camera.open();
					}

					break;
				} catch (RuntimeException | InvocationTargetException ex) {
					Thread.sleep(200);
				}
			}

			// Set the display surface
			camera.setPreviewDisplay(holder);

		// Conditionally start preview
		if (previewing)
			startPreview();

		// The event fires only after the preview display has been attached, so handlers can call
		// camera methods.
		if (surfaceCreatedEvent != null)
			eventHandler.OnEvent(null, surfaceCreatedEvent, "");

	} catch (Exception e) {
		// Clean up
		if (camera != null)
			camera.release();
		// Cleared so later calls fail on a missing camera rather than use a released one.
		camera = null;

			Log.e(TAG, "Camera surfaceCreated failed: " + e.toString());
		}
	}

	/**
	 * Unregisters the frame callback before stopping and releasing, so no frame reaches a released
	 * camera; afterwards camera methods need a new surfaceCreated.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (DebugFlags.enabled) Log.d(TAG, "Camera surfaceDestroyed");

		try {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		} catch (Exception e) {
			Log.e(TAG, "Camera surfaceDestroyed failed: " + e.toString());
		}
	}

}
