/*
 * Sample of a script based calculated value: the work item attribute that uses this provider gets
 * the value that getValue returns, computed from the work item's other values.
 * Rename the class (here and in dojo.declare) before using the script for a second provider.
 */
dojo.provide("com.example.workitem.scripts.CalculatedValue");

dojo.declare("com.example.workitem.scripts.CalculatedValue", null, {

	getValue: function(attributeId, workItem, configuration) {
		return workItem.getValue("summary");
	}
});
