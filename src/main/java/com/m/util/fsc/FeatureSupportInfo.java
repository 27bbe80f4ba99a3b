/*
 * Holds the minimum protocol and build number a feature needs and compares a server's values
 * against them. Each compare method returns 1 when the server value is higher, -1 when lower and 0
 * when equal, and returns 0 when the server value is given as -1.
 */
package com.m.util.fsc;

public class FeatureSupportInfo {
	private String name;
	private int majorProtocol;
	private int minorProtocol;
	private int buildNumber;
	
	public FeatureSupportInfo(String name, int majorProtocol, 
			int minorProtocol, int buildNumber) {
		this.name = name;
		this.majorProtocol = majorProtocol;
		this.minorProtocol = minorProtocol;
		this.buildNumber = buildNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMajorProtocol() {
		return majorProtocol;
	}

	public void setMajorProtocol(int majorProtocol) {
		this.majorProtocol = majorProtocol;
	}

	public int getMinorProtocol() {
		return minorProtocol;
	}

	public void setMinorProtocol(int minorProtocol) {
		this.minorProtocol = minorProtocol;
	}

	public int getBuildNumber() {
		return buildNumber;
	}

	public void setBuildNumber(int buildNumber) {
		this.buildNumber = buildNumber;
	}
	
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || obj.getClass() != this.getClass())
            return false;
        FeatureSupportInfo o = (FeatureSupportInfo) obj;
        // Names match when both are null or equal by equals; the three int fields must match
        // exactly.
        return ((name == o.getName()) || (name != null && name.equals(o.getName())))
        	&& (majorProtocol == o.getMajorProtocol())
        	&& (minorProtocol == o.getMinorProtocol())
        	&& (buildNumber == o.getBuildNumber());
    }

    public int hashCode() {
        int prime = 31;
        int result = 1;
        // Uses the same fields as equals, so equal objects get equal hash codes.
        result = prime * result + (name == null ? 0 : name.hashCode());
        result = prime * result + majorProtocol;
        result = prime * result + minorProtocol;
        result = prime * result + buildNumber;
        return result;
    }
    
    public int compareProtocol(int majorProtocol, int minorProtocol) {
    	if (majorProtocol == -1 && minorProtocol == -1)
    		return 0;
    	// Each protocol folds into major*100+minor: a required 2.4 gives 204 and a server 2.5
    	// gives 205, so the result is 1; a required -1.-1 gives -101, which any non-negative
    	// server protocol exceeds.
    	if ((this.majorProtocol * 100 + this.minorProtocol) 
    			< (majorProtocol * 100 + minorProtocol))
    		return 1;
    	else if ((this.majorProtocol * 100 + this.minorProtocol) 
    			> (majorProtocol * 100 + minorProtocol))
    		return -1;
		return 0;
    }
    
    public int compareBuildNumber(int buildNumber) {
		if (buildNumber == -1)
			return 0;
		
		if (buildNumber > this.buildNumber)
			return 1;
		if (buildNumber < this.buildNumber)
			return -1;
		return 0;
    }

    /**
     * Works like the one-argument form, but compares against baseBuildNumber instead of this
     * object's build number.
     */
    public int compareBuildNumber(int baseBuildNumber, int currBuildNumber) {
    	if (currBuildNumber == -1)
    		return 0;
    	if (currBuildNumber > baseBuildNumber)
    		return 1;
    	if (currBuildNumber < baseBuildNumber)
    		return -1;
    	return 0;
    }
}
