/*
 * Loads the localized strings for the screen capture window and its attach actions into public
 * static fields through Eclipse NLS. NLS fills each field from the bundle entry whose key matches
 * the field name when the class is first initialized.
 */
package com.ibm.team.workitem.ide.ui.internal.capture;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Base name of the properties bundle handed to NLS.initializeMessages; the field names below
	 * must match its keys.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.capture.messages"; //$NON-NLS-1$

	/**
	 * Each field name doubles as a bundle key, so renaming a field without renaming its key leaves
	 * that text unresolved.
	 */
	public static String ScreenCapture_ARROW;
    public static String ScreenCapture_BLACK;
    public static String ScreenCapture_BLUE;
    public static String ScreenCapture_CAPTURE;
    public static String ScreenCapture_RESET;
    public static String ScreenCapture_CAPTURE_PX_X_PX;
    public static String ScreenCapture_COLOR;
    public static String ScreenCapture_COPY_TO_CLIPBOARD;
    public static String ScreenCapture_DARK_BLUE;
    public static String ScreenCapture_DARK_GRAY;
    public static String ScreenCapture_DARK_GREEN;
    public static String ScreenCapture_DARK_MAGENTA;
    public static String ScreenCapture_DARK_YELLOW;
    public static String ScreenCapture_ELLIPSE;
    public static String ScreenCapture_ENTER_TIME_DELAY;
    public static String ScreenCapture_FORMAT;
    public static String ScreenCapture_GRAY;
    public static String ScreenCapture_GREEN;
    public static String ScreenCapture_MAGENTA;
    public static String ScreenCapture_PENCIL;
    public static String ScreenCapture_PX_X_PX;
    public static String ScreenCapture_RECTANGLE;
    public static String ScreenCapture_RED;
    public static String ScreenCapture_SAVE;
    public static String ScreenCapture_TEXT;
    public static String ScreenCapture_UNDO;
    public static String ScreenCapture_YELLOW;
    public static String ScreenCapture_SET_TIMER;
	
    public static String ScreenCaptureUtils_ATTACH_FILE;
    public static String ScreenCaptureUtils_ATTACH_TO;
    public static String ScreenCaptureUtils_ERROR_WHILE_SAVING;
    public static String ScreenCaptureUtils_NEW_WORKITEM;
    public static String ScreenCaptureUtils_OTHER_WORKITEM;
    /**
     * Bound with the current date and time as its only argument when a new work item gets its
     * default description.
     */
    public static String ScreenCaptureUtils_SCREENSHOT_VISUALIZES;
    /**
     * Bound with the work item id to label the quick-attach toolbar button.
     */
    public static String ScreenCaptureUtils_WORKITEM_ID;
    
	static {
		// Runs once when the class loads, so every field is filled before any caller reads it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; it only carries static fields.
	 */
	private Messages() {
	}
}
