// Stand-in for the team platform's resource reference resolver (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.common.preview;

public interface IResourceReferenceResolver {
    public interface IResourceReferenceListener {
    }
}
