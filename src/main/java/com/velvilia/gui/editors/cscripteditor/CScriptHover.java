/*
 * Builds hover text for the script editor. The hovered region is mapped to an element of the
 * current translation unit and resolved to the declaration it refers to. That declaration's
 * documentary comment, or else the comment around the position, is then turned from its markup
 * into HTML. linkToDocs is shared between calls: getUnformattedHoverInfo resets and fills it, and
 * the control creator passes its current value to CScriptInformationControl.
 */
package com.velvilia.gui.editors.cscripteditor;

import com.velvilia.cscriptanalyzer.elements.interfaces.IComment;
import com.velvilia.cscriptanalyzer.elements.interfaces.IDocumentableElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithStrings;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIdElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIdPartElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;
import com.velvilia.cscriptanalyzer.position.IPosition;
import com.velvilia.cscriptanalyzer.position.Position;
import com.velvilia.gui.Messages;
import com.velvilia.utils.others.ObservableAtomicReference;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

class CScriptHover implements ITextHover, ITextHoverExtension {
  private static final Pattern LINEBREAK_PATTERN = Pattern.compile("[\r\n]+");
  private static final Pattern EXAMPLE_PATTERN = Pattern.compile("((?:^|[\r\n])\\s*@example\\s*)((?:(?:\\s*(?:[^@\\s\r\n][^\r\n]*)?)?[\r\n]+)+)\\s*(@|$)");
  private static final Pattern ANNOTATION_PATTERN = Pattern.compile("^\\s*@(\\S+)(\\s|$)", Pattern.MULTILINE);
  /**
   * A span with src, path or menue in brackets and text in braces becomes monospace. The next
   * three patterns do the same for the keyword, deutlich and c-comment spans. All of them are
   * case-insensitive and stop the text at the first closing brace.
   */
  private static final Pattern SPAN_CODE_PATTERN = Pattern.compile("\\\\span\\s*\\[(?:src|path|menue)\\]\\s*\\{([^}]+)\\}", Pattern.CASE_INSENSITIVE);
  private static final Pattern SPAN_KEYWORD_PATTERN = Pattern.compile("\\\\span\\s*\\[keyword\\]\\s*\\{([^}]+)\\}", Pattern.CASE_INSENSITIVE);
  private static final Pattern SPAN_DEUTLICH_PATTERN = Pattern.compile("\\\\span\\s*\\[deutlich\\]\\s*\\{([^}]+)\\}", Pattern.CASE_INSENSITIVE);
  private static final Pattern SPAN_COMMENT_PATTERN = Pattern.compile("\\\\span\\s*\\[c-comment\\]\\s*\\{([^}]+)\\}", Pattern.CASE_INSENSITIVE);
  /**
   * The bracketed text is kept, and the braced target follows in italics inside a "(link: ...)"
   * note.
   */
  private static final Pattern URL_PATTERN = Pattern.compile("\\\\url\\s*\\[([^\\]]+)\\]\\s*\\{([^}]+)\\}", Pattern.CASE_INSENSITIVE);
  private static final Pattern LABEL_PATTERN = Pattern.compile("\\\\label\\s*\\{([^}]+)\\}", Pattern.CASE_INSENSITIVE);

  private final ObservableAtomicReference<ITranslationUnit> translationUnitReference;
  /**
   * Reset to empty on each hover computation, then set from the documentation lookup, which may
   * yield null. It is read later, when the hover control is created.
   */
  private String linkToDocs;

  public CScriptHover(final ObservableAtomicReference<ITranslationUnit> translationUnitReference) {
    super();
    this.translationUnitReference = translationUnitReference;
  }

  @Override
  @Deprecated
  public String getHoverInfo(final ITextViewer textViewer, final IRegion hoverRegion) {
    // Null means there is nothing to show, so no hover appears.
    final String hoverInfo = getUnformattedHoverInfo(hoverRegion);
    if (hoverInfo == null) {
      return null;
    }
    return getFormattedHoverInfo(hoverInfo);
  }

  /**
   * After HTML escaping, examples are handled first, so their line breaks become <br/> inside <code>
   * before the other rules rewrite the text.
   */
  private String getFormattedHoverInfo(String hoverInfo) {
    // Escape HTML special characters before markup is added
    hoverInfo = hoverInfo.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    // Breaks to <br/>-Tags
    {
      final Matcher matcher = EXAMPLE_PATTERN.matcher(hoverInfo);
      final StringBuffer buffer = new StringBuffer();
      while (matcher.find()) {
        // quoteReplacement keeps any $ or backslash in the rebuilt text literal for
        // appendReplacement. Each run of line breaks inside group 2 becomes a br tag plus a
        // newline.
        matcher.appendReplacement(buffer, Matcher.quoteReplacement(matcher.group(1) + "<code>" + LINEBREAK_PATTERN.matcher(matcher.group(2)).replaceAll("<br/>\n") + "</code>" + matcher.group(3)));
      }
      matcher.appendTail(buffer);
      hoverInfo = buffer.toString();
    }
    // Bold für @annotations
    hoverInfo = ANNOTATION_PATTERN.matcher(hoverInfo).replaceAll("<br/><br/><b>$1</b>$2");
    // Monospace für code Elemente
    hoverInfo = SPAN_CODE_PATTERN.matcher(hoverInfo).replaceAll("<code>$1</code>");
    // <var> für Schlüsselwörter
    hoverInfo = SPAN_KEYWORD_PATTERN.matcher(hoverInfo).replaceAll("<var>$1</var>");
    // Fett für deutliche Elemente
    hoverInfo = SPAN_DEUTLICH_PATTERN.matcher(hoverInfo).replaceAll("<strong>$1</strong>");
    // Kursiv für kommentierte Elemente
    hoverInfo = SPAN_COMMENT_PATTERN.matcher(hoverInfo).replaceAll("<i>$1</i>");
    // URL
    hoverInfo = URL_PATTERN.matcher(hoverInfo).replaceAll("$1 (link: <i>$2</i>)");
    // Label
    hoverInfo = LABEL_PATTERN.matcher(hoverInfo).replaceAll("<var><i>$1</i></var>");
    return hoverInfo;
  }

