/*
 * Stand-in for the publishing server's SDK (not served by any registry): a deployment package of the server (the
 * configuration files it installs).
 */
package com.velvilia.pubserver.plugin.deployment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

@XmlRootElement(name = "deploymentPackage")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeploymentPackage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing reads the settings of this file here; its elements and attributes are kept as they are, so that the
	 * file is written back unchanged.
	 */
	@XmlAnyElement
	private List<Element> content = new ArrayList<>();
	@XmlAnyAttribute
	private Map<QName, String> attributes = new HashMap<>();
}
