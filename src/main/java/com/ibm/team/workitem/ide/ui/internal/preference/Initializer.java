/*
 * Supplies default values to the plug-in's preference store through the standard preference
 * initializer mechanism.
 */
package com.ibm.team.workitem.ide.ui.internal.preference;

import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.FileHelper;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.DefaultHyperlinkHandler;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class Initializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore ps = WorkItemIDEUIPlugin.getDefault().getPreferenceStore();
        // setDefault only sets the default layer, so a value the user has stored still wins; both
        // warning dialogs start out enabled.
        ps.setDefault(FileHelper.SHOW_ATTACHMENT_WARNING_DIALOG, true);
        ps.setDefault(DefaultHyperlinkHandler.SHOW_EXTERNAL_OPEN_WARNING_DIALOG, true);
        // These keys are literals, so code that reads them must use the exact same strings.
        ps.setDefault("com.ibm.team.workitem.ide.ui.MaximalIterationCombo.size", 16); //$NON-NLS-1$
        ps.setDefault("com.ibm.team.workitem.ide.ui.editor.autosubscribe", true); //$NON-NLS-1$
    }

}
