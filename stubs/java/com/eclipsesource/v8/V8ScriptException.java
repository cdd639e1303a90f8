// Stands in for J2V8's com.eclipsesource.v8.V8ScriptException (replacement on Mozilla Rhino, see V8.java).
package com.eclipsesource.v8;

public abstract class V8ScriptException extends RuntimeException {
	private final String fileName;
	private final int lineNumber;

	V8ScriptException(String fileName, int lineNumber, String jsMessage, Throwable cause) {
		// Here getMessage gives only jsMessage; J2V8's also names the file and line.
		super(jsMessage, cause);
		this.fileName = fileName;
		this.lineNumber = lineNumber;
	}

	public String getFileName() {
		return fileName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public String getJSMessage() {
		return getMessage();
	}
}
