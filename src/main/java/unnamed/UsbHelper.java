/*
 * Opens a USB serial device matched by vendor and product id and passes its data to script
 * callbacks. The constructor finds the device, requests permission and throws when it is missing,
 * opens the device and claims the first interface with both a bulk IN and a bulk OUT endpoint. It
 * then sends the line settings and starts a thread that runs readLoop while connected stays true.
 * write sends on the caller's thread, and disconnect clears connected and closes the connection.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * USB serial device (CDC-ACM line coding) opened by vendor and product id: text written to its
 * bulk OUT endpoint, data read from its bulk IN endpoint goes to the data callback.
 */
public class UsbHelper implements IBase {
	private static String TAG = "Nxt";
	private IEvent eventHandler;
	private String id;
	private String dataCallback;
	private UsbDeviceConnection connection;
	private UsbInterface dataInterface;
	private UsbEndpoint inEndpoint, outEndpoint;
	/**
	 * Volatile because disconnect clears it on the caller's thread while the read thread tests it
	 * before each request.
	 */
	private volatile boolean connected;

	public UsbHelper(Context context, IEvent eventHandler, int vid, int pid, int baud, int dataBits, int parity) throws IOException {
		this.eventHandler = eventHandler;
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		UsbDevice device = null;
		// There is no break, so when several attached devices match both ids, the last one the map
		// yields is used.
		for (UsbDevice d : manager.getDeviceList().values()) {
			if (d.getVendorId() == vid && d.getProductId() == pid) device = d;
		}
		if (device == null) throw new IOException("USB device not found");
		// The permission answer arrives later by broadcast, so construction fails now and must be
		// tried again once access is allowed.
		if (!manager.hasPermission(device)) {
			requestPermission(context, device.getDeviceId());
			throw new IOException("No USB permission");
		}
		connection = manager.openDevice(device);
		if (connection == null) throw new IOException("USB open failed");

		// The bulk endpoints are on the data interface
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface intf = device.getInterface(i);
			UsbEndpoint in = null, out = null;
			for (int e = 0; e < intf.getEndpointCount(); e++) {
				UsbEndpoint ep = intf.getEndpoint(e);
				if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
				if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep;
				else out = ep;
			}
			if (in != null && out != null) {
				dataInterface = intf;
				inEndpoint = in;
				outEndpoint = out;
				break;
			}
		}
		// The connection is closed before throwing so a failed claim does not leave the device
		// open; passing true lets the claim detach a kernel driver.
		if (dataInterface == null || !connection.claimInterface(dataInterface, true)) {
			connection.close();
			throw new IOException("USB interface not found");
		}

		// CDC SET_LINE_CODING: baud (LE), 1 stop bit, parity, data bits; then DTR and RTS on
		byte[] coding = { (byte) baud, (byte) (baud >> 8), (byte) (baud >> 16), (byte) (baud >> 24), 0, (byte) parity, (byte) dataBits };
		// For baud 9600 (0x2580) the coding begins 0x80, 0x25, 0, 0, low byte first.
		connection.controlTransfer(0x21, 0x20, 0, 0, coding, coding.length, 1000);
		connection.controlTransfer(0x21, 0x22, 0x03, 0, null, 0, 1000);

		// Set before the thread starts, or readLoop would see false and end at once.
		connected = true;
		new Thread(new Runnable() {
			public void run() {
				readLoop();
			}
		}).start();
	}

	// Asks the user to allow access to the device with this id (any device for -1).
	public static void requestPermission(Context context, int deviceId) {
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,
				new Intent(context.getPackageName() + ".USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
		// Only the first matching device is asked; with -1 that is whichever the map yields first,
		// and nothing happens when none matches.
		for (UsbDevice d : manager.getDeviceList().values()) {
			if (deviceId < 0 || d.getDeviceId() == deviceId) {
				manager.requestPermission(d, pi);
				return;
			}
		}
	}

	// Reads with a queued UsbRequest until disconnected.
	private void readLoop() {
		UsbRequest request = new UsbRequest();
		request.initialize(connection, inEndpoint);
		ByteBuffer buf = ByteBuffer.allocate(inEndpoint.getMaxPacketSize() > 0 ? inEndpoint.getMaxPacketSize() : 64);
		while (connected) {
			buf.clear();
			// requestWait blocks until a queued request completes; the loop ends if queuing fails
			// or the wait returns anything but this request.
			if (!request.queue(buf) || connection.requestWait() != request) break;
			int n = buf.position();
			if (n > 0 && dataCallback != null) {
				// NO_WRAP keeps the text on one line; with callback OnData and the bytes of "hi"
				// the event text is OnData(atob(\"aGk=\")).
				String s = Base64.encodeToString(buf.array(), 0, n, Base64.NO_WRAP);
				eventHandler.OnEvent(dataCallback + "(atob(\\\"" + s + "\\\"))");
			}
		}
		request.close();
		if (DebugFlags.enabled) Log.d(TAG, "USB: Exiting read thread");
	}

	@Override
	public final void SetId(String id) {
		this.id = id;
	}

	public final void setDataCallback(String callback) {
		this.dataCallback = callback;
	}

	public final void write(String message) {
		byte[] data = message.getBytes();
		// A negative count means the transfer failed, which is reported through OnError rather
		// than thrown.
		if (connection.bulkTransfer(outEndpoint, data, data.length, 1000) < 0)
			eventHandler.OnError("USB write failed");
	}

	public final boolean isConnected() {
		return connected;
	}

	public final void disconnect() {
		connected = false;
		connection.releaseInterface(dataInterface);
		connection.close();
	}
}
