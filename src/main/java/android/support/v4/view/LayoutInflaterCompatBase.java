/*
 * Sends a multipart/form-data POST request. The constructor opens the connection and its output
 * stream straight away, and each addFilePart call writes one part through the shared writer and
 * raw stream. finish writes the closing delimiter, reads the response and disconnects. The calls
 * must come in that order, and nothing can be added after finish closes the writer.
 */
package android.support.v4.view;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Multipart form upload (POST): addFilePart(field, file) adds a file part, finish() ends the request and
 * returns the response body.
 */
public class LayoutInflaterCompatBase
{
	private static final String CRLF = "\r\n";
	/**
	 * Made once per instance from the current time, and used in both the Content-Type header and
	 * every part delimiter.
	 */
	private final String boundary = "===" + System.currentTimeMillis() + "===";
	private HttpURLConnection connection;
	private String charset;
	private OutputStream out;
	/**
	 * The part headers go through this writer as text in the charset, while the file bytes go
	 * straight to out underneath it.
	 */
	private PrintWriter writer;

	public LayoutInflaterCompatBase( String url, String charset ) throws IOException
	{
		this.charset = charset;
		connection = (HttpURLConnection) new URL( url ).openConnection();
		connection.setUseCaches( false );
		connection.setDoOutput( true );
		connection.setDoInput( true );
		connection.setRequestProperty( "Content-Type", "multipart/form-data; boundary=" + boundary );
		// getOutputStream connects, so every request property has to be set before this line.
		out = connection.getOutputStream();
		writer = new PrintWriter( new OutputStreamWriter( out, charset ), true );
	}

	// Add a file part.
	public void addFilePart( String field, File file ) throws IOException
	{
		String name = file.getName();
		writer.append( "--" + boundary ).append( CRLF );
		writer.append( "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + name + "\"" ).append( CRLF );
		writer.append( "Content-Type: " + contentType( name ) ).append( CRLF );
		writer.append( "Content-Transfer-Encoding: binary" ).append( CRLF );
		// The blank line ends the part headers, and the flush pushes them into out before any raw
		// file bytes follow.
		writer.append( CRLF ).flush();
		InputStream in = new FileInputStream( file );
		byte[] buf = new byte[4096];
		// Copies the file in blocks of up to 4096 bytes until read returns -1 at end of file.
		for( int n; (n = in.read( buf )) != -1; ) out.write( buf, 0, n );
		out.flush();
		in.close();
		writer.append( CRLF ).flush();
	}

	private static String contentType( String name )
	{
		String type = java.net.URLConnection.guessContentTypeFromName( name );
		return type != null ? type : "application/octet-stream";
	}

	// Finish the request and return the response body.
	public String finish() throws IOException
	{
		// The delimiter ends in "--" to close the body, and close also ends the output stream
		// before the response is read.
		writer.append( "--" + boundary + "--" ).append( CRLF ).close();
		int status = connection.getResponseCode();
		// For statuses of 400 or above the body comes from the error stream, which can be null,
		// hence the check below.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		StringBuilder sb = new StringBuilder();
		if( in != null ) {
			BufferedReader reader = new BufferedReader( new InputStreamReader( in, charset ) );
			// readLine drops the line endings and each line is given "\n", so a body of "a\r\nb"
			// comes back as "a\nb\n".
			for( String line; (line = reader.readLine()) != null; ) sb.append( line ).append( "\n" );
			reader.close();
		}
		connection.disconnect();
		// An error status is thrown only after the body has been read and the connection closed,
		// so that body is discarded.
		if( status >= 400 ) throw new IOException( "Server returned status " + status );
		return sb.toString();
	}
}
