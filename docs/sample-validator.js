/*
 * Sample of a script based validation: validate returns an error message for a value of the
 * attribute that uses this provider, or null when the value is valid.
 * Rename the class (here and in dojo.declare) before using the script for a second provider.
 */
dojo.provide("com.example.workitem.scripts.Validator");

dojo.declare("com.example.workitem.scripts.Validator", null, {

	validate: function(attributeId, workItem, configuration) {
		var value = workItem.getValue(attributeId);
		return value ? null : "The value must not be empty.";
	}
});
