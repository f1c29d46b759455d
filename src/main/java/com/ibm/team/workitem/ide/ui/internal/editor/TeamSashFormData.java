package com.ibm.team.workitem.ide.ui.internal.editor;

/**
 * Layout data for a control in a <code>TeamSashForm</code>, holding its weight and its
 * minimum height.
 *
 * @see TeamSashForm
 * @see TeamSashFormLayout
 */
class TeamSashFormData {
	
	/**
	 * Class name without its package, used by toString.
	 */
	String getName () {
		String string = getClass().getName();
		int index = string.lastIndexOf('.');
		if (index == -1) return string;
		return string.substring(index + 1, string.length());
	}
	
    /**
     * Holds a relative weight, -1 for preferred size, or a pixel size after normalizing.
     */
    private long fWeight;
    /**
     * -1 means no minimum has been computed yet. TeamSashForm computes and caches one on the first
     * drag that needs it.
     */
    private int fMinHeight = -1;
    
	/**
	 * @param weight the weight.
	 */
    public void setWeight(long weight) {
        fWeight = weight;
    }
    /**
     * @return the weight.
     */
    public long getWeight() {
        return fWeight;
    }
    /**
     * @param minHeight the minimum height of the control.
     */
    public void setMinHeight(int minHeight) {
        fMinHeight = minHeight;
    }
    /**
     * @return the minimum height.
     */
    public int getMinHeight() {
        return fMinHeight;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString () {
        return getName () + " {" + "weight=" + getWeight()
            + ", minHeight=" + getMinHeight() + "}";
    }
    
}
