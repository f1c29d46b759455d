/*
 * Edits a work item's tags attribute inside a form and lets the user query work items carrying one
 * of the entered tags. createContent builds an optional label row with a hyperlink, then either a
 * read-only text or an editable TagsTextField; either way fText is the widget holding the tag
 * string. Typed text flows into the working copy through updateAttribute after a typing pause, on
 * focus loss and on commit, while attribute changes flow back through updateTextWidget, which
 * compares tag collections and rewrites or cleans the text. setInput binds the part to a resolved
 * working copy and registers fPresentationUpdater with the site's PresentationHandlerManager; each
 * new input and dispose unregister it first.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.internal.expression.ASTExpression;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.TagsAttributeType;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.TagsTextField;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * An attribute part for editing tags attributes.
 */
public class TagsAttributePart extends AttributePart {
	
	/**
	 * The text widget.
	 */
	private Text fText;

	/**
	 * The decorated text field
	 */
	private TagsTextField fTagsTextField;
	
	/**
	 * The title label decorator.
	 */
	private RequiredPropertyLabel fTagLabel;

	/**
	 * Composite holding the tags hyperlink and the title label.
	 */
	private Composite fContainer;
	/**
	 * Label provider of the tags hyperlink.
	 */
	private StandardControlLabelProvider fLabeledHyperlink;

