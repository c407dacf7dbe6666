package com.garrano.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Adds the list tags Html.fromHtml leaves out on older Android versions: each li starts a new
 * line with a bullet.
 */
public class HtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("li".equalsIgnoreCase(tag)) {
            startNewLine(output);
            if (opening) {
                output.append("\u2022 ");
            }
        } else if ("ul".equalsIgnoreCase(tag)) {
            startNewLine(output);
        }
    }

    private void startNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
