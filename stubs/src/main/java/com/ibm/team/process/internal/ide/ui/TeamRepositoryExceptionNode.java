// Stand-in for the team platform's team repository exception node (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui;

public class TeamRepositoryExceptionNode {
}
