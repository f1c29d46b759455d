/*
 * Sample of a script based value set: the attribute that uses this provider offers the values that
 * getValueSet returns. With "filtered" set, the user's filter text is passed as well.
 * Rename the class (here and in dojo.declare) before using the script for a second provider.
 */
dojo.provide("com.example.workitem.scripts.ValueSet");

dojo.declare("com.example.workitem.scripts.ValueSet", null, {

	getValueSet: function(attributeId, workItem, configuration, filter) {
		var values = ["one", "two", "three"];
		var result = [];
		for (var i = 0; i < values.length; i++) {
			if (!filter || values[i].indexOf(filter) >= 0) {
				result.push(values[i]);
			}
		}
		return result;
	}
});
