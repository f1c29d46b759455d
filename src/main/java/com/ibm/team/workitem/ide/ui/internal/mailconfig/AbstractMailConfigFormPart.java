/*
 * Base for the sections of the mail configuration page: each subclass names a domain, reads and
 * writes its settings as child elements of that domain's memento, and reports edits to the owning
 * page through setDirty.
 */
package com.ibm.team.workitem.ide.ui.internal.mailconfig;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormPart;

import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractMailConfigFormPart extends TeamFormPart {

    private final MailConfigFormPage fPage;
    
    protected AbstractMailConfigFormPart(MailConfigFormPage page) {
        this.fPage = page;
    }

    public abstract void loadFrom(IMemento memento);
    public abstract void saveTo(IMemento memento);
    public abstract String getDomain(); 
    
    /**
     * Reads the child element named key and its boolean value attribute; a null memento, a missing
     * child or a missing attribute all fall back to defaultValue, so settings never saved keep
     * their defaults.
     */
    protected boolean getBoolean(IMemento domainConfig, String key, boolean defaultValue) {
        if (domainConfig == null)
            return defaultValue;
        IMemento memento = domainConfig.getChild(key);
        if (memento != null) {
            Boolean boolVal = memento.getBoolean("value");
            return boolVal != null ? boolVal.booleanValue() : defaultValue;
        }
        return defaultValue;        
    }

    /**
     * Input is ignored because parts get their data through loadFrom instead.
     */
    @Override
    public void setInput(Object input) {
       // ignore
    }

    protected void setDirty(boolean dirty) {
        this.fPage.setDirty(dirty);
    }
    
    protected FormToolkit getToolkit() {
        ITeamFormPartSite site = getSite();
        return site != null ? site.getToolkit() : null;
    }

}
