package com.ibm.team.workitem.ide.ui.internal.editor.comments.java;

import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Hyperlink handler for Java types contained in the workspace.
 */
public class CompilationUnitHyperlinkHandler extends HyperlinkHandler {

    public static final String SCHEME = "javaElement"; //$NON-NLS-1$
    private static CompilationUnitHyperlinkHandler fgCompilationUnitHyperlinkHandler;

    /**
     * Constructor.
     */
    public CompilationUnitHyperlinkHandler() {
        super();
        // Each construction overwrites the static reference, so the getter returns the most
        // recently constructed handler, or null before any has been created.
        fgCompilationUnitHyperlinkHandler = this;
    }

    /**
     * Get the compilation unit hyperlink handler.
     * 
     * @return The singleton {@link CompilationUnitHyperlinkHandler}.
     */
    public static CompilationUnitHyperlinkHandler getCompilationUnitHyperlinkHandler() {
        return fgCompilationUnitHyperlinkHandler;
    }
    
    /**
     * Creates a URI for a javaElement scheme for the given Java type. The format is:
     * 
     * javaElement://qualified.TypeName
     * 
     * @param javaType The Java type.
     * 
     * @return The URI.
     */
    public static URI createURI(IType javaType) {
        return createURI(getQualifiedElementName(javaType));
    }

    /**
     * Creates a URI for the given qualified type and method name.
     * 
     * @param qualifiedType The qualified type name.
     * @param methodName The method name.
     * 
     * @return The URI.
     */
    public static URI createURI(String qualifiedType, String methodName) {
        return createURI(qualifiedType + "#" + methodName + "()V"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static URI createURI(String qualifiedElement) {
        try {
            return new URI(SCHEME + "://" + qualifiedElement); //$NON-NLS-1$
        } catch (URISyntaxException x) {
            // URISyntaxException is rethrown unchecked so callers need not declare it; a name
            // containing a space, for instance, fails here.
            throw new RuntimeException(x);
        }
    }
    
    private static String getQualifiedElementName(IType element) {
        String packageName = element.getPackageFragment().getElementName();
        // The dot is added only for a non-empty package name, which avoids a leading dot for
        // default-package types.
        if (packageName.length() > 0) {
            packageName += '.';
        }
        return packageName + element.getElementName();
    }
    
    public boolean handles(URI uri) {
        return SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    @Override
    public void open(URI uri, ContextProvider configuration, IProgressMonitor monitor) {
        try {
            String host = uri.getHost();
            // getPort is -1 when the URI carries no port, which later means no line is selected.
            int port = uri.getPort();
            // A name such as a.B#run()V is not parsed as a server host, so getHost is null; the
            // type name is then taken from between "://" and "#", or the end when there is no "#".
            if (host == null && port == -1) {
                String u = uri.toString();
                int s = u.indexOf("://"); //$NON-NLS-1$
                // Without "://" there is no name to extract, so nothing is opened and no dialog is
                // shown.
                if (s == -1) {
                    return;
                }
                int p = u.indexOf('#');
                if (p == -1) {
                    p = u.length();
                }
                host = u.substring(s + 3, p);
            }
            // the port carries a one-based line number
            if (port > 0) {
                // Example: port 12 becomes line index 11, the zero-based form getLineInformation
                // expects; port 0 stays 0 and -1 stays -1, and -1 skips the selection step.
                port--;
            }
            final String qualifiedTypeName = host;
            final int lineNumber = port;
            
            // The search runs on the calling thread before anything is handed to the UI. A
            // CoreException here skips the UI step entirely and is only logged at the outer catch.
            final IType[] elements = findTypes(qualifiedTypeName, new NullProgressMonitor());
            runInUI(Messages.CompilationUnitHyperlinkHandler_OPENING_JAVA_ELEMENT, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    if (elements.length > 0) {
                        try {
                            // When several types match, only the first one reported by the search
                            // is opened.
                            Object sourceElement = elements[0];
                            IEditorInput editorInput = EditorUtility.getEditorInput(sourceElement);
                            if (editorInput != null) {
                                // The editor is the default one registered for the input's name,
                                // for example by file extension; without one, nothing opens and no
                                // message is shown.
                                String editorId = getEditorId(editorInput, sourceElement);
                                if (editorId != null) {
                                    IEditorPart editor = getActivePage().openEditor(editorInput, editorId);
                                    if (editor instanceof ITextEditor && lineNumber >= 0) {
                                        ITextEditor textEditor = (ITextEditor)editor;
                                        IDocumentProvider documentProvider = textEditor.getDocumentProvider();
                                        try {
                                            // The document is only reachable after connect. The
                                            // disconnect in finally keeps connect and disconnect
                                            // paired even when the line lookup throws.
                                            documentProvider.connect(editorInput);
                                            IDocument document = documentProvider.getDocument(editorInput);
                                            // A line index past the end of the document throws
                                            // BadLocationException, so the editor stays open
                                            // without a selection.
                                            IRegion lineInformation = document.getLineInformation(lineNumber);
                                            textEditor.selectAndReveal(lineInformation.getOffset(), lineInformation.getLength());
                                        } catch (BadLocationException e) {
                                            // skip the selection
                                        } finally {
                                            documentProvider.disconnect(editorInput);
                                        }
                                    }
                                }
                            }
                        } catch (CoreException x) {
                            // Failures while opening the editor are both logged and shown to the
                            // user, unlike search failures, which are only logged.
                            WorkItemIDEUIPlugin.getDefault().log(x.getStatus());
                            errorDialog(Messages.CompilationUnitHyperlinkHandler_EXCEPTION_WHILE_FOLLOWING_LINK, x);
                        }
                    } else {
                        // No matching type in the workspace: the user is told which qualified name
                        // was searched.
                        MessageDialog.openInformation(getActiveWorkbenchShell(),
                                Messages.CompilationUnitHyperlinkHandler_INFORMATION,
                                MessageFormat.format(Messages.CompilationUnitHyperlinkHandler_SOURCE_NOT_FOUND, new String[] { qualifiedTypeName }));
                    }
                }
            }, new NullProgressMonitor());
        } catch (CoreException x) {
            WorkItemIDEUIPlugin.getDefault().log(x.getStatus());
        }
    }

    private void runInUI(String operationName, IRunnableWithProgress runnable, IProgressMonitor monitor) {
        // The runnable runs on the UI thread through the shared plugin helper; open passes a
        // NullProgressMonitor, so no progress is shown.
        WorkItemRCPUIPlugin.runInUI(operationName, runnable, monitor);
    }

    private String getEditorId(IEditorInput input, Object inputObject) {
        IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
        IEditorDescriptor descriptor = registry.getDefaultEditor(input.getName());
        if (descriptor != null) {
            return descriptor.getId();
        }
        return null;
    }
    
    private IWorkbenchPage getActivePage() {
        return getActiveWorkbenchWindow().getActivePage();
    }

    private void errorDialog(String message, CoreException t) {
        ErrorDialog.openError(getActiveWorkbenchShell(), Messages.CompilationUnitHyperlinkHandler_ERROR, message, t.getStatus());
    }

    private Shell getActiveWorkbenchShell() {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        return window.getShell();
    }

    private IWorkbenchWindow getActiveWorkbenchWindow() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }
    
