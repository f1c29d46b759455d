// Stand-in for the team platform's resource reference resolver (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.client.preview;

public class ResourceReferenceResolver implements com.ibm.team.calm.foundation.common.preview.IResourceReferenceResolver {

	/*
	 * Resolves resource references in a job: a URI of an item of a stand-in repository gets a preview
	 * whose short form is the work item's number or the item's name; other URIs (of other tools)
	 * stay unresolved. The listeners are told of the references when done.
	 */
	private final java.util.List<IResourceReferenceListener> fListeners = new java.util.concurrent.CopyOnWriteArrayList<IResourceReferenceListener>();

	public void addReferencesListener(IResourceReferenceListener listener) {
		fListeners.add(listener);
	}

	public void resolveInBackground(final java.util.List<com.ibm.team.links.common.IReference> references) {
		new org.eclipse.core.runtime.jobs.Job("Resolving links") { //$NON-NLS-1$
			@Override
			protected org.eclipse.core.runtime.IStatus run(org.eclipse.core.runtime.IProgressMonitor monitor) {
				for (com.ibm.team.links.common.IReference reference : references)
					if (reference instanceof com.ibm.team.calm.foundation.client.internal.ResourceReference)
						resolve((com.ibm.team.calm.foundation.client.internal.ResourceReference) reference);
				for (IResourceReferenceListener listener : fListeners)
					listener.referencesUpdated(references);
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		}.schedule();
	}

	static void resolve(com.ibm.team.calm.foundation.client.internal.ResourceReference reference) {
		try {
			Object item = com.ibm.team.workitem.client.URIService.resolveObject(reference.getURI(), null);
			String abbreviation = item instanceof com.ibm.team.workitem.common.model.IWorkItem ? String.valueOf(((com.ibm.team.workitem.common.model.IWorkItem) item).getId())
					: item instanceof com.ibm.team.repository.common.model.Auditable ? (String) ((com.ibm.team.repository.common.model.Auditable) item).getProperty("name") : null; //$NON-NLS-1$
			if (abbreviation != null)
				reference.setResolved(new com.ibm.team.calm.foundation.common.preview.ResourcePreview(com.ibm.team.foundation.common.text.XMLString.createFromPlainText(abbreviation)));
		} catch (com.ibm.team.repository.common.TeamRepositoryException e) {
			// not an item of a known repository
		} catch (RuntimeException e) {
			// not an item URI
		}
	}
}
