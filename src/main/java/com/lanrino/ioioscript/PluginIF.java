package com.lanrino.ioioscript;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.DebugFlags;
import unnamed.DelayEffect;
import unnamed.ReflectionInvoker;
import unnamed.ScriptBridge;

//This class wraps a Java plugin loaded by reflection from the jars in the app's private "Plugins" directory.
public class PluginIF implements IBase
{
	private static String LOG_TAG = "Nxt";
	private Context m_context;
	private ScriptBridge m_bridge;
	private ChromeClient m_client;
	private boolean m_isStub;
	private String m_listener;
	private String m_elementId;
	private Object m_plugin;
	private Class m_pluginClass;

	public PluginIF( Context context, ScriptBridge bridge, ChromeClient client, String className, boolean isStub, String listener )
		throws ClassNotFoundException, IllegalAccessException, InstantiationException,
				NoSuchMethodException, InvocationTargetException
	{
		m_context = context;
		m_bridge = bridge;
		m_client = client;
		m_isStub = isStub;
		m_listener = listener;

		//Load the plugin class from all extracted plugin jars.
		String jars = findJars( context.getDir( "Plugins", Context.MODE_PRIVATE ), "" );
		ClassLoader loader = DelayEffect.createDexLoader( context, context, jars );
		m_pluginClass = loader.loadClass( className );
		if(DebugFlags.enabled) Log.d(LOG_TAG, "pluginClass = " + m_pluginClass );
		m_plugin = m_pluginClass.newInstance();

		//Initialise the plugin with the context and this wrapper (its route back to the script).
		Method init = findMethod( "Init" );
		if( init != null ) init.invoke( m_plugin, context, this );
	}

	//Collect the jar files below a folder as a class path.
	private static String findJars( File dir, String path )
	{
		File[] files = dir.listFiles();
		if( files == null ) return path;
		for( File f : files ) {
			if( f.isDirectory() ) path = findJars( f, path );
			else if( f.getName().endsWith( ".jar" ) ) path += (path.length() > 0 ? File.pathSeparator : "") + f.getAbsolutePath();
		}
		return path;
	}

	private Method findMethod( String name )
	{
		for( Method m : m_pluginClass.getMethods() )
			if( m.getName().equals( name ) ) return m;
		return null;
	}

	@Override
	public void SetId( String id ) {
		m_elementId = id;
	}

	//Call a plugin method (up to 4 arguments, types as a comma list e.g. "String,int").
	public final String CallPlugin( String method, String types, String p1, String p2, String p3, String p4 ) throws Exception
	{
		return ReflectionInvoker.invokeMethod( m_plugin, method, types, p1, p2, p3, p4 );
	}

	//Fire the listener callback in the script with the given arguments (called by the plugin).
	public final void FireEvent( String args )
	{
		if( m_listener != null ) m_bridge.OnEvent( m_listener + "(" + args + ")" );
	}

	//Pass an activity event ('c'onfig, 'm'enu, re'q'uest result, new 'i'ntent, 'p'ause, 'r'esume) to the plugin.
	public final void SendActivityEvent( char ev, int requestCode, int resultCode, Intent intent, String arg )
	{
		try {
			Method m = findMethod( "SendActivityEvent" );
			if( m != null ) m.invoke( m_plugin, ev, requestCode, resultCode, intent, arg );
		}
		catch( Exception e ) { Log.e( LOG_TAG, "Plugin event failed", e ); }
	}

	public final void Release()
	{
		try {
			Method m = findMethod( "Release" );
			if( m != null ) m.invoke( m_plugin );
		}
		catch( Exception e ) { Log.e( LOG_TAG, "Plugin release failed", e ); }
	}
}
