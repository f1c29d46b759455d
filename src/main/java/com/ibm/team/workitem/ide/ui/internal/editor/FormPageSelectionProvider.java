/*
 * Combines the selection providers of several controls on a form page into one provider that
 * reports the selection of whichever registered control has focus. Each control is mapped to its
 * provider, focus listeners track the focused control, and selection events reach this provider's
 * listeners only when they come from the focused control's provider. Dispose listeners unregister
 * a control when it is disposed.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Control;

public class FormPageSelectionProvider
    implements ISelectionProvider
{

    /**
     * Null whenever no registered control has focus, since focusLost clears it.
     */
    private Control fFocusControl;
    /**
     * Maps each registered Control to its ISelectionProvider.
     */
    private Map     fSelectionProviders;
    private ListenerList fListeners;
    
    private DisposeListener fDisposeListener = new DisposeListener() {
        public void widgetDisposed(DisposeEvent e)
        {
            // Unregisters a control automatically when its widget is disposed.
            removeControl((Control) e.widget);
        }
    };
    
    private FocusListener fFocusListener = new FocusListener() {
        public void focusGained(FocusEvent e)
        {
            setFocusControl((Control) e.widget);
        }
        public void focusLost(FocusEvent e)
        {
            // After focus leaves, getSelection returns the empty selection until a registered
            // control gains focus again.
            setFocusControl(null);
        }
    };
    
    private ISelectionChangedListener fSelectionChangedListener = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event)
        {
            // Events from providers of unfocused controls are dropped.
            if (event.getSelectionProvider() == getActiveProvider())
            {
                // getListeners returns an array, so listeners may add or remove themselves while
                // being notified.
                Object[] listeners = fListeners.getListeners();
                for (int i = 0; i < listeners.length; ++i)
                {
                    ((ISelectionChangedListener) listeners[i]).selectionChanged(event);
                }
            }
        }
    };
    
    public FormPageSelectionProvider()
    {
        fSelectionProviders = new HashMap();
        fListeners = new ListenerList();
    }
    
    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        fListeners.add(listener);
    }
    
    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        fListeners.remove(listener);
    }
    
    public ISelection getSelection()
    {
        ISelectionProvider provider = getActiveProvider();
        return provider != null ? provider.getSelection() : StructuredSelection.EMPTY;
    }
    
    /**
     * Setting the selection from outside has no effect.
     */
    public void setSelection(ISelection selection)
    {
    }
    
    private ISelectionProvider getActiveProvider()
    {
        return fFocusControl == null ? null : findSelectionProvider(fFocusControl);
    }
    
    public void addSelectionProvider(ISelectionProvider provider, Control control)
    {
        // One shared listener instance is attached to each provider and control, which lets
        // removeControl detach exactly those listeners later.
        fSelectionProviders.put(control, provider);
        provider.addSelectionChangedListener(fSelectionChangedListener);
        control.addDisposeListener(fDisposeListener);
        control.addFocusListener(fFocusListener);
    }
    
    public void removeSelectionProvider(ISelectionProvider provider)
    {
        // Looks the provider up by identity among the map values; only the first control found is
        // removed.
        Control control = findControl(provider);
        if (control != null)
        {
            removeControl(control);
        }
    }
    
    private Control findControl(ISelectionProvider provider)
    {
        Iterator entries = fSelectionProviders.entrySet().iterator();
        while (entries.hasNext())
        {
            Map.Entry entry = (Map.Entry) entries.next();
            if (entry.getValue() == provider)
            {
                return (Control) entry.getKey();
            }
        }
        return null;
    }
    
    protected void removeControl(Control control)
    {
        // Listeners are only detached from controls that are not disposed, but the map entry and
        // the provider listener are removed either way.
        if (control != null && !control.isDisposed())
        {
            control.removeDisposeListener(fDisposeListener);
            control.removeFocusListener(fFocusListener);
        }
        ISelectionProvider provider = (ISelectionProvider) fSelectionProviders.remove(control);
        if (provider != null)
        {
            provider.removeSelectionChangedListener(fSelectionChangedListener);
        }
    }
    
    protected ISelectionProvider findSelectionProvider(Control control)
    {
        return (ISelectionProvider) fSelectionProviders.get(control);
    }
    
    protected void setFocusControl(Control control)
    {
        fFocusControl = control;
    }
}
