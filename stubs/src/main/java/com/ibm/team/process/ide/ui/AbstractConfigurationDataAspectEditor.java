// Stand-in for the team platform's abstract configuration data aspect editor (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

public abstract class AbstractConfigurationDataAspectEditor extends com.ibm.team.process.ide.ui.ProcessAspectEditor {
}