  /**
   * The documented declaration's comment wins, and the comment enclosing the position is the
   * fallback. Only when both are missing does a known documentation link produce the
   * could-not-load message instead of null.
   */
  private String getUnformattedHoverInfo(final IRegion hoverRegion) {
    IComment comment = null;
    IDocumentableElement documentableElement = null;
    linkToDocs = "";
    if (hoverRegion == null) {
      // A missing region yields this fixed text, which is then formatted and shown as is.
      return "CScriptEmptySelection";
    }
    final ITranslationUnit translationUnit = translationUnitReference.get();
    if (translationUnit != null) {
      final Position position = new Position(hoverRegion.getOffset(), hoverRegion.getLength());
      IElement element = translationUnit.getElementAtPosition(position);
      if (element != null) {
        documentableElement = getDocumentableElement(element, position);
        if (documentableElement != null) {
          comment = documentableElement.getDocumentaryComment();
          // The link is looked up by the declaration's full namespaced name, so it can exist even
          // when the declaration has no comment.
          linkToDocs = DocumentationResources.getLinkToDocumentation(getFullNameOf(documentableElement));
        }
        if (comment == null) {
          // Hovering anywhere inside a comment shows that comment's own text.
          comment = element.getSmallestContainingElementOfType(IComment.class);
        }
      }
    }
    if (comment != null) {
      return comment.getContents();
    }
    if (linkToDocs == null || linkToDocs.isEmpty()) {
      return null;
    }
    return Messages.couldNotLoadHoverTextOfDocumentation;
  }

  private String getFullNameOf(final IDocumentableElement documentedElement) {
    return documentedElement.getString(IElementWithStrings.NamespaceStringStyle.FULL, IElementWithStrings.NamespaceStringStyle.NONE, null,
        IElementWithStrings.NameStringStyle.PLAIN, IElementWithStrings.NameStringStyle.PLAIN);
  }

  /**
   * Tried in order: the identifier part under the position, then the whole identifier, and finally
   * the enclosing documentable element, which counts only if the position lies inside its name.
   */
  private IDocumentableElement getDocumentableElement(final IElement element, final Position position) {
    if (element != null) {
      final IIdPartElement idPartElement = element.getSmallestContainingElementOfType(IIdPartElement.class);
      if (idPartElement != null) {
        return getDocumentableElementForIdPartElement(idPartElement);
      } else {
        final IIdElement idElement = element.getSmallestContainingElementOfType(IIdElement.class);
        if (idElement != null) {
          return getDocumentableElementForBestMatchingElement(idElement);
        } else {
          final IDocumentableElement docElement = element.getSmallestContainingElementOfType(IDocumentableElement.class);
          if (docElement != null) {
            return getDocumentableElementPositionOfName(position, docElement);
          }
        }
      }
    }
    return null;
  }

  private IDocumentableElement getDocumentableElementPositionOfName(final Position position, final IDocumentableElement docElement) {
    final IPosition pos = docElement.getPositionOfName();
    // So hovering an element's name shows its docs, but hovering elsewhere within it does not.
    if (position != null && pos != null && pos.contains(position)) {
      return docElement;
    }
    return null;
  }

  private IDocumentableElement getDocumentableElementForBestMatchingElement(final IIdElement idElement) {
    final Object bestMatching = idElement.getPointedElements().getBestMatchingElement();
    // The single best match is used only when it is documentable.
    if (bestMatching != null && bestMatching instanceof IDocumentableElement) {
      return (IDocumentableElement) bestMatching;
    }
    return null;
  }

  private IDocumentableElement getDocumentableElementForIdPartElement(final IIdPartElement idPartElement) {
    final List<? extends IElementWithIdentifier> bestMatchingElements = idPartElement.getBestMatchingElements();
    if (!bestMatchingElements.isEmpty()) {
      // With several best matches, the first one is taken.
      final IElement pointedElement = bestMatchingElements.get(0);
      if (pointedElement instanceof IDocumentableElement) {
        return (IDocumentableElement) pointedElement;
      }
    }
    return null;
  }

  @Override
  public IRegion getHoverRegion(final ITextViewer textViewer, final int offset) {
    // Inside the current selection, the whole selection is the region; otherwise the region is
    // empty at the offset. With a selection at 10 of length 5, offset 12 gives (10, 5) and offset
    // 15 gives (15, 0). An empty selection never contains the offset.
    final Point selection = textViewer.getSelectedRange();
    if ((selection.x <= offset) && (offset < selection.x + selection.y)) {
      return new Region(selection.x, selection.y);
    }
    return new Region(offset, 0);
  }

  @Override
  public IInformationControlCreator getHoverControlCreator() {
    return new IInformationControlCreator() {
      @Override
      public IInformationControl createInformationControl(final Shell parent) {
        // linkToDocs is read when the control is created, not when the creator is returned, so it
        // carries the value from the latest hover computation.
        return new CScriptInformationControl(parent, null, linkToDocs);
      }
    };
  }
}