    public static IType[] findTypes(String qualifiedTypeName, IProgressMonitor monitor) throws CoreException {
        final List<IType> elements = new ArrayList<IType>();
        
        SearchRequestor collector = new SearchRequestor() {
            public void acceptSearchMatch(SearchMatch match)
                    throws CoreException {
                Object element = match.getElement();
                if (element instanceof IType) {
                    // Only matches whose element is an IType are collected; other kinds of matches
                    // are dropped.
                    elements.add((IType) element);
                }
            }
        };
        
        SearchEngine engine = new SearchEngine();
        SearchPattern searchPattern = SearchPattern.createPattern(qualifiedTypeName, 0, 0, 0);
        engine.search(searchPattern,
                      new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() },
                      SearchEngine.createWorkspaceScope(),
                      collector,
                      monitor);
        
        // The array is empty, not null, when nothing matches.
        return elements.toArray(new IType[elements.size()]);
    }

    public static IType getSourceElement(String qualifiedTypeName) {
        try {
            // getSourceElement returns the first match, or null both when nothing matches and when
            // the search fails; a failure is logged, so callers cannot tell the two apart.
            IType[] elements = findTypes(qualifiedTypeName, null);
            if (elements.length <= 0) {
                return null;
            }
            return elements[0];
        } catch (CoreException x) {
            WorkItemIDEUIPlugin.getDefault().log(x.getStatus());
            return null;
        }
    }
}
