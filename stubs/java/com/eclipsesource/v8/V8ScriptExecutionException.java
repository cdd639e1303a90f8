// Stands in for J2V8's com.eclipsesource.v8.V8ScriptExecutionException (replacement on Mozilla Rhino,
// see V8.java). Raised for syntax and runtime errors alike.
package com.eclipsesource.v8;

public class V8ScriptExecutionException extends V8ScriptException {
	public V8ScriptExecutionException(String fileName, int lineNumber, String jsMessage, Throwable cause) {
		super(fileName, lineNumber, jsMessage, cause);
	}
}
