/*
 * Tells whether C script code is blank: empty or whitespace only, by a whole-string match.
 */
package com.velvilia.gui.editors.placeholdereditor.pages;

import java.util.regex.Pattern;

class EmptyCScriptCodeDetector {

  private static final Pattern EMPTY_CODE = Pattern.compile("\\s*");

  public static boolean isEmpty(String cScriptCode) {
    return EMPTY_CODE.matcher(cScriptCode).matches();
  }
}
