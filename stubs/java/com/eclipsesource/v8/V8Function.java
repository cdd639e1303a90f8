// Stands in for J2V8's com.eclipsesource.v8.V8Function (replacement on Mozilla Rhino, see V8.java).
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;

public class V8Function extends V8Object {
	V8Function(V8 v8, Function function) {
		super(v8, function);
	}

	// A null receiver or the runtime itself means the global object.
	public Object call(V8Object receiver, V8Array parameters) {
		Context cx = v8.enter();
		try {
			Object[] args = parameters == null ? new Object[0] : parameters.toJsArgs();
			return v8.toJava(((Function) object).call(cx, v8.scope, receiver == null ? v8.scope : receiver.object, args));
		} catch (RhinoException e) {
			throw V8.scriptError(e);
		} finally {
			Context.exit();
		}
	}
}
