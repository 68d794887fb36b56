/*
 * Stand-in for the publishing server's SDK (not served by any registry): the sets of predefined
 * metadata values for page template elements of a Comet project.
 */
package com.velvilia.pubserver.comet.entity.pagetemplate;

import com.velvilia.pubserver.comet.entity.CometEntity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometPageTemplateElementPredefinedMetadata")
@XmlType(name = "cometPageTemplateElementPredefinedMetadata")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPageTemplateElementPredefinedMetadata extends CometEntity {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "metadataPredefinedValues")
	private List<MetadataPredefinedValues> metadataPredefinedValues;

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<MetadataPredefinedValues> getMetadataPredefinedValues() {
		if (metadataPredefinedValues == null) {
			metadataPredefinedValues = new ArrayList<>();
		}
		return metadataPredefinedValues;
	}
}
