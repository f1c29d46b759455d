// Stand-in for the team platform's domain adapter (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.preview;

public interface IDomainAdapter {
    public class Info {
    }
}
