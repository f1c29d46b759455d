// Stand-in for the team platform's image pool (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.internal;

public class ImagePool {
}
