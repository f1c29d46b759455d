/*
 * Shows the query editor's editable statement as a tree in the Outline view. The content provider
 * walks from the statement to its root term, then to nested terms and attribute expressions, and
 * then to their values. The label provider picks each node's text by the node's type. The content
 * provider also registers as an expression listener on the current statement and turns each change
 * event into an add, remove, update or refresh of just the affected nodes. The input may be set
 * before or after the control exists, and doSetInput covers both orders.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.ExpressionChangeEvent;
import com.ibm.team.workitem.common.expression.IExpressionListener;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.StatementChangeEvent;
import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.expression.EditableStatement;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.AttributeOperation;

import org.eclipse.jface.internal.databinding.provisional.viewers.ViewerLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class QueryOutlinePage extends ContentOutlinePage {

	private static class ExpressionLabelProvider extends ViewerLabelProvider {

		/**
		 * Order matters: updateLabel uses the first constant whose class is assignable from the
		 * element, so an element implementing two of these types is labelled by the earlier
		 * constant.
		 */
		enum Label {
			TERM_LABEL(EditableTerm.class) {
				@Override
				void update(ViewerLabel label, Object element) {
					final EditableTerm term = (EditableTerm) element;
					label.setText(term.getOperator().getLabel());
				}
			}, ATTRIBUTE_LABEL(IQueryableAttribute.class) {
				@Override
				void update(ViewerLabel label, Object element) {
					final IQueryableAttribute attribute = (IQueryableAttribute) element;
					label.setText(attribute.getDisplayName());
				}
			}, OPERATOR_LABEL(AttributeOperation.class) {
				@Override
				void update(ViewerLabel label, Object element) {
					final AttributeOperation operator = (AttributeOperation) element;
					label.setText(operator.getDisplayName(LocalizationContext.getDefault()));
				}
			}, ATTRIBUTE_EXPRESSION_LABEL(EditableAttributeExpression.class) {
				@Override
				void update(ViewerLabel label, Object element) {
					final EditableAttributeExpression expression = (EditableAttributeExpression) element;
					// Fills the message pattern with the attribute's display name first and the
					// operator's localized display name second.
					label.setText(NLS.bind(Messages.QueryOutlinePage_ATTRIBUTE_LABEL_FORMAT,
						expression.getAttribute().getDisplayName(),
						expression.getOperator().getDisplayName(LocalizationContext.getDefault())));
				}
			}, VARIABLE_LABEL(IAttributeVariable.class) {
				@Override
				void update(ViewerLabel label, Object element) {
					final IAttributeVariable<?> variable = (IAttributeVariable<?>) element;
					label.setText(variable.getDisplayName());
				}
			}
			;


			private final Class<?> fElementClass;

			Label(Class<?> elementClass) {
				fElementClass = elementClass;
			}

			Class<?> getElementClass() {
				return fElementClass;
			}

			abstract void update(ViewerLabel viewerLabel, Object element);
		}

		@Override
		public void updateLabel(ViewerLabel viewerLabel, Object element) {
			// A null element gets the unassigned label before any type check, which would
			// otherwise throw on getClass().
			if (element == null) {
				viewerLabel.setText(Messages.QueryOutlinePage_UNASSIGNED_LABEL);
				return;
			}
			
			for (Label label : Label.values()) {
				if (label.getElementClass().isAssignableFrom(element.getClass())) {
					label.update(viewerLabel, element);
					return;
				}
			}
			// An element that matches none of the constants falls back to the base provider's
			// labelling.
			super.updateLabel(viewerLabel, element);
		}
		
	}

	private static class ExpressionContentProvider implements ITreeContentProvider, IExpressionListener {

		/**
		 * Shared array returned for every leaf, so no array is allocated per call.
		 */
		private final static Object[] EMPTY = new Object[0];
		
		/**
		 * Set in inputChanged before any listener is installed, so it is non-null whenever
		 * expressionChanged runs.
		 */
		private TreeViewer fViewer;

		public Object[] getChildren(Object parentElement) {
			// The statement's single child is its root term, which therefore becomes the one
			// top-level node, because getElements delegates here.
			if (parentElement instanceof EditableStatement) {
				final EditableStatement statement = (EditableStatement) parentElement;
				return new Object[] { statement.getRoot() };
			}
			if (parentElement instanceof EditableTerm) {
				return ((EditableTerm) parentElement).getExpressions().toArray();
			}
			if (parentElement instanceof EditableAttributeExpression) {
				final EditableAttributeExpression expression = (EditableAttributeExpression) parentElement;
				// Values are leaves: asking for their children hits the final branch and returns
				// EMPTY.
				return expression.getValues().toArray();
			}
			return EMPTY;
		}

		public Object getParent(Object element) {
			// Only expressions report a parent; values and the statement return null, so the
			// viewer cannot walk upward from them.
			if (element instanceof EditableExpression) {
				return ((EditableExpression) element).getParent();
			}
			return null;
		}

		/**
		 * Matches getChildren for terms and attribute expressions, so expand arrows appear only on
		 * nodes that actually have children.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof EditableAttributeExpression) {
				if (((EditableAttributeExpression) element).getValues().size() > 0)
					return true;
				return false;
			}
			if (element instanceof EditableTerm) {
				return !((EditableTerm) element).getExpressions().isEmpty();
			}
			return false;
		}
		
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}
		
		public void dispose() {
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Stores the viewer, then moves this listener from the old statement to the new one,
			// so only the statement currently shown drives viewer updates; a null new input leaves
			// nothing registered.
			fViewer = (TreeViewer) viewer;
			if (oldInput instanceof EditableStatement) {
				removeListeners((EditableStatement) oldInput);
			}
			if (newInput instanceof EditableStatement) {
				installListeners((EditableStatement) newInput);
			}
		}

		private void installListeners(EditableStatement newInput) {
			newInput.addListener(this);
		}

		private void removeListeners(EditableStatement oldInput) {
			oldInput.removeListener(this);
		}

		public void expressionChanged(ExpressionChangeEvent event) {
			switch (event.getType()) {
				case TERM_CONDITION_ADDED:
					// Inserts the new condition under its term and expands that term fully, so the
					// new node and its values are visible right away.
					fViewer.add(event.getSource(), event.getExpression());
					fViewer.expandToLevel(event.getSource(), TreeViewer.ALL_LEVELS);
					break;
				case TERM_CONDITION_REMOVED:
					fViewer.remove(event.getExpression());
					break;
				case TERM_OPERATOR_CHANGED:
					// Only the term's label (its operator) changes; its children stay as they are.
					fViewer.update(event.getSource(), null);
					break;
				case TERM_CLEARED:
					// All of the term's children are gone, so its subtree is re-read rather than
					// removed node by node.
					fViewer.refresh(event.getSource());
					break;
				case CONDITION_ATTRIBUTE_CHANGED:
				case CONDITION_OPERATOR_CHANGED:
					fViewer.update(event.getSource(), null);
					break;
				case CONDITION_VALUE_CHANGED:
					// Values are the condition's children, so its subtree is re-read and then
					// expanded to show them.
					fViewer.refresh(event.getSource());
					fViewer.expandToLevel(event.getSource(), TreeViewer.ALL_LEVELS);
					break;
				default:
					break;
			}

		}

		public void statementChanged(StatementChangeEvent event) {
		}
	}

	/**
	 * Null when the editor input is not a QueryEditorInput, which leaves the tree with no input.
	 */
	private QueryEditorInput fInput;

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The providers must be set before doSetInput, since setting the input queries the content
		// provider.
		getTreeViewer().setContentProvider(new ExpressionContentProvider());
		getTreeViewer().setLabelProvider(new ExpressionLabelProvider());
		getTreeViewer().setAutoExpandLevel(TreeViewer.ALL_LEVELS);
		
		// Applies an input that setInput stored before the control was created.
		doSetInput();
	}

	public void setInput(IEditorInput editorInput) {
		if (editorInput instanceof QueryEditorInput) {
			fInput = (QueryEditorInput) editorInput;
		} else {
			fInput = null;
		}
		doSetInput();
	}
	
	private void doSetInput() {
		// The tree viewer is null until createControl runs; the input is kept in fInput and
		// applied there.
		if (getTreeViewer() != null) {
			getTreeViewer().setInput(fInput != null ? fInput.getWorkingCopy().getEditableStatement() : null);
		}
	}

}
