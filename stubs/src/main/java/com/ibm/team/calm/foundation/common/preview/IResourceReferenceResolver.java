// Stand-in for the team platform's resource reference resolver (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.common.preview;

public interface IResourceReferenceResolver {
    public interface IResourceReferenceListener {
        /** Told (off the UI thread) when references were resolved. */
        void referencesUpdated(java.util.List<com.ibm.team.links.common.IReference> references);
    }

    /** Resolves the targets of the URI references (ResourceReferences) among them in the background. */
    void resolveInBackground(java.util.List<com.ibm.team.links.common.IReference> references);

    void addReferencesListener(IResourceReferenceListener listener);
}
