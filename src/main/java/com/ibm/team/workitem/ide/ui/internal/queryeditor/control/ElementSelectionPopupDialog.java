/*
 * A popup with a filter text field in place of the title and a filtered tree below it. Each edit
 * to that field is pushed into CustomFilteredTree, whose getFilterString returns the pushed text,
 * so the tree filters on it without a filter box of its own. Down arrow or Enter in the field
 * selects the first match and moves focus to the tree. Opening an element closes the popup and
 * passes the selection to handleSelection, which does nothing here. Most setters store their value
 * for createDialogArea and also apply it at once if the tree already exists; setFilters is only
 * stored. The initial filter text is applied after open.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class ElementSelectionPopupDialog
        extends PopupDialog
{
    /**
     * A FilteredTree that builds only the tree, with no text field of its own, and filters on a
     * string set from outside through setFilterString.
     */
    private static class CustomFilteredTree
            extends FilteredTree
    {
        private String fFilterString;
        /**
         * Kept so that first-match search can ask the same filter the tree uses whether an element
         * is visible.
         */
        private final PatternFilter fPatternFilter;

        public CustomFilteredTree(Composite parent, int treeStyle, PatternFilter filter)
        {
            super(parent, treeStyle, filter);
            fPatternFilter = filter;
        }

        public void setFilterString(String text)
        {
            fFilterString = text;
            // Triggers the inherited refiltering, which reads the new string back through
            // getFilterString.
            textChanged();
        }

        /**
         * If no match is found, the selection is left alone, but focus still moves to the tree.
         */
        public void selectFirstMatch()
        {
            TreeItem match = getFirstMatch(treeViewer.getTree().getItems());
            if (match != null)
            {
                treeViewer.setSelection(new StructuredSelection(match.getData()), true);
            }
            treeViewer.getTree().setFocus();
        }

        /**
         * Looks only at the first item of each level and descends into that item's children when
         * it does not match. Later siblings are never checked, and the search returns null once it
         * reaches a level with no items.
         */
        private TreeItem getFirstMatch(TreeItem[] items)
        {
            if (items.length == 0)
            {
                return null;
            }
            TreeItem first = items[0];
            if (fPatternFilter.isElementVisible(treeViewer, first.getData()))
            {
                return first;
            }
            TreeItem[] childItems = first.getItems();
            return getFirstMatch(childItems);
        }

        @Override
        protected String getFilterString()
        {
            return fFilterString;
        }

        @Override
        protected void createControl(Composite parentComposite, int treeStyle)
        {
            GridLayoutFactory.fillDefaults().applyTo(this);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(this);

            // treeComposite is the inherited field that FilteredTree uses for the tree's
            // container, so it is assigned here before the tree is created.
            treeComposite = new Composite(this, SWT.NONE);
            GridLayoutFactory.fillDefaults().applyTo(treeComposite);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(treeComposite);

            createTreeControl(treeComposite, treeStyle);
        }
    }

    private Text fFilterText;
    private CustomFilteredTree fFilteredTree;
    private IContentProvider fContentProvider;
    private IBaseLabelProvider flabelProvider;
    private ViewerComparator fComparator;
    private ViewerFilter[] fFilters;
    private Object fInput;
    /**
     * -1 means no size hint. Otherwise the width is a count of characters and the height a count
     * of tree rows, both converted to pixels in createDialogArea.
     */
    private int fWidth = -1;
    private int fHeight = -1;
    /**
     * Starts empty, so open() sets an empty filter when no initial text was given.
     */
    private String fInitialText = "";
    private Point fInitialLocation;
    /**
     * Every edit to the title field refilters the tree with the full current text.
     */
    private ModifyListener fFilterModifyListener = new ModifyListener()
    {
        public void modifyText(ModifyEvent e)
        {
            String text = fFilterText.getText();
            fFilteredTree.setFilterString(text);
        }
    };

    private KeyAdapter fKeyAdapter = new KeyAdapter()
    {
        public void keyPressed(KeyEvent e)
        {
            if ((e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.CR))
            {
                fFilteredTree.selectFirstMatch();
            }
        }
    };

    private IOpenListener fOpenListener = new IOpenListener()
    {
        public void open(OpenEvent event)
        {
            // The popup closes before the hook runs, and the selection is taken from the event
            // object rather than read from the viewer.
            close();
            handleSelection(event.getSelection());
        }
    };

    public ElementSelectionPopupDialog(Shell parent, int shellStyle, boolean persistBounds,
                boolean showDialogMenu, boolean showPersistAction, String infoText)
    {
        // The popup takes focus on open, persistBounds controls both size and location
        // persistence, and no title text is passed because the filter field takes the title's
        // place.
        super(parent, shellStyle, true, persistBounds, persistBounds, showDialogMenu, showPersistAction, null, infoText);
    }

    /**
     * The initial text can only be set after super.open() has created fFilterText. Setting it
     * fires the modify listener, so the tree is filtered on that text straight away.
     */
    public int open()
    {
        int open = super.open();
        updateInitialText();
        return open;
    }

    public void setSize(int width, int height)
    {
        fWidth = width;
        fHeight = height;
    }

    public void setInitialLocation(Point initialLocation)
    {
        fInitialLocation = initialLocation;
    }

    public void setContentProvider(IContentProvider contentProvider)
    {
        fContentProvider = contentProvider;
        if (fFilteredTree != null)
        {
            fFilteredTree.getViewer().setContentProvider(fContentProvider);
        }
    }

    public void setLabelProvider(IBaseLabelProvider labelProvider)
    {
        flabelProvider = labelProvider;
        if (fFilteredTree != null)
        {
            fFilteredTree.getViewer().setLabelProvider(flabelProvider);
        }
    }

    public void setComparator(ViewerComparator comparator)
    {
        fComparator = comparator;
        if (fFilteredTree != null)
        {
            fFilteredTree.getViewer().setComparator(fComparator);
        }
    }

    /**
     * Only stored. The filters reach the viewer only when createDialogArea runs, so calls made
     * after the popup opens have no effect.
     */
    public void setFilters(ViewerFilter... filters)
    {
        fFilters = filters;
    }

    public void setInput(Object input)
    {
        fInput = input;
        if (fFilteredTree != null)
        {
            fFilteredTree.getViewer().setInput(fInput);
        }
    }

    public void setInitialFilterText(String text)
    {
        fInitialText = text;
    }

    private void updateInitialText()
    {
        fFilterText.setText(fInitialText);
        // Puts the caret after the initial text so typing continues it.
        fFilterText.setSelection(fInitialText.length());
    }

    protected Control createTitleControl(Composite parent)
    {
        fFilterText = new Text(parent, SWT.NONE);
        fFilterText.addModifyListener(fFilterModifyListener);
        fFilterText.addKeyListener(fKeyAdapter);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fFilterText);
        return fFilterText;
    }

    /**
     * Applies every stored setting to the new viewer, then expands all nodes so child items exist
     * for first-match search.
     */
    protected Control createDialogArea(Composite parent)
    {
        Composite container = (Composite) super.createDialogArea(parent);

        fFilteredTree = new CustomFilteredTree(container, SWT.NONE, new PatternFilter());

        TreeViewer viewer = fFilteredTree.getViewer();
        viewer.addOpenListener(fOpenListener);
        viewer.setContentProvider(fContentProvider);
        viewer.setLabelProvider(flabelProvider);
        viewer.setComparator(fComparator);
        if (fFilters != null)
        {
            for (ViewerFilter filter : fFilters)
            {
                viewer.addFilter(filter);
            }
        }
        viewer.setInput(fInput);
        viewer.expandAll();

        // Example: fHeight 10 with an item height of 18 pixels gives a height hint of 180. A -1
        // leaves SWT.DEFAULT.
        int widthHint = fWidth > -1 ? Utils.convertWidthInCharsToPixels(viewer.getTree(), fWidth)
                    : SWT.DEFAULT;
        int heightHint = fHeight > -1 ? viewer.getTree().getItemHeight() * fHeight : SWT.DEFAULT;
        GridDataFactory.fillDefaults().grab(true, true).hint(widthHint, heightHint).applyTo(fFilteredTree);

        return container;
    }

    @Override
    protected Control getFocusControl()
    {
        // Makes the filter field receive keyboard focus, so the user can start typing as soon as
        // the popup appears.
        return fFilterText;
    }

    @Override
    protected Point getInitialLocation(Point initialSize)
    {
        if (fInitialLocation != null)
        {
            return fInitialLocation;
        }
        return super.getInitialLocation(initialSize);
    }

    /**
     * Called after an element is opened and the popup has closed. Subclasses override it to act on
     * the chosen element.
     */
    protected void handleSelection(ISelection selection)
    {
    }
}
