/*
 * Stand-in for the publishing server's SDK (not served by any registry): the connector (and its instance) an
 * entity model reads its data from.
 */
package com.velvilia.pubserver.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ConnectorOfEntityModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String connectorIdentifier;
	private String entityModelIdentifier;
	private boolean queryRootBuckets;

	public String getConnectorIdentifier() {
		return connectorIdentifier;
	}

	public void setConnectorIdentifier(String connectorIdentifier) {
		this.connectorIdentifier = connectorIdentifier;
	}

	public String getEntityModelIdentifier() {
		return entityModelIdentifier;
	}

	public void setEntityModelIdentifier(String entityModelIdentifier) {
		this.entityModelIdentifier = entityModelIdentifier;
	}

	public boolean isQueryRootBuckets() {
		return queryRootBuckets;
	}

	public void setQueryRootBuckets(boolean queryRootBuckets) {
		this.queryRootBuckets = queryRootBuckets;
	}
}
