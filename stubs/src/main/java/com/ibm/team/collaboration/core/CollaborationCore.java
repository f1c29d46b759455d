// Stand-in for the team platform's collaboration core (not served by any registry): only what this plug-in calls.
package com.ibm.team.collaboration.core;

public class CollaborationCore {
}