	/**
	 * Relays required, read-only, status, visibility and attribute-change notifications from the
	 * presentation handler to this part's widgets; the required, status and visibility setters
	 * skip widgets that are already disposed.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {

		public void setRequired(boolean required) {
			if (fTagLabel != null && !fTagLabel.isDisposed()) {
				fTagLabel.setRequired(required);
			}
		}

		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}

		public void setStatus(IStatus status) {
			if (fTagsTextField != null && !fTagsTextField.getDecoratedText().getText().isDisposed()) {
				fTagsTextField.getDecoratedText().setStatus(status);
			}
		}

		// Hides or shows the label container and the editable field's layout control, falling back
		// to the plain text when there is no live tags field, then relayouts all changed controls
		// in a single call.
		public void setVisible(boolean visible) {
			List<Control> changedControls = new ArrayList<Control>();
			if (fContainer != null && !fContainer.isDisposed()) {
				TeamFormUtil.setVisible(fContainer, visible);
				changedControls.add(fContainer);
			}
			if (fTagsTextField != null && !fTagsTextField.getDecoratedText().getLayoutControl().isDisposed()) {
				TeamFormUtil.setVisible(fTagsTextField.getDecoratedText().getLayoutControl(), visible);
				changedControls.add(fTagsTextField.getDecoratedText().getLayoutControl());
			} else {
				TeamFormUtil.setVisible(fText, visible);
				changedControls.add(fText);
			}
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}

		public void attributeChanged(WorkItemChangeEvent event) {
			// Passing false keeps the caret where the user left it while the text is refreshed
			// from the new attribute value.
			updateTextWidget(false);
		}

	};
	
	
	
	public void createContent(ITeamFormLayout formLayout) {

		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		
		// The label row is a two-column grid holding the hyperlink and the required-marker label;
		// its text is set later in setInput, once the attribute is known.
		if (isLabelVisible()) {
			fContainer = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
			GridLayout gl = new GridLayout();
			gl.numColumns = 2;
			gl.horizontalSpacing = 0;
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			fContainer.setLayout(gl);
			
			fLabeledHyperlink = toolkit.createDecoratedHyperlink(this, fContainer, getBackgroundStyle());
			fLabeledHyperlink.setTextAware(false);
			fLabeledHyperlink.setForegroundAware(false);
			final Hyperlink link = (Hyperlink)fLabeledHyperlink.getControl();
			if (getDescription() != null) {
				link.setToolTipText(getDescription());
			} else {
				link.setToolTipText(Messages.TagsAttributePart_SHOW_TAGGED_WI);  
			}
			link.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					onTagsLinkClicked(link);
				}
			});
			// The container, not the hyperlink itself, goes into the form's "label" slot so both
			// the link and the required marker sit in that cell.
			formLayout.add(fContainer, "label", ITeamFormData.HYPERLINK); //$NON-NLS-1$
			link.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			
			fTagLabel = new RequiredPropertyLabel(fContainer, toolkit,  getBackgroundStyle());
			fTagLabel.setText(NLS.bind(ATTRNAME_COLON, "", new Object[0])); //$NON-NLS-1$
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			fTagLabel.getLayoutControl().setLayoutData(gd);
		}
		// In read-only mode there is no TagsTextField, so doUpdateReadOnly and the editable
		// listeners below never apply to that text.
		if (isReadOnly()) {
			fText = toolkit.createReadOnlyText(parent, "", SWT.NONE, getBackgroundStyle()); //$NON-NLS-1$
			initAccessible(fText);
			TeamFormLayouts.setLayoutData(fText, SINGLE_LINE_GROW_READONLY_TEXT);
			Util.addWidthHint(fText);
			formLayout.add(fText, "content"); //$NON-NLS-1$
		} else {
			
			fTagsTextField = new TagsTextField(parent, getSite(), getBackgroundStyle());
			Util.addWidthHint(fTagsTextField.getDecoratedText().getLayoutControl());
			formLayout.add(fTagsTextField.getDecoratedText().getLayoutControl(), "content"); //$NON-NLS-1$
			// Pointing fText at the field's inner text lets every later method read and write one
			// widget regardless of mode.
			fText = fTagsTextField.getDecoratedText().getText();
			initAccessible(fText);
			// Pushes the text into the working copy while the user is still typing, in addition to
			// the focus-loss path below.
			Utils.runAfterTyping(fText, 900, new Runnable(){
				public void run() {
					updateAttribute();
				}
			});
			fText.addFocusListener(new FocusAdapter() {

				// Writes the attribute first, then passes true so updateTextWidget takes its
				// rewrite branch and replaces the text with the canonical rendering of the
				// attribute's tags.
				public void focusLost(FocusEvent e) {
					updateAttribute();
					updateTextWidget(true);
				}
				
			});
		}
	}

	/**
	 * Parses the text into tags and, when they differ from the attribute value, marks the working
	 * copy dirty and stores them; the cast requires the working copy to be a
	 * WorkItemWorkingCopyImpl.
	 */
	protected void updateAttribute() {
		if (fWorkingCopy == null)
			return;
		
		Collection<String> tagsFromText = getTagsFromText();
		if (!tagsFromText.equals(getTagsFromAttribute())) {
			((WorkItemWorkingCopyImpl)fWorkingCopy).setDirty(true);
			fWorkingCopy.getWorkItem().setValue(getAttribute(), tagsFromText);
		} else {
			// There was a mangled result in the text widget, which was normalized when we retrieved the tag
			// collection.  Update the text widget with known-good text from the tag collection.
			if (! fText.getText().equals(SeparatedStringList.toCommaSeparatedValue(tagsFromText))) 
				updateTextWidget(false);
		}		
	}
	
	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
		// Only the editable field is enabled or disabled here; the read-only text created in
		// createContent is left as it is.
		if (fTagsTextField != null) {
			Control control = fTagsTextField.getDecoratedText().getLayoutControl();
			if (!control.isDisposed()) {
				control.setEnabled(!readOnly);
			}
		}
	}
	
	public void commit() {
		// Flushes any text still waiting on the typing delay so a save never misses the last edit.
		updateAttribute();
	}

	private void updateTextWidget(boolean lostFocus) {
		if (fWorkingCopy == null){
			fText.setText(""); //$NON-NLS-1$
		} else {
			Collection<String> tagsFromAttr = getTagsFromAttribute();
			Collection<String> tagsFromText = getTagsFromText();
			// Mutual containsAll compares the two collections as sets, so order and duplicates do
			// not count as a difference.
			boolean same = tagsFromText.containsAll(tagsFromAttr) && tagsFromAttr.containsAll(tagsFromText);
		
			// While the user is typing and the tags already match, only the punctuation is tidied;
			// otherwise the text is replaced by the attribute's tags, which drops any unparsed or
			// stale entries.
			if (same && !lostFocus) {
				String cleaned = clean(fText.getText());
				
				if (! cleaned.equals(fText.getText())) {
					// string is not clean
					setText(cleaned, lostFocus);
				}
			} else {
				String newTags = SeparatedStringList.toCommaSeparatedValue(tagsFromAttr);
				setText(newTags, lostFocus);
			}
		}
	}
	
	/**
	 * Turns spaces into commas, drops leading commas and collapses comma runs, then renders each
	 * comma as ", ". Example with the caret at the end: "b, a" becomes "b,,a", then "b,a", and is
	 * returned as "b, a", so cleaning its own output changes nothing.
	 */
	private String clean(String text) {
		// turn spaces into "," and collapse multiple adjacent ","
		int caretPos = fText.getCaretPosition();
		// Replacing one character with one character keeps the length, so caretPos still indexes
		// the same position in the rewritten string.
		text = text.replace(" ", ","); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder builder = new StringBuilder();
		for (int i=0; i<text.length(); i++) {
			char c = text.charAt(i);
			if (c == ',' && builder.length() == 0)
				continue;
			Character previous = builder.length() > 0 ? Character.valueOf(builder.charAt(builder.length()-1)) : null;
			// previous cannot be null here: a non-comma short-circuits the test, and a comma with
			// an empty builder was already skipped above.
			if (c == ',' && c == previous.charValue()) {
				// keep double ',' at caret position
				if (i == caretPos)
					builder.append(c);
			} else {
				builder.append(c);
			}
		}
		
		if (builder.length() > 0 && builder.charAt(builder.length()-1) == ',') {
			// A trailing comma survives only when the caret is at the end, so a separator just
			// typed at the end stays in place.
			if (caretPos >= text.length()) {
				// caret at end of string, leave the trailing ','
			} else {
				builder.setLength(builder.length()-1);
			}
		}
		return builder.toString().replace(",", ", "); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Replaces the text and tooltip and, while the field keeps focus, shifts the caret by the
	 * change in length so it stays at the same distance from the end.
	 */
	private void setText(String newText, boolean lostFocus) {
		String oldText = fText.getText();
		int caretPosition = fText.getCaretPosition();
		fText.setText(newText);
		fText.setToolTipText(newText);
		if (!lostFocus) {
			// Example: old "b a" with the caret at 3 becomes "b, a", so start is 3 + 4 - 3 = 4,
			// the new end; values outside 0 to the new length are clamped.
			int start = caretPosition+newText.length()-oldText.length();
			if (start < 0) start = 0;
			if (start > newText.length()) start = newText.length();
			fText.setSelection(start);
		}
	}
	
	/**
	 * Gets the tags from the current attribute value.
	 */
	private Collection<String> getTagsFromAttribute() {
		// Reads the value through the UI working copy's resolved work item; callers must ensure
		// fWorkingCopy is not null, as updateTextWidget does before calling this.
		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy)fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
		return (Collection<String>) workItem.getValue(getAttribute());
	}
	
	/**
	 * Gets the tags from the currently edited text.
	 */
	private Collection<String> getTagsFromText() {
		// Normalizing before parsing makes differently punctuated text yield the same tag
		// collection.
		String tags = TagsAttributeType.normalizeTags(fText.getText());
		return TagsAttributeType.parseTags(tags);
	}

	@Override
	public void setFocus() {
		if (fText != null && !fText.isDisposed())
			fText.setFocus();
	}

	@Override
	public void setInput(Object input) {
		removeListeners();
		// Listeners were removed first, so the updater is never registered twice; only a resolved
		// WorkItemEditorInput with an attribute binds the part.
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			addListeners();
			if (fLabeledHyperlink != null && !fLabeledHyperlink.getControl().isDisposed()) {
				((Hyperlink)fLabeledHyperlink.getControl()).setText(getLabel());
				// Only the hyperlink is relaid out, since its new label text may change its width.
				fContainer.getParent().layout(new Control[] {fLabeledHyperlink.getControl()});
			}
			if (fTagsTextField != null) {
				fTagsTextField.setAttribute(getAttribute());
			}
			updateTextWidget(false);
		} else {
			// Unsupported input leaves the part unbound and unregistered, and later updates return
			// early or clear the text.
			fWorkingCopy = null;
		}
	}

	private void addListeners() {
		if (getSite() != null) {
			// Without a site or a PresentationHandlerManager adapter the part simply receives no
			// presentation notifications.
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
			}
		}
	}
	
	private void removeListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(fPresentationUpdater);
			}
		}
	}
	
	public void dispose() {
		// Unregisters before the working copy is cleared and the superclass disposes.
		removeListeners();
		fWorkingCopy = null;
		super.dispose();
	}
	
	
	@Override
	public IAttribute getAttribute() {
		// Resolved against whichever working copy is currently bound, so the result follows
		// setInput.
		return getAttribute(fWorkingCopy);
	}
	
	

	private void onTagsLinkClicked(Hyperlink link) {
		if (fWorkingCopy == null || fWorkingCopy.getWorkItem() == null)
			return;

		// Tags come from the text, not the attribute, so unsaved edits can be queried; no tags
		// does nothing, one tag queries directly, and several open a menu with one query action
		// per tag.
		Collection<String> tags = getTagsFromText();
		if (tags.isEmpty())
			return;
		
		if (tags.size() == 1) {
			doQuery(tags.iterator().next());
			return;
		}
		
		MenuManager tagsMenu = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		for (final String tag : getTagsFromText()) {
			Action act = new Action(tag) {
				public void run() {
					doQuery(tag);
				}
				
				public ImageDescriptor getImageDescriptor() {
					return ImagePool.WORKITEM_QUERY;
				}
			};
			tagsMenu.add(act);
		}
		
		// The menu is placed below the hyperlink, with the link's bounds converted to display
		// coordinates.
		Menu menu = tagsMenu.createContextMenu(link);
		Rectangle rect = link.getBounds();
		Point pt = new Point(rect.x, rect.y + rect.height);
		pt = link.toDisplay(pt);
		menu.setLocation(pt.x, pt.y);
		menu.setVisible(true);		
	}
	
	/**
	 * Escapes the LIKE wildcards in the given text, using '\' as escape character.
	 */
	private static String escapeLikePattern(String text) {
		if (text == null)
			return text;
		// Backslashes are escaped first so the escapes added for '%' and '_' are not doubled.
		// Example: "50%_x" becomes "50\%\_x".
		return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
	
	private void doQuery(String tag) {
		if (fWorkingCopy == null)
			return;
		
		IProjectAreaHandle projectArea = fWorkingCopy.getWorkItem().getProjectArea();
		
		IPredicate predicate = null;
		BaseWorkItemQueryModel.WorkItemQueryModel model = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
		// Matches, case-insensitively, any value containing the escaped tag enclosed in '|'
		// characters; for example the tag "a_b" gives "%|a\_b|%".
		String pattern = "%|"+escapeLikePattern(tag)+"|%"; //$NON-NLS-1$ //$NON-NLS-2$
		// Built-in tags are filtered by project area and the internal tags field; custom tags
		// attributes match the medium string extension named by the attribute's identifier.
		if (getAttribute().isBuiltIn()) {
			predicate = model.projectArea()._eq(projectArea)
					._and(model.internalTags()._ignoreCaseLike(pattern, '\\'));
		} else {
			predicate = model.mediumStringExtensions()._ignoreCaseLike(getAttribute().getIdentifier(), pattern, '\\');
		}
		
		ASTExpression expression = new ASTExpression((IItemQuery) IItemQuery.FACTORY.newInstance(model).filter(predicate), Collections.EMPTY_LIST);
		expression.setProjectArea(projectArea);
		SelectClause santaClause = new SelectClause();
		// These columns define what the results view shows for each matching work item.
		santaClause.addColumnIdentifiers(Arrays.asList(IWorkItem.TYPE_PROPERTY, IWorkItem.ID_PROPERTY, IWorkItem.STATE_PROPERTY,
				IWorkItem.PRIORITY_PROPERTY, IWorkItem.SEVERITY_PROPERTY, IWorkItem.SUMMARY_PROPERTY, IWorkItem.OWNER_PROPERTY, 
				IWorkItem.CREATOR_PROPERTY, IWorkItem.TAGS_PROPERTY));
		
		Statement statement = new Statement(santaClause, expression);
		
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();		
		// Without an active workbench window the query is built but no results are shown.
		if (activeWorkbenchWindow != null)
			QueriesUI.showQueryResults(activeWorkbenchWindow, fWorkingCopy.getTeamRepository(), projectArea, 
				NLS.bind(Messages.TagsAttributePart_WORKITEMS_TAGGED_N, tag, new Object[0]), statement);

	}

	
}
