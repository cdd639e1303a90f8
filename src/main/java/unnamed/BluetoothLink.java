package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrino.ioioscript.INetComms;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Bluetooth RFCOMM serial link, used by BluetoothHandler, NxtController and NetTransport ("bt").
 * Channel 0 connects to the Serial Port Profile service; another channel is opened directly.
 * Timeouts are in seconds (0 = none).
 */
public class BluetoothLink implements INetComms {
	/**
	 * Serial Port Profile UUID, used when the channel is 0 or less and by the listening server.
	 */
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static Activity activity;

	private Context context;
	private BluetoothAdapter adapter;
	private BluetoothSocket socket;
	private BluetoothServerSocket serverSocket;
	private InputStream in;
	private OutputStream out;
	private float timeout = 0;
	String address;
	int channel;

	public BluetoothLink(Context context) {
		this.context = context;
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	// The activity that is asked to turn Bluetooth on.
	public static void setActivity(Activity a) {
		activity = a;
	}

	public final boolean isBluetoothReady() {
		return adapter != null && adapter.isEnabled();
	}

	public final boolean isEnabled() {
		return isBluetoothReady();
	}

	public final boolean isPaired(String addr) {
		if (adapter == null) return false;
		for (BluetoothDevice d : adapter.getBondedDevices()) {
			// Address matches ignore case, names must match exactly; addr must not be null.
			if (d.getAddress().equalsIgnoreCase(addr) || addr.equals(d.getName())) return true;
		}
		return false;
	}

	public final boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	// addr is a MAC address or the name of a paired device.
	public final boolean connect(String addr, int chan) {
		try {
			// An earlier socket is closed first, so a failed connect leaves the link disconnected.
			disconnect();
			if (!BluetoothAdapter.checkBluetoothAddress(addr)) {
				// The last paired device with this name supplies the address; without a match
				// getRemoteDevice throws and connect returns false.
				for (BluetoothDevice d : adapter.getBondedDevices()) {
					if (addr.equals(d.getName())) addr = d.getAddress();
				}
			}
			address = addr;
			channel = chan;
			// A running discovery slows the connection, so it is stopped first.
			adapter.cancelDiscovery();
			BluetoothDevice device = adapter.getRemoteDevice(addr);
			BluetoothSocket s;
			if (chan > 0) {
				// A fixed channel needs the hidden createRfcommSocket, reached by reflection;
				// failures end in the catch.
				Method m = device.getClass().getMethod("createRfcommSocket", int.class);
				s = (BluetoothSocket) m.invoke(device, chan);
			} else {
				s = device.createRfcommSocketToServiceRecord(SPP_UUID);
			}
			s.connect();
			setSocket(s);
			return true;
		} catch (Exception e) {
			if (DebugFlags.enabled) Log.d(BluetoothHandler.TAG, "BT connect failed: " + e);
			disconnect();
			return false;
		}
	}

	private void setSocket(BluetoothSocket s) throws IOException {
		socket = s;
		in = s.getInputStream();
		out = s.getOutputStream();
	}

	public final void disconnect() {
		try {
			if (socket != null) socket.close();
		} catch (Exception e) {
		}
		// Cleared even when close fails, so isConnected turns false.
		socket = null;
	}

	// flush: the data ends a message.
	public final void write(byte[] data, boolean flush) throws IOException {
		out.write(data);
		if (flush) out.flush();
	}

	// One byte; throws when the link is closed.
	public final int read() throws IOException {
		int b = in.read();
		if (b < 0) throw new EOFException("Connection closed");
		return b;
	}

	// One NXT packet: the 2-byte little-endian length prefix, then the body, into buf.
	public final int read(byte[] buf) throws IOException {
		readFully(buf, 0, 2);
		// Prefix 0x05 0x00 reads 5 body bytes and returns 7; a longer body is cut to buf.length -
		// 2, leaving the rest unread in the stream.
		int len = Math.min((buf[0] & 0xff) | ((buf[1] & 0xff) << 8), buf.length - 2);
		readFully(buf, 2, len);
		return len + 2;
	}

	private void readFully(byte[] buf, int off, int len) throws IOException {
		// A read may return fewer bytes than asked, so it loops until len are in.
		for (int done = 0; done < len; ) {
			int n = in.read(buf, off + done, len - done);
			if (n < 0) throw new EOFException("Connection closed");
			done += n;
		}
	}

	// Waits as a server for one incoming connection under the given service name, then
	// receives on it like an outgoing connection (ConnectTask).
	public final void startListening(final String name, final BluetoothHandler owner) {
		stopListening();
		new Thread(new Runnable() {
			public void run() {
				try {
					serverSocket = adapter.listenUsingRfcommWithServiceRecord(name, SPP_UUID);
					BluetoothSocket s = serverSocket.accept();
					// Only one connection is accepted; the server socket is closed once it
					// arrives.
					stopListening();
					address = s.getRemoteDevice().getAddress();
					channel = 0;
					setSocket(s);
					if (owner.connectCallback != null)
						owner.eventHandler.OnEvent(owner.connectCallback + "(true,_map[\\\"" + owner.id + "\\\"])");
					owner.clearBuffers();
					owner.startAutoReceive();
				} catch (Exception e) {
					// Also reached when stopListening closes the server socket and accept fails.
					if (DebugFlags.enabled) Log.d(BluetoothHandler.TAG, "BT listen ended: " + e);
				}
			}
		}).start();
	}

	public final void stopListening() {
		try {
			if (serverSocket != null) serverSocket.close();
		} catch (Exception e) {
		}
		serverSocket = null;
	}

	/*------------- INetComms (NetTransport) -------------*/

	@Override
	public final boolean IsEnabled() {
		return isEnabled();
	}

	@Override
	public final void RequestEnable() {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// Without an activity the request starts as a new task from the context and no result
		// comes back.
		if (activity != null) activity.startActivityForResult(intent, 0);
		else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public final boolean Open(String hostName, int port) {
		return connect(hostName, port);
	}

	@Override
	public final void Close() {
		disconnect();
	}

	@Override
	public final void Send(byte[] data, boolean delim) {
		try {
			write(data, delim);
		} catch (Exception e) {
			// The method declares no checked exceptions, so I/O errors are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	// Returns the number of bytes read, 0 on timeout, -1 at the end of the stream.
	@Override
	public final int Receive(byte[] data) {
		try {
			// Timeout 1.5 gives an end 1500 ms away, polled every 10 ms; with 0 the read blocks
			// until data arrives.
			long end = System.currentTimeMillis() + (long) (timeout * 1000);
			while (timeout > 0 && in.available() == 0) {
				if (System.currentTimeMillis() > end) return 0;
				Thread.sleep(10);
			}
			// May return fewer bytes than data holds.
			return in.read(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Reads exactly len bytes.
	@Override
	public final void Receive(byte[] data, int len) {
		try {
			readFully(data, 0, len);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final boolean IsConnected() {
		return isConnected();
	}

	// True if a paired device has this name or address.
	@Override
	public final boolean IsFound(String name) {
		return isPaired(name);
	}

	@Override
	public final float GetTimeout() {
		return timeout;
	}

	@Override
	public final void SetTimeout(float timeout) {
		this.timeout = timeout;
	}
}
