/*
 * Stand-in for the cScript analyzer library (not served by any registry): makes translation
 * units and links their includes.
 */
package com.velvilia.cscriptanalyzer;

import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.elements.classes.IncludeDirective;
import com.velvilia.cscriptanalyzer.elements.classes.TranslationUnit;
import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;
import com.velvilia.cscriptanalyzer.headerprovider.HeaderProvider;
import com.velvilia.cscriptanalyzer.headerprovider.HeaderProviderException;
import com.velvilia.cscriptanalyzer.parser.Parser;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.include.IncludeNotFoundProblem;
import com.velvilia.cscriptanalyzer.settings.CScriptAnalyzerSettings;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses script texts into translation units and links their include directives to the units of
 * the headers, which it gets from its header provider. Parsed headers are kept in a cache (the
 * dynamic cache) until they are removed from it; headers that could not be had are asked for
 * again on the next link. The settings change nothing: this stand-in makes no type checks.
 */
public class TranslationUnitFactory {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final HeaderProvider headerProvider;
	private final Map<CScript, TranslationUnit> dynamicCache = new HashMap<>();
	private final ReentrantLock cacheLock = new ReentrantLock();

	public TranslationUnitFactory(HeaderProvider headerProvider) {
		this.headerProvider = headerProvider;
	}

	/**
	 * Parses the code as the script. Its includes stay unlinked until linkIncludes.
	 */
	public ITranslationUnit getTranslationUnit(CScriptAnalyzerSettings settings, CScript cScript, String code) {
		return Parser.parse(cScript, code);
	}

	/**
	 * Points each include directive of the unit to the unit of its header, and those of the
	 * headers in turn. Each include whose header can't be had becomes an IncludeNotFoundProblem of
	 * the unit.
	 */
	public void linkIncludes(ITranslationUnit translationUnit) {
		link((TranslationUnit) translationUnit, new HashMap<>());
	}

	/**
	 * Drops the header from the cache, so that it is read again the next time it is included.
	 *
	 * @param withIncludingUnits whether the cached headers that include it (also through others)
	 *                           are dropped too
	 */
	public void removeFromDynamicCache(CScriptAnalyzerSettings settings, CScript cScript, boolean withIncludingUnits)
			throws InterruptedException {
		cacheLock.lockInterruptibly();
		try {
			Set<TranslationUnit> removed = new HashSet<>();
			TranslationUnit unit = dynamicCache.remove(cScript);
			if (unit != null) {
				removed.add(unit);
			}
			boolean changed = withIncludingUnits;
			while (changed) {
				changed = false;
				for (Iterator<TranslationUnit> it = dynamicCache.values().iterator(); it.hasNext();) {
					TranslationUnit cached = it.next();
					if (includesAny(cached, cScript, removed)) {
						it.remove();
						removed.add(cached);
						changed = true;
					}
				}
			}
		} finally {
			cacheLock.unlock();
		}
	}

	private static boolean includesAny(TranslationUnit unit, CScript cScript, Set<TranslationUnit> units) {
		for (IncludeDirective include : unit.findSubElements(IncludeDirective.class, false, false, true)) {
			if (include.getInclude().equals(cScript) || units.contains(include.getPointedTranslationUnit())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param linking the units being linked, so that includes in a circle end
	 */
	private void link(TranslationUnit unit, Map<CScript, TranslationUnit> linking) {
		linking.put(unit.getSourceFile(), unit);
		List<Problem> problems = new ArrayList<>();
		for (IncludeDirective include : unit.findSubElements(IncludeDirective.class, false, false, true)) {
			TranslationUnit header = getHeader(include.getInclude(), linking);
			include.setPointedTranslationUnit(header);
			if (header == null) {
				problems.add(new IncludeNotFoundProblem(include.getInclude(), include.getPosition()));
			}
		}
		unit.setIncludeProblems(problems);
	}

	private TranslationUnit getHeader(CScript cScript, Map<CScript, TranslationUnit> linking) {
		TranslationUnit header = linking.get(cScript);
		if (header != null) {
			return header;
		}
		cacheLock.lock();
		try {
			header = dynamicCache.get(cScript);
		} finally {
			cacheLock.unlock();
		}
		if (header != null) {
			return header;
		}
		String code;
		try {
			code = headerProvider.getCodeOfCustomerHeader(cScript);
		} catch (HeaderProviderException e) {
			logger.warn("Header {} could not be read", cScript.getFullName(), e);
			return null;
		}
		if (code == null) {
			return null;
		}
		header = Parser.parse(cScript, code);
		link(header, linking);
		cacheLock.lock();
		try {
			TranslationUnit cached = dynamicCache.putIfAbsent(cScript, header);
			return cached == null ? header : cached;
		} finally {
			cacheLock.unlock();
		}
	}
}
