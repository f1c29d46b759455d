// Stand-in for the team platform's attachment rest service (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.rest;

public interface IAttachmentRestService {
}
