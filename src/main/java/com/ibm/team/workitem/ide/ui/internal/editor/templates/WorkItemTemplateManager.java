/*
 * Lazily builds and caches one template store and one context type registry for work item
 * templates. The store is created on first request from the plug-in's preference store under a
 * fixed key and is built on top of the registry, so asking for the store also creates the
 * registry. Both getters are synchronized and keep their object in a field, so later calls on the
 * same manager return the same instance.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.templates;

import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

public class WorkItemTemplateManager {

    private static WorkItemTemplateManager	fInstance;

    /**
     * Creates the manager on the first call and returns that same instance on later calls.
     */
    public static WorkItemTemplateManager getDefault() {
        if (fInstance == null)
            fInstance = new WorkItemTemplateManager();
        return fInstance;
    }

    /** Key to store custom templates. */
    private static final String TEMPLATES_KEY = "com.ibm.team.workitem.custom_templates"; //$NON-NLS-1$
    /** The template store */
    private ContributionTemplateStore	fTemplateStore;
    /** The context type registry */
    private ContextTypeRegistry			fContextTypeRegistry;

    public synchronized TemplateStore getTemplateStore() {
        if (fTemplateStore == null) {
            IPreferenceStore store = WorkItemIDEUIPlugin.getDefault().getPreferenceStore();
            fTemplateStore = new ContributionTemplateStore(getTemplateContextRegistry(), store, TEMPLATES_KEY);
            try {
                // A load failure is only logged; the store is still kept and returned, and it is
                // not loaded again because the field is already set.
                fTemplateStore.load();
            } catch (IOException e) {
                WorkItemIDEUIPlugin.getDefault().log(e.getLocalizedMessage(), e);
            }
            // Makes the store reload when the custom templates preference changes later.
            fTemplateStore.startListeningForPreferenceChanges();
        }
        return fTemplateStore;
    }

    public synchronized ContextTypeRegistry getTemplateContextRegistry() {
        if (fContextTypeRegistry == null) {
            ContributionContextTypeRegistry registry = new ContributionContextTypeRegistry();
            // Registers three context type ids: the shared "context_type_all" and the work item
            // and wiki editor ids.
            registry.addContextType("context_type_all"); //$NON-NLS-1$
            registry.addContextType(WorkItemContextType.ID_WORKITEM_EDITOR);
            registry.addContextType(WikiContextType.ID_WIKI_EDITOR);
            fContextTypeRegistry = registry;
        }
        return fContextTypeRegistry;
    }
	
    /**
     * Builds the registry first if needed, then looks up the id among the registered types.
     */
    public TemplateContextType getContextType(String contextTypeId) {
        return getTemplateContextRegistry().getContextType(contextTypeId);
    }
    
    /**
     * Builds and loads the store first if needed, then returns its templates for the given context
     * type id.
     */
    public Template[] getTemplates(String contextTypeId){
        return getTemplateStore().getTemplates(contextTypeId);
    }
}
