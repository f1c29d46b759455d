package com.ibm.team.workitem.ide.ui.internal.editor.comments.java;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.ui.JavaElementLabels;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * <p>
 * A hyperlink handler for Java element hyperlinks. Supports the following schemes:
 *
 * javahandle:// - links to standard Java element references;
 * javaline:// - links to references of the form <java element>:<line number> like
 * org.foo.bar(Stuff.java:22);
 * javaqualified:// - links to qualified method references of the form <qualified type>#<method with
 * dot separated args>. This last type of link is useful for method references stripped of argument type names:
 * org.foo.bar#doit.int.int
 * </p>
 *
 */
@SuppressWarnings("restriction")
public final class JavaElementHyperlinkHandler extends HyperlinkHandler {

    /** The scheme for Java element handle hyperlinks. */
    public static final String JAVA_HANDLE_SCHEME = "javahandle"; //$NON-NLS-1$

    /** The scheme for Java stack trace line hyperlinks. */
    public static final String JAVA_LINE_SCHEME = "javaline"; //$NON-NLS-1$

    /** The scheme for qualified Java type/method hyperlinks. */
    public static final String JAVA_QUALIFIED_SCHEME = "javaqualified"; //$NON-NLS-1$

    /**
     * Creates (but does not open) a hyperlink referencing the given Java element.
     *
     * @param element
     *            The element referenced by the link
     * @return The URI referencing the Java element
     */
    public static final URI createURI(IJavaElement element) {
        Assert.isNotNull(element);
        String encoded = element.getHandleIdentifier();

        // JDT handles for import declarations contain a '#'; the first one is escaped here so
        // resolveHandle can find the same marker and turn it back before handing the handle to
        // JavaCore.
        if (element instanceof IImportDeclaration) {
            /*
             * Escape the first '#' in the handle into '\\#'
             */
            StringBuilder copy = new StringBuilder(encoded);
            int index = copy.indexOf("#"); //$NON-NLS-1$
            if (index >= 0) {
                // The Java literal "\\\\#" is the three characters backslash, backslash, '#', and
                // resolveHandle replaces exactly three characters, so both sides must change
                // together.
                copy.replace(index, index + 1, "\\\\#"); //$NON-NLS-1$
            }
            encoded = copy.toString();
        }

        try {
            // URL-encoding is needed because handle identifiers contain characters such as '=',
            // '<' or '/' that are not valid in the authority part of a URI built by string
            // concatenation.
            encoded = URLEncoder.encode(encoded, "UTF-8"); //$NON-NLS-1$
            URI u = new URI(JAVA_HANDLE_SCHEME + "://" + encoded); //$NON-NLS-1$
            return u;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported and the encoded text is always valid URI syntax, so these
            // branches fail the assertion; the trailing null is reached only when assertions do
            // not throw.
            Assert.isTrue(false);
        } catch (URISyntaxException e) {
            Assert.isTrue(false);
        }
        return null;
    }

