// Stand-in for the team platform's model package (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model;

public class ModelPackage {
}
