package util;

import com.orhanobut.logger.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * This <code>TextParserUtil</code> class will encapsulate main string
 * functions of business rules regarding sequence analysis of paragraphs for
 * essays checking.
 *
 */
public class TextParserUtil {

    /**
     * Reference length for getParagraphSizeRatio, e.g. 450 characters gives 0.5.
     */
    final static float PARAGRAPH_REFERENCE_SIZE = 900f;
    /**
     * A one-character string holding the newline, used as the paragraph separator.
     */
    final static String pattern = "\n";

    /**
     * Returns "" for empty text or text ending in a newline. Otherwise the span runs from the last
     * newline before pos, with newlines stripped. pos is a caret offset within the text.
     */
    public static String getCurrentParagraph(CharSequence text, int pos) {
        String result;

        if (text.length() == 0 || StringUtils.endsWith(text, pattern)) {
            result = "";

        } else {
            CharSequence charsBeforeCurrentSelectionPosition = text.subSequence(0, pos);
            CharSequence charsAfterCurrentSelectionPosition = text.subSequence(pos, text.length());

            int begin = charsBeforeCurrentSelectionPosition.length() == 0 ? 0
                    : getLastIndexOfCR(charsBeforeCurrentSelectionPosition);
            int end = charsAfterCurrentSelectionPosition.length() == 0 ? 0
                    : getNextIndexOfCR(charsAfterCurrentSelectionPosition);

            CharSequence currentParagraphText = text.subSequence(begin, pos + end);
            result = StringUtils.remove(currentParagraphText.toString(), '\n');
        }

        return result;
    }

    /**
     * Gets the last index of carriage return.
     *
     * @param charsBeforeCurrentIndex the chars before the current index
     * @return the last index of carriage return
     */
    private static int getLastIndexOfCR(final CharSequence charsBeforeCurrentIndex) {
        final int lastIndexOf = StringUtils.lastIndexOf(charsBeforeCurrentIndex, pattern);
        // Maps -1 (no newline) to 0, the start of the text.
        return Math.max(lastIndexOf, 0);
    }

    private static int getNextIndexOfCR(final CharSequence subSequence) {
        int index = StringUtils.indexOf(subSequence, pattern);
        if (index < 0) {
            // With no newline ahead, the span runs to the end of the text.
            index = subSequence.length();
        }
        return index;
    }

    private static String[] toParagraphArray(final String text) {
        // split drops trailing empty strings: "a\n\n" gives one paragraph and "\n" gives none.
        // Empty text gives one empty paragraph.
        return text.split(pattern);
    }

    /**
     * Count all lines.
     *
     * @param text the text
     * @return the total line count, at least one
     */
    public static int countAllLines(final CharSequence text) {
        int total = 0;
        final String[] paragraphs = toParagraphArray(text.toString());
        for (int i = 0; i < paragraphs.length; i++) {
            final int lines = TextParserUtil.countLinesInParagraph(paragraphs[i].length());
            Logger.d("Paragraph %d line count is: %d", i, lines);
            total += lines;
        }
        // Text made only of newlines yields no paragraphs, so zero is raised to one.
        return Math.max(1, total);
    }

    // A line holds up to 70 characters
    public static int countLinesInParagraph(final int length) {
        // Integer division truncates toward zero: 0 gives 1, 70 gives 1, 71 gives 2, 140 gives 2.
        // An empty paragraph therefore counts as one line.
        return 1 + (length - 1) / 70;
    }

    /**
     * Calculates the current portion ratio of the current paragraph text field
     * length, based on a reference length.
     *
     * @return the current paragraph text field length divided by the
     * reference length, capped at one
     */
    public static float getParagraphSizeRatio(final int paragraphTextLength) {
        final float portionRatio = paragraphTextLength / PARAGRAPH_REFERENCE_SIZE;
        // Capped so long paragraphs never exceed 1, e.g. 1800 characters gives 1, not 2.
        return Math.min(portionRatio, 1);
    }
}
