/*
 * Keeps one translation unit factory and one header provider per Eclipse project name. A factory
 * request returns the cached factory if one is still held, and otherwise builds one over the
 * project's header provider, which is created on first use from the project's SOAP client.
 * Releasing a project drops only its header provider, so the next factory built for it gets a new
 * provider while a factory still held keeps the old one.
 */
package com.velvilia.cscriptanalyzer;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cscriptanalyzer.headerprovider.HeaderProvider;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.utils.collections.CountingCloseableHashMap;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches header providers and translation unit factories per Eclipse project
 */
public class CScriptAnalyzerCache {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private static Map<String, HeaderProvider> headerProviders = new CountingCloseableHashMap<>();

	/**
	 * Soft references let the garbage collector reclaim factories under memory pressure; a cleared
	 * entry stays in the map and is rebuilt on the next request.
	 */
	private static Map<String,SoftReference<TranslationUnitFactory>> tufs=new HashMap<String,SoftReference<TranslationUnitFactory>>();

	private static Object headerProvidersLock=new Object();
	private static Object tufsLock=new Object();
	
	private CScriptAnalyzerCache() {

	}
	
	public static synchronized TranslationUnitFactory getTranslationUnitFactory(IsonFileInfo isonFileInfo) {
		
		String key=isonFileInfo.getEclipseProjectName();
		
		synchronized(tufsLock) {
		
			SoftReference<TranslationUnitFactory> tuf=tufs.get(key);
			
			// tuf is null when the project never had a factory, and get() is null once the factory
			// was collected; both cases rebuild it.
			TranslationUnitFactory result=tuf==null?null:tuf.get();
			
			if (result==null) {
				
				HeaderProvider hp=getHeaderProvider(isonFileInfo);
				
				result=new TranslationUnitFactory(hp);
				
				tufs.put(key, new SoftReference<TranslationUnitFactory>(result));
			}
			
			return result;
		}
	}

	/**
	 * Reached only while tufsLock is held, so the locks are taken tufsLock first, then
	 * headerProvidersLock.
	 */
	private static synchronized HeaderProvider getHeaderProvider(IsonFileInfo isonFileInfo) {
				
		String key=isonFileInfo.getEclipseProjectName();
		
		synchronized(headerProvidersLock) {
		
			HeaderProvider headerProvider = headerProviders.get(key);

			if (headerProvider == null) {
	
				headerProvider = createHeaderProvider(isonFileInfo);
						
				headerProviders.put(key, headerProvider);
			}
			
			return headerProvider;		
		}
	}
	
	public static synchronized void release(IsonFileInfo isonFileInfo) {
		
		String key=isonFileInfo.getEclipseProjectName();
		
		synchronized(headerProvidersLock) {
			
			headerProviders.remove(key);
			
		}
		
	}

	private static HeaderProvider createHeaderProvider(IsonFileInfo isonFileInfo) {

		IsonSOAPClient soapClient= null;
		
		try {
			// If the client cannot be created, the stack trace is printed and the provider is
			// still built, with a null client.
			soapClient=CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient();
			
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			
			e.printStackTrace();
		}
		
		return new IsonHeaderProvider(soapClient,isonFileInfo);
		
	}

}
