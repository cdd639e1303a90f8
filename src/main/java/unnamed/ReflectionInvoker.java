package unnamed;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Invoke special methods using reflection
 */
public final class ReflectionInvoker {

	// used for debugging
	private static String TAG = "Nxt";
	/**
	 * Non-null entries replace the argument at the same position on every invocation.
	 */
	private static Object[] sharedArgs={null,null,null,null};
	
	/**
	 * Determines if the types of the passed in methods match the passed in string array
	 */
	private static Boolean typesMatch(Class[] theParams,String[] paramTypes){
		// Counts positions where the parameter's simple name equals the requested name, e.g.
		// "String" or "int". Returns true only when every position matches. paramTypes must be at
		// least as long as theParams.
		Byte i=0;
		Byte matches=0;
		for(Class p:theParams){
			if(p.getSimpleName().compareTo(paramTypes[i])==0){
				++matches;
			}
			++i;
		}
		Boolean ret=false;
		if(theParams.length==matches){
			if (DebugFlags.enabled)Log.i(TAG,"find method with passes args");
			ret=true;
		}
		return(ret);
	}
	
	/**
	 * Get any system service name
	 */	
	public static Object getSystemService(Context context,String serviceKey,String serviceName ){
		Object manager=null;
		// Only the key "SystemService" is handled. Any other key returns null.
		if(serviceKey.equals("SystemService")){
			manager=context.getSystemService(serviceName);
		}
		return(manager);
	}
	
	/**
	 * Invoke any object method
	 */	
	public static String invokeMethod(Object obj,String methodName,String methodTypes,Object...args) throws Exception{
		
		// Get the class from the object
		Class cls = obj.getClass();
		if (DebugFlags.enabled)Log.i(TAG,"Found class");
		// Only public methods, including inherited ones, are candidates.
		Method[] theMethods=cls.getMethods();
		ArrayList<Method> matchedMethods=new ArrayList<Method>();
		Boolean found=true;
		Object result=null;
		String result_txt="";
		
		// the passed in types for future use to execute the proper overloaded methods
		String[] typeList=new String[0];
		
		// the number of parameters provided by user
		byte countParams=0;
		
		// check which of args are null variables
		for(int i=0;i<4;i++){
			// args must hold at least four entries. A null entry counts as not supplied.
			if(args[i]!=null){
				// user set it, count this variable
				countParams++;
			}
		}
		
		// When types are given, their count must equal the number of non-null args, e.g.
		// "int,String" needs two.
		if(methodTypes.length()>0){
			// the user passed in parameter types
			found=false;
		
			// Split on commas without trimming, so "int, String" yields " String", which matches
			// no type name.
			typeList=methodTypes.split(",");
		
			// the number of types must match the number of parameters
			if(typeList.length!=countParams){
				throw new Exception("Number of types and parameters do not match types:"+typeList.length+", parameters:"+countParams);
			}
		}
		
		// create empty methods-of-same-name-array to fill
		Class[] argClasses=new Class[0];
		
		// place the methods of the same name into one list
		for(Method m:theMethods){
			if(m.getName().equals(methodName)){
				matchedMethods.add(m);
			}
		}
		
		// no "methodName" methods were found in the java class
		if (matchedMethods.size() == 0){
			throw new Exception("Method "+methodName+" not found");
		}
		
		// reset found so on a per-match basis we can set that we found the same method
		found=false;
		// A single candidate with no parameters is accepted whatever was passed.
		if(matchedMethods.size()==1){
			if (DebugFlags.enabled)Log.i(TAG,"Finding method");
			// only one candidate method
			argClasses=matchedMethods.get(0).getParameterTypes();
			if(argClasses.length==0)
				found=true;
			if(argClasses.length==countParams){
				found=typesMatch(argClasses,typeList);
			}
		}else if(matchedMethods.size()>1){
			// more than one, look for the right one based on passed in parameters
			if (DebugFlags.enabled)Log.i(TAG,"Found multiple methods");
			// The first overload whose count and type names match wins, in the order getMethods
			// returns them.
			for (Method m: matchedMethods){
				if(found!=true){
					// we haven't found our method yet, lets look for the right one
					argClasses=m.getParameterTypes();
					
					if(argClasses.length==0 && countParams==0){
						found=true;
						break;
					}
					
					// number of parameters and user-passed-in parameters should match
					if(argClasses.length==countParams){
						
						// compare the simple names of the parameter types
						found=typesMatch(argClasses,typeList);
					}	
					
					if(found==true){
						// we finally found the right "m", set to that and break out of for loop
						break;
					}
				}	
			}
		}
		
		if(found==true){
			
			if (DebugFlags.enabled)Log.i(TAG,"Executing method");
			// Looked up again by the matched parameter types to get exactly that overload.
			Method method = cls.getMethod(methodName, argClasses);
			
			// make sure parameter types match!
			for(int i=0; i<argClasses.length; i++){
				// Arguments arrive as strings and are converted per requested type. "int" is
				// parsed as float and floored, e.g. "2.7" gives 2 and "-2.5" gives -3.
				if(typeList[i].equals("int")==true){
					args[i]=(int)Math.floor((Float.parseFloat((String)args[i])));
				}else if(typeList[i].equals("float")==true){
					args[i]=Float.parseFloat((String)args[i]);
				}else if(typeList[i].equals("boolean")==true){
					args[i]=Boolean.parseBoolean((String)args[i]);
				}
			}
			
			// override arguments with any shared values
			for(byte i=0;i<sharedArgs.length;i++){
				// Shared values override after conversion, so they are passed exactly as stored.
				if(sharedArgs[i]!=null)
					args[i]=sharedArgs[i];	
			}
			if (DebugFlags.enabled)Log.i(TAG,"  params:"+argClasses.length);
			
			// NOTE: up to 4 parameters are supported
			switch(argClasses.length){
				case 0:
					// all done, no parameters
					result=method.invoke(obj);
				break;
				case 1:
					// set the supplied method parameters
					result=method.invoke(obj,args[0]);
				break;
				case 2:
					// set the supplied method parameters
					result=method.invoke(obj,args[0],args[1]);
				break;
				case 3:
					// set the supplied method parameters
					result=method.invoke(obj,args[0],args[1],args[2]);
				break;
				case 4:
					// set the supplied method parameters
					result=method.invoke(obj,args[0],args[1],args[2],args[3]);
				break;
				default:
					// too many parameters
					result="null";
				break;
			}
		}else{
			// no matching method was found
			result="null";
		}
		// try to format the return results
		if(result!=null){
			result_txt=result.toString();
		}else{
			result_txt="null";
		}
		return(result_txt);
	}
}
