/*
 * Looks up documentation hyperlinks by element name in an XML file of resource elements inside the
 * plugin bundle. The first lookup parses that file into a static map keyed by id, and later
 * lookups reuse the map once it has been set. Parse failures are logged at debug level and leave
 * the map empty, in which case every lookup yields an empty string.
 */
package com.velvilia.gui.editors.cscripteditor;

import com.velvilia.utils.eclipse.EclipseGetters;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Responsible for documentation resources, it keeps a map from the id of an element to the href of its documentation.
 */
public class DocumentationResources {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Null until the first lookup. It is set to an empty map before parsing begins, so a failed
	 * parse is not retried.
	 */
	private static Map<String, DocumentationResource> docResources;
	
	private DocumentationResources() {}
	
	/**
	 * Get link to documentation for element with a given full name.
	 * @param fullNameOfDocumentedElemenent full name of documented element
	 * @return hyperlink, or an empty string if there is none
	 */
	public static String getLinkToDocumentation(String fullNameOfDocumentedElemenent) {
		// The bundle URL is resolved on every call, even when the cached map is reused and the URL
		// goes unused.
		Map<String, DocumentationResource> docResources = createDocumentationResources(getPathInResources("documentation/resources.xml")); //$NON-NLS-1$
		DocumentationResource resource = docResources.get(fullNameOfDocumentedElemenent);
		
		// Entries are stored only with a non-empty href, so an unknown id is the usual way to
		// reach the empty result.
		if (resource == null || resource.getHref() == null)
			return ""; //$NON-NLS-1$
		
		return resource.getHref();
	}
	
	/**
	 * Get {@link java.net.URL} to given text file located in the bundle resources.
	 * @param pathToFile path to file in the bundle
	 * @return URL to file
	 */
	private static URL getPathInResources(String pathToFile) {
		// FileLocator.find returns null when the path is not in the bundle.
		// createDocResourceForTheFirstTime checks for that null and then caches an empty map.
		return FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(pathToFile), null);
	}
	
	private static Map<String, DocumentationResource> createDocumentationResources(URL xmlFile) {
		if (!isDocResourcesExist())
			return createDocResourceForTheFirstTime(xmlFile);
		return reuseDocResources();
	}
	
	private static Map<String, DocumentationResource> reuseDocResources() {
		return docResources;
	}
	
	private static boolean isDocResourcesExist() {
		return docResources != null;
	}

	private static Map<String, DocumentationResource> createDocResourceForTheFirstTime(URL xmlFileURL) {
		// Assigned before parsing, so when the URL is null or parsing throws, the empty map is
		// still cached.
		docResources = new HashMap<>();
		
		if (xmlFileURL != null) {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			Document document = null;
			try {
				// do not resolve external entities or DTDs
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				documentBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				try (InputStream inputStream = xmlFileURL.openStream()) {
					document = documentBuilder.parse(new InputSource(inputStream));
				}
								
				// Merges adjacent text nodes. getElementsByTagName then returns resource elements
				// at any depth, not only direct children of the root.
				document.getDocumentElement().normalize();
				
				NodeList resourcesTagList = document.getElementsByTagName("resource");
				
				docResources.putAll(getResources(resourcesTagList));
			} catch (ParserConfigurationException | SAXException | IOException e) {
				// Logged only at debug level, so a malformed or unreadable file quietly produces
				// an empty map and empty links.
				logger.debug("createDocResoucre first time encountered exception.", e);
			}
		}
		return docResources;
	}
	
	private static Map<String, DocumentationResource> getResources(NodeList resourceTagList) {
		Map<String, DocumentationResource> resourcesResult = new HashMap<>();
		
		if (resourceTagList != null){
			for (int i = 0; i < resourceTagList.getLength(); i++) {
				Node resourceTag = resourceTagList.item(i);
				
				if (canPutResourceToMap(resourceTag)) {
					DocumentationResource docResource = DocumentationResource.createResource(resourceTag);
					// Entries are keyed by id, so when ids repeat, the last element in document
					// order wins.
					resourcesResult.put(docResource.getId(), docResource);
				}
			}
		}
		
		return resourcesResult;
	}
	
	/**
	 * Accepts only element nodes whose id and href are both non-empty. Absent attributes come back
	 * as empty strings and are rejected by the isEmpty checks.
	 */
	private static boolean canPutResourceToMap(Node nResource) {
		boolean result = false;
		
		if (nResource != null && nResource.getNodeType() == Node.ELEMENT_NODE) {
			Element nElement = (Element) nResource;
			String id = nElement.getAttribute("id");
			String href = nElement.getAttribute("href");
			
			if (isResourceElementCorrect(id, href))
				result = true;
		}
		
		return result;
	}

	private static boolean isResourceElementCorrect(String id, String href){
		return id != null && href != null && !id.isEmpty() && !href.isEmpty();
	}
}
