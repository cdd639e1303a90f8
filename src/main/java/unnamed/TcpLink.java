package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.INetComms;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TCP client link for NetTransport. Timeouts are in seconds (0 = none). Exact-length reads
 * throw when the connection ends or times out; NetTransport reports that through OnError.
 */
final class TcpLink implements INetComms {
	private Context context;
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private float timeout = 0;

	TcpLink(Context context) {
		this.context = context;
	}

	@Override
	public final boolean IsEnabled() {
		return true;
	}

	@Override
	public final void RequestEnable() {
	}

	@Override
	public final boolean Open(String hostName, int port) {
		try {
			// Any earlier socket is closed first, so calling Open again reconnects.
			Close();
			socket = new Socket();
			// The connect attempt times out after 10 seconds, regardless of the read timeout.
			socket.connect(new InetSocketAddress(hostName, port), 10000);
			// Seconds to milliseconds. A timeout of 0 makes reads block without limit.
			socket.setSoTimeout((int) (timeout * 1000));
			in = socket.getInputStream();
			out = socket.getOutputStream();
			return true;
		} catch (Exception e) {
			if (DebugFlags.enabled) Log.d(NetTransport.logTag, "TCP connect failed: " + e);
			// Left null on failure, so IsConnected reports false.
			socket = null;
			return false;
		}
	}

	@Override
	public final void Close() {
		try {
			if (socket != null) socket.close();
		} catch (Exception e) {
		}
		socket = null;
	}

	// delim marks the end of a message: the data is flushed.
	@Override
	public final void Send(byte[] data, boolean delim) {
		try {
			out.write(data);
			if (delim) out.flush();
		} catch (Exception e) {
			// Send failures are rethrown unchecked, for the caller to report.
			throw new RuntimeException(e);
		}
	}

	// Returns the number of bytes read, 0 on timeout, -1 at the end of the stream.
	@Override
	public final int Receive(byte[] data) {
		try {
			return in.read(data);
		} catch (SocketTimeoutException e) {
			// A read timeout is not an error here: it returns 0 bytes.
			return 0;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Reads exactly len bytes.
	@Override
	public final void Receive(byte[] data, int len) {
		try {
			for (int done = 0; done < len; ) {
				int n = in.read(data, done, len - done);
				// A closed connection throws instead of looping forever on -1.
				if (n < 0) throw new java.io.EOFException("Connection closed");
				done += n;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final boolean IsConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	// True if the host name resolves.
	@Override
	public final boolean IsFound(String name) {
		try {
			InetAddress.getByName(name);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final float GetTimeout() {
		return timeout;
	}

	@Override
	public final void SetTimeout(float timeout) {
		this.timeout = timeout;
		try {
			// Applied at once to an open socket. Later sockets get it in Open.
			if (socket != null) socket.setSoTimeout((int) (timeout * 1000));
		} catch (Exception e) {
		}
	}
}
