/*
 * Shows a nested term whose conditions all test attributes of one configured type group, with the
 * same operator and values, as a single condition. It offers one check box per attribute of that
 * group plus the operator and value editor inherited from ConditionPart. canHandle decides whether
 * a term qualifies before TermPart builds this part. The term is wrapped in a
 * TypeGroupTermAdapter, through which check box toggles add or remove attributes; update re-syncs
 * the boxes when conditions are added, removed or cleared.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.TypeGroupDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TypeGroupPart extends ConditionPart {
	/**
	 * Widget data key under which each check box stores its IQueryableAttribute.
	 */
	private static final String KEY_ATTRIBUTE = "_attribute"; //$NON-NLS-1$
	
	private final SelectionListener fAttributeSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			handleAttributeSelectionEvent(e);
		}
	};
	
	private final TypeGroupTermAdapter fCondition;
	private final List<Button> fAttributeCheckBoxes;
	private List<AttributeOperation> fOperators;

	/**
	 * Accepts a term only if it is non-empty, every child is an attribute expression, and the
	 * first child's type names a configured group. In addition, every child must have that type,
	 * the same operator and the same value set as the first. Values are compared as sets in both
	 * directions, so order and duplicates don't matter: [a, b] matches [b, a, a] but not [a].
	 */
	public static boolean canHandle(EditableTerm term, List<TypeGroupDescriptor> configuredTypeGroups) {
		List<EditableExpression> expressions = term.getExpressions();
		if (expressions.isEmpty()) {
			return false;
		}

		List<EditableAttributeExpression> attributeExpressions = new ArrayList<EditableAttributeExpression>(expressions.size());
		for(EditableExpression expression : expressions) {
			if (!(expression instanceof EditableAttributeExpression)) {
				return false;
			}
			attributeExpressions.add((EditableAttributeExpression)expression);
		}
		
		EditableAttributeExpression master = attributeExpressions.get(0);
		String requiredType = master.getAttribute().getAttributeType();
		if (getTypeGroupDescriptor(configuredTypeGroups, requiredType) == null) {
			return false;
		}
		
		// All conditions must share the type, operator and set of values of the first one
		AttributeOperation requiredOperator = master.getOperator();
		ItemHandleAwareHashSet<Object> requiredValueSet = new ItemHandleAwareHashSet<Object>(master.getValues());
		for(EditableAttributeExpression attributeExpression : attributeExpressions) {
			if (!(requiredType.equals(attributeExpression.getAttribute().getAttributeType())
					&& requiredOperator.equals(attributeExpression.getOperator())
					&& requiredValueSet.containsAll(attributeExpression.getValues())
					&& new ItemHandleAwareHashSet<Object>(attributeExpression.getValues()).containsAll(requiredValueSet))) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the first group whose type identifier matches, or null when none does; canHandle
	 * treats null as not handled.
	 */
	private static TypeGroupDescriptor getTypeGroupDescriptor(List<TypeGroupDescriptor> typeGroups, String type) {
		for(TypeGroupDescriptor typeGroup: typeGroups) {
			if (type.equals(typeGroup.getTypeIdentifier())) {
				return typeGroup;
			}
		}
		return null;
	}

	/**
	 * Wraps the term in an adapter that presents it as a single condition to ConditionPart.
	 */
	public TypeGroupPart(EditableTerm condition) {
		this(new TypeGroupTermAdapter(condition));
	}
	
	private TypeGroupPart(TypeGroupTermAdapter condition) {
		super(condition);
		fCondition = condition;
		fAttributeCheckBoxes = new ArrayList<Button>();
	}
	
	/**
	 * The base class updates first. The check boxes are then re-synced when this term's conditions
	 * change, because their checked state is read from the term through the adapter.
	 */
	protected void update(WorkingCopyChangeEvent event) {
		super.update(event);
		if (event.affects(fCondition.getTerm())) {
			switch(event.getExpressionChangeEventType()) {
				case TERM_CONDITION_ADDED:
				case TERM_CONDITION_REMOVED:
				case TERM_CLEARED:
					updateAttributes();
			}
		}		
	}

	public String getPartTitle() {
		return getTypeGroupDescriptor().getSectionLabel();
	}
	
	/**
	 * Returns the wrapped term rather than the adapter, so TermPart associates and removes this
	 * part under the term object its events carry.
	 */
	protected EditableExpression getCondition() {
		return fCondition.getTerm();
	}
	
	protected void createPartContent(Composite parent) {
		// The directions are inverted on purpose: a group with a horizontal attribute layout
		// stacks the check box row above the value controls, and otherwise the check box column
		// sits beside them.
		RowLayout layout = new RowLayout(getTypeGroupDescriptor().useHorizontalLayout() ? SWT.VERTICAL : SWT.HORIZONTAL);
		layout.fill = true;
		parent.setLayout(layout);

		// Field name (may wrap)
		FormToolkit toolkit = getSite().getToolkit();
		Composite attributeComposite = toolkit.createComposite(parent);
		attributeComposite.setBackground(null);
		createAttributeControls(attributeComposite);
		
		// Operator and value(s)
		Composite valueComposite = toolkit.createComposite(parent);
		valueComposite.setBackground(null);
		createConditionPartContent(valueComposite);
	}
	
	/**
	 * Creates one check box per group attribute, tagged with that attribute, then sets their
	 * initial checked state from the term.
	 */
	private void createAttributeControls(Composite attributeComposite) {
		RowLayout layout = new RowLayout(getTypeGroupDescriptor().useHorizontalLayout() ? SWT.HORIZONTAL : SWT.VERTICAL);
		attributeComposite.setLayout(layout);
		FormToolkit toolkit = getSite().getToolkit();
		for(IQueryableAttribute attribute : getTypeAttributes()) {
			Button checkBox = toolkit.createButton(attributeComposite, attribute.getDisplayName(), SWT.CHECK);
			checkBox.setData(KEY_ATTRIBUTE, attribute);
			checkBox.addSelectionListener(fAttributeSelectionListener);
			fAttributeCheckBoxes.add(checkBox);
		}
		updateAttributes();
	}
	
	/**
	 * Built once and cached. The first attribute's operators seed the list, and later attributes
	 * narrow it with retainAll; with no attributes the list stays empty.
	 */
	protected List<AttributeOperation> getOperators() {
		if (fOperators == null) {
			List<AttributeOperation> operators = new ArrayList<AttributeOperation>();
			for(IQueryableAttribute attribute : getTypeAttributes()) {
				if (operators.isEmpty()) {
					operators.addAll(attribute.getOperators());
				} else {
					operators.retainAll(attribute.getOperators());
				}
			}
			fOperators = operators;
		}
		return fOperators;
	}
	
	/**
	 * Looked up again from the input's configuration on each call, by the adapter's attribute
	 * type, so the input must already be set.
	 */
	private TypeGroupDescriptor getTypeGroupDescriptor() {
		List<TypeGroupDescriptor> typeGroups = getInput().getConfiguration().getTypeGroups();
		return getTypeGroupDescriptor(typeGroups, fCondition.getAttribute().getAttributeType());
	}
	
	/**
	 * The configured attributes that the group's filter keeps; they define both the check boxes
	 * and the operator list.
	 */
	private List<IQueryableAttribute> getTypeAttributes() {
		return getTypeGroupDescriptor().filter(getInput().getConfiguration().getAttributes());		
	}
	
	/**
	 * Checks exactly those boxes whose attribute identifier is among the term's current
	 * attributes. Matching is by identifier, not by object identity.
	 */
	private void updateAttributes() {
		List<String> attributes = getIdentifiers(fCondition.getAttributes());
		for(Button checkBox : fAttributeCheckBoxes) {
			IQueryableAttribute attribute = getAttribute(checkBox);
			checkBox.setSelection(attributes.contains(attribute.getIdentifier()));
		}
	}
	
	private List<String> getIdentifiers(List<IQueryableAttribute> attributes) {
		ArrayList<String> identifiers = new ArrayList<String>();
		for(IQueryableAttribute attribute : attributes) {
			identifiers.add(attribute.getIdentifier());
		}
		return identifiers;
	}
	
	/**
	 * A checked box adds its attribute to the term through the adapter, and an unchecked one
	 * removes it; other boxes are not touched here.
	 */
	private void handleAttributeSelectionEvent(SelectionEvent e) {
		Button checkBox = (Button)e.widget;
		IQueryableAttribute attribute = getAttribute(checkBox);
		if (checkBox.getSelection()) {
			fCondition.addAttribute(attribute);
		} else {
			fCondition.removeAttribute(attribute);
		}
	}
	
	private IQueryableAttribute getAttribute(Button checkBox) {
		return (IQueryableAttribute)checkBox.getData(KEY_ATTRIBUTE);
	}

}
