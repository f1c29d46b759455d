// Stand-in for the team platform's resource reference (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.client.preview;

public interface IResourceReference {
}
