// Stand-in for the team platform's html generator (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.preview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Builds the HTML of a preview: generateHead puts definitions (style sheets, scripts) into the head
 * map by key, createControl builds a tree of nodes (labels, links, markup, line breaks) that
 * generate writes into the body.
 */
public abstract class HTMLGenerator {

    /** A node that holds other nodes; its HTML is theirs, in order. */
    public static class Composite {
        private final List<Composite> fChildren = new ArrayList<Composite>();
        private String fCSSClass;

        Composite() {
        }

        public Composite(HTMLGenerator generator, Composite parent) {
            if (parent != null)
                parent.fChildren.add(this);
        }

        public Composite setCSSClass(String cssClass) {
            fCSSClass = cssClass;
            return this;
        }

        protected String getCSSClass() {
            return fCSSClass;
        }

        void write(StringBuffer buffer) {
            for (Composite child : fChildren)
                child.write(buffer);
        }
    }

    /** HTML text (already escaped by the caller), in a span when it has a CSS class. */
    public static class Label extends Composite {
        private final String fHTML;

        public Label(HTMLGenerator generator, Composite parent, String html) {
            super(generator, parent);
            fHTML = html == null ? "" : html; //$NON-NLS-1$
        }

        @Override
        void write(StringBuffer buffer) {
            if (getCSSClass() != null)
                buffer.append("<span class=\"").append(getCSSClass()).append("\">").append(fHTML).append("</span>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            else
                buffer.append(fHTML);
        }
    }

    public static class LineBreak extends Composite {
        public LineBreak(HTMLGenerator generator, Composite parent) {
            super(generator, parent);
        }

        @Override
        void write(StringBuffer buffer) {
            buffer.append("<br/>"); //$NON-NLS-1$
        }
    }

    /** A link around its child nodes. */
    public static class Link extends Composite {
        private final String fHref;

        public Link(HTMLGenerator generator, Composite parent, String href) {
            super(generator, parent);
            fHref = href;
        }

        @Override
        void write(StringBuffer buffer) {
            buffer.append("<a href=\"").append(fHref.replace("\"", "&quot;")).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            super.write(buffer);
            buffer.append("</a>"); //$NON-NLS-1$
        }
    }

    /** Markup written as it is. */
    public static class Markup extends Composite {
        private final String fMarkup;

        public Markup(HTMLGenerator generator, Composite parent, String markup) {
            super(generator, parent);
            fMarkup = markup;
        }

        @Override
        void write(StringBuffer buffer) {
            buffer.append(fMarkup);
        }
    }

    private IDomainAdapter.Info fInfo = new IDomainAdapter.Info();

    public IDomainAdapter.Info getInfo() {
        return fInfo;
    }

    /** Puts the head definitions into the map. */
    protected void generateHead(HashMap map) {
    }

    /** Adds the nodes of the preview to the root node. */
    protected void createControl(Composite composite) {
    }

    protected void createControl(Composite composite, IProgressMonitor monitor) {
        createControl(composite);
    }

    public void generate(HashMap headDefinitions, StringBuffer buffer, IDomainAdapter.Info info) {
        generate(headDefinitions, buffer, info, new NullProgressMonitor());
    }

    /** Fills the head map and appends the body HTML of the preview to the buffer. */
    public void generate(HashMap headDefinitions, StringBuffer buffer, IDomainAdapter.Info info, IProgressMonitor monitor) {
        fInfo = info != null ? info : new IDomainAdapter.Info();
        generateHead(headDefinitions);
        Composite root = new Composite();
        createControl(root, monitor);
        root.write(buffer);
    }

    /** Writes the head definitions (style sheets, scripts, as markup) into the HTML head. */
    public static void getHeadDefinitions(StringBuffer html, HashMap head) {
        for (Object definition : head.values())
            html.append(definition).append('\n');
    }
}
