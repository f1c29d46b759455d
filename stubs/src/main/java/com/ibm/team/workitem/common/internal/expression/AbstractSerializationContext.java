// Stand-in for the team platform's abstract serialization context (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

public abstract class AbstractSerializationContext {
}
