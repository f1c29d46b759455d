/*
 * Keeps two lookup tables for the work item preview: markup parts contributed through the
 * clientMarkupPresentationOverride extension point, and a fixed set of built-in layouts. The
 * single shared instance is built when the class loads. Its constructor registers itself with an
 * extension registry reader, which reports contributions through handleExtensionAdded and
 * handleExtensionRemoved. getPart creates a part from the stored configuration element on each
 * request, while getLayout hands out the same layout object every time for a given id.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

@SuppressWarnings("nls")
public class MarkupPresentationsManager implements ExtensionRegistryReaderListener<Object>
{
    private static final String MARKUP_PRESENTATIONS_EXTENSION_POINT = "clientMarkupPresentationOverride";
    private static final String MARKUP_PRESENTATIONS_ID_ATTRIBUTE = "id";
    private static final String MARKUP_PRESENTATIONS_CLASS_ATTRIBUTE = "class";

    public static final String HEADER_LAYOUT_ID = "internalHeader";
    private static final String OVERVIEW_LAYOUT = "builtInOverviewLayout";
    private static final String LINKS_LAYOUT = "builtInLinksLayout";
    private static final String APPROVALS_LAYOUT = "builtInApprovalsLayout";
    private static final String HISTORY_LAYOUT = "builtInHistoryLayout";
    private static final String CUSTOM_ATTRIBUTES_LAYOUT = "builtInCustomAttributesLayout";

    public static final String STATE_PRESENTATION_KIND = "com.ibm.team.workitem.ide.ui.internal.preview.fixed.presentations.State";
    public static final String RESOLUTION_PRESENTATION_KIND = "com.ibm.team.workitem.ide.ui.internal.preview.fixed.presentations.Resolution";

    public static final String OLD_HEADER_LAYOUT = "builtInHeaderLayout";

    /**
     * Created eagerly, so the extension reader starts and the layouts are filled the first time
     * the class is used.
     */
    private static MarkupPresentationsManager fgInstance = new MarkupPresentationsManager();
    /**
     * Maps a contribution's id attribute to its configuration element, and keeps the element
     * rather than a part instance so a new part can be made for each request.
     */
    private final Map<String, IConfigurationElement> fPresentations = new HashMap<String, IConfigurationElement>();
    /**
     * Filled once by initLayouts and never changed afterwards, so callers share these layout
     * instances.
     */
    private final Map<String, MarkupLayout> fLayouts = new HashMap<String, MarkupLayout>();

    private MarkupPresentationsManager()
    {
        @SuppressWarnings("unchecked")
        ExtensionRegistryReader<Object> extensionReader = new ExtensionRegistryReader<Object>("com.ibm.team.workitem.ide.ui", MARKUP_PRESENTATIONS_EXTENSION_POINT) {
        };
        // The listener is added before start so that contributions the reader reports as it starts
        // reach this manager.
        extensionReader.addListener(this);
        extensionReader.start();
        initLayouts();
    }

    private void initLayouts()
    {
        // The old and new header layouts are kept under separate ids, so a tab can ask for either
        // one.
        fLayouts.put(HEADER_LAYOUT_ID, new HeaderMarkupLayout());
        fLayouts.put(OVERVIEW_LAYOUT, new OverviewMarkupLayout());
        fLayouts.put(OLD_HEADER_LAYOUT, new OldHeaderMarkupLayout());
        fLayouts.put(APPROVALS_LAYOUT, new ApprovalsMarkupLayout());
        fLayouts.put(LINKS_LAYOUT, new LinksMarkupLayout());
        fLayouts.put(CUSTOM_ATTRIBUTES_LAYOUT, new CustomAttributesMarkupLayout());
        fLayouts.put(HISTORY_LAYOUT, new HistoryMarkupLayout());
    }

    public static MarkupPresentationsManager getInstance()
    {
        return fgInstance;
    }

    public MarkupPart getPart(String kind)
    {
        // Returns null for an unknown kind, and also when creating the part fails; that failure is
        // logged.
        final IConfigurationElement configElement = fPresentations.get(kind);
        if (configElement != null)
        {
            try
            {
                // createExecutableExtension builds a new object of the contributed class on each
                // call, so every caller gets its own part.
                return (MarkupPart)configElement.createExecutableExtension(MARKUP_PRESENTATIONS_CLASS_ATTRIBUTE);
            }
            catch (CoreException e)
            {
                WorkItemIDEUIPlugin.getDefault().log(Messages.MarkupPresentationsManager_ERROR_CREATING_MARKUP, e);
                return null;
            }
        }
        return null;
    }
    
    public MarkupLayout getLayout(String id)
    {
        // Returns null for an id that is not among the built-in layouts.
        return fLayouts.get(id);
    }

    public void handleExtensionAdded(IConfigurationElement element, Object descriptor) throws Exception
    {
        String id = element.getAttribute(MARKUP_PRESENTATIONS_ID_ATTRIBUTE);
        // A later contribution with the same id replaces the earlier one.
        fPresentations.put(id, element);
    }

    public void handleExtensionRemoved(IConfigurationElement element, Object descriptor) throws Exception
    {
        String id = element.getAttribute(MARKUP_PRESENTATIONS_ID_ATTRIBUTE);
        // Removing by id drops whatever element is currently stored under that id, even if another
        // contribution put it there.
        fPresentations.remove(id);
    }

    public void handleBundleStarted(String bundleSymbolicName, List<IConfigurationElement> elements, List<Object> descriptors) throws Exception
    {
        
    }

    public void handleBundleStopped(String bundleSymbolicName, List<IConfigurationElement> elements, List<Object> descriptors) throws Exception
    {
        
    }

}
