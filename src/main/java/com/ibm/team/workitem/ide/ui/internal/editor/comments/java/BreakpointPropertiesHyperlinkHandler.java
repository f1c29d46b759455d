/*
 * Turns a javaexception link into the properties dialog of a Java exception breakpoint. open takes
 * the type name from the URI, and findOrCreateBreakpoint first looks for a JDT exception
 * breakpoint whose marker already names that type. Only when none exists does it create one
 * through JDIDebugModel, reached by reflection, with isChecked setting the checked flag from the
 * workspace type hierarchy. The dialog is then opened through WorkItemRCPUIPlugin.runInUI on the
 * shell found from the link's context. A CoreException from finding or creating the breakpoint
 * goes to the plug-in log instead of the user.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments.java;

import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.WorkItemHyperlinkHandler;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Hyperlink handler for the exception type on the first line of a stack trace: opens the
 * properties of the Java exception breakpoint on that type, creating the breakpoint when there is
 * none. The format is:
 * 
 * javaexception://qualified.ExceptionName
 * 
 * The Java debug model (org.eclipse.jdt.debug) is reached through its bundle, as its classes are
 * nested in the bundle's jdimodel.jar.
 */
public class BreakpointPropertiesHyperlinkHandler extends HyperlinkHandler {

    public static final String SCHEME = "javaexception"; //$NON-NLS-1$
    /**
     * Serves both as the model identifier that filters the breakpoint manager's breakpoints and as
     * the symbolic name of the bundle that JDIDebugModel is loaded from.
     */
    private static final String JDT_DEBUG = "org.eclipse.jdt.debug"; //$NON-NLS-1$
    /**
     * Marker attribute holding the exception's qualified name; an existing breakpoint matches only
     * on an exact, case-sensitive equality with the link's name.
     */
    private static final String TYPE_NAME = "org.eclipse.jdt.debug.core.typeName"; //$NON-NLS-1$
    private static final String EXCEPTION_MARKER = "org.eclipse.jdt.debug.javaExceptionBreakpointMarker"; //$NON-NLS-1$

    public static URI createURI2(String qualifiedTypeName) throws URISyntaxException {
        return new URI(SCHEME + "://" + qualifiedTypeName); //$NON-NLS-1$
    }

    @Override
    public boolean handles(URI uri) {
        return SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    @Override
    public void open(URI uri, final ContextProvider context, IProgressMonitor monitor) {
        String u = uri.toString();
        final String typeName = u.substring(u.indexOf("://") + 3); //$NON-NLS-1$
        try {
            // Runs before the UI step, so a breakpoint is found or created even though the dialog
            // may not open.
            final IBreakpoint breakpoint = findOrCreateBreakpoint(typeName, monitor);
            WorkItemRCPUIPlugin.runInUI(Messages.BreakpointPropertiesHyperlinkHandler_OPENING_BREAKPOINT_PROPERTIES, new IRunnableWithProgress() {
                public void run(IProgressMonitor m) throws InvocationTargetException, InterruptedException {
                    // The breakpoint is the element of the property dialog; the null arguments ask
                    // for no particular page, filter or data.
                    PreferencesUtil.createPropertyDialogOn(WorkItemHyperlinkHandler.findShell(context), breakpoint, null, null, null).open();
                }
            }, monitor);
        } catch (CoreException x) {
            // Failures are only logged, so a link whose breakpoint cannot be made simply opens
            // nothing.
            WorkItemIDEUIPlugin.getDefault().log(x.getStatus());
        }
    }

    private IBreakpoint findOrCreateBreakpoint(String typeName, IProgressMonitor monitor) throws CoreException {
        // The first match wins; with several breakpoints on the same type, the one listed first by
        // the manager is opened.
        for (IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(JDT_DEBUG)) {
            if (breakpoint.getMarker().isSubtypeOf(EXCEPTION_MARKER) && typeName.equals(breakpoint.getMarker().getAttribute(TYPE_NAME)))
                return breakpoint;
        }
        try {
            // If the bundle is not installed, getBundle returns null and the resulting
            // NullPointerException ends in the catch below, like any reflection failure.
            Class<?> model = Platform.getBundle(JDT_DEBUG).loadClass("org.eclipse.jdt.debug.core.JDIDebugModel"); //$NON-NLS-1$
            // Arguments in JDIDebugModel's order: the workspace root as resource, the type name,
            // caught and uncaught both on, the checked flag, registered with the manager, and an
            // empty attribute map.
            return (IBreakpoint) model.getMethod("createExceptionBreakpoint", IResource.class, String.class, boolean.class, boolean.class, boolean.class, boolean.class, Map.class) //$NON-NLS-1$
                    .invoke(null, ResourcesPlugin.getWorkspace().getRoot(), typeName, true, true, isChecked(typeName, monitor), true, new HashMap<String, Object>());
        } catch (Exception x) {
            // Wraps every failure, including an InvocationTargetException from the model itself,
            // so callers deal with CoreException alone.
            throw new CoreException(new Status(IStatus.ERROR, WorkItemIDEUIPlugin.PLUGIN_ID, Messages.BreakpointPropertiesHyperlinkHandler_OPENING_BREAKPOINT_PROPERTIES, x));
        }
    }

    /**
     * An exception type of the workspace that is no RuntimeException is checked; a type that is not
     * in the workspace is taken as unchecked.
     */
    private boolean isChecked(String typeName, IProgressMonitor monitor) {
        try {
            // When the name resolves to several types, only the first one found is looked at.
            IType[] types = CompilationUnitHyperlinkHandler.findTypes(typeName, monitor);
            // A type outside the workspace is treated as unchecked.
            if (types.length == 0)
                return false;
            ITypeHierarchy hierarchy = types[0].newSupertypeHierarchy(monitor);
            // Walks the superclass chain, so a class extending IllegalStateException meets
            // java.lang.RuntimeException and is unchecked.
            for (IType superType : hierarchy.getAllSuperclasses(types[0])) {
                if ("java.lang.RuntimeException".equals(superType.getFullyQualifiedName()) || "java.lang.Error".equals(superType.getFullyQualifiedName())) //$NON-NLS-1$ //$NON-NLS-2$
                    return false;
            }
            // No RuntimeException or Error above it, e.g. a subclass of java.io.IOException whose
            // chain is Exception, Throwable, Object, so it counts as checked.
            return true;
        } catch (CoreException x) {
            // A failed hierarchy lookup is logged and falls back to unchecked instead of stopping
            // the breakpoint's creation.
            WorkItemIDEUIPlugin.getDefault().log(Messages.BreakpointPropertiesHyperlinkHandler_EXCEPTION_DETERMINING_TYPE, x);
            return false;
        }
    }
}
