// Stand-in for the team platform's extension registry reader (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.util;

public abstract class ExtensionRegistryReader<T> {
}
