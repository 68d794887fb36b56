package com.velvilia.utils.cscript.documentation;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State of the CScript documentation that {@link UnzippingDocsJob} unzips from the plug-in jar.
 * The hovers read it to decide whether the documentation can be opened.
 */
public final class CScriptDocumentation {

	/**
	 * True once a complete unzipped copy of the documentation exists.
	 */
	public static final AtomicBoolean isCScriptDocumentationValid = new AtomicBoolean(false);

	/**
	 * Number of files already unzipped by the running job.
	 */
	public static final AtomicInteger countingSteps = new AtomicInteger(0);

	/**
	 * Number of files the running job unzips in total.
	 */
	public static final AtomicInteger totalSteps = new AtomicInteger(0);

	private CScriptDocumentation() {
	}
}
