/*
 * Preference page for editing work item templates. It uses the plug-in's preference store and the
 * template store and context registry of the shared template manager, and hides the formatter
 * setting.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.templates;

import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

/**
 * The page to configure templates preferences.
 * 
 */
public class WorkItemTemplatePreferencePage extends TemplatePreferencePage {

    /**
     * Creates the page
     */
    public WorkItemTemplatePreferencePage() {
        setPreferenceStore(WorkItemIDEUIPlugin.getDefault().getPreferenceStore());
        // Fetching the store here creates and loads it if no other caller has done so yet.
        setTemplateStore(WorkItemTemplateManager.getDefault().getTemplateStore());
        setContextTypeRegistry(WorkItemTemplateManager.getDefault().getTemplateContextRegistry());
    }
    
    @Override
    protected boolean isShowFormatterSetting() {
    	return false;
    }

}
