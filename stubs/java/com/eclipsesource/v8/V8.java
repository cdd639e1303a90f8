// Stands in for J2V8's com.eclipsesource.v8.V8 (the V8 engine runtime). This replacement hands the work
// to Mozilla Rhino (interpreted mode, ES6 language version). One global scope is shared; every call
// enters a Rhino Context on the calling thread, so timers and other threads may use the runtime.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

public class V8 extends V8Object {
	static final V8Object UNDEFINED = new Undefined();

	private static final ContextFactory factory = new ContextFactory() {
		@Override
		protected Context makeContext() {
			Context cx = super.makeContext();
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
			return cx;
		}
	};

	ScriptableObject scope;

	protected V8() {
		v8 = this;
		enter();
		try {
			scope = Context.getCurrentContext().initStandardObjects();
			object = scope;
		} finally {
			Context.exit();
		}
	}

	/**
	 * Any thread may enter the runtime here, unlike J2V8, where using a runtime from a thread
	 * other than its locker's owner throws.
	 */
	Context enter() {
		return factory.enterContext();
	}

	public Object executeScript(String script) {
		return executeScript(script, null, 0);
	}

	// lineNumber is the offset of the script's first line, as in J2V8.
	public Object executeScript(String script, String scriptName, int lineNumber) {
		Context cx = enter();
		try {
			return toJava(cx.evaluateString(scope, script, scriptName, lineNumber + 1, null));
		} catch (RhinoException e) {
			throw scriptError(e);
		} finally {
			Context.exit();
		}
	}

	static V8ScriptExecutionException scriptError(RhinoException e) {
		String message = e.details();
		if (e instanceof EvaluatorException && !(e instanceof WrappedException))
			message = "SyntaxError: " + message;
		return new V8ScriptExecutionException(e.sourceName(), e.lineNumber(), message, e);
	}

	// Rhino value -> the Java value J2V8 hands out.
	Object toJava(Object value) {
		if (value == null)
			return null;
		if (value == org.mozilla.javascript.Undefined.instance || value == Scriptable.NOT_FOUND)
			return UNDEFINED;
		if (value instanceof CharSequence)
			return value.toString();
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			if (d == (int) d && !(d == 0 && 1 / d < 0))
				return Integer.valueOf((int) d);
			return Double.valueOf(d);
		}
		if (value instanceof Wrapper)
			return ((Wrapper) value).unwrap();
		if (value instanceof Function)
			return new V8Function(this, (Function) value);
		if (value instanceof NativeArray)
			return new V8Array(this, (Scriptable) value);
		if (value instanceof Scriptable)
			return new V8Object(this, (Scriptable) value);
		return value;
	}

	// Java value -> Rhino value.
	Object toJs(Object value) {
		if (value instanceof Undefined)
			return org.mozilla.javascript.Undefined.instance;
		if (value instanceof V8Object)
			return ((V8Object) value).object;
		if (value instanceof Float)
			return ((Float) value).doubleValue();
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean)
			return value;
		return Context.javaToJS(value, scope);
	}
}
