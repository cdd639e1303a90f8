// Stands in for J2V8's com.eclipsesource.v8.Releasable (replacement on Mozilla Rhino, see V8.java).
package com.eclipsesource.v8;

public interface Releasable {
	void release();
}
