/* Stand-in for libj2v8_android_armv7l: J2V8's native engine is not used here (com.eclipsesource.v8 in
 * stubs/java hands the work to Rhino); this empty library only lets System.loadLibrary succeed. */
typedef int j2v8_unused;
