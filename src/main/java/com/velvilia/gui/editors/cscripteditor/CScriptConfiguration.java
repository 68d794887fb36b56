package com.velvilia.gui.editors.cscripteditor;

import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;
import com.velvilia.utils.others.ObservableAtomicReference;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * Configures the CScript source viewer. Every helper it builds reads the same
 * translationUnitReference, so content assist, text hovers, syntax colouring and hyperlinks follow
 * whatever translation unit is stored there when they run. Ruler hover text comes from the
 * errorAnnotations map, keyed by line. The presentation reconciler and the hyperlink detector are
 * created on first request and reused, while the content assistant and the text hover are created
 * anew on each call.
 */
class CScriptConfiguration extends SourceViewerConfiguration {
	/**
	 * Used only to build the hyperlink detector.
	 */
	private final CScriptEditor editor;
	private final ObservableAtomicReference<ITranslationUnit> translationUnitReference;
	/**
	 * Held in an AtomicReference so the whole map can be replaced, and the hover reads the current
	 * map each time.
	 */
	private final AtomicReference<HashMap<Integer, String>> errorAnnotations;
	
	public CScriptConfiguration(CScriptEditor editor, ObservableAtomicReference<ITranslationUnit> translationUnitReference,
			AtomicReference<HashMap<Integer, String>> errorAnnotations) {
		this.editor = editor;
		this.translationUnitReference = translationUnitReference;
		this.errorAnnotations = errorAnnotations;
	}

	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		IAnnotationHover annotationHover = new IAnnotationHover() {
			@Override
			public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
				// A line with no entry gives null, which means no hover text for that line.
				HashMap<Integer, String> hashMap = errorAnnotations.get();
				String errorMessage = hashMap.get(lineNumber);
				return errorMessage;
			}
		};
		return annotationHover;
	}
	
	public IContentAssistant getContentAssistant(ISourceViewer sv) {
		ContentAssistant contentAssistant = new ContentAssistant();
		// Each assistant gets its own processor, registered for the default content type only.
		CScriptContentAssistProcessor cScriptContentAssistProcessor = new CScriptContentAssistProcessor(translationUnitReference);
		contentAssistant.setContentAssistProcessor( cScriptContentAssistProcessor, IDocument.DEFAULT_CONTENT_TYPE);
		// The base configuration's information control creator is used to show proposal details.
		contentAssistant.setInformationControlCreator(getInformationControlCreator(sv));
		return contentAssistant;
	}
	
	public ITextHover getTextHover(ISourceViewer sv, String contentType) {
		
		// A new hover is returned for every content type, and each one shares the same reference.
		CScriptHover hover = new CScriptHover(translationUnitReference);
		return hover;
	}
	
	/**
	 * Cached in this field so that repeated calls return the same reconciler.
	 */
	private PresentationReconciler presentationReconciler = null;
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		if(presentationReconciler == null) {
			presentationReconciler = new PresentationReconciler();
			CScriptScanner cScriptScanner = new CScriptScanner(translationUnitReference);
			// One scanner-based DefaultDamagerRepairer serves as both damager and repairer for the
			// default content type.
			DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(cScriptScanner);
			presentationReconciler.setRepairer(ddr, IDocument.DEFAULT_CONTENT_TYPE);
			presentationReconciler.setDamager(ddr, IDocument.DEFAULT_CONTENT_TYPE);
		}
		return presentationReconciler;
	}
	
	private CScriptHyperlinkDetector hyperlinkDetector = null;
	
	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		if (hyperlinkDetector == null) {
			hyperlinkDetector = new CScriptHyperlinkDetector(editor, translationUnitReference);
		}
		// The first detector from the base configuration comes first, followed by the CScript
		// detector; the base array must be non-empty or indexing [0] throws.
		IHyperlinkDetector defaultHyperlinkDetector = super.getHyperlinkDetectors(sourceViewer)[0];
		return new IHyperlinkDetector[] { defaultHyperlinkDetector, hyperlinkDetector };
	}

	@Override
	public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
		// Presents several links at one spot with the colour RGB(0, 0, 255), which is blue.
		return new MultipleHyperlinkPresenter(new RGB(0, 0, 255));
	}
	
}
