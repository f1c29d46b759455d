/*
 * Sample of a script based default value: a new work item starts with the value that getDefaultValue
 * returns for the attribute that uses this provider.
 * Rename the class (here and in dojo.declare) before using the script for a second provider.
 */
dojo.provide("com.example.workitem.scripts.DefaultValue");

dojo.declare("com.example.workitem.scripts.DefaultValue", null, {

	getDefaultValue: function(attributeId, workItem, configuration) {
		return "";
	}
});
