// Stand-in for the team platform's resource reference resolver (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.client.preview;

public class ResourceReferenceResolver implements com.ibm.team.calm.foundation.common.preview.IResourceReferenceResolver {
}
