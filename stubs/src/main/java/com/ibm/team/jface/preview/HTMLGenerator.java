// Stand-in for the team platform's html generator (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.preview;

public abstract class HTMLGenerator {
    public static class Composite {
    }

    public static class Label {
    }

    public static class LineBreak {
    }

    public static class Link {
    }

    public static class Markup {
    }
}
