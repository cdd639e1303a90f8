/*
 * Runs a server on a named local socket that reads one line per connection on a background thread
 * and hands it to the listener, while sendMessage lets any process connect to the same name and
 * write one line.
 */
package com.lanrino.ioioscript;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

import unnamed.DebugFlags;

/**
 * Local socket server that passes one-line text commands (e.g. "kill", "restart") from other
 * processes to its listener.
 */
public class LocalSockServ implements Runnable
{
	public interface ILocalSockServ
	{
		void OnLocalSockMsg(String msg);
	}

	private static final String SOCKET_NAME = "ds_wallpaper_sock";
	private ILocalSockServ listener;
	private LocalServerSocket server;

	public LocalSockServ(ILocalSockServ listener)
	{
		this.listener = listener;
	}

	public void startListening()
	{
		try {
			// If binding fails, for example because the name is already taken, the error is logged
			// and no thread starts.
			server = new LocalServerSocket(SOCKET_NAME);
			new Thread(this).start();
		}
		catch (Exception e) {
			Log.e("Nxt", "LocalSockServ: failed to listen", e);
		}
	}

	@Override
	public void run()
	{
		while (true) {
			try {
				// Connections are handled one at a time; only the first line is read, and the
				// socket is closed before the listener runs.
				LocalSocket sock = server.accept();
				BufferedReader reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));
				String msg = reader.readLine();
				sock.close();
				if (DebugFlags.enabled) Log.d("Nxt", "LocalSockServ: got " + msg);
				if (msg != null) listener.OnLocalSockMsg(msg);
			}
			catch (Exception e) {
				Log.e("Nxt", "LocalSockServ: accept failed", e);
				// Any exception ends the loop and the thread.
				return;
			}
		}
	}

	// Send a one-line message to the listening server (if any).
	public static void sendMessage(String msg)
	{
		try {
			LocalSocket sock = new LocalSocket();
			sock.connect(new LocalSocketAddress(SOCKET_NAME));
			OutputStream out = sock.getOutputStream();
			// The trailing newline ends the line that the server's readLine waits for.
			out.write((msg + "\n").getBytes());
			out.flush();
			sock.close();
		}
		catch (Exception e) {
			if (DebugFlags.enabled) Log.d("Nxt", "LocalSockServ: send failed: " + e);
		}
	}
}
