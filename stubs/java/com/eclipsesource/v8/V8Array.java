// Stands in for J2V8's com.eclipsesource.v8.V8Array (replacement on Mozilla Rhino, see V8.java).
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Array extends V8Object {
	V8Array(V8 v8, Scriptable array) {
		super(v8, array);
	}

	public int length() {
		return (int) ((NativeArray) object).getLength();
	}

	// Numbers come back as Integer when whole, else Double; undefined as an undefined V8Object.
	public Object get(int index) {
		v8.enter();
		try {
			return v8.toJava(ScriptableObject.getProperty(object, index));
		} finally {
			Context.exit();
		}
	}

	Object[] toJsArgs() {
		Object[] args = new Object[length()];
		for (int i = 0; i < args.length; i++)
			args[i] = ScriptableObject.getProperty(object, i);
		return args;
	}
}
