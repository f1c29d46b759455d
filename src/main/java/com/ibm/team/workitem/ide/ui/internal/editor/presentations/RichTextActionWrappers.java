/*
 * Exposes a fixed set of five JFace actions, each of which, when run, has the shared editor bean's
 * event broadcaster broadcast one numeric text event. Each action takes its action-definition id
 * and id from the matching workbench ActionFactory entry, so handlers keyed on those ids find it.
 * Copy and cut are enabled only while the bean reports selected text; the rest keep Action's
 * default enablement.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ephox.editlive.ELJBean;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.ActionFactory;

/**
 * This class contains Actions that wrapper Edit Live broadcaster TextEvents and
 * allow them to be called via SWT/JFace Actions and Action XML Handlers
 * 
 */

public class RichTextActionWrappers {

	private ELJBean fELJbean;
	/**
	 * Filled once by the constructor in the order copy, cut, paste, select all, find; getActions
	 * returns this same list, not a copy.
	 */
	List<IAction> fActions = new ArrayList<IAction>();;

	/**
	 * Constructs an RichTextActionWrappers object.
	 * 
	 * @param editLiveBean the Edit Live ELJBean Object holding this Text Event
	 * 
	 */
	public RichTextActionWrappers(ELJBean editLiveBean) {
		fELJbean = editLiveBean;
		fActions.add(new RichTextCopyAction());
		fActions.add(new RichTextCutAction());
		fActions.add(new RichTextPasteAction());
		fActions.add(new RichTextSelectAllAction());
		fActions.add(new RichTextFindAction());
	}

	abstract private class RichTextAction extends Action {

		protected RichTextAction() {
		}

		/**
		 * Id and definition id are set to the same value.
		 */
		protected RichTextAction(String actionDefinitionId) {
			setActionDefinitionId(actionDefinitionId);
			setId(actionDefinitionId);
		}

		@Override
		public void run() {
			// The event is ignored by runWithEvent, so run and runWithEvent broadcast the same id.
			this.runWithEvent(null);
		}

		public void runWithEvent(Event event) {
			fELJbean
					.getEventBroadcaster()
					.broadcastSimpleEvent(getTextEvent());
		}

		/**
		 * @return the Edit Live text event id broadcast by this action
		 */
		public abstract int getTextEvent();
	}

	private class RichTextCopyAction extends RichTextAction {

		public RichTextCopyAction() {
			super(ActionFactory.COPY.getId());
		}

		public int getTextEvent() {
			return 32;
		}

		@Override
		public boolean isEnabled() {
			// Checked on every query against the bean's current selection, so an empty selection
			// disables the action.
			if (fELJbean.getSelectedText().length() > 0)
				return true;
			else
				return false;
		}
	}

	private class RichTextCutAction extends RichTextAction {

		public RichTextCutAction() {
			super(ActionFactory.CUT.getId());
		}

		public int getTextEvent() {
			return 31;
		}

		@Override
		public boolean isEnabled() {
			// Same selection rule as copy: cut needs at least one selected character.
			if (fELJbean.getSelectedText().length() > 0)
				return true;
			else
				return false;
		}
	}

	private class RichTextPasteAction extends RichTextAction {

		public RichTextPasteAction() {
			super(ActionFactory.PASTE.getId());
		}

		public int getTextEvent() {
			return 33;
		}
	}

	private class RichTextSelectAllAction extends RichTextAction {

		public RichTextSelectAllAction() {
			super(ActionFactory.SELECT_ALL.getId());
		}

		public int getTextEvent() {
			return 34;
		}
	}
	
	private class RichTextFindAction extends RichTextAction {

		public RichTextFindAction() {
			super(ActionFactory.FIND.getId());
		}

		public int getTextEvent() {
			return 77;
		}
	}

	public List<IAction> getActions() {
		return fActions;
	}
}
