/*
 * Builds the presentation reconciler that colours the three partition types. Each type gets one
 * damager-repairer. Tag partitions are scanned by XMLTagScanner, and comments and plain content by
 * rule-less scanners that colour the whole partition. All colours come from the shared
 * ColorManager, so equal RGBs map to one Color that the manager disposes.
 */
package com.velvilia.gui.editors.xmleditor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * Syntax colouring of the XML editors over the partitions of XMLDocumentProvider: tags with
 * their quoted values (XMLTagScanner), comments and plain content.
 */
public class XMLConfiguration extends SourceViewerConfiguration {

	/**
	 * Belongs to the caller; this class only fetches colours from it and never disposes them.
	 */
	private final ColorManager colorManager;

	public XMLConfiguration(ColorManager colorManager) {
		this.colorManager = colorManager;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// Each type listed here gets a damager-repairer in getPresentationReconciler.
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, XMLDocumentProvider.XML_COMMENT,
				XMLDocumentProvider.XML_TAG };
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();

		XMLTagScanner tagScanner = new XMLTagScanner(colorManager);
		// Text inside a tag that no scanner rule matches, such as the element name, gets the TAG
		// colour.
		tagScanner.setDefaultReturnToken(token(IXMLColorConstants.TAG));
		addDamagerRepairer(reconciler, tagScanner, XMLDocumentProvider.XML_TAG);

		addDamagerRepairer(reconciler, plainScanner(IXMLColorConstants.XML_COMMENT), XMLDocumentProvider.XML_COMMENT);
		addDamagerRepairer(reconciler, plainScanner(IXMLColorConstants.DEFAULT), IDocument.DEFAULT_CONTENT_TYPE);

		return reconciler;
	}

	private static void addDamagerRepairer(PresentationReconciler reconciler, RuleBasedScanner scanner,
			String contentType) {
		// One object acts as both damager and repairer, so the region marked as damaged is
		// recoloured by the same scanner.
		DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(damagerRepairer, contentType);
		reconciler.setRepairer(damagerRepairer, contentType);
	}

	/**
	 * A scanner without rules, which colours its whole partition alike.
	 */
	private RuleBasedScanner plainScanner(RGB rgb) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setDefaultReturnToken(token(rgb));
		return scanner;
	}

	private Token token(RGB rgb) {
		// Repeated calls with one RGB share one cached Color, but each call returns a new Token.
		return new Token(new TextAttribute(colorManager.getColor(rgb)));
	}
}
