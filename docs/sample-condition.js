/*
 * Sample of a script based condition: matches tells whether the condition holds for the work item
 * (for example to make an attribute required or read-only).
 * Rename the class (here and in dojo.declare) before using the script for a second provider.
 */
dojo.provide("com.example.workitem.scripts.Condition");

dojo.declare("com.example.workitem.scripts.Condition", null, {

	matches: function(workItem, configuration) {
		return workItem.getValue("summary") !== "";
	}
});
