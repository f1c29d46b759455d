// Stand-in for the team platform's process specification model (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common.model.specification;

public class ProcessSpecificationModel {
}
