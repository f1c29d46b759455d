/*
 * Wraps any object whose class is simply named LogEntry, and reads its message, stack and session
 * data through public no-argument methods called reflectively. create checks the class name and
 * every method's signature once and keeps the Method objects. The accessors then invoke the kept
 * methods and turn any reflective failure into null.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Mirror class for handling log entries via reflection.  Creation
 * is based on the class of a given instance, which must look like:
 * 
 *   class: LogEntry
 *      methods: 
 *        getMessage(): String
 *        getStack(): String
 *        getSession(): session object
 *  
 *   session object
 *     methods:
 *       getSessionData(): String
 */
public class LogEntry {

	/**
	 * Compared with getSimpleName only, so a class of this name in any package qualifies.
	 */
	private static final String LOG_ENTRY = "LogEntry";
	private static final String GET_MESSAGE = "getMessage";
	private static final String GET_SESSION = "getSession";
	private static final String GET_SESSION_DATA = "getSessionData";
	private static final String GET_STACK = "getStack";

	private Object fObject;
	private Method fGetMessage;
	private Method fGetSession;
	private Method fGetSessionData;
	private Method fGetStack;
	
	/**
	 * Null for null input, for a differently named class, for a missing method, or for a message,
	 * session-data or stack method that does not return String.
	 */
	public static LogEntry create(Object object) {
		if (object == null) {
			return null;
		}
		Class<? extends Object> clazz = object.getClass();
		if (!LOG_ENTRY.equals(clazz.getSimpleName())) {
			return null;
		}
		try {
			Method getMessage = clazz.getMethod(GET_MESSAGE);
			if (getMessage.getReturnType() != String.class) {
				return null;
			}
			Method getSession = clazz.getMethod(GET_SESSION);
			// Looked up on the declared return type of getSession, not on the class of the session
			// object returned at run time.
			Method getSessionData = getSession.getReturnType().getMethod(GET_SESSION_DATA);
			if (getSessionData.getReturnType() != String.class) {
				return null;
			}
			Method getStack = clazz.getMethod(GET_STACK);
			if (getStack.getReturnType() != String.class) {
				return null;				
			}
			return new LogEntry(object, getMessage, getSession, getSessionData, getStack);
		} catch (SecurityException x) {
			return null;
		} catch (NoSuchMethodException x) {
			return null;
		}
	}
	
	private LogEntry(Object object, Method getMessage, Method getSession, Method getSessionData, Method getStack) {
		fObject = object;
		fGetMessage = getMessage;
		fGetSession = getSession;
		fGetSessionData = getSessionData;
		fGetStack = getStack;
	}
	
	public String getMessage() {
		return (String)invoke(fObject, fGetMessage);
	}
	
	/**
	 * Null when the session itself is null or either call fails.
	 */
	public String getSessionData() {
		Object session = invoke(fObject, fGetSession);
		if (session == null) return null;
		return (String)invoke(session, fGetSessionData);
	}

	public String getStack() {		
		return (String)invoke(fObject, fGetStack);
	}
	
	/**
	 * Bad arguments, access failures and exceptions thrown by the target all become null, so
	 * callers cannot tell a failure from a real null result.
	 */
	private Object invoke(Object object, Method method) {
		try {
			return method.invoke(object, new Object[0]);
		} catch (IllegalArgumentException x) {
			return null;
		} catch (IllegalAccessException x) {
			return null;
		} catch (InvocationTargetException x) {
			return null;
		}
	}
}
