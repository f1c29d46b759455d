/*
 * Base for query editor form parts that mirror chosen attributes of a query working copy. init
 * registers one listener with the site's working-copy adapter and dispose removes it. That
 * listener passes an event on to update only when its attribute is one the subclass lists.
 * setInput keeps a QueryEditorInput and calls update once per listed attribute with a synthetic
 * attribute-changed event, so a subclass fills its controls from the same path as live changes.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.client.query.IWorkingCopyListener;
import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorInput;
import com.ibm.team.workitem.rcp.ui.internal.util.UIWorkingCopyAdapter;

public abstract class QueryEditorFormPart extends TeamFormPart {
    
    /**
     * Shared empty list for parts that react to no attribute, so update is never called for them.
     */
    protected static final String[] NO_HANDLED_ATTRIBUTES = new String[0];
    private QueryEditorInput fInput;
    private IWorkingCopyListener fWorkingCopyListener = new IWorkingCopyListener() {

        public void workingCopyChanged(WorkingCopyChangeEvent event) {
            // The loop stops at the first match, so update runs at most once per event even if the
            // list holds duplicates.
            for (String attribute : getHandledAttributes()) {
                if (event.getAttribute().equals(attribute)) {
                    update(event);
                    return;
                }
            }
        }
    };

    @Override
    public void init(ITeamFormPartSite site) {
        super.init(site);
        UIWorkingCopyAdapter adapter = (UIWorkingCopyAdapter) site.getAdapter(UIWorkingCopyAdapter.class);
        adapter.addListener(fWorkingCopyListener);
    }
    
    protected abstract String[] getHandledAttributes();
    
    protected abstract void update(WorkingCopyChangeEvent event);

	@Override
	public void setInput(Object input) {
		// Any other input is ignored, and fInput keeps its previous value.
		if (input instanceof QueryEditorInput) {
	    	fInput = (QueryEditorInput) input;
	    	
	    	for (String attribute : getHandledAttributes()) {
	    	    WorkingCopyChangeEvent event = new WorkingCopyChangeEvent(fInput.getWorkingCopy(), WorkingCopyChangeEvent.EventType.QUERY_ATTRIBUTE_CHANGED, attribute);
	    	    update(event);
	        }
		}
	}

	/**
	 * Valid only after setInput received a QueryEditorInput; before that getInput returns null.
	 */
	protected IQueryDescriptorWorkingCopy getWorkingCopy() {
	    return getInput().getWorkingCopy();
	}
	
	protected QueryEditorInput getInput() {
	    return fInput;
	}
	
	@Override
	public void dispose() {
        // Looks up the same adapter class as init, so the listener added there is the one removed.
        UIWorkingCopyAdapter adapter = (UIWorkingCopyAdapter) getSite().getAdapter(UIWorkingCopyAdapter.class);
        adapter.removeListener(fWorkingCopyListener);
	    
	    super.dispose();
	}
}
