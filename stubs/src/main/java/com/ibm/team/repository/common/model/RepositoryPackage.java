// Stand-in for the team platform's repository package (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.model;

public class RepositoryPackage {
}
