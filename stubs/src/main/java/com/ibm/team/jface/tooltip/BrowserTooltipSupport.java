// Stand-in for the team platform's browser tooltip support (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.tooltip;

public class BrowserTooltipSupport {

    /**
     * Shows the link the pointer is over in a browser as the browser's tooltip (the status text
     * of the browser while it is over a link).
     */
    public BrowserTooltipSupport(final org.eclipse.swt.browser.Browser browser, boolean showOnHover, boolean followMouse) {
        browser.addStatusTextListener(event -> {
            if (!browser.isDisposed())
                browser.setToolTipText(event.text == null || event.text.isEmpty() ? null : event.text);
        });
    }
}
