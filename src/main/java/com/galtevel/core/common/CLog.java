/*
 * Writes debug-only log lines through android.util.Log, found by reflection at call time, and puts
 * the caller's class, method and line in front of each message. Each public d, e, i or w overload
 * checks CoreConstants.IS_DEBUG and then passes the Log method name, a tag starting with NAME, and
 * the message to callLogger. callLogger captures the stack, and getTrace reads the frame at index
 * depth from it.
 */
package com.galtevel.core.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CLog {
	/**
	 * Index into the stack array captured inside callLogger. It assumes that callLogger is reached
	 * through exactly one wrapper, so calling callLogger or getTrace from anywhere else labels the
	 * line with the wrong frame.
	 */
	final static int depth = 4;
	private static final String NAME = "Galtevel ";
	
	public static void callLogger(String loggerName,String tag,String msg){
		// The stack is captured here, before the reflective call, so the frames between this point
		// and the caller stay fixed.
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		
		try {
			Class<?> c = Class.forName("android.util.Log");
			Method method = c.getMethod(loggerName, String.class, String.class);
			// A static Log method is invoked with a null receiver, and the message has the trace
			// prepended, for example "[Foo][bar][12] hello".
			method.invoke(null, tag, getTrace(elements)+msg);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	
	}
	
	public static void d(){
		if(CoreConstants.IS_DEBUG)
		callLogger("d", NAME,	"");	
	}
	
	public static void d(String tag,String msg){
		if(CoreConstants.IS_DEBUG)
		callLogger("d", NAME + tag,	msg);	
	}
	
	public static void e(){
		if(CoreConstants.IS_DEBUG)
		callLogger("e", NAME,	"");	
	}
	
	public static void e(String tag,String msg){
		if(CoreConstants.IS_DEBUG)
		callLogger("e", NAME + tag, msg);	
	}
	
	// Returns only ClassName. Not package
	public static String getClassName(StackTraceElement[] e){

		String className = e[depth].getClassName();
		// With the package removed, "a.b.Foo" becomes "Foo", and a nested class such as "a.B$C"
		// stays "B$C".
		String[] parts = className.split("\\.");

		return parts[parts.length-1];
	}
	
	public static String getClassPackage(StackTraceElement[] e){
		return e[depth].getClassName();
	}
	
	public static int getLineNumber(StackTraceElement[] e){
		return e[depth].getLineNumber();
	}
	
	public static String getMethodName(StackTraceElement[] e){
		return e[depth].getMethodName();
	}
	
	public static String getTrace(StackTraceElement[] e){
			return "[" + getClassName(e) + "][" + getMethodName(e) + "][" + getLineNumber(e) + "] ";
	}
	
	
	public static void i(){
		if(CoreConstants.IS_DEBUG)
		callLogger("i", NAME,	"");	
	}
	
	public static void i(String tag,String msg){
		if(CoreConstants.IS_DEBUG)
		callLogger("i", NAME + tag, msg);	
	}
	
	public static void w(){
		if(CoreConstants.IS_DEBUG)
		callLogger("w", NAME,	"");	
	}
	
	public static void w(String tag,String msg){
		if(CoreConstants.IS_DEBUG)
		callLogger("w", NAME + tag,	msg);	
	}
}
