/*
 * Maps ASCII punctuation to full-width forms and opening brackets to their closing partners,
 * through one lazily built instance. Quote state lives in static counters, so all callers share
 * one alternation between the two quote characters.
 */
package com.sellarel.input.theme;

import java.util.HashMap;
import java.util.Map;

public final class PunctuationMapper {
	/**
	 * Each counter is advanced before use: starting from 0, the first quote gives the pair's
	 * second character, the next gives the first, and so on.
	 */
	private static int doubleQuoteIndex = 0;
    private static int singleQuoteIndex = 0;

    private Map punctuationMap;
    private Map bracketMap;
    
    private static PunctuationMapper instance = null;
    
    private PunctuationMapper() {
    	punctuationMap = new HashMap();
        bracketMap = new HashMap();

        punctuationMap.put(",", "，");
        punctuationMap.put(".", "。");
        punctuationMap.put(";", "；");
        punctuationMap.put(":", "：");
        punctuationMap.put("'", "‘’");
        punctuationMap.put("\"", "“”");
        punctuationMap.put(">", "》");
        punctuationMap.put("<", "《");
        punctuationMap.put("?", "？");
        punctuationMap.put("!", "！");

        bracketMap.put("(", ")");
        bracketMap.put("[", "]");
        bracketMap.put("{", "}");
        bracketMap.put("<", ">");
        bracketMap.put("“", "”");
        bracketMap.put("‘", "’");
        bracketMap.put("《", "》");
        bracketMap.put("「", "」");
        bracketMap.put("｛", "｝");
        bracketMap.put("［", "］");
        bracketMap.put("（", "）");
        bracketMap.put("〔", "〕");
        bracketMap.put("〈", "〉");
        bracketMap.put("〖", "〗");
        bracketMap.put("【", "】");
        bracketMap.put("『", "』");       
    }
    
    public static int mapCharsetIndex(int keyCode) {
        // Keys 29 to 54 map to 12 to 37 (29 gives 12); anything else returns -4097.
        if (keyCode > 28 && keyCode < 55) {
            return keyCode - 17;
        }
        return -4097;
    }

    public static PunctuationMapper getInstance() {
    	// Built on the first call without locking; later calls return the same object.
    	if (instance == null) {
    		instance = new PunctuationMapper();
    	}
    	return instance;
    }
    
    /**
     * punctuation must not be null. Unmapped input comes back unchanged.
     */
    public final String convertPunctuation(String punctuation) {
        String result = null;

        if (punctuation.equals("\'")) {
            singleQuoteIndex++;
            singleQuoteIndex = singleQuoteIndex % 2;

            result = String.valueOf(((String) punctuationMap.get(punctuation)).charAt(singleQuoteIndex));
        } else if (punctuation.equals("\"")) {
            doubleQuoteIndex++;
            doubleQuoteIndex = doubleQuoteIndex % 2;

            result = String.valueOf(((String) punctuationMap.get(punctuation)).charAt(doubleQuoteIndex));
        } else {
            // Quotes are handled above because their map value holds two characters. Other entries
            // map one to one, so "," gives "，" and "a" comes back as "a".
            result = punctuationMap.containsKey(punctuation) ? (String) punctuationMap.get(punctuation) : punctuation;
        }

        return result;
    }

    public final String getClosingBracket(String openingBracket) {
        // Returns null for any string with no entry, such as a closing bracket.
        return (String) bracketMap.get(openingBracket);
    }

}
