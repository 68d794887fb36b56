package com.velvilia.api.treeview;

/**
 * Object that wraps all necessary informations for ison config used for treeview.
 */
public class IsonInfo implements Cloneable {
	/**
	 * All fields default to "", so getters return null only after null was set explicitly.
	 */
	private String name                 = "";
	private String cometProjectName     = "";
	private String clientName           = "";
	private String pluginName           = "";
	private String eclipseProjectName   = "";

	/**
	 * Object that wraps all necessary informations for ison config.
	 */
	public IsonInfo() {
	}

	/**
	 * @param name
	 */
	public IsonInfo(String name) {
		// Goes through the setter, so a subclass override of setName applies here too.
		setName(name);
	}

	/**
	 * @param isonInfo
	 */
	public IsonInfo(IsonInfo isonInfo) {
		this.name = isonInfo.name;
		this.cometProjectName = isonInfo.cometProjectName;
		this.clientName = isonInfo.clientName;
		this.pluginName = isonInfo.pluginName;
		this.eclipseProjectName = isonInfo.eclipseProjectName;
	}

	/**
	 * create a new IsonFolderInfo that uses this IsonInfo object and get's also the eclipse project name
	 *
	 * @param repositoryPath repository path for new created object of IsonFolderInfo
	 * @return new object of IsonFolderInfo
	 */
	public IsonFolderInfo makeIsonFolderInfo(String repositoryPath) {
		// Only the eclipse project name is carried over; name, client and the other fields stay
		// "".
		IsonFolderInfo isonFolderInfo = new IsonFolderInfo();
		isonFolderInfo.setEclipseProjectName(eclipseProjectName);
		isonFolderInfo.setRepositoryPath(repositoryPath);

		return isonFolderInfo;
	}

	/**
	 * create a new IsonFileInfo that uses this IsonInfo object and get's also the eclipse project name
	 *
	 * @param repositoryPath repository path for new created object of IsonFileInfo
	 * @return new object of IsonFileInfo
	 */
	public IsonFileInfo makeIsonFileInfo(String repositoryPath) {
		// Unlike the folder variant, this also carries over the client and Comet project names.
		IsonFileInfo isonFileInfo = new IsonFileInfo();
		isonFileInfo.setEclipseProjectName(eclipseProjectName);
		isonFileInfo.setClientName(clientName);
		isonFileInfo.setCometProjectName(getCometProjectName());
		isonFileInfo.setRepositoryPath(repositoryPath);

		return isonFileInfo;
	}

	/**
	 * @return name of ison config
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name name of ison config
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return client name where this config belongs to - useful for treeview view
	 */
	public String getClientName() {
		return clientName;
	}

	/**
	 * @param clientName client name where this config belongs to - useful for treeview view
	 */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * @return plugin name for which this config is related to
	 */
	public String getPluginName() {
		return pluginName;
	}

	/**
	 * @param pluginName plugin name for which this config is related to
	 */
	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	/**
	 * @return eclipse project name in which this config is used
	 */
	public String getEclipseProjectName() {
		return eclipseProjectName;
	}

	/**
	 * @param eclipseProjectName eclipse project name in which this config is used
	 */
	public void setEclipseProjectName(String eclipseProjectName) {
		this.eclipseProjectName = eclipseProjectName;
	}

	/**
	 * @return ISON project name where this config belongs to - useful for treeview view
	 */
	public String getCometProjectName() {
		return cometProjectName;
	}

	/**
	 * @param cometProjectName ISON project name where this config belongs to - useful for treeview view
	 */
	public void setCometProjectName(String cometProjectName) {
		this.cometProjectName = cometProjectName;
	}

	/* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object object) {
		if (object == null) {
			return false;
		}
		if (object == this) {
			return true;
		}
		// Exact class comparison, so instances of different subclasses are never equal even with
		// matching fields.
		if (getClass() != object.getClass()) {
			return false;
		}

		IsonInfo isonInfo = (IsonInfo) object;

		if (!NullResistantCompare.compare(name, isonInfo.name)) {
			return false;
		}
		if (!NullResistantCompare.compare(cometProjectName, isonInfo.cometProjectName)) {
			return false;
		}
		if (!NullResistantCompare.compare(clientName, isonInfo.clientName)) {
			return false;
		}
		if (!NullResistantCompare.compare(pluginName, isonInfo.pluginName)) {
			return false;
		}
		if (!NullResistantCompare.compare(eclipseProjectName, isonInfo.eclipseProjectName)) {
			return false;
		}

		return true;
	}

	/* (non-Javadoc)
     * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The seed is the prime itself; each non-null field adds as value * 37 + hash, and int
		// overflow simply wraps. Example: only name "a" (hash 97) gives 37 * 37 + 97 = 1466 before
		// the remaining fields.
		final int prime = getPrimeToHashCode();
		int value = prime;
		if (name != null) {
			value = value * prime + name.hashCode();
		}
		if (cometProjectName != null) {
			value = value * prime + cometProjectName.hashCode();
		}
		if (clientName != null) {
			value = value * prime + clientName.hashCode();
		}
		if (pluginName != null) {
			value = value * prime + pluginName.hashCode();
		}
		if (eclipseProjectName != null) {
			value = value * prime + eclipseProjectName.hashCode();
		}

		return value;
	}

	/**
	 * @return copy of this object
	 */
	@Override
	public IsonInfo clone() {
		try {
			// This class implements Cloneable, so the exception cannot occur. The result is
			// discarded and the copy comes from the copy constructor, which copies all five
			// fields.
			super.clone();
		} catch (CloneNotSupportedException e) {
			;
		}

		return new IsonInfo(this);
	}

	/**
	 * @return prime used for hash code calculation
	 */
	protected int getPrimeToHashCode() {
		// Every level's hashCode uses this prime, so overriding it changes the hashes of all
		// subclasses.
		return 37;
	}
}
