/*
 * Turns a Bluetooth serial link into script events. Each received byte is fed to processByte,
 * which renders it as text, hex or a "0x" token according to setFormat. It then collects the byte
 * into a packet using the framing chosen in configure, and hands each finished packet to the data
 * callback as a Base64 string. Static methods run device discovery, pairing and unpairing; they
 * share one adapter, one event sink and one set of callback names. Connecting and reading run on
 * background threads started by connect and startAutoReceive.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class BluetoothHandler implements IBase {
	
	// Shared state for discovery and pairing events
	static String discoveryAddressFilter;
	/**
	 * These are static, so each pairing or discovery call replaces the sink and callback names set
	 * by any earlier call, for every instance.
	 */
	static IEvent eventSink;
	static String foundCallback;
	static String finishedCallback;
	static String pairedCallback;
	static String unbondCallback;
	
	// Other variables for bluetooth
	BluetoothLink connection;
	static String TAG = "Nxt";
	public String connectCallback;	
	boolean connected = false;
	private String dataCallback;
	public String disconnectCallback;
	public IEvent eventHandler;
	String id;
	/**
	 * Holds the packet being built; in the non-text formats its tokens are separated by commas.
	 */
	private volatile String buffer = "";
	/**
	 * Used only in header mode: the received characters without commas, compared against
	 * headerSize and then headerSize plus expectedLength.
	 */
	private volatile String headerBuffer = "";
	private String startMarker = null;
	private String endMarker = null;
	private boolean hexMode = false;
	private boolean intMode = false;
	private boolean textMode = true;
	private int packetSize = 0;
	/**
	 * Header length in characters, twice the byte count passed to configure, so a 2-byte header
	 * gives 4.
	 */
	private int headerSize = 0;
	/**
	 * Payload length in characters decoded from the header, again two characters per byte.
	 */
	private int expectedLength = 0;
	private boolean littleEndian = false;
	private long timeoutMillis = 0;  // ms
	private long lastReceiveTime = 0;  // ms
	
	public BluetoothHandler(Context context, IEvent eventHandler, String mode) {
		this.eventHandler = eventHandler;
		setFormat(mode);
		connection = new BluetoothLink(context);
	}
	
	@Override
	public final void SetId(String id) {
		this.id = id;
	}

	/**
	 * Called once per received byte. Only one framing applies, checked in order: markers, fixed
	 * packet size, length header, and otherwise each byte is emitted alone.
	 */
	final void processByte(byte nextByte) {
		String output = null;
		
		// A gap longer than timeoutMillis since the previous byte drops any half-built packet; a
		// timeout of zero disables this.
		if (timeoutMillis > 0 && (System.currentTimeMillis() - lastReceiveTime > timeoutMillis)) {
			clearBuffers();
		}
		lastReceiveTime = System.currentTimeMillis();
		
		String nextString;
		if (hexMode) {
			// Hex gives two upper-case digits (10 becomes "0A"), text maps the byte to the char
			// with the same code, and int gives unpadded lower case (10 becomes "0xa").
			nextString = String.format("%02X", nextByte & 0xFF);
		} else if (textMode) {
			nextString = Character.toString((char) (nextByte & 0xFF));
		} else {
			nextString = "0x" + Integer.toHexString(nextByte & 0xFF);
		}

		if (endMarker != null) {
			// startMarker stays null in end-only mode, so there only the end marker splits
			// packets; neither marker is ever added to the buffer.
			if (nextString.equals(startMarker)) {
				buffer = "";
			} else if (nextString.equals(endMarker)) {
				output = buffer;
				buffer = "";
			} else {
				if (!textMode && buffer.length() > 0) {
					buffer += ",";
				}
				buffer += nextString;
			}

		} else if (packetSize > 1) {
			if (!textMode && buffer.length() > 0) {
				buffer += ",";
			}
			buffer += nextString;
			int expected;
			if (!textMode) {
				if (hexMode) {
					// Hex tokens are two chars each, with commas between them; for example,
					// packetSize 3 gives "0A,FF,01", which is 8 chars.
					expected = packetSize * 2 + packetSize - 1;
				} else {
					// Bytes read "0x5" or "0xab", so the packet ends when it holds packetSize of them.
					expected = buffer.split(",").length >= packetSize ? buffer.length() : buffer.length() + 1;
				}
			} else {
				// Text holds one char per byte, so the character count equals the byte count.
				expected = packetSize;
			}
			if (buffer.length() >= expected) {
				output = buffer;
				buffer = "";
			}
		}

		else if (headerSize > 1) {
			if (!textMode && buffer.length() > 0) {
				buffer += ",";
			}
			buffer += nextString;
			headerBuffer += nextString;
			// Once the header is complete it is decoded as hex in hex mode and as decimal
			// otherwise. For example, header bytes 00 05 in hex mode give "0005", which is 5, so
			// expectedLength is 10 and the packet ends after five more bytes.
			if (headerBuffer.length() == headerSize) {
				if (littleEndian == true && headerSize == 4) {
					// For a two-byte header the two hex pairs are swapped, so a little-endian
					// "0500" reads as "0005".
					headerBuffer = headerBuffer.substring(2, 4) + headerBuffer.substring(0, 2);
				}
				expectedLength = Integer.parseInt(headerBuffer, hexMode ? 16 : 10) * 2;
				if (DebugFlags.enabled) Log.d(TAG, "dataCount:" + expectedLength);
			} else if (headerBuffer.length() == headerSize + expectedLength) {
				output = buffer;
				headerBuffer = "";
				buffer = "";
				expectedLength = 0;
			}
		} else {
			// No packet framing: pass each byte on as it arrives
			output = nextString;
		}

		if (output != null && dataCallback != null) {
			// ISO_8859_1 turns each char back into one byte, matching the byte-to-char cast used
			// in text mode; the script side decodes the result with atob.
			String s = Base64.encodeToString(output.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP);
			eventHandler.OnEvent(dataCallback + "(atob(\\\"" + s + "\\\"))");
		}
	} 
	
	/**
	 * The receivers and the adapter are static and shared by all handler instances;
	 * receiversRegistered and discoveryContext keep registration from being repeated.
	 */
	private final static BroadcastReceiver receiver = new FoundReceiver();
	private static boolean receiversRegistered = false;
	private static Context discoveryContext;
	private static final BroadcastReceiver bondReceiver = new BondReceiver();
	private static BluetoothAdapter adapter;
	
	/*------------- Static class or helper methods -------------*/
	
	public static void pairDevice(Context context, IEvent eventHandler, String address, String pairedCallback) {		
		eventSink = eventHandler;
		BluetoothHandler.pairedCallback = pairedCallback;
		if (adapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// The bond-state receiver is registered only on the first pair or unpair call, using that
		// call's context.
		if (!receiversRegistered) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			context.registerReceiver(bondReceiver, filter);
			receiversRegistered = true;
		}
    	// createBond is reached through reflection; any failure, including the method being
    	// absent, is only logged and raises no callback here.
    	try {
    		Method m = device.getClass().getMethod("createBond", (Class[]) null);
    		m.invoke(device, (Object[]) null);
    	} catch (Exception e) {
    		Log.e(TAG, "Failed to pair:", e);
    	}
	}
	
	public static void startDiscovery(Context context, IEvent eventHandler, String addressFilter, String foundCallback, String finishedCallback) {
		if (DebugFlags.enabled) Log.d(TAG, "Discovering...");
		discoveryAddressFilter = addressFilter;
		eventSink = eventHandler;
		BluetoothHandler.foundCallback = foundCallback;
		BluetoothHandler.finishedCallback = finishedCallback;		
		if (adapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		// The receivers are registered again only when a different context is passed in.
		if (discoveryContext != context) {
			discoveryContext = context;
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			context.registerReceiver(receiver, filter);
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			context.registerReceiver(receiver, filter);
		}
		// An ongoing scan is cancelled first, so startDiscovery always begins a fresh one.
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		adapter.startDiscovery();
	}
	
	public static void unpairDevice(Context context, IEvent eventHandler, String address, String unbondCallback) {
		eventSink = eventHandler;
		BluetoothHandler.unbondCallback = unbondCallback;
		if (adapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		BluetoothDevice device = adapter.getRemoteDevice(address);
		if (!receiversRegistered) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			context.registerReceiver(bondReceiver, filter);
			receiversRegistered = true;
		}
    	try {
    		Method m = device.getClass().getMethod("removeBond", (Class[]) null);
    		m.invoke(device, (Object[]) null);
    	} catch (Exception e) {
    		Log.e(TAG, "Failed to unpair:", e);
    	}		
	}
	
	/*------------- bluetooth methods -------------*/
	
	// Set milliseconds from last input before we assume new packet.
	// Only applies if other packet detection methods are fired (such
	// as packet size, ending or header size)
	public final void setTimeout(long timeout) {
		timeoutMillis = timeout;
	}
	
	public final void setActivity(Activity activity) {
		BluetoothLink.setActivity(activity);
	}
	
	// Save name of callback to report connection status
	public final void setConnectCallback(String callback) {
		this.connectCallback = callback;
	}
	
	/**
	 * Resets all framing and any partial data, then picks one mode by substring, in the order
	 * "size", "head", "end". On a parse error the framing stays cleared; for example, "size" with
	 * a non-numeric param1 leaves plain per-byte output.
	 */
	public final void configure(String mode, String param1, String param2) {
		try {
			mode = mode.toLowerCase(Locale.ROOT);
			clearBuffers();
			headerSize = 0;
			packetSize = 0;
			startMarker = null;
			endMarker = null;
			if (mode.indexOf("size") >= 0) {
				packetSize = Integer.parseInt(param1);
			} else if (mode.indexOf("head") >= 0) {
				headerSize = Integer.parseInt(param1) * 2; // Convert bytes to hex string length
				littleEndian = param2.equals("LE");
			} else if (mode.indexOf("end") >= 0) {
				if (textMode || hexMode) {
					endMarker = param1;
				} else {
					// In int format the marker is given in decimal and rewritten to match the
					// tokens from processByte; for example, "13" becomes "0xd".
					endMarker = "0x" + Integer.toHexString(Integer.parseInt(param1) & 0xFF);
				}
				if (mode.indexOf("start-end") >= 0) {
					if (textMode || hexMode) {
						startMarker = param2;
					} else {
						startMarker = "0x" + Integer.toHexString(Integer.parseInt(param2) & 0xFF);
					}
					// After the swap, param1 is the start marker and param2 is the end marker.
					String temp = startMarker;
					startMarker = endMarker;
					endMarker = temp;
				}
			}
		} catch (Exception e) {
		} // ignore parse error
	}
	
	// Turns listening on the connection on or off
	public final void setAutoReceive(boolean active) {
		if (active) {
			connection.startListening("BTS", this);
		} else {
			connection.stopListening();
		}
	}
	
	public final boolean isEnabled() {
		boolean result = false;
		try {
			result = connection.isEnabled();
		} catch (Exception e) {
			eventHandler.OnError("IsEnabled failed: " + e.toString());
		}
		return result;
	}
	
	public final boolean connect(String address, int channel) {
		// Connects on a background thread
		Thread connectThread = new Thread(new ConnectTask(this, address, channel));
		connectThread.start();
		return true;
	}
	
	public final void setDataCallback(String callback) {
		this.dataCallback = callback;
	}

	public final boolean isBluetoothReady() {
		return connection.isBluetoothReady();
	}
	
	public final void disconnect() {
		try {
			if (DebugFlags.enabled) Log.d(TAG, "Disconnecting bluetooth");
			connected = false;
			connection.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "Disconnect failed!", e);
		}
	}

	public final void setDisconnectCallback(String callback) {
		this.disconnectCallback = callback;
	}
	
	// Resets partially received data
	public final void clearBuffers() {
		headerBuffer = "";
		buffer = "";
		expectedLength = 0;
	}
	
	public final boolean isPaired(String address) {
		boolean result = false;
		try {
			result = connection.isPaired(address);
		} catch (Exception e) {
			eventHandler.OnError("IsPaired failed: " + e.toString());
		}
		return result;
	}
	
	public final void startAutoReceive() {
		connected = true;
		// Resetting the time here stops the timeout from clearing the buffers on the first byte.
		lastReceiveTime = System.currentTimeMillis();
		Thread readThread = new Thread(new ReadTask(this));
		readThread.start();
	}
	
	
	public final void write(String message)	{
		try {
			if (textMode) {
		  		// Text is sent as bytes in the platform default charset.
		  		connection.write(message.getBytes(), true);
			} else {
				// Non-text messages are comma-separated numbers, hex in hex format and decimal
				// otherwise, each cut to its low 8 bits. For example, "255,1", or "FF,01" in hex
				// format, sends the bytes FF 01. A bad number is logged and nothing is sent.
				String[] ss = message.split(",");
				byte[] data = new byte[ss.length];
				for (int i = 0; i < ss.length; i++) {
					data[i] = (byte) Integer.parseInt(ss[i], hexMode ? 16 : 10);
				}
		  		connection.write(data, true);
			}
  	  	} catch (Exception e) {
  	  		Log.e(TAG, "Write failed!", e);
  	  	}
	}

	/**
	 * "hex" is checked before "int", and anything else means text; end markers set earlier through
	 * configure keep the token format they were built with.
	 */
	public final void setFormat(String format) {
		format = format.toLowerCase(Locale.ROOT);
		intMode = false;
		textMode = false;
		hexMode = false;
		if (format.indexOf("hex") >= 0) {
			hexMode = true;
		} else if (format.indexOf("int") >= 0) {
			intMode = true;
		} else {
			textMode = true;
		}
	}
}
