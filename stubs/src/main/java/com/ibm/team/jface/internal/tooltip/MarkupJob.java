// Stand-in for the team platform's markup job (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.internal.tooltip;

public abstract class MarkupJob {

    /** What a markup job computes the markup of: an element in a mode; equal identifiers compute the same markup. */
    public static class MarkupJobIdentifier {
        private final Object fElement;
        private final Object fInfo;

        public MarkupJobIdentifier(Object element, Object info) {
            fElement = element;
            fInfo = info;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof MarkupJobIdentifier && java.util.Objects.equals(fElement, ((MarkupJobIdentifier) obj).fElement)
                    && java.util.Objects.equals(fInfo, ((MarkupJobIdentifier) obj).fInfo);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hashCode(fElement);
        }
    }

    // Stand-in: computes the markup of a tooltip off the UI thread; the wait message is shown meanwhile.
    private final MarkupJobIdentifier fIdentifier;
    private final String fWaitMessage;

    public MarkupJob(MarkupJobIdentifier identifier, String waitMessage) {
        fIdentifier = identifier;
        fWaitMessage = waitMessage;
    }

    public MarkupJobIdentifier getIdentifier() {
        return fIdentifier;
    }

    public String getWaitMessage() {
        return fWaitMessage;
    }

    /** Computes the markup. */
    protected abstract String doRun(org.eclipse.core.runtime.IProgressMonitor monitor);

    /** Computes the markup (for the tooltip support that shows it). */
    public String run(org.eclipse.core.runtime.IProgressMonitor monitor) {
        return doRun(monitor);
    }
}
