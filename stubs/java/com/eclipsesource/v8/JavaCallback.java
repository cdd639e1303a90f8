// Stands in for J2V8's com.eclipsesource.v8.JavaCallback (replacement on Mozilla Rhino, see V8.java).
package com.eclipsesource.v8;

public interface JavaCallback {
	Object invoke(V8Object receiver, V8Array parameters);
}
