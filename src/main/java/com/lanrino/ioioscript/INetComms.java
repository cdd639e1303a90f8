/*
 * Declares a byte-oriented connection: enabling, opening by host and port, sending with a delim
 * flag, receiving into buffers, state queries and a float timeout.
 */
package com.lanrino.ioioscript;

public interface INetComms {
	public boolean IsEnabled();
	public void RequestEnable();
	public boolean Open(String hostName, int port);
	public void Close();
	public void Send(byte[] data, boolean delim);
	public int Receive(byte[] data);
	public void Receive(byte[] data, int len);
	public boolean IsConnected();
	public boolean IsFound(String name);
	public float GetTimeout();
	public void SetTimeout(float timeout);
}
