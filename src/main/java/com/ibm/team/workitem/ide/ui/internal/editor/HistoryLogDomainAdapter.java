/*
 * Renders history log items in a preview as HTML. Each item becomes its stored content, titled by
 * its modifier, and a creation entry uses a localized template for the title. A shared style sheet
 * is added to the caller's properties map under one key the first time an item is rendered with
 * that map, and later items reuse it. No job info and no go-to action are offered.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;

import org.eclipse.jface.action.IAction;

public class HistoryLogDomainAdapter extends DomainAdapter {
	
	private static final java.lang.String GENERAL_CSS = "css_for_history_log"; //$NON-NLS-1$
	
	
	/**
	 * Only HistoryLogItem inputs are accepted; any other object maps to null.
	 */
	protected Object convertToDomainObject(Object object) {
		if (object instanceof HistoryLogItem)
			return object;
		return null;
	}
	
	/**
	 * The style sheet goes into the properties map, not into result; result receives only the
	 * item's content, appended directly.
	 */
	public void generateContentAsHTML(HashMap propertiesMap, StringBuffer result, Object input, IDomainAdapter.Info info) {
		HistoryLogItem logItem = (HistoryLogItem)input;
		generateHead(propertiesMap, info);
		result.append(logItem.getContent());
	}

	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		return null;
	}

	public String generateTitle(Object input) {
		HistoryLogItem logItem = (HistoryLogItem) input;
		// For creation entries the modifier is bound into the creation message; otherwise the
		// title is just the modifier.
		if (logItem.isCreation())
			return NLS.bind(Messages.HistoryLogDomainAdapter_CREATION,
					logItem.getModifier());
		else
			return logItem.getModifier();
	}

	public IAction getGotoInputAction() {
		return null;
	}
	
	protected void generateHead(HashMap map, IDomainAdapter.Info info) {
		// Returning early when the key is present means the sheet is built at most once per map.
		// Fonts in the sheet come from MarkupUtil's default font.
		if (map.containsKey(GENERAL_CSS))
			return;
		StringBuffer result = new StringBuffer();
		result.append("<style type=\"text/css\">"); //$NON-NLS-1$
		result.append("body { overflow: auto; }\n"); //$NON-NLS-1$
		result.append("p.item { margin: 10px; ").append(MarkupUtil.getDefaultFont()).append(" } "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		result.append("p.teaser { ").append(MarkupUtil.getDefaultFont()).append(" } "); //$NON-NLS-1$ //$NON-NLS-2$
		result.append("table { ").append(MarkupUtil.getDefaultFont()).append(" border-collapse: collapse; }"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		result.append("td { padding-left: 10px; padding-right: 10px; }"); //$NON-NLS-1$
		result.append("th { padding-left: 10px; padding-right: 10px; text-align: left; }"); //$NON-NLS-1$
		result.append("table.changes { border: 1px solid rgb(200,200,200); ").append(MarkupUtil.getDefaultFont()).append(" border-collapse: collapse; }"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		result.append("table.changes td { border: 1px solid rgb(200,200,200); padding-left: 2px; padding-right: 5px; vertical-align: top; }"); //$NON-NLS-1$
		result.append("table.changes th { border: 1px solid rgb(200,200,200); padding-left: 2px; padding-right: 5px; text-align: left; }"); //$NON-NLS-1$
		result.append("span.date { color: rgb(127,127,127); } "); //$NON-NLS-1$
		result.append("</style>"); //$NON-NLS-1$
		map.put(GENERAL_CSS, result.toString());
	}
}
