package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.editor.FormEditorPage;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Registry which provides a mapping between identifiers of form editor page
 * contributions and the corresponding factory (describing the page class).
 * <p>
 * The registry reads the contributions defined for the extension point
 * <em>editorPages</em> of the plugin <em>com.ibm.team.workitem.ide.ui</em>.
 * </p>
 */
public class FormEditorPagesRegistry
{
    /**
     * The instance is created lazily on first use and is shared afterwards; getInstance does no
     * locking.
     */
    private static FormEditorPagesRegistry fgSingleton;

    /** Map&lt;String, FormEditorPageDescription&gt; **/
    private Map<String, FormEditorPageDescription> fPages;

    /**
     * Class used to read and parse workitem editorPages extension points
     */
    private class FormEditorPagesRegistryReader
        extends ExtensionRegistryReader<WorkItemEditorPageDescriptor>
    {

        FormEditorPagesRegistryReader()
        {
            // Contributions are read from the editorPages extension point of this plugin.
            super("com.ibm.team.workitem.ide.ui", "editorPages"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        protected WorkItemEditorPageDescriptor handleExtensionAdded(IConfigurationElement element)
            throws TeamServiceRegistryException
        {
            return new WorkItemEditorPageDescriptor(element);
        }

        @Override
        protected void handleExtensionRemoved(IConfigurationElement element,
                                              WorkItemEditorPageDescriptor descriptor) throws TeamServiceRegistryException
        {
            // Removing a contribution does not take its page out of the map, so fPages keeps
            // entries for removed extensions.
            descriptor.remove();
        }
    }

    /**
     * Constructs and initializes an instance of this class.
     */
    protected FormEditorPagesRegistry()
    {
        super();
        // The singleton is assigned before the reader starts, so any code reached during start
        // that calls getInstance gets this object instead of building a second one.
        fgSingleton = this;
        fPages = new HashMap<String, FormEditorPageDescription>();
        (new FormEditorPagesRegistryReader()).start();
    }

    /**
     * Returns the singleton instance of <code>FormEditorPagesRegistry</code>.
     *
     * @return the singleton instance of <code>FormEditorPagesRegistry</code>
     */
    public static FormEditorPagesRegistry getInstance()
    {
        if (fgSingleton == null)
        {
            fgSingleton = new FormEditorPagesRegistry();
        }

        return fgSingleton;
    }

    /**
     * Returns the form editor page contribution defined for the specified
     * identifier.
     *
     * @param id
     *            the identifier of the editor page contribution of interest;
     *            {@code null} is not a valid argument
     * @return the editor page with the specified <code>id</code>
     */
    public FormEditorPageDescription getEditorPage(String id)
    {
        return fPages.get(id);
    }

    /**
     * Returns a collection containing all form editor page factories defined in
     * the registry.
     *
     * @return a collection containing instances of type
     *         <code>FormEditorPageDescription</code> of all registered form
     *         editor page factories
     */
    public Set<FormEditorPageDescription> getEditorPages()
    {
        // A copy is returned, so changing the set does not change the registry.
        return new HashSet<FormEditorPageDescription>(fPages.values());
    }

    /**
     * Adds the form editor page contribution for the given factory to the registry.
     *
     * @param page
     *            the form editor page contribution to add; must not be
     *            {@code null}.
     */
    private void addEditorPage(FormEditorPageDescription page)
    {
        // Pages are keyed by id; a later contribution with the same id replaces the earlier one.
        fPages.put(page.fId, page);
    }

    /**
     * Provides the functionality to create form editor pages.
     * <p>
     * Form editor page descriptions are registered in the {@link FormEditorPagesRegistry}.
     * </p>
     * <p>
     * The factory provides the following methods to obtain information on the
     * <code>FormEditorPageDescription</code> object:
     * <ul>
     * <li><code>getId()</code></li>
     * <li><code>getTitle()</code></li>
     * </ul>
     */
    public static class FormEditorPageDescription
    {
        private final String           fId;
        private final String           fTitle;
        private final IConfigurationElement fElement;

        /**
         * Creates an instance of the form editor contribution for the given
         * contribution data.
         *
         * @param id
         *            identifier of the form editor page contributions to create
         * @param title
         *            the display name of the of the editor page contribution
         * @param pageElement
         *            IConfigurationElement used to instantiate the page
         *
         * @throws IllegalArgumentException
         *             if the specified contribution data are invalid, i.e. if <code>
         *     id == null || id.length() == 0 ||
         *     title == null || title.length() == 0 ||
         *     pageElement == null</code>.
         */
        FormEditorPageDescription(String id,
                                  String title,
                                  IConfigurationElement pageElement) throws IllegalArgumentException
        {
            // An id or title that is null or empty, or a missing element, rejects the
            // contribution.
            if (isInvalid(id) || isInvalid(title) || pageElement == null)
            {
                throw new IllegalArgumentException();
            }

            fId = id;
            fTitle = title;
            fElement = pageElement;
        }

        /**
         * Returns the identifier of the form editor page.
         *
         * @return the identifier of the form editor page
         */
        public String getId()
        {
            return fId;
        }

        /**
         * Returns the title of the form editor page.
         *
         * @return the title of the form editor page
         */
        public String getTitle()
        {
            return fTitle;
        }

        /**
         * Creates an instance of the form editor page for this form editor page
         * factory and initializes it with the given form editor.
         *
         * @param editor
         *            the form editor which contains the page; must not be
         *            {@code null}
         * @return an instance of the form editor page; may return
         *         {@code null} if the form editor page could not be created
         *
         * @throws IllegalArgumentException
         *             if <code>editor == null</code>
         * @throws PartInitException
         *             if a problem occurred while initializing the page
         */
        public FormEditorPage createPage(FormEditor editor) throws IllegalArgumentException,
            PartInitException
        {
            if (editor == null)
            {
                throw new IllegalArgumentException();
            }

            // The class name is read before the try block so the error messages below can name the
            // class that failed.
            String className = fElement.getAttribute("class"); //$NON-NLS-1$
            try
            {
                // The page class is created only on demand, each time a page is requested.
                FormEditorPage page = (FormEditorPage) fElement.createExecutableExtension("class"); //$NON-NLS-1$
                page.init(editor, fId, fTitle);
                return page;
            }
            catch (PartInitException e)
            {
                // PartInitException is a CoreException, so it is caught first and rethrown to the
                // caller instead of being logged.
                throw e;
            }
            catch (CoreException e)
            {
                WorkItemIDEUIPlugin.getDefault()
                    .log(NLS.bind(Messages.FormEditorPagesRegistry_ERROR_INVALID_EDITOR_PAGE_CONTRIBUTION,
                                  className, new Object[0]),
                         e);
            }
            catch (RuntimeException e)
            {
                WorkItemIDEUIPlugin.getDefault()
                    .log(NLS.bind(Messages.FormEditorPagesRegistry_ERROR_INVALID_EDITOR_PAGE_CONTRIBUTION,
                                  className, new Object[0]),
                         e);
            }
            // Any other creation or init failure has been logged, and null is returned in its
            // place.
            return null;
        }

        /**
         * Returns {@code true} if the specified string is {@code null} or empty,
         * and thus must not be used for identifiers or titles, {@code false} otherwise.
         *
         * @param value
         *            the string to be checked for validity
         * @return {@code true} if the specified string is {@code null} or empty,
         *         {@code false} otherwise.
         */
        private boolean isInvalid(String value)
        {
            return value == null || value.length() == 0;
        }
    }

    /**
     * Represents a Workitem Editor page description registration read from the
     * extension point.
     */
    private class WorkItemEditorPageDescriptor
        extends AbstractElementDescriptor
    {
        private static final String ATTRIBUTE_ID    = "id"; //$NON-NLS-1$
        private static final String ATTRIBUTE_TITLE = "title"; //$NON-NLS-1$
        private static final String ATTRIBUTE_CLASS = "class";

        /**
         * Constructor
         *
         * @param element
         */
        public WorkItemEditorPageDescriptor(IConfigurationElement element)
        {
            super(element, "editorPage"); //$NON-NLS-1$
        }

        @Override
        protected void initialize()
        {
            String className = getAttribute("class");
            try
            {
                // Invalid contributions are logged and skipped so that one bad entry does not stop
                // the others from loading.
                addEditorPage(new FormEditorPageDescription(getAttribute(ATTRIBUTE_ID),
                                                            getAttribute(ATTRIBUTE_TITLE),
                                                            getElement()));
            }
            catch (IllegalArgumentException e)
            {
                WorkItemIDEUIPlugin.getDefault()
                    .log(NLS.bind(Messages.FormEditorPagesRegistry_ERROR_INVALID_EDITOR_PAGE_CONTRIBUTION,
                                  className, new Object[0]),
                         e);
            }
            catch (ClassCastException e)
            {
                WorkItemIDEUIPlugin.getDefault()
                    .log(NLS.bind(Messages.FormEditorPagesRegistry_ERROR_INVALID_EDITOR_PAGE_CONTRIBUTION,
                                  className, new Object[0]),
                         e);
            }
        }

        void remove() throws TeamServiceRegistryException
        {
            // Nothing to remove. Only stores immutable state
        }
    }
}
