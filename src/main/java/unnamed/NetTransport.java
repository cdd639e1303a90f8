/*
 * Carries text, byte lists, files and UDP datagrams over a link picked from the transport string,
 * and hands received data to script callbacks as call strings through the event sink. Framed text
 * uses a 4-byte little-endian length prefix on both send and receive; raw mode sends and reads
 * bytes as they come. Background tasks share the running flag, the link, the datagram socket and
 * the receive packet with these methods, and their loops stop once disconnect clears running. The
 * data mode and delimiters set beforehand decide how handleByte groups incoming bytes into events.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.INetComms;
import com.lanrino.ioioscript.ImageViewIF;
import com.lanrino.ioioscript.NotifyClickAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class NetTransport implements IBase {
	
	Context context;
	IEvent eventSink;
	/**
	 * One socket serves both sending and receiving datagrams; it is made by the first send or
	 * receive and bound to that call's port.
	 */
	private DatagramSocket datagramSocket;
	private DatagramPacket sendPacket;
	INetComms comms;
	/**
	 * Lower-cased; only the substrings raw, tcp, bt and udp are acted on, in the constructor.
	 */
	private String transport;
	private String id;
	static String logTag = "Nxt";
	private int port;
	String receiveCallback;
	String connectCallback;
	String fileCallback;
	private String tagName;
	private WifiManager wifiManager;
	/**
	 * Loop condition for the auto-receive and datagram tasks; set true when one is started and
	 * false by disconnect.
	 */
	boolean running = false;
	/**
	 * True means framed messages with a 4-byte length prefix; cleared when the transport string
	 * contains raw.
	 */
	boolean textMode = true;
	byte[] imageBuffer;
	private Context appContext;
	/**
	 * Nonzero stops the download loop in downloadFile after its current chunk; downloadFile resets
	 * it to 0 when it starts.
	 */
	int cancelFlag = 0;
	private int progress = 0;
	/**
	 * Reused for every datagram receive; after a receive it holds the sender's address, which
	 * DatagramReceiveTask reads.
	 */
	DatagramPacket receivePacket;
	private byte[] receiveBuffer;
	private String host;
	NotificationManager notificationManager;
	/**
	 * Static, so shared by all instances; each download notification takes the next value, and
	 * progress updates go to the current one.
	 */
	private static int notificationId = 0;
	/**
	 * Bytes per event in fixed-size mode; 0 and 1 both make every byte its own event.
	 */
	private int eventSize;
	/**
	 * Gap in ms after which a partly built event is thrown away; 0 turns this off.
	 */
	private long timeoutMillis;
	private long lastActivityTime = 0;
	/**
	 * After setDataMode exactly one of charMode, hexMode and intMode is true; char mode is the
	 * default.
	 */
	private boolean charMode = true;
	private boolean hexMode;
	private boolean intMode;
	/**
	 * Markers are compared with each formatted byte token, so they must be held in the form
	 * handleByte produces for the current mode.
	 */
	private String startMarker = null;
	private String endMarker = null;
	/**
	 * Once true, AutoReceiveTask feeds bytes one at a time to handleByte instead of reading whole
	 * messages.
	 */
	boolean configured = false;
	/**
	 * Volatile, so a write by clearEventBuffer on another thread is visible to the receiving
	 * thread.
	 */
	private volatile String eventBuffer = "";
	int imageLength = 0;
	int packetCount = 0;
	private boolean spareFlag = false;
	final BroadcastReceiver cancelReceiver = new CancelReceiver(this);
	
	
	/**
	 * Checks tcp, then bt, then udp in the lower-cased transport string. bt is used only at SDK
	 * level 5 or above. udp leaves comms unset and instead acquires a Wi-Fi multicast lock so that
	 * multicast datagrams are delivered.
	 */
	public NetTransport(Context ctx, IEvent events, String t) {
		context = ctx;
		eventSink = events;
		transport = t.toLowerCase();
		wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		if (transport.contains("raw")) {
			textMode = false;
		}
		if (transport.contains("tcp")) {
			comms = new TcpLink(context);
		} else if (transport.contains("bt")) {
			int sdkVer = Integer.parseInt(Build.VERSION.SDK);
			if (sdkVer >= 5) {
				comms = new BluetoothLink(context);
			}
		} else if (transport.contains("udp")) {
			if (DebugFlags.enabled) { Log.d(logTag, "Transport = UDP"); }
			WifiManager.MulticastLock lock = wifiManager.createMulticastLock("Nxt_udp");
			lock.acquire();
		}
	}
	
	/**
	 * Reads a length-prefixed file from the link into path_tmp. Once every byte has arrived, it
	 * replaces the file at path with it and returns the length. It returns 0 when the temp file
	 * can't be created, the size is too large, the download is cancelled or a read fails. The link
	 * timeout is 10 s while the download runs.
	 */
	int downloadFile(String filePath, Notification notification)
	{
		int fileLen = 0;
		if (DebugFlags.enabled) { Log.d(logTag, "Receiving file..."); }
		cancelFlag = 0;
		progress = 0;
		OutputStream out = null;
		float oldTimeout = comms.GetTimeout();
		comms.SetTimeout(10);
		String newPath = filePath + "_tmp";
		File newFile = new File(newPath);
		// A leftover temp file from an earlier attempt is removed so createNewFile starts empty.
		if (newFile.exists()) {
			newFile.delete();
		}
		if (DebugFlags.enabled) { Log.d(logTag, "Opening file\r\n"); }
		try {
			newFile.createNewFile();
		} catch (Exception  e) {
			eventSink.OnError("Can't create file " + newPath + " : " + e.toString());
			comms.SetTimeout(oldTimeout);
			return fileLen;
		}
			
		try {
			byte[] msgSizeBuf = new byte[4];
			comms.Receive(msgSizeBuf, 4);
			// Little-endian: bytes 00 28 00 00 give 0x2800 = 10240.
			int msgSize =   (msgSizeBuf[0] & 0xFF) | ((msgSizeBuf[1] & 0xFF) << 8) |
							((msgSizeBuf[2] & 0xFF) << 16) | ((msgSizeBuf[3] & 0xFF) << 24);
			
			if (DebugFlags.enabled) { Log.d(logTag, "MsgSize=" + msgSize); }
			// 100 * 1024 * 1000 = 102,400,000 bytes is the largest size accepted.
			if (msgSize > 100 * 1024 * 1000) { // Limit to 100MB
				if (DebugFlags.enabled) { Log.d(logTag, "INVALID MESSAGE SIZE"); }
				return fileLen;
			}
			out = new FileOutputStream(newFile);
			
			// Handle download
			int bytesDownloaded = 0;
			int readLen;
			int remaining = msgSize;
			while (cancelFlag == 0) {
				byte[] receiveBuf = new byte[10240];
				// Each read asks for at most 10240 bytes and never more than remain, so 25000
				// bytes arrive as 10240, 10240 and 4520, and the last read ends exactly at
				// msgSize.
				readLen = Math.min(receiveBuf.length, remaining);
				comms.Receive(receiveBuf, readLen);
				bytesDownloaded += readLen;
				remaining -= readLen;
				// The 100L makes the product a long so it cannot overflow int near the size limit;
				// 5120 of 10240 gives 50.
				progress = (int)((bytesDownloaded * 100L) / msgSize);
				if (DebugFlags.enabled) { Log.d(logTag, "Progress = " + progress + "%"); }
				if (notification != null) {
					updateProgressNotification(notification, progress, filePath);
				}
				out.write(receiveBuf, 0, readLen);
				if (bytesDownloaded >= msgSize) {
					break;
				}
				Thread.sleep(1);
			}
			if (cancelFlag != 0) {
				if (DebugFlags.enabled) { Log.d(logTag, "Download cancelled"); }
			}
			
			// Only a complete download replaces the target; a cancelled one leaves bytesDownloaded
			// short and falls through to the cleanup below.
			if (bytesDownloaded >= msgSize) {
				if (DebugFlags.enabled) { Log.d(logTag, "END OF MESSAGE.\r\n"); }
				if (DebugFlags.enabled) { Log.d(logTag, "Closing file.\r\n"); }
				out.flush();
				out.close();
				fileLen = bytesDownloaded;
				// The old file is deleted before the rename so the temp file takes its place.
				File oldFile = new File(filePath);
				if (oldFile.exists()) {
					oldFile.delete();
				}
				newFile.renameTo(oldFile);
				progress = 100;
				comms.SetTimeout(oldTimeout);
				return fileLen;
			}
		}
		catch(Exception ex) {
			eventSink.OnError("Can't download file " + filePath + " : " + ex.toString());
		} 
		
		// Reached after a cancel or a failed read: the partial temp file is closed and removed,
		// and the target file is left as it was.
		try {
			if (DebugFlags.enabled) { Log.d(logTag, "Closing and deleting file"); }
			if (out != null) {
				out.close();
			}
			newFile.delete();
		}
		catch (Exception ex) {}
		comms.SetTimeout(oldTimeout);
		return fileLen;
	}
	
	/**
	 * Turns one byte into a token for the current data mode and adds it to eventBuffer, handing a
	 * finished event to the receive callback. With an end marker, an event is the tokens after the
	 * last start marker (which clears the buffer) up to the end marker. With eventSize above 1, an
	 * event ends after that many bytes. Otherwise each token is an event.
	 */
	void handleByte(byte b)
	{
		String event = null;
		
		// A gap longer than timeoutMillis since the last byte discards the partial event, so a
		// stalled message does not prefix the next one.
		if ((timeoutMillis > 0) && (System.currentTimeMillis() - lastActivityTime > timeoutMillis)) {
			eventBuffer = "";
		}
		lastActivityTime = System.currentTimeMillis();
		
		String nextChar;
		// Tokens for byte 0x0A: hex gives "0A", char gives a newline character and int gives
		// "0xa".
		if (hexMode) {
			nextChar = String.format("%02X", b & 0xFF);
		} else if (charMode) {
			nextChar = Character.toString((char) (b & 0xFF));
		} else {
			nextChar = "0x" + Integer.toHexString(b & 0xFF);
		}
		
		if (endMarker != null) {
			
			/* Event is finished by end marker */
			
			if (nextChar.equals(startMarker)) {
				/* Got start marker - reset buffer */
				eventBuffer = "";
			} else if (nextChar.equals(endMarker)) {
				/* Got end marker - we have an event */
				event = eventBuffer;
				eventBuffer = "";
			} else {
				/* Keep building the event */
				if ((! charMode) && (eventBuffer.length() > 0)) {
					eventBuffer += ",";
				}
				eventBuffer += nextChar;
			}
		} else if (eventSize > 1) {
			
			/* Event is finished when we reach given size */
			
			if ((! charMode) && (eventBuffer.length() > 0)) {
				eventBuffer += ",";
			}
			eventBuffer += nextChar;
			int minLen = eventSize;
			// In char mode minLen stays eventSize, one character per byte. In int mode with
			// eventSize 2, "0xa" gives minLen 4 against length 3 and waits, while "0xa,0xff" makes
			// minLen its own length and completes.
			if (! charMode) {
				if (hexMode) {
					// In hex mode, n bytes make 2n chars plus n-1 commas: 3 bytes -> "0A,0B,0C" =
					// 8 = 3*3-1.
					minLen = (eventSize * 3) - 1;
				} else {
					// Int-mode tokens read "0xa" or "0xab", so the event ends when it holds eventSize of them.
					minLen = eventBuffer.split(",").length >= eventSize ? eventBuffer.length() : eventBuffer.length() + 1;
				}
			}
			if (eventBuffer.length() < minLen) {
				/* Event not finished yet */
				nextChar = null;
			} else {
				/* We have an event */
				event = eventBuffer;
				eventBuffer = "";
			}
		} else {
			/* Every byte is an event */
			event = nextChar;
		}
		if ((event != null) && (receiveCallback != null)) {
			// The event is Base64-encoded so that quotes or control bytes cannot break the script
			// string built around it; each character goes as one byte, as atob gives it back.
			String enc = Base64.encodeToString(event.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP);
			eventSink.OnEvent(receiveCallback + "(atob(\\\"" + enc + "\\\"))");
		}
	}
	
	/**
	 * Moves the progress bar to percent and reposts the notification under the current
	 * notificationId. At 100 it also makes a tap open the file as audio and asks the media scanner
	 * to index it. Needs notificationManager, which showDownloadNotification sets.
	 */
	private void updateProgressNotification(Notification notification, int percent, String filePath)
	{
		if (percent == 100) {
			Intent open = new Intent(android.content.Intent.ACTION_VIEW);
			Uri filePathUri = Uri.parse(filePath);
			open.setDataAndType(filePathUri, "audio/*");
			notification.contentIntent = PendingIntent.getActivity(context, 0, open, 0);
			notification.contentView.setTextViewText(R.id.message_text, "Select to play file");
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, filePathUri));
		}
	    notification.contentView.setProgressBar(R.id.status_progress, 100, percent, false);
	    notificationManager.notify(notificationId, notification);
	}
	
    /**
     * Remembers the address and port, then opens the link; a thrown exception is reported through
     * the event sink and yields false.
     */
    boolean connect(String ip, int p)
    {
		try
		{
			host = ip;
			port = p;
			return comms.Open(ip, port);
		}
		catch(Exception ex)
		{
			eventSink.OnError("Connect failed: " + ex.toString());
		}
		return false;
    }
	
    
    
    /**
     * Framed mode reads a 4-byte little-endian length and then exactly that many bytes; above 1000
     * * 1024 = 1,024,000 bytes it disconnects and returns null. Raw mode blocks until one byte
     * arrives, then adds whatever one further read returns, up to 65536 bytes. Returns null on an
     * error or a negative read count.
     */
    public final String receiveMessage(String charset)
	{

		try
		{
			if (textMode) {
				byte[] msgSizeBuf = new byte[4];
				comms.Receive(msgSizeBuf, 4);
				int msgSize =   (msgSizeBuf[0] & 0xFF) | ((msgSizeBuf[1] & 0xFF) << 8) |
				                ((msgSizeBuf[2] & 0xFF) << 16) | ((msgSizeBuf[3] & 0xFF) << 24);
				if (DebugFlags.enabled) { Log.d(logTag, "MsgSize=" + msgSize); }
				if (msgSize > 1000 * 1024) { // No messages above 1MB
					if (DebugFlags.enabled) { Log.d(logTag, "INVALID MESSAGE SIZE."); }
					disconnect();
					return null;
				}
				byte[] receiveBuf = new byte[msgSize];
				comms.Receive(receiveBuf , msgSize);
				return new String(receiveBuf, charset);
			} else {
				byte[] firstBuf = new byte[1];
				comms.Receive(firstBuf , 1);
				byte[] restBuf = new byte[65536];
				int len = comms.Receive(restBuf);
				if (len < 0) {
					return null;
				}
				// Decoded together, so a character whose bytes span the two reads stays whole.
				byte[] all = java.util.Arrays.copyOf(firstBuf, 1 + len);
				System.arraycopy(restBuf, 0, all, 1, len);
				return new String(all, charset);
			}
		}
		catch(Exception ex)
		{
			eventSink.OnError("ReceiveText failed: " + ex.toString());
		}
		return null;
	}
	

	@Override
	public final void SetId(String id) 
	{
		this.id = id;
	}
	

	/**
	 * With wait, it downloads on the caller's thread and returns the byte count. Without wait, it
	 * starts FileDownloadTask and returns 0 at once, and the count later goes to the file
	 * callback.
	 */
	public final int receiveFile(String path, boolean wait)
	{
		if (DebugFlags.enabled) { Log.d(logTag, "ReceiveFile( wait=" + wait + ")"); }
		if (wait) {
			int bytesRecvd = downloadFile(path, null);
			if ((bytesRecvd == 0) && (DebugFlags.enabled)) {
				Log.d(logTag, "Zero bytes read");
			}
			return bytesRecvd;
		} else {
			new Thread(new FileDownloadTask(this, this, path)).start();
			return 0;
		}
		
	
	}
	
    /**
     * The socket is bound to inPort only when none exists, on the first call or after a failure
     * closed it; later calls keep that port. A timeout returns null quietly, and any other error
     * closes the socket so the next call makes a new one. Only the received length of the 32 KB
     * buffer is decoded.
     */
    public final String receiveDatagramText(String charset, int inPort, int timeoutMilli)
    {
		String response = null;
		try
		{
			if (datagramSocket == null)
			{
				datagramSocket = new DatagramSocket(inPort);
				datagramSocket.setReceiveBufferSize(180*1024);
			}
			if (receivePacket == null)
			{
				receiveBuffer = new byte[32*1024]; // 32K is maximum size for message
				receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
			}
			datagramSocket.setSoTimeout(timeoutMilli);
			datagramSocket.receive(receivePacket);
			response = new String(receivePacket.getData(), 0, receivePacket.getLength(), charset);
		}
		catch (SocketTimeoutException ste)
		{
			
		} 
		catch (Exception ex)
		{
			Log.e(logTag, "Datagram receive failed", ex);
			if (datagramSocket != null) datagramSocket.close();
			datagramSocket = null;			
		}
		return response;
    
    }
	

	/**
	 * Takes seconds and applies them to the link and, as milliseconds, to the event-gap check in
	 * handleByte: 2.5 gives 2500 ms.
	 */
	public final void setTimeout(float value)
	{
		comms.SetTimeout(value);
		timeoutMillis = (long)(value * 1000);
	}
 
	
    /**
     * The frame buffer of 1280 * 720 * 3 + 8 = 2,764,808 bytes is allocated once and reused by
     * later calls.
     */
    public final void startImageStream(int prt, ImageViewIF view)
	{
    	running = true;
    	if (imageBuffer == null) {
    		imageBuffer = new byte[1280 * 720 * 3 + 8];
    	}
		new Thread(new VideoReceiver(this, this, prt, view)).start();
		
	}
	
    public final void setTagName(String tag) 
    {
    	tagName = tag;
    }
    
	
    /**
     * Framed mode prepends the byte length in little-endian order, matching receiveMessage: 300
     * bytes give 2C 01 00 00. An empty charset encodes with the platform default.
     */
    public final void sendText(String text, String charset)
	{
		try
		{
			if (textMode) {
				byte[] buf = new byte[4];
				byte[] dataBuf = "".equals(charset) ? text.getBytes() : text.getBytes(charset);
				buf[0] = (byte) dataBuf.length;
				buf[1] = (byte) (dataBuf.length >> 8);
				buf[2] = (byte) (dataBuf.length >> 16);
				buf[3] = (byte) (dataBuf.length >> 24);
				byte[] messageBuf = new byte[4 + dataBuf.length];
				System.arraycopy(buf, 0, messageBuf, 0, 4);
				System.arraycopy(dataBuf, 0, messageBuf, 4, dataBuf.length);
				comms.Send(messageBuf, true);
			} else {
				byte[] dataBuf = "".equals(charset) ? text.getBytes() : text.getBytes(charset);
				comms.Send(dataBuf, true);
			}
		}
		catch (Exception ex)
		{
			eventSink.OnError("SendData failed: " + ex.toString());
		}
	}
	

	/**
	 * A mode containing size takes the event size from endStr, one containing end sets markers,
	 * and any other clears both. Char and hex modes keep markers as text. Int mode parses them as
	 * decimal and writes "0x" plus lower-case hex, so "13" becomes "0xd", matching handleByte's
	 * tokens. The form follows the data mode in effect now, so setDataMode comes first. A parse
	 * error skips setting configured here.
	 */
	public final void configureDelimiters(String delimMode, String endStr, String startStr)
	{
		try
		{
			delimMode = delimMode.toLowerCase(Locale.ROOT);
			if (delimMode.indexOf("size") >= 0) {
				/* Use fixed event size */
				eventSize = Integer.parseInt(endStr);
				endMarker = null;
			} else if (delimMode.indexOf("end") >= 0) {
				/* Use delimiters */
				if (charMode || hexMode) {
					endMarker = endStr;
				} else {
					endMarker = "0x" + Integer.toHexString(Integer.parseInt(endStr) & 0xFF);
				}
				// The markers are swapped, so the second argument becomes the start marker and the
				// third the end marker: ("start-end", "<", ">") starts events at "<" and ends them
				// at ">".
				if (delimMode.indexOf("start-end") >= 0) {
					if (charMode || hexMode) {
						startMarker = startStr;
					} else {
						startMarker = "0x" + Integer.toHexString(Integer.parseInt(startStr) & 0xFF);
					}
					String tempStr = startMarker;
					startMarker = endMarker;
					endMarker = tempStr;
				}
			} else {
				/* No delimiters */
				eventSize = 0;
				endMarker = null;
				startMarker = null;
			}
			configured = true;
		} catch (Exception ex) { /* Not much can be done */ }
	}

    /**
     * The socket is made by the first call, on that call's port, and later calls reuse it; each
     * call sends to its own address and port.
     */
    public final void sendDatagram(String text, String charset, String address, int prt, String dataMode) throws IOException
    {
    	dataMode = dataMode.toLowerCase();
    	if (datagramSocket == null) {
    		datagramSocket = new DatagramSocket(prt);
    		// Broadcast is turned on only when the socket is made, and only if that first address
    		// contains ".255".
    		if (address.indexOf(".255") >= 0) {
    			datagramSocket.setBroadcast(true);
    		}
    		datagramSocket.setSendBufferSize(180*1024);
    	}
    	if (sendPacket == null) {
			sendPacket = new DatagramPacket(new byte[1], 1, InetAddress.getByName(address), prt);
		} else {
			sendPacket.setAddress(InetAddress.getByName(address));
			sendPacket.setPort(prt);
		}
    	// Here the text is comma-separated numbers, base 16 for hex and 10 for bytes, each cut to
    	// its low 8 bits: "0A,FF" in hex gives 10 and -1.
    	if (dataMode.contains("hex") || dataMode.contains("bytes")) {
    		boolean isHex = dataMode.contains("hex");
			String[] tokens = text.split(",");
			byte[] dataBuf = new byte[tokens.length];
   			for (int i = 0; i < tokens.length; i++) {
   				dataBuf[i] = (byte)Integer.parseInt(tokens[i], isHex ? 16 : 10);
   			}
   			sendPacket.setData(dataBuf, 0, dataBuf.length);
   			datagramSocket.send(sendPacket);
    	} else {
	    	byte[] buf = "".equals(charset) ? text.getBytes() : text.getBytes(charset);
	        sendPacket.setData(buf, 0, buf.length);
	        datagramSocket.send(sendPacket);
    	}
    
    }

   
	
    public final boolean isEnabled()
	{
		try
		{
			return comms.IsEnabled();
		}
		catch(Exception ex)
		{
			eventSink.OnError("IsEnabled failed: " + ex.toString());
			return false;
		}
	}
	
 
    /**
     * Returns true at once; the real outcome arrives at the connect callback.
     */
    public final boolean connectAsync(String ip, int p)
	{
		new Thread(new NetConnectTask(this, ip, p)).start();
		return true;
	}

    /**
     * running is set before the thread starts so the task's loop does not exit at its first check.
     */
    public final boolean autoReceive(String address, int prt, String charset)
	{
		running = true;
		new Thread(new AutoReceiveTask(this, this, address, prt, charset)).start();
		return true;
	}
    

    
    /**
     * Shares the socket and receive packet with receiveDatagramText, so whichever runs first fixes
     * the bound port.
     */
    public final byte[] receiveDatagramBytes(int inPort, int timeoutMilli)
	{
		byte[] response = null;
		try
		{
			if (datagramSocket == null)
			{
				datagramSocket = new DatagramSocket(inPort);
				datagramSocket.setReceiveBufferSize(180*1024);
			}
			if (receivePacket == null)
			{
				receiveBuffer = new byte[32*1024]; // 32K is maximum size for message
				receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
			}
			// The timeout is fixed at 3000 ms whatever timeoutMilli is. Only the packet's bytes are
			// returned, not the whole 32 KB buffer.
			datagramSocket.setSoTimeout(3000);
			datagramSocket.receive(receivePacket);
			response = java.util.Arrays.copyOf(receivePacket.getData(), receivePacket.getLength());
		}
		catch (SocketTimeoutException ste)
		{
			
		} 
		catch (Exception ex)
		{
			Log.e(logTag, "Datagram receive failed", ex);
			if (datagramSocket != null) datagramSocket.close();
			datagramSocket = null;			
		}
		return response;
   }
    

  
    public final void setConnectCallback(String callback)
	{
		connectCallback = callback;
	}
    

   	/**
   	 * As in autoReceive, running is set before the thread starts; prt is used only if no datagram
   	 * socket exists yet.
   	 */
   	public final void autoReceiveDatagram(String charset, int prt)
   	{
   		running = true;
   		new Thread(new DatagramReceiveTask(this, this, charset, prt)).start();
   	}
    
    /**
     * Parses comma-separated numbers, base 16 when the mode contains hex and base 10 otherwise,
     * keeping the low 8 bits: "255,16" sends FF 10. The bytes go without a length prefix whatever
     * textMode is.
     */
    public final void sendBytes(String text, String dataMode)
	{
		try
		{
			dataMode = dataMode.toLowerCase();
			boolean isHex = dataMode.contains("hex");
			String[] tokens = text.split(",");
			byte[] dataBuf = new byte[tokens.length];
			for (int i = 0; i < tokens.length; i++) {
				dataBuf[i] = (byte)Integer.parseInt(tokens[i], isHex ? 16 : 10);
			}
			comms.Send(dataBuf, true);
		}
		catch (Exception ex)
		{
			eventSink.OnError("SendBytes failed: " + ex.toString());
		}
	}
	    
    public final boolean isConnected()
	{
		try
		{
			return comms.IsConnected();
		}
		catch(Exception ex)
		{
			eventSink.OnError("IsConnected failed: " + ex.toString());
			return false;
		}
	}
	

    /**
     * Clearing running ends the auto-receive and datagram loops at their next check. comms is
     * assigned only in the constructor, so once it is nulled here the link cannot be reopened on
     * this instance.
     */
    public final void disconnect()
	{
		
		try
		{
			running = false;
			if (comms != null) {
				comms.Close();
				comms = null;
			}
			if (datagramSocket != null)
			{
				datagramSocket.close();
				datagramSocket = null;
			}
		}
		catch(Exception ex)
		{
			eventSink.OnError("Disconnect failed: " + ex.toString());
		}
	}
	

	public final void setFileCallback(String callback)
	{
		fileCallback = callback;
	}
	
    /**
     * Follows the data mode set by setDataMode. In char mode the text is encoded with dataMode as
     * the charset name, and null means the platform default. In hex or int mode it is
     * comma-separated numbers in base 16 or 10.
     */
    public final void sendByteList(String text, String dataMode) throws UnsupportedEncodingException
	{
    	if (! hexMode && ! intMode) {
    		byte[] dataBuf = (dataMode == null) ? text.getBytes() : text.getBytes(dataMode);
			comms.Send(dataBuf, true);
    	} else {
			String[] tokens = text.split(",");
			byte[] dataBuf = new byte[tokens.length];
    		for (int i = 0; i < tokens.length; i++) {
    			dataBuf[i] = (byte)Integer.parseInt(tokens[i], hexMode ? 16 : 10);
    		}
    		comms.Send(dataBuf, true);
    	}
	}
	

	public final void clearEventBuffer()
	{
		eventBuffer = "";
	}
	
    public final void setReceiveCallback(String callback)
	{
		receiveCallback = callback;
	}
	

	/**
	 * DhcpInfo stores the first octet in the low byte, so bytes are taken low to high: 0x0101A8C0
	 * gives 192.168.1.1. Returns null when there is no DHCP info or on an error.
	 */
	public final String getLocalIpAddress()
	{
	 	try
	 	{
	 		DhcpInfo info = wifiManager.getDhcpInfo();
	 		if (info == null)
	 		{
	 			if (DebugFlags.enabled) { Log.d(logTag, "Could not get dhcp info"); }
	 			return null;
	 		}
	 		int ipAddress = info.ipAddress;
	 		byte[] rawQuads = new byte[4];
			for (int k = 0; k < 4; k++)
				rawQuads[k] = (byte) ((ipAddress >> k * 8) & 0xFF);
	 		return InetAddress.getByAddress(rawQuads).getHostAddress();
	 	}
	 	catch(Exception ex)
	 	{
	 		Log.e(logTag, "Could not get local address", ex);
	 	}
	 	return  null;	
	}
	

    /**
     * Returns whatever one read yields, up to 65536 bytes, with no framing; null on a negative
     * count or an error.
     */
    public final String receiveRawText(String charset)
	{
		try
		{
			byte[] buf = new byte[65536];
			int len = comms.Receive(buf);
			if (len < 0) {
				return null;
			}
			return new String(buf, 0, len, charset);
		}
		catch(Exception ex)
		{
			eventSink.OnError("ReceiveText failed: " + ex.toString());
		}
		return null;
	}
    


	
    /**
     * Returns script literal text: in hex mode a quoted string such as "0A,FF", otherwise an array
     * such as [0xa,0xff].
     */
    public final String receiveBytes(String mode)
	{

		try
		{
			mode = mode.toLowerCase();
			boolean getHex = mode.contains("hex");
			byte[] buf = new byte[65536];
			int len = comms.Receive(buf);
			if (len < 0) {
				return null;
			}
			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < len; i++)
			{
				byte b = buf[i];
				if (i > 0) {
					sb.append(",");
				}
				if (getHex) {
					sb.append(String.format("%02X", b & 0xFF));
				} else {
					sb.append("0x" + Integer.toHexString(b & 0xFF));
				}
			}
			if (getHex) {
				return "\"" + sb.toString() + "\"";
			} else {
				return "[" + sb.toString() + "]";
			}
		}
		catch(Exception ex)
		{
			eventSink.OnError("ReceiveBytes failed: " + ex.toString());
		}
		return null;
	}
	
    /**
     * hex is checked before int, and any other mode selects char. Setting configured switches
     * AutoReceiveTask to byte-by-byte handling.
     */
    public final void setDataMode(String mode)
	{
		mode = mode.toLowerCase(Locale.ROOT);
		intMode = false;
		charMode = false;
		hexMode = false;
		if (mode.indexOf("hex") >= 0) {
			hexMode = true;
		} else if (mode.indexOf("int") >= 0) {
			intMode = true;
		} else {
			charMode = true;
		}
		configured = true;
	}

    
    /**
     * Posts a progress notification under a new notificationId, then starts the download thread.
     * Using the id as the intent's action makes each notification's PendingIntent distinct, since
     * otherwise equal intents match an existing PendingIntent. cancelReceiver is registered for
     * the "Cancel" and "Retry" broadcasts.
     */
    public final void showDownloadNotification(String fileName)
    {
    	appContext = context.getApplicationContext();
    	notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	Intent notifyIntent = new Intent(context, NotifyClickAct.class);
    	notifyIntent.setAction("" + (++notificationId));
    	final PendingIntent activity = PendingIntent.getActivity(context, 0, notifyIntent, 0);
    	IntentFilter filter1 = new IntentFilter("Cancel");
    	context.registerReceiver(cancelReceiver, filter1);
    	IntentFilter filter2 = new IntentFilter("Retry");
    	context.registerReceiver(cancelReceiver, filter2);
    	Notification notification = new Notification(R.drawable.icon,
                "Downloading...",
                System.currentTimeMillis());
    	notification.contentView = new RemoteViews(appContext.getPackageName(), R.layout.download);
    	notification.contentIntent = activity;
    	notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.icon);
        notification.contentView.setTextViewText(R.id.status_text, fileName);
        notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);
        notificationManager.notify(notificationId, notification);
        if (DebugFlags.enabled) { Log.d(logTag, "DownloadFile:   id = " + notificationId); }
            

    	new Thread(new NotifiedDownloadTask(this, this, fileName, notification, notificationId)).start();
    }



}
