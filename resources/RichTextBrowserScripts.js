/* Injected into the page of RichTextBrowserAttributePart. */

/* The HTML of the current selection, "" when nothing is selected. */
function getSelectionHTML() {
	var selection = window.getSelection();
	if (!selection || selection.rangeCount == 0) {
		return "";
	}
	var container = document.createElement("div");
	for (var i = 0; i < selection.rangeCount; i++) {
		container.appendChild(selection.getRangeAt(i).cloneContents());
	}
	return container.innerHTML;
}
