// Stand-in for the team platform's team form part (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

import org.eclipse.ui.forms.AbstractFormPart;

/** A part of a team form; its site comes from init, or else from the managed form it is added to. */
public abstract class TeamFormPart extends AbstractFormPart {

    private ITeamFormPartSite fSite;

    public void init(ITeamFormPartSite site) {
        fSite = site;
    }

    public ITeamFormPartSite getSite() {
        if (fSite == null) {
            fSite = new TeamFormPartSite(this);
        }
        return fSite;
    }

    public String getId() {
        return getSite().getId();
    }
}
