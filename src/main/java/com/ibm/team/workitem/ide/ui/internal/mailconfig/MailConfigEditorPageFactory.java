/*
 * Plugs the mail configuration into the contributor editor: it wraps a contributor in a
 * MailConfigEditorInput and supplies one MailConfigFormPage bound to the given form editor.
 */
package com.ibm.team.workitem.ide.ui.internal.mailconfig;

import com.ibm.team.process.internal.ide.ui.editors.IContributorEditorEditorPageFactory;
import com.ibm.team.repository.common.IContributor;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.FormEditor;

public class MailConfigEditorPageFactory implements IContributorEditorEditorPageFactory {

    public IEditorInput createEditorInput(IContributor contributor) {
        return new MailConfigEditorInput(contributor);
    }

    public IEditorPart[] createEditors(FormEditor formEditor) {
        return new IEditorPart[] {new MailConfigFormPage(formEditor)};
    }

}