    /**
     * Creates (but does not open) a hyperlink referencing a java element of the form <type>:<line>.
     *
     * @param file
     *            The type portion of the reference
     * @param line
     *            The line number. Or -1 if the caller has no line number
     * @return The URI
     */
    public static final URI createURI(String file, int line) {
        Assert.isNotNull(file);
        String encoded = null;
        try {
            encoded = file;
            // A negative line is left out, so createURI("Foo.java", -1) encodes "(Foo.java)" while
            // createURI("Foo.java", 22) encodes "(Foo.java:22)".
            if (line >= 0) {
                encoded += ":" + line; //$NON-NLS-1$
            }
            // The parentheses copy the stack trace form "(File.java:22)" that
            // JavaStacktraceHyperLink parses once the link is decoded.
            encoded = URLEncoder.encode("(" + encoded + ")", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
            encoded = JAVA_LINE_SCHEME + "://" + encoded; //$NON-NLS-1$
            return new URI(encoded);
        } catch (URISyntaxException e) {
            Assert.isTrue(false);
        } catch (UnsupportedEncodingException e) {
            Assert.isTrue(false);
        }
        return null;
    }

    /**
     * Creates (but does not open) a hyperlink referencing a java element of the form <qualified type>#<method with dot separated args>.
     *
     * @param type
     *            The qualifed type, such as org.foo.bar.MyException
     * @param method
     *            Non null method
     * @param argumentTypeNames
     *            The argument type names if any, otherwise null
     * @return The URI
     */
    public static final URI createURI(String type, String method, String[] argumentTypeNames) {
        Assert.isNotNull(type);
        Assert.isNotNull(method);
        try {
            StringBuilder b = new StringBuilder();
            if (argumentTypeNames != null) {
                for (int i = 0; i < argumentTypeNames.length; i++) {
                    b.append('.');
                    b.append(argumentTypeNames[i]);
                }
            }
            // Unlike the other factories this one does not URL-encode, so a type or argument name
            // containing characters that are illegal in a URI makes URISyntaxException fire and
            // the method returns null.
            URI uri = new URI(JAVA_QUALIFIED_SCHEME + "://" + type + '#' + method + b.toString()); //$NON-NLS-1$
            return uri;
        } catch (URISyntaxException e) {
            Assert.isTrue(false);
        }
        return null;
    }

    /**
     * Opens the given java element: projects, package fragment roots and packages are revealed in
     * the package explorer, anything else is opened in an editor.
     *
     * @param element
     *            The element to open
     *
     * @throws PartInitException
     * @throws JavaModelException
     */
    private static void openElement(IJavaElement element) throws PartInitException, JavaModelException {
        Assert.isNotNull(element);

        int elementType = element.getElementType();
        // Containers have no editor, so they are selected in the Package Explorer; every other
        // element type goes to JavaUI.openInEditor.
        switch (elementType) {
            case IJavaElement.JAVA_PROJECT:
            case IJavaElement.PACKAGE_FRAGMENT_ROOT:
            case IJavaElement.PACKAGE_FRAGMENT:
                {
                    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    // With no active window or page, such as during shutdown, the element is
                    // silently not shown.
                    if (window != null) {
                        final IWorkbenchPage page = window.getActivePage();
                        if (page != null) {
                            IViewPart part = page.showView("org.eclipse.jdt.ui.PackageExplorer"); //$NON-NLS-1$
                            if (part instanceof ISetSelectionTarget) {
                                ISetSelectionTarget sst = (ISetSelectionTarget) part;
                                sst.selectReveal(new StructuredSelection(element));
                            }
                        }
                    }
                    break;
                }
            default:
                JavaUI.openInEditor(element, true, true);
        }
    }

    /**
     * Resolves the given Java element hyperlink of scheme JAVA_HANDLE_SCHEME.
     *
     * @param link
     *            The hyperlink to resolve
     * @return The referenced Java element, or null if the reference cannot be resolved
     */
    private static IJavaElement resolveHandle(String link) {
        Assert.isNotNull(link);
        // Only the text after "://" is the encoded handle; a link without it resolves to null.
        int index = link.indexOf("://"); //$NON-NLS-1$
        if (index >= 0) {
            try {
                // Unescape any %xx in the link
                String unescaped = URLDecoder.decode(link.substring(index + 3), "UTF-8"); //$NON-NLS-1$
                StringBuilder builder = new StringBuilder(unescaped);
                /*
                 * Turn an escaped '\\#' in the handle back into '#'.
                 */
                int pos = builder.indexOf("\\\\#"); //$NON-NLS-1$
                // Only the first occurrence is unescaped, which matches createURI escaping only
                // the first '#'.
                if (pos >= 0) {
                    builder.replace(pos, pos + 3, "#"); //$NON-NLS-1$
                }
                // JavaCore.create builds a handle whether or not the element exists, so callers
                // may receive an element that no longer exists in the workspace.
                return JavaCore.create(builder.toString());
            } catch (UnsupportedEncodingException e) {
                Assert.isTrue(false);
            }
        }
        return null;
    }

    /**
     * Given a Java element URI the corresponding Java element if it is resolvable.
     *
     * @param link
     *            The hyperlink to a Java element
     * @return The associated Java element, or null if the reference cannot be resolved
     */
    public static IJavaElement resolveJavaElement(URI link) {
        Assert.isNotNull(link);

        String scheme = link.getScheme();
        String uri = link.toString();

        if (JAVA_HANDLE_SCHEME.equals(scheme)) {
            return resolveHandle(uri);
        } else if (JAVA_LINE_SCHEME.equals(scheme)) {
            return resolveLine(uri);
        } else if (JAVA_QUALIFIED_SCHEME.equals(scheme)) {
            return resolveQualified(uri);
        }

        return null;
    }

    /**
     * Resolves the given Java element hyperlink of scheme JAVA_LINE_SCHEME.
     *
     * @param link
     *            The hyperlink to resolve
     * @return The referenced Java element, or null if the reference cannot be resolved
     */
    private static IJavaElement resolveLine(String link) {
        Assert.isNotNull(link);

        String urlDecodedLink = null;
        try {
            // The whole link is decoded before "://" is searched for, so the remainder is already
            // the plain "(Type:line)" text.
            urlDecodedLink = URLDecoder.decode(link.toString(), "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            Assert.isTrue(false);
        }

        int index = urlDecodedLink.indexOf("://"); //$NON-NLS-1$
        if (index >= 0) {
            try {
                // Resolution failures are logged and turned into null so that callers only have to
                // check for a null result.
                JavaStacktraceHyperLink l = new JavaStacktraceHyperLink(urlDecodedLink.substring(index + 3));
                return l.resolveType();
            } catch (CoreException e) {
                // no element available
                WorkItemIDEUIPlugin.getDefault().log(Messages.JavaElementHyperlinkHandler_EXCEPTION_RESOLVING_JAVAELEMENT, e);
                return null;
            }
        }
        return null;
    }

    /**
     * Resolves the given Java element hyperlink of scheme JAVA_QUALIFIED_SCHEME. May return an IMethod object.
     *
     * @param link
     *            The hyperlink to resolve, such as javaqualified://banana.PasswordFailedException#setCredential.java.lang.String.java.lang.String
     * @return The referenced Java type or method, or null if the reference cannot be resolved
     */
    private static IJavaElement resolveQualified(String link) {
        Assert.isNotNull(link);

        String uri = link.toString();

        int index = uri.indexOf("://"); //$NON-NLS-1$
        if (index >= 0) {
            uri = uri.substring(index + 3);

            /*
             * determine type name
             */
            index = uri.indexOf('#');
            // Without a '#' the link is not treated as a qualified reference and resolves to null.
            if (index >= 0) {
                String typeName = uri.substring(0, index);

                try {
                    // The link object is used only for its workspace type lookup; typeName is
                    // passed to the constructor only because one is needed.
                    JavaStacktraceHyperLink l = new JavaStacktraceHyperLink(typeName);

                    IType type = l.resolveType(typeName);
                    uri = uri.substring(index + 1);

                    /*
                     * determine method name
                     */
                    StringTokenizer st = new StringTokenizer(uri, ".", false); //$NON-NLS-1$
                    if (st.hasMoreTokens()) {
                        String methodName = st.nextToken();

                        /*
                         * Determine the arguments of the method
                         */
                        List<String> args = new ArrayList<String>(8);
                        // The remaining tokens are the argument type names in order; none means a
                        // method with no parameters.
                        while (st.hasMoreTokens()) {
                            args.add(st.nextToken());
                        }

                        if (type != null) {
                            String[] argTypeSigs = new String[args.size()];
                            for (int i = 0; i < argTypeSigs.length; i++) {
                                // Argument names become unresolved signatures, which isSimilar
                                // compares to the declared methods by name and simple type name.
                                argTypeSigs[i] = Signature.createTypeSignature(args.get(i), false);
                            }
                            IMethod imaginary = type.getMethod(methodName, argTypeSigs);

                            IMethod[] methods = type.getMethods();
                            for (IMethod found : methods) {
                                // The first declared method similar to the constructed one is
                                // returned; when nothing matches the method falls through and
                                // returns null rather than the type.
                                if (imaginary.isSimilar(found)) {
                                    return found;
                                }
                            }
                        } else {
                            // When the type is not found this branch returns null.
                            return type;
                        }
                    } else {
                        // A link with nothing after '#' resolves to the type alone.
                        return type;
                    }
                } catch (CoreException e) {
                    // no type available
                    WorkItemIDEUIPlugin.getDefault().log(Messages.JavaElementHyperlinkHandler_EXCEPTION_RESOLVING_JAVAELEMENT, e);
                    return null;
                }
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#
     *      createHyperlink(java.lang.Object, org.eclipse.core.runtime. IProgressMonitor)
     */
    @Override
    public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
        if (object instanceof IJavaElement) {
            IJavaElement javaElement = (IJavaElement) object;
            String label = JavaElementLabels.getElementLabel(javaElement, JavaElementLabels.ALL_FULLY_QUALIFIED);
            // The fully qualified label is used both as the display text and as the tooltip of the
            // reference.
            return new URIReference(label, label, IJavaElement.class.getName(), createURI(javaElement));
        } else {
            return super.createHyperlink(object, monitor);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#handles(java.net.URI)
     */
    public boolean handles(URI link) {
        Assert.isNotNull(link);
        String scheme = link.getScheme();
        if (JAVA_LINE_SCHEME.equals(scheme) || JAVA_HANDLE_SCHEME.equals(scheme) || JAVA_QUALIFIED_SCHEME.equals(scheme)) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler# links(java.lang.Object)
     */
    @Override
    public boolean links(Object object) {
        if (object instanceof IJavaElement) {
            return true;
        } else {
            return super.links(object);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#open (java.net.URI, com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void open(URI link, ContextProvider provider, IProgressMonitor monitor) {
        Assert.isNotNull(link);

        String uriScheme = link.getScheme();
        String uri = link.toString();

        // Resolution runs on the calling thread and only the opening is posted with syncExec,
        // because workbench parts may only be touched on the UI thread.
        if (JAVA_HANDLE_SCHEME.equals(uriScheme)) {
            final IJavaElement element = resolveHandle(uri);

            if (element != null) {
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            openElement(element);
                        } catch (PartInitException e) {
                            WorkItemIDEUIPlugin.getDefault().log(Messages.JavaElementHyperlinkHandler_EXCEPTION_OPENING_JAVAELEMENT, e);
                        } catch (JavaModelException e) {
                            WorkItemIDEUIPlugin.getDefault().log(Messages.JavaElementHyperlinkHandler_EXCEPTION_OPENING_JAVAELEMENT, e);
                        }
                    }
                });
            }
        } else if (JAVA_LINE_SCHEME.equals(uriScheme)) {
            String urlDecodedLink = null;
            try {
                urlDecodedLink = URLDecoder.decode(uri, "UTF-8"); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                Assert.isTrue(false);
            }

            final String decodedLine = urlDecodedLink;

            // Decoding happens before the search for "://", as in resolveLine, so the substring
            // passed on is the plain stack trace fragment.
            final int index = decodedLine.indexOf("://"); //$NON-NLS-1$
            if (index >= 0) {
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        JavaStacktraceHyperLink l = new JavaStacktraceHyperLink(decodedLine.substring(index + 3));
                        // Line links are opened by the debug UI hyperlink itself so that it can go
                        // to the line number, rather than through openElement.
                        l.linkActivated();
                    }
                });
            }
        } else if (JAVA_QUALIFIED_SCHEME.equals(uriScheme)) {
            final IJavaElement element = resolveQualified(uri);

            if (element != null) {
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            openElement(element);
                        } catch (PartInitException e) {
                            WorkItemIDEUIPlugin.getDefault().log(Messages.JavaElementHyperlinkHandler_EXCEPTION_OPENING_JAVAELEMENT, e);
                        } catch (JavaModelException e) {
                            WorkItemIDEUIPlugin.getDefault().log(Messages.JavaElementHyperlinkHandler_EXCEPTION_OPENING_JAVAELEMENT, e);
                        }
                    }
                });
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#
     *      resolve(java.net.URI, com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider, org.eclipse.core.runtime.IProgressMonitor)
     */
    public Object resolve(URI link, ContextProvider provider, IProgressMonitor monitor) {
        return resolveJavaElement(link);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#resolves(java.net.URI)
     */
    public boolean resolves(URI link) {
        Assert.isNotNull(link);
        String scheme = link.getScheme();
        if (JAVA_LINE_SCHEME.equals(scheme) || JAVA_HANDLE_SCHEME.equals(scheme) || JAVA_QUALIFIED_SCHEME.equals(scheme)) {
            return true;
        }
        return false;
    }
}
