// Stand-in for the team platform's item validator (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.validation;

public interface IItemValidator {
}
