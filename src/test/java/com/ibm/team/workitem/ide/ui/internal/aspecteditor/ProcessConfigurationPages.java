package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.ide.ui.IProcessConfigurationPage;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.repository.client.internal.TeamRepository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;

import team.platform.stubs.internal.ProcessContainerWorkingCopy;
import team.platform.stubs.internal.ProjectArea;
import team.platform.stubs.internal.TeamRepositoryData;
import team.platform.stubs.internal.ui.ItemEditorInput;

/**
 * Test helper: the process configuration editor of the sample project area, opened as the user
 * opens it from the Team Artifacts view, with the pages of the aspect editors.
 */
public final class ProcessConfigurationPages {

    /**
     * openEditor looks the editor up by this id, so it must match the id the process configuration
     * editor is registered under.
     */
    private static final String EDITOR_ID = "team.platform.stubs.processConfigurationEditor"; //$NON-NLS-1$

    private final ProjectArea fProjectArea;
    /**
     * Read at construction so close() can write it back after a test has saved changes.
     */
    private final String fOriginalSpecification;
    private final FormEditor fEditor;

    /** The current state of the sample data's project area. */
    public static ProjectArea sampleProjectArea() {
        // All repositories are searched and the first project area named "Sample Project" wins.
        // The AssertionError fails the test with a clear message when there is none.
        for (TeamRepository repository : TeamRepositoryData.getRepositories())
            for (Object o : repository.store().all(IProjectArea.ITEM_TYPE))
                if ("Sample Project".equals(((ProjectArea) o).getName())) //$NON-NLS-1$
                    return (ProjectArea) o;
        throw new AssertionError("no sample project area"); //$NON-NLS-1$
    }

    /**
     * Opens an editor as a side effect. Callers call close() in a finally block to close it and
     * restore the specification.
     */
    public ProcessConfigurationPages() throws Exception {
        ProjectArea found = sampleProjectArea();
        fProjectArea = found;
        fOriginalSpecification = found.getProcessSpecification();
        IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
        fEditor = (FormEditor) page.openEditor(new ItemEditorInput(found, "Process Configuration"), EDITOR_ID); //$NON-NLS-1$
    }

    /** Shows the page of the aspect and returns its editor. */
    public ProcessAspectEditor show(String aspectId) {
        fEditor.setActivePage(aspectId);
        // Lets UI work queued by the page switch run before the active page is read.
        processEvents();
        return ((IProcessConfigurationPage) fEditor.getActivePageInstance()).getCurrentAspectEditor();
    }

    public FormEditor getEditor() {
        return fEditor;
    }

    /** Saves the editor and returns the process specification stored in the repository. */
    public String save() {
        // Reads the specification back through the store rather than from fProjectArea, which
        // holds the state from before the save.
        fEditor.doSave(new NullProgressMonitor());
        return current().getProcessSpecification();
    }

    /** Closes the editor without saving and puts the original specification back. */
    public void close() throws Exception {
        fEditor.getSite().getPage().closeEditor(fEditor, false);
        // Closing without saving drops unsaved edits. Edits already saved are undone by writing
        // the original specification over the latest stored state.
        ProcessContainerWorkingCopy copy = new ProcessContainerWorkingCopy(current());
        copy.getProcessSpecification().set(fOriginalSpecification);
        copy.save(new NullProgressMonitor());
    }

    private ProjectArea current() {
        // Looks the item up by id, so the result reflects saves made after construction.
        return (ProjectArea) ((TeamRepository) fProjectArea.getOrigin()).store().current(fProjectArea.getItemId());
    }

    /** The controls of the type below the control, in tree order. */
    public static <T extends Control> List<T> find(Control root, Class<T> type) {
        // The root itself is included when it matches. Parents come before their children.
        List<T> result = new ArrayList<T>();
        if (type.isInstance(root))
            result.add(type.cast(root));
        if (root instanceof Composite)
            for (Control child : ((Composite) root).getChildren())
                result.addAll(find(child, type));
        return result;
    }

    /** Whether the specification has an element of the name with the given attribute values (name, value, name, value...). */
    public static boolean hasElement(String specification, String name, String... attributes) throws Exception {
        // Parses the whole specification on every call; malformed XML throws.
        org.w3c.dom.NodeList elements = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader(specification))).getElementsByTagName(name);
        for (int i = 0; i < elements.getLength(); i++) {
            org.w3c.dom.Element e = (org.w3c.dom.Element) elements.item(i);
            boolean all = true;
            // Attributes are read in name/value pairs. An odd count throws
            // ArrayIndexOutOfBoundsException. With no pairs, any element of the name matches. A
            // missing attribute reads as "", so expecting "" also matches its absence.
            for (int a = 0; a < attributes.length; a += 2)
                all &= attributes[a + 1].equals(e.getAttribute(attributes[a]));
            if (all)
                return true;
        }
        return false;
    }

    public static void processEvents() {
        // Must run on the UI thread: Display.getCurrent() is null on other threads.
        // readAndDispatch returns false once the queue is empty.
        Display display = Display.getCurrent();
        while (display.readAndDispatch()) {
            // run what is queued
        }
    }
}
