/*
 * Shows a query's conditions as a two-page book. One page hosts a TermPart that edits the working
 * copy's logical root term. The other page offers shortcut links, and only a new query with an
 * empty root gets them. createContent must run before setInput, because setInput fills the pages
 * created there. Choosing a link switches to the conditions page and adds one attribute expression
 * to the root term for each attribute identifier the link lists.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorInput;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.ShortCut;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.PageBookControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ConditionsPart extends TeamFormPart {

    /**
     * Keys that identify the two pages inside the PageBookControl.
     */
    private enum Pages {
        CONDITIONS, SHORTCUTS
    }

    public static final String PART_ID = "com.ibm.team.query.part.conditions"; //$NON-NLS-1$

    /**
     * XML-escaped so the plain message can sit inside FormText markup that is parsed for tags.
     */
    private static final String START_FROM_SCRATCH_LINK = XMLString.createFromPlainText(Messages.ConditionsPart_START_FROM_SCRATCH_LINK).getXMLText();

    /**
     * {0} becomes the link label and {1} the description shown on the line below it.
     */
    private final static String LINK_FORMAT = "<p><a>{0}</a><br/>{1}</p>"; //$NON-NLS-1$

    private static final String START_FROM_SCRATCH_DESCRIPTION = XMLString.createFromPlainText(Messages.ConditionsPart_START_FROM_SCRATCH_DESCRIPTION).getXMLText();

    private PageBookControl fPageBook;

    private QueryEditorInput fInput;

    private TermPart fTermPart;

    @Override
    public void setInput(Object input) {
        // Input of any other type is ignored and the current pages stay as they are.
        if (input instanceof QueryEditorInput) {
            fInput = (QueryEditorInput) input;
            // The conditions page is rebuilt on every input, even when the shortcuts page is
            // shown, so it already has content when a link switches to it.
            createConditionContent(fPageBook.getPage(Pages.CONDITIONS));
            // A saved query with an empty root, or a new query that already has expressions, goes
            // straight to the conditions page.
            if (getWorkingCopy().getQueryDescriptor().isNewItem() && getRoot().getExpressions().isEmpty()) {
                createShortCutContent(fPageBook.getPage(Pages.SHORTCUTS));
                fPageBook.showPage(Pages.SHORTCUTS);
            } else {
                fPageBook.showPage(Pages.CONDITIONS);
            }
        }
    }

    /**
     * Creates both pages that setInput later fills and shows.
     */
    public void createContent(Composite parent) {
        GridLayoutFactory.fillDefaults().applyTo(parent);
        fPageBook = new PageBookControl(parent, SWT.NONE);
        getSite().getToolkit().adapt(fPageBook.getPageBook());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fPageBook.getPageBook());
        fPageBook.createPage(Pages.CONDITIONS);
        fPageBook.createPage(Pages.SHORTCUTS);
    }

    private void createConditionContent(Composite conditionPage) {
        // A repeated setInput disposes the previous TermPart so that only one term part fills the
        // page.
        if (fTermPart != null) {
            fTermPart.dispose();
        }
        fTermPart = new TermPart(getRoot());
        fTermPart.init(getSite());
        fTermPart.setInput(fInput);
        fTermPart.createContent(conditionPage);
    }

    /**
     * Adds guidance to the editor
     */
    private void createShortCutContent(Composite shortCutPage) {
        GridLayoutFactory.fillDefaults().applyTo(shortCutPage);
        final FormToolkit toolkit = getSite().getToolkit();

        HyperlinkAdapter listener = new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                fPageBook.showPage(Pages.CONDITIONS);
                // Each FormText carries its ShortCut as widget data, set in the loop below.
                ShortCut shortCut = (ShortCut) e.widget.getData();
                createSections(shortCut.getAttributes());
            }

            private void createSections(List<String> attributes) {
                EditableTerm term = getRoot();
                if (term != null) {
                    for (String identifier : attributes) {
                        IQueryableAttribute attribute = getAttribute(identifier);
                        // The attribute's first listed operator becomes the new expression's
                        // default operation.
                        EditableAttributeExpression expression = new EditableAttributeExpression(attribute, (AttributeOperation) attribute.getOperators().get(0));
                        term.add(expression);
                    }
                }
            }

            // Linear search of the configuration's attributes that returns the first one with an
            // equal identifier, or null when none matches.
            private IQueryableAttribute getAttribute(String identifier) {
                for (Iterator<IQueryableAttribute> iterator = fInput.getConfiguration().getAttributes().iterator(); iterator.hasNext();) {
                    IQueryableAttribute attribute = iterator.next();
                    if (attribute.getIdentifier().equals(identifier)) {
                        return attribute;
                    }
                }
                return null;
            }
        };
        FormText intro = toolkit.createFormText(shortCutPage, false);
        intro.setText(Messages.ConditionsPart_LINKS_INTRO, false, false);
        String startFromScratchDescription = NLS.bind(LINK_FORMAT, START_FROM_SCRATCH_LINK, new Object[] { START_FROM_SCRATCH_DESCRIPTION });
        // Its attribute list is empty, so this link only switches to the conditions page and adds
        // no expressions.
        final ShortCut fromScratchShortCut = new ShortCut(startFromScratchDescription, Collections.<String> emptyList());
        // Copied into a new list so that inserting the start-from-scratch entry at index 0 leaves
        // the configuration's list unchanged.
        List<ShortCut> shortCuts = new ArrayList<ShortCut>(fInput.getConfiguration().getShortCuts());
        shortCuts.add(0, fromScratchShortCut);
        for (ShortCut shortCut : shortCuts) {
            FormText formText = toolkit.createFormText(shortCutPage, false);
            // FormText parses tagged text only when the whole string is wrapped in a form element.
            String text = String.format("<form>%s</form>", shortCut.getDescription()); //$NON-NLS-1$
            // The description is first parsed as markup; if FormText rejects it with
            // IllegalArgumentException, the same string is shown as plain text.
            try {
                formText.setText(text, true, false);
            } catch (IllegalArgumentException exception) {
                formText.setText(text, false, false);
            }
            formText.setData(shortCut);
            formText.addHyperlinkListener(listener);
        }
        // Lays out the page again so the newly created FormText children get sizes.
        shortCutPage.layout();
    }

    @Override
    public boolean stretchHorizontally() {
        return true;
    }

    @Override
    public boolean stretchVertically() {
        return true;
    }

    private IQueryDescriptorWorkingCopy getWorkingCopy() {
        return fInput.getWorkingCopy();
    }

    /**
     * This root term is shared by the TermPart and the shortcut handler, so expressions added by a
     * link land in the same term being edited.
     */
    private EditableTerm getRoot() {
        return getWorkingCopy().getEditableStatement().getLogicalRoot();
    }
}
