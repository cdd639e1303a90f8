// Stands in for J2V8's com.eclipsesource.v8.V8Object (replacement on Mozilla Rhino, see V8.java):
// a handle on a JavaScript object of the runtime.
package com.eclipsesource.v8;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Object implements Releasable {
	protected V8 v8;
	Scriptable object;

	// Used by V8 itself.
	protected V8Object() {
	}

	public V8Object(V8 v8) {
		this.v8 = v8;
		Context cx = v8.enter();
		try {
			object = cx.newObject(v8.scope);
		} finally {
			Context.exit();
		}
	}

	V8Object(V8 v8, Scriptable object) {
		this.v8 = v8;
		this.object = object;
	}

	public V8Object add(String key, V8Object value) {
		ScriptableObject.putProperty(object, key, v8.toJs(value));
		return this;
	}

	public V8Object registerJavaMethod(final JavaCallback callback, String jsFunctionName) {
		ScriptableObject.putProperty(object, jsFunctionName, new JavaMethod() {
			Object invoke(V8Object receiver, V8Array parameters) {
				return callback.invoke(receiver, parameters);
			}
		});
		return this;
	}

	public V8Object registerJavaMethod(final JavaVoidCallback callback, String jsFunctionName) {
		ScriptableObject.putProperty(object, jsFunctionName, new JavaMethod() {
			Object invoke(V8Object receiver, V8Array parameters) {
				callback.invoke(receiver, parameters);
				return V8.UNDEFINED;
			}
		});
		return this;
	}

	// Calls a public method of the object; missing arguments are passed as null.
	public V8Object registerJavaMethod(final Object target, String methodName, String jsFunctionName, final Class<?>[] parameterTypes) {
		final Method method;
		try {
			method = target.getClass().getMethod(methodName, parameterTypes);
			method.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
		ScriptableObject.putProperty(object, jsFunctionName, new JavaMethod() {
			Object invoke(V8Object receiver, V8Array parameters) throws Exception {
				Object[] args = new Object[parameterTypes.length];
				for (int i = 0; i < args.length && i < parameters.length(); i++)
					args[i] = parameters.get(i);
				try {
					Object result = method.invoke(target, args);
					return method.getReturnType() == void.class ? V8.UNDEFINED : result;
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
			}
		});
		return this;
	}

	public boolean isUndefined() {
		return false;
	}

	/**
	 * Does nothing here, and V8 inherits this empty body, so released objects stay usable and are
	 * left to Rhino's garbage collector; J2V8's release frees the object's native handle.
	 */
	public void release() {
	}

	@Override
	public String toString() {
		Context cx = v8.enter();
		try {
			return Context.toString(object);
		} finally {
			Context.exit();
		}
	}

	// A JavaScript function that hands its call to Java; Java exceptions become script errors.
	private abstract class JavaMethod extends BaseFunction {
		JavaMethod() {
			super(v8.scope, ScriptableObject.getFunctionPrototype(v8.scope));
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			try {
				Object receiver = v8.toJava(thisObj);
				return v8.toJs(invoke(receiver instanceof V8Object ? (V8Object) receiver : null, new V8Array(v8, cx.newArray(v8.scope, args))));
			} catch (RhinoException e) {
				throw e;
			} catch (Exception e) {
				throw Context.throwAsScriptRuntimeEx(e);
			}
		}

		abstract Object invoke(V8Object receiver, V8Array parameters) throws Exception;
	}

	// J2V8's value for JavaScript undefined.
	static final class Undefined extends V8Object {
		@Override
		public boolean isUndefined() {
			return true;
		}

		@Override
		public String toString() {
			return "undefined";
		}
	}
}
