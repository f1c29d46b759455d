package com.ibm.team.workitem.ide.ui.internal.editor.comments.java;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.debug.ui.actions.OpenTypeAction;
import org.eclipse.jdt.internal.debug.ui.console.JavaStackTraceConsole;
import org.eclipse.jdt.internal.debug.ui.console.JavaStackTraceHyperlink;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.TextConsole;

/**
 * A stack trace hyperlink that attaches to an existing Java stack trace console, creating one
 * if none exists.
 */
public final class JavaStacktraceHyperLink extends JavaStackTraceHyperlink {

    private final String fLine;

    /**
     * Find the stack trace console and return it. If one doesn't exist, then create and add it.
     * 
     * @return the console for this link
     */
    private static TextConsole getStacktraceConsole() {
        // An existing stack trace console is reused, so repeated links do not add one console
        // each.
        IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
        IConsole[] consoles = manager.getConsoles();
        if (consoles != null) {
            for (IConsole console : consoles) {
                if (console instanceof TextConsole && "javaStackTraceConsole".equals(console.getType())) { //$NON-NLS-1$
                    return (TextConsole) console;
                }
            }
        }

        TextConsole console = new JavaStackTraceConsole();
        manager.addConsoles(new IConsole[] { console });
        return console;
    }

    /**
     * Create a stack track hyper link
     * 
     * @param line
     *            The line pattern
     */
    public JavaStacktraceHyperLink(String line) {
        // The superclass needs a console before the line is normalized, so the lookup or creation
        // of the console happens for every link built, including ones used only for type lookup.
        super(getStacktraceConsole());
        Assert.isNotNull(line);

        // Insert ":-1" before the closing ')' when the line has no line number
        int index = line.indexOf(':');
        // Text with no ':' gets ":-1" inserted before the first ')', so "(Foo.java)" becomes
        // "(Foo.java:-1)", the form the superclass parses; text without ')' is kept as it is.
        if (index == -1) {
            index = line.indexOf(')');
            if (index != -1) {
                line = line.substring(0, index) + ":-1" + line.substring(index); //$NON-NLS-1$
            }
        }

        fLine = line;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jdt.internal.debug.ui.console.JavaStackTraceHyperlink#getLinkText()
     */
    @Override
    protected String getLinkText() throws CoreException {
        return fLine;
    }

    /**
     * @return the type name associated with the line
     */
    public String getTypeName() throws CoreException {
        return getTypeName(fLine);
    }

    /**
     * Resolve the type described by this link.
     * 
     * @return the resolved type or null if the type is not resolvable
     */
    public IType resolveType() throws CoreException {
        return resolveType(getTypeName());
    }

    /**
     * Resolve the given type in the workspace.
     * 
     * @param typeName
     *            The qualified type name to resolve.
     * @return the resolved type or null if the type is not resolvable
     */
    public IType resolveType(String typeName) throws CoreException {
        // Returns null when no type of that name exists in the workspace.
        return OpenTypeAction.findTypeInWorkspace(typeName, false);
    }
}
